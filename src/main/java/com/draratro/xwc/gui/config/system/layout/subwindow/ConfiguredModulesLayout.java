/*
 * Shows one row per panel module slot, each with a name label, a colon and a read-only text field
 * holding the MAC address of the module configured in that slot. Clicking a slot toggles a focus
 * style on it and asks the shared ModuleConfigSelector to blink that module. Dragging one slot
 * onto another swaps them, and dragging a free module onto a slot configures it there. The module
 * data lives in the selector: its swap, configure and release calls end with initLayouts, which
 * runs init here to reload every field and clear the selection.
 */
package com.draratro.xwc.gui.config.system.layout.subwindow;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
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
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

/**
 * This class defines a layout to show configured modules.
 *
 */
@SuppressWarnings("serial")
public class ConfiguredModulesLayout extends HorizontalLayout {
    private static final long serialVersionUID = 6971368003659221639L;

    /** Logger instance. */
    protected static CustomLogger logger = new CustomLogger(ConfiguredModulesLayout.class);

    /**
     * Shared with FreeModuleLayout; it holds the configured array and the free list, and every
     * click or drop here is forwarded to it.
     */
    private ModuleConfigSelector selector;

    /**
     * Both arrays are indexed by slot number, 0 to NUM_PANEL_MODULE - 1. This is the same index
     * given to each slot's WrappedComponent and passed on to the selector.
     */
    private VerticalLayout[] configuredModulePlaces;
    private TextField[] configuredModuleFields;

    /** Selected module index. -1 means no module is selected. */
    private int selectedModuleIndex = -1;

    /**
     * Layout constructor.
     *
     * @param selector
     *                     ModuleConfigSelector
     */
    public ConfiguredModulesLayout(final ModuleConfigSelector selector) {
        this.selector = selector;

        setSpacing(true);
        addStyleName("no-vertical-drag-hints");
        addStyleName("no-horizontal-drag-hints");

        // Configured module layout
        final GridLayout configuredModuleLayout = new GridLayout(
                3, UnitDataModel.NUM_PANEL_MODULE);
        // The grid has three columns (name, colon, slot) and one row per slot.
        // UnitDataModel.PANEL_MODULE_NAMES needs at least NUM_PANEL_MODULE entries, or the loop
        // below throws.
        addComponent(configuredModuleLayout);
        configuredModuleLayout.setSpacing(true);

        configuredModuleFields = new TextField[UnitDataModel.NUM_PANEL_MODULE];
        configuredModulePlaces = new VerticalLayout[UnitDataModel.NUM_PANEL_MODULE];

        // One handler serves every slot, because it reads the source and target indexes from the
        // dropped WrappedComponents and keeps no state of its own.
        final ConfiguredDropHandler dropHandler = new ConfiguredDropHandler();

        for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; i++) {
            // This copy of the loop counter is captured so that each click listener knows its own
            // slot.
            final int index = i;

            Label nameLabel = new Label(UnitDataModel.PANEL_MODULE_NAMES[i]);
            configuredModuleLayout.addComponent(nameLabel, 0, i);
            configuredModuleLayout.setComponentAlignment(nameLabel, Alignment.MIDDLE_CENTER);

            Label sepLabel = new Label(":");
            configuredModuleLayout.addComponent(sepLabel, 1, i);
            configuredModuleLayout.setComponentAlignment(sepLabel, Alignment.MIDDLE_CENTER);

            configuredModulePlaces[i] = new VerticalLayout();
            configuredModuleLayout.addComponent(configuredModulePlaces[i], 2, i);
            configuredModulePlaces[i].addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_NOT_FOCUS);
            configuredModulePlaces[i].setWidth(9.0f, Sizeable.Unit.REM);
            configuredModulePlaces[i].setMargin(new MarginInfo(false, true, false, true));

