package com.draratro.xwc.gui.wizard.layout.system.unit;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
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
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

/**
 * Layout is observed by WizardAllUnitConfigLayout
 * Shows 56 configured modules(fixed number of modules) by 4 units.
 *
 * <p>
 * Feature
 * <ul>
 * 	<li> Move configured module(swap module) </li>
 * 	<li> Change focus of module </li>
 * 	<li> Blink module </li>
 * 	<li> Move free module in to configured modules(by drag and drop) </li>
 * </ul>
 *
 *
 */
public class WizardConfiguredUnitLayout extends HorizontalLayout {

	private static final long serialVersionUID = 6971368003659221639L;

	/** Logger */
	protected static CustomLogger logger = new CustomLogger(WizardConfiguredUnitLayout.class);

	/** Sysconf listener */
	private WizardSysConfListener listener;

	/** Layout for 56 (14 * 4 unit) */
	private VerticalLayout[] configuredModulePlaces;

	/** TextField for 56 (14 * 4 unit), includes mac address of module */
	private TextField[] configuredModuleFields;

	/** Focused module for this layout */
	private int selectedModuleIndex = -1;

	/** Enabled unit. True=enabled. False=Disabled */
	private boolean[] unitEnable;

	public WizardConfiguredUnitLayout() {
		this.setSpacing(true);
		this.setMargin(true);
		this.setSizeFull();

		this.addStyleName("no-vertical-drag-hints");
		this.addStyleName("no-horizontal-drag-hints");

		// The grid has 9 columns and 15 rows. Column 0 holds line labels, columns 1/3/5/7 hold
		// units 1..4, and columns 2/4/6/8 are spacers. Row 0 holds unit titles; rows 1..14 hold
		// lines.
		GridLayout mainLayout = new GridLayout(9, 15);
		this.addComponent(mainLayout);
		mainLayout.setSpacing(true);
		mainLayout.setWidth("100%");

		// create all configured module field and some layout
		this.configuredModuleFields = new TextField[56];
		this.configuredModulePlaces = new VerticalLayout[56]; // NOSONAR
		ConfiguredDropHandler dropHandler = new ConfiguredDropHandler();

		// All units start enabled until setUnitEnable and init change it.
		this.unitEnable = new boolean[UnitDataModel.NUM_UNIT];
		for (int i = 0; i < this.unitEnable.length; i++) {
			this.unitEnable[i] = true;
		}

		// add column labels(unit title)
		for (int i = 0; i < UnitDataModel.NUM_UNIT; i++) {
			VerticalLayout labelLayout = new VerticalLayout();
			// Unit i goes in column i * 2 + 1, e.g. unit index 3 -> column 7.
			mainLayout.addComponent(labelLayout, i * 2 + 1, 0);
			labelLayout.setMargin(new MarginInfo(false, true, false, true));
			labelLayout.setSizeUndefined();
			labelLayout.setStyleName(CustomizeStyles.WIZARD_SYSCONF_UNIT_TITLE);

			Label unitLabel = new Label("Unit " + (i + 1));
			labelLayout.addComponent(unitLabel);
		}

		// add row labels(panel name)
		for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; i++) {
			VerticalLayout labelLayout = new VerticalLayout();
			mainLayout.addComponent(labelLayout, 0, i + 1);
			mainLayout.setComponentAlignment(labelLayout, Alignment.MIDDLE_CENTER);
			labelLayout.setMargin(new MarginInfo(false, true, false, true));
			labelLayout.setSizeUndefined();
			labelLayout.setStyleName(CustomizeStyles.WIZARD_SYSCONF_UNIT_TITLE);

			// PANEL_MODULE_NAMES must have at least 14 entries.
			Label rowLabel = new Label(UnitDataModel.PANEL_MODULE_NAMES[i]);
			labelLayout.addComponent(rowLabel);
			rowLabel.setSizeUndefined();
		}

