/*
 * Shows the free modules, those in no slot, as MAC address labels in a fixed-size panel, and takes
 * drops that move modules between this list and ConfiguredModulesLayout's slots.
 * initFreeModuleLayout discards and rebuilds the list from selector.getFreeModuleList(), so each
 * place's index matches the module's list position as of the last rebuild. The selector's swap,
 * configure and release calls end with initLayouts, which rebuilds this list and clears the
 * selection. A click toggles focus on one place and blinks that module. A slot dropped on the
 * panel is released, and one dropped on a listed module is exchanged with it.
 */
package com.draratro.xwc.gui.config.system.layout.subwindow;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.config.system.layout.model.WrappedComponent;
import com.draratro.xwc.gui.config.system.layout.model.WrappedComponentType;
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

/**
 * This class defines a layout to show free modules.
 *
 */
@SuppressWarnings("serial")
public class FreeModuleLayout extends VerticalLayout {
    private static final long serialVersionUID = -6232206321325849807L;

    /** Logger instance. */
    protected static CustomLogger logger = new CustomLogger(FreeModuleLayout.class);

    /**
     * Shared with ConfiguredModulesLayout; it owns the free list that the indexes here point into.
     */
    private ModuleConfigSelector selector;

    /**
     * Runs parallel to the selector's free list, so element i shows freeModuleList.get(i). Click
     * handling looks places up here by index.
     */
    private List<FreeModulePlace> freeModulePlaceList;

    /** Selected module index. -1 means no module is selected. */
    private int selectedModuleIndex = -1;

    /**
     * Holds the FreeModulePlace rows; it is emptied and refilled on each init while the panel
     * around it stays.
     */
    private VerticalLayout freeModuleListLayout;

    /**
     * Layout constructor.
     *
     * @param selector
     *                     ModuleConfigSelector
     */
    public FreeModuleLayout(final ModuleConfigSelector selector) {
        this.selector = selector;

        setSpacing(true);

        // Free module panel
        final Panel freeModulePanel = new Panel("Available Modules");
        freeModulePanel.setHeight(15.0f, Sizeable.Unit.REM);
        freeModulePanel.setWidth(10.0f, Sizeable.Unit.REM);

        // Free module content
        final VerticalLayout panelContent = new VerticalLayout();
        freeModulePanel.setContent(panelContent);
        freeModuleListLayout = new VerticalLayout();
        freeModuleListLayout.addStyleName("no-vertical-drag-hints");
        freeModuleListLayout.addStyleName("no-horizontal-drag-hints");

        // The wrapper makes the whole panel a drop target, so a configured slot can be released by
        // dropping it anywhere on the panel.
        final DragAndDropWrapper wrapper = new DragAndDropWrapper(freeModulePanel);
        wrapper.setDropHandler(new DropHandler() {
            private static final long serialVersionUID = -7172026361967594608L;

            @Override
            public AcceptCriterion getAcceptCriterion() {
                return new Not(SourceIsTarget.get());
            }

            @Override
            public void drop(DragAndDropEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[drop] Item is dropped");
                final Transferable transferable = event.getTransferable();
                final Component sourceComponent = transferable.getSourceComponent();
                if (sourceComponent instanceof WrappedComponent) {
                    WrappedComponentType sourceType = ((WrappedComponent) sourceComponent).getType();
                    logger.info(LogMarkerId.USER_INPUT, "[drop] Dropped item index : " + ((WrappedComponent) sourceComponent).getIndex());
                    // Only CONFIGURED sources act. releaseConfiguredModule appends the slot's
                    // module to the free list and empties the slot: slot 2 holding A with free
                    // list [B] gives [B, A] and an empty slot. An empty slot changes nothing but
                    // still refreshes both layouts. FREE sources are ignored, so dragging cannot
                    // reorder the list.
                    if (sourceType == WrappedComponentType.CONFIGURED) {
                        final int sourceIndex = ((WrappedComponent) sourceComponent).getIndex();
                        selector.releaseConfiguredModule(sourceIndex);
                    }
                }
            }
        });
        addComponent(wrapper);

        panelContent.addComponent(freeModuleListLayout);

        freeModulePlaceList = new ArrayList<>();
    }

    /**
     * Returns selected module index.
     * -1 returns when module isn't selected.
     *
     * @return
     *         Selected module index
     */
    public int getSelectedModuleIndex() {
        return selectedModuleIndex;
    }

