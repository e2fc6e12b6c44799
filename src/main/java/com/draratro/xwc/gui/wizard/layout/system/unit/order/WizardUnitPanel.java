/*
 * Displays one unit as a grid of device names, with a menu value in the first row and one
 * read-only text field per panel module below it, and tracks which field is highlighted.
 * focusRowIndex names that field. focusRow and unfocusRow swap two style names, and every move
 * unstyles the old field before styling the new one, so after init one field at a time carries the
 * focus style. init clears all fields, refills them from the given data and resets the highlight
 * to the first field. focusNextRow and focusPrevRow return false instead of moving past either
 * end.
 */
package com.draratro.xwc.gui.wizard.layout.system.unit.order;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.config.system.model.UnitModuleData;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;

import java.util.ArrayList;
import java.util.List;

public class WizardUnitPanel extends Panel {

	private static final long serialVersionUID = 791188539127406247L;

	protected static CustomLogger logger = new CustomLogger(WizardUnitPanel.class);

	/**
	 * Index into unitModules of the highlighted field, kept within 0 to NUM_PANEL_MODULE - 1.
	 */
	private int focusRowIndex = 0;

	private GridLayout mainContent;
	private Label menuLabel;
	private List<TextField> unitModules;

	public WizardUnitPanel(String caption) {
		super(caption);

		// Columns hold the device name, a separator and the value. Module field i goes in row i +
		// 1, so NUM_PANEL_MODULE + 1 must not exceed NUM_DEVICE; for example, five rows fit the
		// menu plus four fields.
		mainContent = new GridLayout(3, UnitDataModel.NUM_DEVICE);
		setContent(mainContent);
		mainContent.setSpacing(true);
		mainContent.setMargin(true);
		mainContent.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

		for (int i = 0; i < UnitDataModel.NUM_DEVICE; ++i) {
			mainContent.addComponent(new Label(UnitDataModel.DEVICE_NAMES[i]), 0, i);
			mainContent.addComponent(new Label(":"), 1, i);
		}

		menuLabel = new Label("---");
		mainContent.addComponent(menuLabel, 2, 0);

		unitModules = new ArrayList<TextField>(UnitDataModel.NUM_PANEL_MODULE);

		// Listeners
		for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; ++i) {
			// Copied into a final local so that each focus listener remembers its own row.
			final int index = i;
			final TextField panelField = new TextField();
			unitModules.add(i, panelField);
			mainContent.addComponent(panelField, 2, i + 1);

			panelField.addFocusListener(new FieldEvents.FocusListener() {
				private static final long serialVersionUID = -3305739630753332211L;

				@Override
				public void focus(FieldEvents.FocusEvent event) {
					logger.info(LogMarkerId.USER_INPUT, "[panelField] Raw " + index + "is focused");

					// Focusing a field moves the highlight there, so the Next Row and Prev Row
					// buttons then continue from that field.
					unfocusRow(unitModules.get(focusRowIndex));
					focusRow(panelField);
					focusRowIndex = index;
				}
			});
		}
	}

	private void focusRow(TextField row) {
		row.removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_NOT_FOCUS);
		row.addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FOCUS);
	}

	private void unfocusRow(TextField row) {
		row.removeStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_FOCUS);
		row.addStyleName(CustomizeStyles.SYSTEMCONFIG_MODULE_NOT_FOCUS);
	}

	public void init(UnitModuleData unitModuleData) {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		menuLabel.setValue("---");
		for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; ++i) {
			final TextField panelField = unitModules.get(i);
			unfocusRow(panelField);
			// Read-only is lifted before setValue because Vaadin rejects value changes on a
			// read-only field, and it is restored afterwards so users cannot type into the field.
			panelField.setReadOnly(false);
			panelField.setValue("");
			panelField.setReadOnly(true);
		}

		if (unitModuleData != null) {
			List<Module> menuList = unitModuleData.getMenuList();

			if (menuList != null && !menuList.isEmpty()) {
				// Only the first menu module's address is shown; otherwise the label keeps "---".
				menuLabel.setValue(menuList.get(0).getMacAddress());
			}

			List<Module> panelList = unitModuleData.getPanelList();
			if (panelList != null && !panelList.isEmpty()) {
				for (Module panel : panelList) {
					// The line id is used directly as the field index, so it must lie within 0 to
					// NUM_PANEL_MODULE - 1. If two panels share a line id, the field shows the
					// later one's address.
					final TextField panelField = unitModules.get(panel.getLineId());
					panelField.setReadOnly(false);
					panelField.setValue(panel.getMacAddress());
					panelField.setReadOnly(true);
				}
			}
		}

		// Every init puts the highlight back on the first field, whatever navigation happened
		// before.
		focusRowIndex = 0;
		focusRow(unitModules.get(focusRowIndex));
	}

	public boolean focusNextRow() {
		// With four fields, index 3 is the last; the call returns false there so the caller can
		// move on to the next unit.
		if (focusRowIndex < (unitModules.size() - 1)) {
			unfocusRow(unitModules.get(focusRowIndex));
			++focusRowIndex;
			focusRow(unitModules.get(focusRowIndex));
			logger.info(LogMarkerId.USER_INPUT, "[focusNextRow] focusRowIndex is " + focusRowIndex);

			return true;
		}

		logger.info(LogMarkerId.USER_INPUT, "[focusNextRow] Last row");
		return false;
	}

	public boolean focusPrevRow() {
		if (focusRowIndex > 0) {
			unfocusRow(unitModules.get(focusRowIndex));
			--focusRowIndex;
			focusRow(unitModules.get(focusRowIndex));
			logger.info(LogMarkerId.USER_INPUT, "[focusPrevRow] focusRowIndex is " + focusRowIndex);

			return true;
		}

		logger.info(LogMarkerId.USER_INPUT, "[focusPrevRow] First row");
		return false;
	}

}
