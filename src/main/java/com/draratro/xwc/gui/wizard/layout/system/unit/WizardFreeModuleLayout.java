/*
 * Shows a panel of unconfigured modules as a vertical list of draggable labels and reports user
 * actions to one WizardSysConfListener. init rebuilds the list from a Module list: each label goes
 * into a WrappedComponent of type FREE, and each of those into a FreeModulePlace. A click toggles
 * focus styles, tracks the choice in selectedModuleIndex and sends a WizardClickEvent. A
 * CONFIGURED item dropped on the panel or on a free module sends a WizardMoveEvent through
 * release. The listener field and the selection index are the state these inner handlers share.
 */
package com.draratro.xwc.gui.wizard.layout.system.unit;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.config.system.layout.model.WrappedComponent;
import com.draratro.xwc.gui.config.system.layout.model.WrappedComponentType;
import com.draratro.xwc.gui.wizard.layout.system.unit.event.WizardClickEvent;
import com.draratro.xwc.gui.wizard.layout.system.unit.event.WizardMoveEvent;
import com.draratro.xwc.gui.wizard.layout.system.unit.event.WizardSysConfListener;
import com.vaadin.event.LayoutEvents;
import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.event.dd.acceptcriteria.Not;
import com.vaadin.event.dd.acceptcriteria.SourceIsTarget;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class WizardFreeModuleLayout extends VerticalLayout {
	private static final long serialVersionUID = -6232206321325849807L;
    protected static CustomLogger logger = new CustomLogger(WizardFreeModuleLayout.class);
    	
	/**
	 * Single receiver of click and move events. addWizardSysConfListener replaces it and
	 * removeWizardSysConfListener clears it; the click handler and the panel drop handler check it
	 * for null before calling it.
	 */
	private WizardSysConfListener listener;

	private VerticalLayout freeModuleListLayout;
	/**
	 * Holds the places in list order, so position i is the place whose WrappedComponent has index
	 * i; the click handler relies on this to look places up by index.
	 */
	private List<FreeModulePlace> freeModulePlaceList;

	/**
	 * Index of the highlighted free module, or -1 when none is selected; init resets it.
	 */
	private int selectedModuleIndex = -1;
	
	//-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    public WizardFreeModuleLayout() {
    	
    	// main panel
    	Panel freeModulePanel = new Panel("Available Modules");
    	freeModulePanel.setWidth(10, Sizeable.Unit.REM);
    	freeModulePanel.setHeight("100%");
    	
    	VerticalLayout panelContent = new VerticalLayout();
    	freeModulePanel.setContent(panelContent);
    	
    	// free-module list
        freeModuleListLayout = new VerticalLayout();
        freeModuleListLayout.addStyleName("no-vertical-drag-hints");
        freeModuleListLayout.addStyleName("no-horizontal-drag-hints");
        
        //
        // free-module drop handler
        //
        
        DragAndDropWrapper wrapper = new DragAndDropWrapper(freeModulePanel);
        // Handles drops on the whole panel. Only a WrappedComponent of type CONFIGURED triggers
        // release, and it passes -1 as the target index where FreeModuleDropHandler passes a
        // specific free module's index. FREE items and other components are only logged or
        // ignored.
        wrapper.setDropHandler(new DropHandler() {
		
			private static final long serialVersionUID = -7172026361967594608L;

			@Override
            public AcceptCriterion getAcceptCriterion() {
                // Rejects a drop of a component onto itself.
                return new Not( SourceIsTarget.get());
            }

			@Override
			public void drop(DragAndDropEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[drop] Item is dropped");

				Transferable transferable = (Transferable) event.getTransferable();
				Component sourceComponent = transferable.getSourceComponent();

				if(sourceComponent instanceof WrappedComponent){
					WrappedComponentType sourceType = ((WrappedComponent)sourceComponent).getType();

					logger.info(LogMarkerId.USER_INPUT, "[drop] Dropped item index : " + ((WrappedComponent)sourceComponent).getIndex());
					
					if (sourceType == WrappedComponentType.CONFIGURED) {
						int sourceIndex = ((WrappedComponent)sourceComponent).getIndex();
						
						// move an item to a free-module list via wizard listener
						if (listener != null) {
							listener.release(new WizardMoveEvent(WizardFreeModuleLayout.this, sourceIndex, -1));
						}
					}
				}
			}
        });
        addComponent(wrapper);
        wrapper.setHeight("100%");
        
        panelContent.addComponent(freeModuleListLayout);
        
        // init list
        freeModulePlaceList = new ArrayList<FreeModulePlace>();
    }

    /**
     * Keeps one listener only; a second call replaces the first.
     */
    public void addWizardSysConfListener(WizardSysConfListener listener) {
    	this.listener = listener;
    }
    
    public void removeWizardSysConfListener() {
    	this.listener = null;
    }

	/*
	 * Get free-module index whose modules is selected.
	 */
	public int getSelectedModuleIndex() {
		return selectedModuleIndex;
	}

	/*
	 * Initialize layout based on passed free modules 
	 */
	public void init(List<Module> freeModuleList) {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
		
		// Initialize selected module index
		selectedModuleIndex = -1;
        	
		// Reset all module
		freeModuleListLayout.removeAllComponents();
		// The layout and the place list are both emptied before rebuilding, and the selection is
		// reset, so no old index can point into the new list.
		freeModulePlaceList.clear();
		
        // Each module's list position i becomes both its WrappedComponent index and its place
        // index. For example, a three-module list gives indexes 0, 1 and 2, which later click and
        // drop events report back.
        for (int i = 0; i < freeModuleList.size(); i++) {
        	final Module module = freeModuleList.get(i);

     		// The label text is the module's MAC address.
     		Label moduleLabel = new Label(module.getMacAddress());
        
			// Create wrapped label to let it be able to drag
     		WrappedComponent wrapper = new WrappedComponent(moduleLabel,
     														i,
     														WrappedComponentType.FREE,
     														new FreeModuleDropHandler());
        	        	        	
	        FreeModulePlace freeModulePlace = new FreeModulePlace(i, wrapper);
	        
	        // Add free-module wrapper component to layout and expand ratio as 1.0F (100%)
	        freeModuleListLayout.addComponent(freeModulePlace);
	        freeModuleListLayout.setExpandRatio(freeModulePlace, 1.0F);
	    
	        // Add free module place to List
	        freeModulePlaceList.add(i, freeModulePlace);
	    }
	}

	/*
	 * Class for free module place
	 */
	private class FreeModulePlace extends VerticalLayout {
		private static final long serialVersionUID = -2534998189544799138L;
        /**
         * Position of the WrappedComponent inside the place, used both when adding it and when
         * fetching it again for restyling.
         */
        private static final int COMPONENT_ID = 0;

        /**
         * Wraps one WrappedComponent with left and right margins and the not-focused style; its
         * click listener keeps at most one module selected across all places.
         */
        public FreeModulePlace(final int index, WrappedComponent component) {
	

			addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_NOT_FOCUS);
        	setMargin(new MarginInfo(false, true, false, true));
			addComponent(component, COMPONENT_ID);

			addLayoutClickListener(new LayoutEvents.LayoutClickListener() {
				private static final long serialVersionUID = 5715684603150348593L;

				@Override
				public void layoutClick(LayoutEvents.LayoutClickEvent event) {
					logger.info(LogMarkerId.USER_INPUT, "[FreeModulePlace] Layout is clicked (index : " + index + ")");
									
					// Clears the focus styles from the previous selection first, both on the place
					// and on the label inside its WrappedComponent.
					if (selectedModuleIndex != -1) {
						freeModulePlaceList.get(selectedModuleIndex).removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_LIST_FOCUS);
						((WrappedComponent) freeModulePlaceList.get(selectedModuleIndex).getComponent(COMPONENT_ID)).getComponent().removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FIELD_FOCUS);
					}
					// Clicking another module moves the selection there and fires click. Clicking
					// the selected one again, for example index 2 while 2 is selected, only
					// removes its styles and sets the index to -1, with no event.
					if (selectedModuleIndex != index) {
						freeModulePlaceList.get(index).addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_LIST_FOCUS);
						((WrappedComponent) freeModulePlaceList.get(index).getComponent(COMPONENT_ID)).getComponent().addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FIELD_FOCUS);
						selectedModuleIndex = index;
						if (listener != null) {
							listener.click(new WizardClickEvent(WizardFreeModuleLayout.this, index));
						}
					} else {
						selectedModuleIndex = -1;
					}
				}
			});
        }
    }
    
	/*
	 * Class for free module drop handler
	 */
	private class FreeModuleDropHandler implements DropHandler {
		private static final long serialVersionUID = -347225099325214094L;

		@Override
		public AcceptCriterion getAcceptCriterion() {
			return new Not( SourceIsTarget.get());
		}

		@Override
		public void drop(DragAndDropEvent event) {
			logger.info(LogMarkerId.USER_INPUT, "[drop] Item is dropped");

			Transferable transferable = (Transferable) event.getTransferable();
			Component sourceComponent = transferable.getSourceComponent();
			
			TargetDetails dropTargetData = event.getTargetDetails();
			DropTarget target = dropTargetData.getTarget();

			// Handles drops on a single free-module label. Both source and target must be
			// WrappedComponents, and only CONFIGURED sources are moved, with the target label's
			// index passed to release.
			if (sourceComponent instanceof WrappedComponent &&
				target instanceof WrappedComponent) {
				
				WrappedComponentType sourceType = ((WrappedComponent) sourceComponent).getType();
				if (sourceType == WrappedComponentType.CONFIGURED) {
					
					int sourceIndex = ((WrappedComponent) sourceComponent).getIndex();
					int targetIndex = ((WrappedComponent) target).getIndex();
					logger.info(LogMarkerId.USER_INPUT,
							"[drop] Dropped item index : " + sourceIndex + ", Target item index : " +  targetIndex);
					
					// move an item to a free-module list via wizard listener
					listener.release(new WizardMoveEvent(WizardFreeModuleLayout.this, sourceIndex, targetIndex));
				}
			}
		}
	}
}
