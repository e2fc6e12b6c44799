package com.draratro.xwc.gui.wizard.layout.system.unit;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.GroupModuleData;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.config.system.model.UnitModuleData;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.draratro.xwc.gui.wizard.layout.system.unit.event.WizardClickEvent;
import com.draratro.xwc.gui.wizard.layout.system.unit.event.WizardMoveEvent;
import com.draratro.xwc.gui.wizard.layout.system.unit.event.WizardSysConfListener;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unit configuration wizard layout(wizard part)
 * Contains next two component
 * <p>
 * <ul>
 *  <li> Configured Units (WizardConfiguredUnitLayout) </li>
 * 	<li> Free Modules (WizardFreeModuleLayout) </li>
 * </ul>
 */
public class WizardAllUnitConfigLayout extends GridLayout implements WizardSysConfListener {
	private static final long serialVersionUID = 1582386716510717133L;

	/** Logger */
	protected static CustomLogger logger = new CustomLogger(WizardAllUnitConfigLayout.class);

	private static final short SHORT_ZERO = 0;

	/** Config manager */
	private ModuleConfigManager moduleConfigManager;

	/** Layout that contains configured unit (14 panel * 4 unit) */
	private WizardConfiguredUnitLayout configuredUnitLayout;

	/** Layout that contains free module list */
	private WizardFreeModuleLayout freeModuleLayout;

	/** Configured module list */
	private Module[] configuredModules;

	/** Free module list */
	private List<Module> freeModuleList;

	/** Enabled unit. True=enabled. False=Disabled */
	private boolean[] unitEnable;

	/** Group ID for this group (all unit)  */
	private short groupId = -1;

