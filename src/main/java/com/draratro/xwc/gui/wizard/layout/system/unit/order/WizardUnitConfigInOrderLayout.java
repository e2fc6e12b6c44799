/*
 * Shows one unit panel at a time in cell (0,0) of a grid, with a column of navigation buttons
 * beside it. All UnitDataModel.NUM_UNIT panels are created up front, and unitIndex points at the
 * visible one; showUnit swaps the cell content whenever that index changes. The row buttons ask
 * the visible panel to move its highlighted row. When the panel reports it is already at its first
 * or last row, the move falls through to the previous or next unit. init pushes each unit's data
 * into the panel at the same position.
 */
package com.draratro.xwc.gui.wizard.layout.system.unit.order;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.model.GroupModuleData;
import com.draratro.xwc.config.system.model.UnitModuleData;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class WizardUnitConfigInOrderLayout extends VerticalLayout {

	private static final long serialVersionUID = -8932372785914796203L;

	protected static CustomLogger logger = new CustomLogger(WizardUnitConfigInOrderLayout.class);

	private GridLayout mainLayout;

	private List<WizardUnitPanel> unitLayouts;
	/**
	 * Index of the panel shown in cell (0,0); nextUnit and prevUnit keep it between 0 and
	 * unitLayouts.size() - 1.
	 */
	private int unitIndex;

	public WizardUnitConfigInOrderLayout() {
		super();

		mainLayout = new GridLayout(3, 1);
		addComponent(mainLayout);

		// Units
		unitIndex = 0;
		unitLayouts = new ArrayList<WizardUnitPanel>(UnitDataModel.NUM_UNIT);
		for (int i = 0; i < UnitDataModel.NUM_UNIT; ++i) {
			WizardUnitPanel unitPanel = new WizardUnitPanel("Unit" + (i + 1));
			unitLayouts.add(unitPanel);
		}
		// Only the first panel is placed now; the other panels stay detached until showUnit swaps
		// them in.
		mainLayout.addComponent(unitLayouts.get(unitIndex), 0, 0);

		// Buttons
		VerticalLayout buttonLayout = new VerticalLayout();
		mainLayout.addComponent(buttonLayout, 1, 0);
		buttonLayout.setSpacing(true);
		buttonLayout.setMargin(true);
		buttonLayout.setSizeFull();

		Button prevUnitButton = new Button("Prev Unit");
		Button prevRowButton = new Button("Prev Row");
		Button clearRowButton = new Button("Clear Row");
		Button nextRowButton = new Button("Next Row");
		Button nextUnitButton = new Button("Next Unit");

		buttonLayout.addComponents(new Component[] { prevUnitButton, prevRowButton, clearRowButton,  nextRowButton, nextUnitButton });
		buttonLayout.setComponentAlignment(prevUnitButton, Alignment.TOP_CENTER);
		buttonLayout.setComponentAlignment(nextUnitButton, Alignment.BOTTOM_CENTER);
		buttonLayout.setComponentAlignment(clearRowButton, Alignment.MIDDLE_CENTER);
		buttonLayout.setComponentAlignment(prevRowButton, Alignment.MIDDLE_CENTER);
		buttonLayout.setComponentAlignment(nextRowButton, Alignment.MIDDLE_CENTER);
		
		// Listeners
		prevRowButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 6603258047971363972L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[prevRowButton] button is clicked");
				// focusPrevRow returns false when the panel is already on its first row, so Prev
				// Row at the top switches to the previous unit. The newly shown panel keeps
				// whatever row it last had highlighted.
				if (!unitLayouts.get(unitIndex).focusPrevRow()) {
					prevUnit();
				}
			}
		});

		nextRowButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -6159885764205378450L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[nextRowButton] button is clicked");
				// Same fall-through as Prev Row: when the panel is already on its last row, Next
				// Row switches to the next unit.
				if (!unitLayouts.get(unitIndex).focusNextRow()) {
					nextUnit();
				}
			}
		});

		prevUnitButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 4839073620657034880L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[prevUnitButton] button is clicked");
				prevUnit();
			}
		});

		nextUnitButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -3857089792210204225L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[nextUnitButton] button is clicked");
				nextUnit();
			}
		});
	}

	private void showUnit() {
		logger.info(LogMarkerId.USER_OUTPUT, "[showUnit] Show unit " + (unitIndex + 1));

		// The old panel is removed from cell (0,0) first, because GridLayout refuses to add a
		// component into an occupied cell.
		mainLayout.removeComponent(0, 0);
		mainLayout.addComponent(unitLayouts.get(unitIndex), 0, 0);
	}

	private boolean nextUnit() {
		// With three panels the indexes run 0 to 2; at index 2 the call only logs and returns
		// false, leaving the view unchanged.
		if (unitIndex < (unitLayouts.size() - 1)) {
			++unitIndex;
			logger.info(LogMarkerId.USER_OUTPUT, "[nextUnit] unitIndex is " + unitIndex);
			showUnit();

			return true;
		}

		logger.info(LogMarkerId.USER_OUTPUT, "[nextUnit] Last unit");
		return false;
	}
	
	private boolean prevUnit() {
		if (unitIndex > 0) {
			--unitIndex;
			logger.info(LogMarkerId.USER_OUTPUT, "[prevUnit] unitIndex is " + unitIndex);
			showUnit();

			return true;
		}

		logger.info(LogMarkerId.USER_OUTPUT, "[prevUnit] First unit");
		return false;
	}

	public void init(GroupModuleData groupModuleData) {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		// A null group or an empty list leaves every panel as it was. Otherwise entry i goes to
		// panel i purely by position, so the list must hold at least as many entries as there are
		// panels.
		if (groupModuleData != null && !groupModuleData.getUnitModuleDataList().isEmpty()) {
			for (int i = 0; i < unitLayouts.size(); ++i) {
				WizardUnitPanel unitPanel = unitLayouts.get(i);
				unitPanel.init((UnitModuleData) groupModuleData.getUnitModuleDataList().get(i));
			}
		}
	}
}