		// create 56(4 * 14) module places
		for (int i = 0; i < UnitDataModel.NUM_UNIT; i++) {
			for (int j = 0; j < UnitDataModel.NUM_PANEL_MODULE; j++) {
				// Same slot numbering as WizardAllUnitConfigLayout. For i = 2, j = 5: index 33,
				// column 5, row 6.
				final int index = i * UnitDataModel.NUM_PANEL_MODULE + j;
				final int column = i * 2 + 1;
				final int row = j + 1;

				VerticalLayout place = new VerticalLayout();
				this.configuredModulePlaces[index] = place;
				mainLayout.addComponent(place, column, row);
				place.addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_NOT_FOCUS);
				place.setWidth(9.0f, Sizeable.Unit.REM);
				place.setMargin(new MarginInfo(false, true, false, true));

				place.addLayoutClickListener(new LayoutEvents.LayoutClickListener() {
					private static final long serialVersionUID = 701995024450929653L;

					@Override
					public void layoutClick(LayoutEvents.LayoutClickEvent event) {
						logger.info(LogMarkerId.USER_INPUT,
								"[configuredModulePlaces] Layout is clicked (index : " + index + ")");
						// Clicks in a disabled unit are ignored and leave the focus unchanged.
						if (WizardConfiguredUnitLayout.this.unitEnable[index / UnitDataModel.NUM_PANEL_MODULE]) {
							// can click module in unit
							// change focus style
							if (WizardConfiguredUnitLayout.this.selectedModuleIndex != -1) {
								WizardConfiguredUnitLayout.this.configuredModulePlaces[WizardConfiguredUnitLayout.this.selectedModuleIndex]
										.removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FOCUS);
							}
							// Clicking the selected place again deselects it without firing a
							// click event. Only a new selection fires one, and its return value is
							// ignored.
							if (WizardConfiguredUnitLayout.this.selectedModuleIndex != index) {
								WizardConfiguredUnitLayout.this.configuredModulePlaces[index]
										.addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FOCUS);
								WizardConfiguredUnitLayout.this.selectedModuleIndex = index;
								// Fire click event
								if (WizardConfiguredUnitLayout.this.listener != null) {
									WizardConfiguredUnitLayout.this.listener.click(
											new WizardClickEvent(WizardConfiguredUnitLayout.this, index));
								}
							}
							else {
								WizardConfiguredUnitLayout.this.selectedModuleIndex = -1;
							}
						}
						else {
							logger.info(LogMarkerId.USER_INPUT, "[configuredModulePlaces] This unit is not enable");
						}
					}
				});

				// read-only field showing the mac address of the module
				this.configuredModuleFields[index] = new TextField();
				// Read-only so the user cannot type into it. init lifts this only around setValue.
				this.configuredModuleFields[index].setReadOnly(true);
				WrappedComponent wrapper = new WrappedComponent(
						this.configuredModuleFields[index], index, WrappedComponentType.CONFIGURED, dropHandler);
				place.addComponent(wrapper);

				// create space between each unit
				VerticalLayout space = new VerticalLayout();
				mainLayout.addComponent(space, column + 1, row);
				// Spacer columns take spare width; unit places stay 9 rem wide.
				mainLayout.setColumnExpandRatio(column + 1, 1.0f);
			}
		}
	}

	/**
	 * add sysconf listener;
	 * added listener is WizardAllUnitConfigLayout
	 *
	 */
	public void addWizardSysConfListener(WizardSysConfListener listener) {
		// Only one listener is held; adding another replaces it.
		this.listener = listener;
	}

	/**
	 * remove sysconf listener.
	 *
	 */
	public void removeWizardSysConfListener() {
		this.listener = null;
	}

	public int getSelectedModuleIndex() {
		return this.selectedModuleIndex;
	}

	/**
	 * Set this layout is enable or disable
	 * Some unit is enable, some unit is disable for some combination
	 * @param unitEnable true for enable, false for disable
	 */
	public void setUnitEnable(boolean[] unitEnable) {
		// The array is stored as given and must have at least 4 entries. It takes effect on the
		// next init.
		this.unitEnable = unitEnable;
	}

	/**
	 * init for 56 modules
	 * called by WizardAllUnitConfigLayout
	 * parameter is configuredModules list from WizardAllUnitConfigLayout
	 *
	 * @param configuredModules configured module list
	 */
	public void init(Module[] configuredModules) {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
		// Every redraw clears the selection, so after any move both buttons need a fresh
		// selection.
		this.selectedModuleIndex = -1;

		// change unit based on unitEnable
		for (int i = 0; i < UnitDataModel.NUM_UNIT; i++) {
			for (int j = 0; j < UnitDataModel.NUM_PANEL_MODULE; j++) {
				int index = i * UnitDataModel.NUM_PANEL_MODULE + j;

				// remove focus style
				this.configuredModulePlaces[index].removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FOCUS);

				// set value for each fields
				this.configuredModuleFields[index].setReadOnly(false);
				// A null array shows every field empty.
				if (configuredModules != null && configuredModules[index] != null) {
					this.configuredModuleFields[index].setValue(configuredModules[index].getMacAddress());
				}
				else {
					this.configuredModuleFields[index].setValue("");
				}
				this.configuredModuleFields[index].setReadOnly(true);

				// enable or disable unit
				if (!this.unitEnable[i]) {
					this.configuredModulePlaces[index].addStyleName("no-box-drag-hints");
					this.configuredModulePlaces[index].addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_DISABLE);
				} else {
					this.configuredModulePlaces[index].removeStyleName("no-box-drag-hints");
					this.configuredModulePlaces[index].removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_DISABLE);
				}
			}
		}

	}

	/**
	 * DropHandler for item dropped
	 *
	 */
	private class ConfiguredDropHandler implements DropHandler {

		private static final long serialVersionUID = -2566016659205547154L;

		@Override
		public AcceptCriterion getAcceptCriterion() {
			// Rejects dropping a component onto itself.
			return new Not(SourceIsTarget.get());
		}

		/**
		 * Item is dropped.
		 * target is WrappedComponent which hold configured TextField
		 */
		@Override
		public void drop(DragAndDropEvent event) {
			logger.info(LogMarkerId.USER_INPUT, "[drop] Item is dropped.");
			final Transferable transferable = event.getTransferable();
			final Component sourceComponent = transferable.getSourceComponent();

			final TargetDetails dropTargetData = event.getTargetDetails();
			final DropTarget target = dropTargetData.getTarget();

			// only allow WrappedComponent item
			if (sourceComponent instanceof WrappedComponent && target instanceof WrappedComponent) {
				int sourceIndex = ((WrappedComponent) sourceComponent).getIndex();
				int targetIndex = ((WrappedComponent) target).getIndex();
				logger.info(LogMarkerId.USER_INPUT,
						"[drop] Dropped item index : " + sourceIndex + ", Target item index : " + targetIndex);

				WrappedComponentType sourceType = ((WrappedComponent) sourceComponent).getType();
				// A CONFIGURED source swaps two slots. A FREE source index is a free list position
				// and becomes a configure. Other types do nothing.
				if (sourceType == WrappedComponentType.CONFIGURED) {
					if (listener != null) {
						listener.swapConfigured(new WizardMoveEvent(WizardConfiguredUnitLayout.this, sourceIndex,
								targetIndex));
					}
				}
				else if (sourceType == WrappedComponentType.FREE) {
					if (listener != null) {
						listener.configure(new WizardMoveEvent(WizardConfiguredUnitLayout.this, sourceIndex,
								targetIndex));
					}
				}
			}
		}
	}
}