            configuredModulePlaces[i].addLayoutClickListener(new LayoutEvents.LayoutClickListener() {
                private static final long serialVersionUID = 701995024450929653L;

                @Override
                public void layoutClick(LayoutEvents.LayoutClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[configuredModulePlaces] Layout is clicked (index : " + index + ")");
                    // The click toggles the selection. For example, with slot 1 selected, a click
                    // on slot 3 moves the focus style from 1 to 3, sets the index to 3 and blinks
                    // slot 3. A second click on slot 3 only removes its focus and resets the index
                    // to -1, with no blink.
                    if (selectedModuleIndex != -1) {
                        configuredModulePlaces[selectedModuleIndex].removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FOCUS);
                    }
                    if (selectedModuleIndex != index) {
                        configuredModulePlaces[index].addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FOCUS);
                        selectedModuleIndex = index;
                        // For an empty slot the selector returns true without blinking, and its
                        // result is ignored here.
                        selector.blinkConfiguredModule(index);
                    } else {
                        selectedModuleIndex = -1;
                    }
                }
            });

            configuredModuleFields[i] = new TextField();
            // Users cannot type here; the value changes only through initConfiguredModuleFields.
            configuredModuleFields[i].setReadOnly(true);

            // The slot index and CONFIGURED type stored here are read back by both layouts' drop
            // handlers to tell where a drag started.
            final WrappedComponent wrapper = new WrappedComponent(configuredModuleFields[i], i, WrappedComponentType.CONFIGURED, dropHandler);
            configuredModulePlaces[i].addComponent(wrapper);
        }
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
     * Initialize configured module fields.
     */
    private void initConfiguredModuleFields() {
        // The selector's array must already be set and at least NUM_PANEL_MODULE long, so this can
        // run only after ModuleConfigSelector.init has supplied data.
        Module[] configuredModules = selector.getConfiguredModules();
        for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; i++) {
            configuredModulePlaces[i].removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FOCUS);
            // Vaadin throws on setValue for a read-only field, so the flag is lifted around the
            // update and restored right after.
            configuredModuleFields[i].setReadOnly(false);
            if (configuredModules[i] != null) {
                configuredModuleFields[i].setValue(configuredModules[i].getMacAddress());
            } else {
                configuredModuleFields[i].setValue("");
            }
            configuredModuleFields[i].setReadOnly(true);
        }
    }

    /**
     * Initialize this layout.
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
        // The index is reset because the reload also strips every focus style; a stale index would
        // point at a slot that is no longer highlighted.
        selectedModuleIndex = -1;
        initConfiguredModuleFields();
    }

    /**
     * This class is the drop handler for configured modules.
     *
     */
    private class ConfiguredDropHandler implements DropHandler {
        private static final long serialVersionUID = -2566016659205547154L;

        @Override
        public AcceptCriterion getAcceptCriterion() {
            // Dropping a slot onto itself is refused, so a swap never gets equal indexes.
            return new Not(SourceIsTarget.get());
        }

        @Override
        public void drop(DragAndDropEvent event) {
            logger.info(LogMarkerId.USER_INPUT, "[drop] Item is dropped.");
            final Transferable transferable = event.getTransferable();
            final Component sourceComponent = transferable.getSourceComponent();
            final TargetDetails dropTargetData = event.getTargetDetails();
            final DropTarget target = dropTargetData.getTarget();
            // Drops whose source or target is not a WrappedComponent are ignored.
            if (sourceComponent instanceof WrappedComponent && target instanceof WrappedComponent) {
                final int sourceIndex = ((WrappedComponent) sourceComponent).getIndex();
                final int targetIndex = ((WrappedComponent) target).getIndex();
                logger.info(LogMarkerId.USER_INPUT, "[drop] Dropped item index : " + sourceIndex
                        + ", Target item index : " + targetIndex);
                WrappedComponentType sourceType = ((WrappedComponent) sourceComponent).getType();
                // A CONFIGURED source swaps the two slots. For a FREE source the index is a
                // free-list position, so the argument order flips: a free module at position 0
                // dropped on slot 2 calls configureModule(2, 0). That fills slot 2, removes the
                // module from the free list and appends slot 2's previous module, if any, to the
                // list's end.
                if (sourceType == WrappedComponentType.CONFIGURED) {
                    selector.swapConfiguredModules(sourceIndex, targetIndex);
                } else if (sourceType == WrappedComponentType.FREE) {
                    selector.configureModule(targetIndex, sourceIndex);
                }
            }
        }
    }
}