	/**
	 * コンストラクタ
	 */
	public WizardAllUnitConfigLayout() { // NOSONAR
		// Three columns: configured unit panel, move button column and free module panel.
		super(3, 1);

		// retrieve config manager from applicationContext
		SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
		SystemConfigServices systemConfigServices = (SystemConfigServices) helper
				.getBean("systemConfigServices");
		this.moduleConfigManager = systemConfigServices.getModuleConfigManager();

		this.setSpacing(true);
		this.setMargin(true);
		this.setSizeFull();

		// add configured unit panel
		Panel unitPanel = new Panel("Unit configurations");
		this.addComponent(unitPanel, 0, 0);
		unitPanel.setHeight("100%");
		// Only column 0 takes spare width; the button column and free module panel keep their own
		// size.
		this.setColumnExpandRatio(0, 1.0f);
		this.configuredUnitLayout = new WizardConfiguredUnitLayout();
		unitPanel.setContent(this.configuredUnitLayout);

		// register listener (this class observe configured unit layout)
		this.configuredUnitLayout.addWizardSysConfListener(this);

		// add move module function button
		VerticalLayout buttonLayout = new VerticalLayout();
		this.addComponent(buttonLayout, 1, 0);
		buttonLayout.setSpacing(true);
		buttonLayout.setSizeUndefined();
		this.setComponentAlignment(buttonLayout, Alignment.MIDDLE_CENTER);
		Button rightButton = new Button(">");
		Button leftButton = new Button("<");
		buttonLayout.addComponents(rightButton, leftButton);
		rightButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -8400992800089820697L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[rightButton] Button is clicked");
				moveModuleToRight();
			}
		});
		leftButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -3297280195980238385L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[leftButton] Button is clicked");
				moveModuleToLeft();
			}
		});

		// add free module panel
		this.freeModuleLayout = new WizardFreeModuleLayout();
		this.addComponent(this.freeModuleLayout, 2, 0);
		this.setComponentAlignment(this.freeModuleLayout, Alignment.TOP_RIGHT);
		this.freeModuleLayout.setSizeUndefined();
		this.freeModuleLayout.setHeight("100%");

		// register listener (this class observe free module layout)
		this.freeModuleLayout.addWizardSysConfListener(this);

		// enable flags for all unit(four unit), set in init
		this.unitEnable = new boolean[UnitDataModel.NUM_UNIT];
	}

	/**
	 * The ">" button releases the selected configured slot to the free list. -1 means nothing is
	 * selected, so nothing happens.
	 */
	private void moveModuleToRight() {
		int selectedConfiguredIndex = this.configuredUnitLayout.getSelectedModuleIndex();
		if (selectedConfiguredIndex != -1) {
			release(selectedConfiguredIndex);
		}
	}

	/**
	 * The "<" button needs both a free module and a configured slot selected. If the slot is
	 * occupied, its module goes back to the free list.
	 */
	private void moveModuleToLeft() {
		int selectedConfiguredIndex = this.configuredUnitLayout.getSelectedModuleIndex();
		int selectedFreeIndex = this.freeModuleLayout.getSelectedModuleIndex();
		if (selectedFreeIndex != -1 && selectedConfiguredIndex != -1) {
			configure(selectedFreeIndex, selectedConfiguredIndex);
		}
	}

	/**
	 * initialize layouts.
	 * pass data to sub layouts.
	 */
	private void initLayouts() {
		this.configuredUnitLayout.init(this.configuredModules);
		this.freeModuleLayout.init(this.freeModuleList);
	}

	/**
	 * initialize all data and initialize layout
	 */
	public void init(GroupModuleData groupModuleData, List<Module> freeModuleList) {
		// init configured module list
		// set all reference as null
		this.configuredModules = null;

		// all unit is enable
		for (int i = 0; i < WizardAllUnitConfigLayout.this.unitEnable.length; i++) {
			// Every init re-enables all four units.
			this.unitEnable[i] = true;
		}

		// The group is used only with exactly four unit entries. Otherwise configuredModules stays
		// null and groupId keeps its previous value (-1 on first use).
		if (groupModuleData != null
				&& groupModuleData.getUnitModuleDataList().size() == UnitDataModel.NUM_UNIT) {

			// if group is valid, init enable unit and configured module list
			Module scs = groupModuleData.getScs();
			this.groupId = scs.getGroupId();

			// 56 slots = 4 units * 14 lines. Slot index = unit * 14 + lineId, e.g. unit 2, line 5
			// -> 33. A lineId outside 0..13 throws or lands in the next unit. A duplicate lineId
			// in one unit overwrites the earlier panel.
			this.configuredModules = new Module[56]; // NOSONAR

			for (int i = 0; i < UnitDataModel.NUM_UNIT; i++) {
				UnitModuleData unitModuleData = groupModuleData.getUnitModuleDataList().get(i);
				if (unitModuleData != null) {
					for (Module panel : unitModuleData.getPanelList()) { // NOSONAR
						this.configuredModules[i * UnitDataModel.NUM_PANEL_MODULE + panel.getLineId()] = panel;
					}
				}
			}
		}

		// The caller's list is kept as given, so configure and release change it.
		this.freeModuleList = freeModuleList;

		// init layouts (configured module panel and free module panel)
		initLayouts();

		// Lights are turned off after every init. freeModuleList must not be null here.
		turnOffModules();
	}

	/**
	 * swap configured unit
	 * event from configuredUnitLayout
	 */
	@Override
	public void swapConfigured(WizardMoveEvent event) {
		int sourceIndex = event.getSourceIndex();
		int targetIndex = event.getTargetIndex();

		logger.info(LogMarkerId.USER_OUTPUT,
				"[swapConfigured] Swap two configured modules (target : " + targetIndex + ", source : "
						+ sourceIndex + ")");

		// Slot / 14 gives the unit, e.g. 20 / 14 = 1. The target unit must be enabled. A source in
		// a disabled unit may only move into an empty slot, so nothing is pushed back into a
		// disabled unit.
		if (this.unitEnable[targetIndex / UnitDataModel.NUM_PANEL_MODULE] &&
				(this.unitEnable[sourceIndex / UnitDataModel.NUM_PANEL_MODULE] || this.configuredModules[targetIndex] == null)) {
			Module tmp = this.configuredModules[targetIndex];
			this.configuredModules[targetIndex] = this.configuredModules[sourceIndex];
			this.configuredModules[sourceIndex] = tmp;

			//re-draw sub layouts
			initLayouts();
		}
		else {
			logger.info(LogMarkerId.USER_INPUT, "[swapConfigured] Disable unit");
		}
	}

	/**
	 * move free module to configured unit
	 * event from freeModuleLayout
	 */
	private void configure(int sourceIndex, int targetIndex) {
		logger.info(LogMarkerId.USER_OUTPUT,
				"[configure] Configure module (target : " + targetIndex + ", source : " + sourceIndex + ")");

		// configuredModules must be non-null, so this requires a valid group from init. The free
		// item is read, then removed, and only then is the displaced module appended. This keeps
		// sourceIndex pointing at the right item.
		Module tmp = this.configuredModules[targetIndex];
		this.configuredModules[targetIndex] = this.freeModuleList.get(sourceIndex);
		this.freeModuleList.remove(sourceIndex);

		if (tmp != null) {
			this.freeModuleList.add(tmp);
		}

		// re-draw sub layouts
		initLayouts();
	}

	/**
	 * move free module to configured unit
	 * event from freeModuleLayout
	 */
	@Override
	public void configure(WizardMoveEvent event) {
		logger.info(LogMarkerId.USER_OUTPUT, "[configure] Configure event");
		int sourceIndex = event.getSourceIndex();
		int targetIndex = event.getTargetIndex();

		// Only the target is checked; sourceIndex is a free list position, not a slot.
		if (this.unitEnable[targetIndex / UnitDataModel.NUM_PANEL_MODULE]) {
			configure(sourceIndex, targetIndex);
		}
		else {
			logger.info(LogMarkerId.USER_INPUT, "[configure] Disable unit");
		}
	}

	/**
	 * move module from configured unit to free module zone.
	 * @param sourceIndex  index for source
	 */
	private void release(int sourceIndex) {
		logger.info(LogMarkerId.USER_OUTPUT, "[release] Release module (source : " + sourceIndex + ")");

		// Releasing an empty slot changes nothing but still redraws.
		if (this.configuredModules[sourceIndex] != null) {
			// if source index is not empty, move itme to free module list
			this.freeModuleList.add(this.configuredModules[sourceIndex]);
			//  remove reference from configuredModules
			this.configuredModules[sourceIndex] = null;
		}

		// re-draw sub layouts
		initLayouts();
	}

	/**
	 * remove module from configuredModules and move it to freeModuleList
	 * event from configuredUnitLayout
	 */
	@Override
	public void release(WizardMoveEvent event) {
		logger.info(LogMarkerId.USER_OUTPUT, "[release] Release event");
		int sourceIndex = event.getSourceIndex();
		release(sourceIndex);
	}

	/**
	 * blink clicked module (free module List or configured module)
	 * event from freeModuleLayout or configuredUnitLayout
	 */
	@Override
	public boolean click(WizardClickEvent event) {
		logger.info(LogMarkerId.USER_INPUT, "[click] Click event");

		Object source = event.getSource();
		// The index is a free list position or a slot index, depending on the source.
		int index = event.getTargetIndex();

		if (source instanceof WizardFreeModuleLayout) {
			logger.info(LogMarkerId.USER_INPUT,
					"[click] Blink free module (mac : " + this.freeModuleList.get(index).getMacAddress() + ")");
			return this.moduleConfigManager.blinkModule(this.freeModuleList.get(index).getMacAddress());
		}
		else if (source instanceof WizardConfiguredUnitLayout) {
			if (this.configuredModules[index] != null) {
				logger.info(LogMarkerId.USER_INPUT,
						"[click] Blink configured module (mac : " + this.configuredModules[index].getMacAddress()
								+ ")");
				return this.moduleConfigManager.blinkModule(this.configuredModules[index].getMacAddress());
			}
		}
		// A click on an empty slot or from another source blinks nothing and counts as success.
		return true;
	}

	/**
	 * Turn off lights of all modules(free modules & configured modules)
	 *
	 * @return True for success. False for fail
	 */
	public boolean turnOffModules() {
		// All MACs are sent in one call, free modules first.
		List<String> macList = new ArrayList<String>();
		for (Module m : this.freeModuleList) {
			macList.add(m.getMacAddress());
		}

		if (this.configuredModules != null) {
			for (Module m : this.configuredModules) {//NOSONAR
				if (m != null) {
					macList.add(m.getMacAddress());
				}
			}
		}

		if (!this.moduleConfigManager.turnOffLightOfModules(macList)) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[turnOffModules] Failed to turn off moodules");
			return false;
		}

		return true;
	}

	/**
	 * Set config and reboot modules.
	 *
	 * @return Failed module list. (null for success)
	 */
	private List<Module> setConfigAndRebootModules() { // NOSONAR
		// moduleList gets a new config and a reboot; rebootModuleList gets a reboot only.
		List<Module> moduleList = new ArrayList<Module>();
		List<Module> rebootModuleList = new ArrayList<Module>();

		// set reboot config for configured modules
		for (int i = 0; i < 56; i++) {
			// This needs configuredModules to be non-null, i.e. a valid group from init.
			if (this.configuredModules[i] != null) {
				// A new Module carries only the MAC and the target ids.
				Module m = new Module();
				m.setMacAddress(this.configuredModules[i].getMacAddress());
				m.setGroupId(this.groupId);
				// unitId is 1-based, lineId is 0-based. Slot 33 -> unit 3, line 5.
				m.setUnitId((short) ((i / UnitDataModel.NUM_PANEL_MODULE) + 1));
				m.setLineId((short) (i % UnitDataModel.NUM_PANEL_MODULE));
				m.setDeviceId(UnitDataModel.PANEL_ID);  // TODO set deviceId by unique function
				moduleList.add(m);
			}
		}

		// set reboot config for free modules
		for (Module freeModule : this.freeModuleList) {
			// A free module still tagged with this group and unit 1..4 was configured here before.
			// It is reset to 0/0/0 to detach it.
			if (freeModule.getGroupId() == this.groupId && freeModule.getUnitId() > SHORT_ZERO
					&& freeModule.getUnitId() <= UnitDataModel.NUM_UNIT) {
				Module m = new Module();
				m.setMacAddress(freeModule.getMacAddress());
				m.setGroupId(SHORT_ZERO);
				m.setUnitId(SHORT_ZERO);
				m.setLineId(SHORT_ZERO);
				m.setDeviceId(UnitDataModel.PANEL_ID);  // TODO set deviceId by unique function
				moduleList.add(m);
			}
			else {
				// Totally free modules(have no group, unit, line id)
				// no need to set
				Module m = new Module();
				m.setMacAddress(freeModule.getMacAddress());
				rebootModuleList.add(m);
			}
		}

		// 1.set reboot config for configured modules & free modules
		// 2. reboot free modules
		List<Module> failedModuleList = this.moduleConfigManager.setConfigAndRebootModules(moduleList);
		List<Module> failedRebootModuleList = this.moduleConfigManager.rebootModules(rebootModuleList);

		// if failedModuleList and failedRebootModuleList is not null, add failed modules to failedModuleList
		if (failedModuleList == null) {
			if (failedRebootModuleList == null) {
				// all module success
				return null;
			}
			else {
				return failedRebootModuleList;
			}
		}
		else {
			if (failedRebootModuleList != null) {
				for (Module m : failedRebootModuleList) {
					failedModuleList.add(m);
				}
			}

			return failedModuleList;
		}
	}

	/**
	 * Apply configured unit(for apply button)
	 *
	 * @return Failed modules.(if failedModuleList is size 0 or null means success)
	 */
	public List<Module> apply() {
		List<Module> failedModuleList = setConfigAndRebootModules();

		if (failedModuleList != null) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[doMainProcess] Failed to set config or reboot modules");
		}

		return failedModuleList;
	}

} // NOSONAR