    /**
     * Initialize free module list.
     */
    public void initFreeModuleLayout() {
        // The old rows must go first; otherwise stale places with outdated indexes would stay
        // clickable.
        freeModuleListLayout.removeAllComponents();
        freeModulePlaceList.clear();
        List<Module> freeModuleList = selector.getFreeModuleList();
        for (int i = 0; i < freeModuleList.size(); i++) {
            Module module = freeModuleList.get(i);
            Label moduleLabel = new Label(module.getMacAddress());
            // Index i and the FREE type are read back by ConfiguredModulesLayout's drop handler to
            // pick this module from the selector's free list. Each row gets its own stateless
            // handler.
            final WrappedComponent wrapper = new WrappedComponent(moduleLabel, i, WrappedComponentType.FREE, new FreeModuleDropHandler());
            final FreeModulePlace freeModulePlace = new FreeModulePlace(i, wrapper);
            freeModuleListLayout.addComponent(freeModulePlace);
            // Every row gets the same ratio, so the rows share spare space equally.
            freeModuleListLayout.setExpandRatio(freeModulePlace, 1.0f);
            // The list was just cleared, so inserting at i appends, keeping each place's index
            // equal to its list position.
            freeModulePlaceList.add(i, freeModulePlace);
        }
    }

    /**
     * Initialize this layout.
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
        // The index is reset because the rebuilt places carry no focus style.
        selectedModuleIndex = -1;
        initFreeModuleLayout();
    }

    /**
     * This class defines a free module layout.
     *
     */
    private class FreeModulePlace extends VerticalLayout {
        private static final long serialVersionUID = -2534998189544799138L;
        /**
         * This is where the wrapper is inserted. The click listener reads getComponent(0) and
         * casts it to WrappedComponent, so the wrapper must stay the first child.
         */
        private static final int COMPONENT_ID = 0;

        /**
         * UI construction.
         * @param index
         *                 index in free module list
         * @param component
         *                 Free module element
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
                    // Focus lives on two components: the place gets the list focus style and its
                    // wrapped label the field focus style. Both are removed from the old selection
                    // before a new one is set, which relies on freeModulePlaceList still matching
                    // the old index; init keeps this by rebuilding the list and resetting the
                    // index together.
                    if (selectedModuleIndex != -1) {
                        freeModulePlaceList.get(selectedModuleIndex).removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_LIST_FOCUS);
                        ((WrappedComponent)freeModulePlaceList.get(selectedModuleIndex).getComponent(0)).getComponent().removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FIELD_FOCUS);
                    }
                    // The click toggles the selection. With nothing selected, a click on place 1
                    // focuses it, sets the index to 1 and blinks the module at free-list position
                    // 1. A second click on place 1 only unfocuses it and resets the index to -1.
                    if (selectedModuleIndex != index) {
                        freeModulePlaceList.get(index).addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_LIST_FOCUS);
                        ((WrappedComponent)freeModulePlaceList.get(index).getComponent(0)).getComponent().addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FIELD_FOCUS);
                        selectedModuleIndex = index;
                        // The blink result is ignored.
                        selector.blinkFreeModule(index);
                    } else {
                        selectedModuleIndex = -1;
                    }
                }
            });
        }
    }

    /**
     * This class is the drop handler for free modules.
     *
     */
    private class FreeModuleDropHandler implements DropHandler {
        private static final long serialVersionUID = -347225099325214094L;

        @Override
        public AcceptCriterion getAcceptCriterion() {
            // Dropping a module onto itself is refused.
            return new Not(SourceIsTarget.get());
        }

        @Override
        public void drop(DragAndDropEvent event) {
            logger.info(LogMarkerId.USER_INPUT, "[drop] Item is dropped");
            final Transferable transferable = event.getTransferable();
            final Component sourceComponent = transferable.getSourceComponent();
            final TargetDetails dropTargetData = event.getTargetDetails();
            final DropTarget target = dropTargetData.getTarget();
            // Only a configured slot dropped on a listed module acts; free-to-free drops do
            // nothing.
            if (sourceComponent instanceof WrappedComponent && target instanceof WrappedComponent) {
                WrappedComponentType sourceType = ((WrappedComponent) sourceComponent).getType();
                if (sourceType == WrappedComponentType.CONFIGURED) {
                    final int sourceIndex = ((WrappedComponent) sourceComponent).getIndex();
                    final int targetIndex = ((WrappedComponent) target).getIndex();
                    logger.info(LogMarkerId.USER_INPUT, "[drop] Dropped item index : " + sourceIndex
                            + ", Target item index : " + targetIndex);
                    // The argument order is (slot, free position). Slot 2 holding A, dropped on C
                    // in free list [B, C], gives slot 2 = C and free list [B, A]: C is removed and
                    // A appended. An empty slot just takes C, and the selector then rebuilds both
                    // layouts.
                    selector.configureModule(sourceIndex, targetIndex);
                }
            }
        }
    }
}
