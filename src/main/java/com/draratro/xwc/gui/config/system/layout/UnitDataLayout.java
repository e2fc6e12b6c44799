/*
 * Shows one unit's devices as a three-column grid of device name, colon separator and MAC address,
 * with one row per device. The constructor builds every row once. Each init call then resets all
 * MAC cells to a placeholder and clears every error highlight. After that, row 0 is filled from
 * the first menu module, rows 1 and up from panel modules by line ID, and device names on error
 * lines are highlighted. The label arrays are created in the constructor, and init indexes into
 * them by row.
 */
package com.draratro.xwc.gui.config.system.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.config.system.model.UnitModuleData;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

/**
 * 
 * ユニットデータを表示するレイアウト(デバイス名、MACアドレス)
 * 
 */
public class UnitDataLayout extends VerticalLayout {

    private static final long serialVersionUID = 2103836681605512977L;

    protected static CustomLogger logger = new CustomLogger(UnitDataLayout.class);

    /**
     * Shown in any MAC row that has no module. Init writes it back into every row before
     * refilling, so no address from an earlier call survives.
     */
    private static final String EMPTY_LABEL = "----";

    /**
     * One label per device row, index-aligned with deviceNameLabels. Row 0 is the menu module and
     * row k+1 is panel line k.
     */
    private Label[] deviceMacLabels;

    private Label[] deviceNameLabels;

    /**
     * Read only by init's error-line log messages.
     */
    private short unitId;

    /**
     * コンストラクタ
     * 
     * @param unitId
     *            ユニットID
     */
    public UnitDataLayout(short unitId) {
        this.unitId = unitId;
        setSpacing(true);
        setMargin(true);

        // Holds three columns added in order (names, separators, MACs). Each gets one label per
        // row in the same loop order, so row i lines up across all three.
        HorizontalLayout unitDataLayout = new HorizontalLayout();
        unitDataLayout.setSpacing(true);
        addComponent(unitDataLayout);

        {
            VerticalLayout deviceNameLayout = new VerticalLayout();
            deviceNameLayout.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
            VerticalLayout separatorLayout = new VerticalLayout();
            unitDataLayout.addComponents(deviceNameLayout, separatorLayout);
            deviceNameLabels = new Label[UnitDataModel.NUM_DEVICE];
            for (int i = 0; i < UnitDataModel.NUM_DEVICE; i++) {
                // DEVICE_NAMES is indexed up to NUM_DEVICE - 1, so it must have at least
                // NUM_DEVICE entries.
                deviceNameLabels[i] = new Label(UnitDataModel.DEVICE_NAMES[i], ContentMode.PREFORMATTED);
                deviceNameLayout.addComponent(deviceNameLabels[i]);
                separatorLayout.addComponent(new Label(":"));
            }
        }

        {
            VerticalLayout unitDataMacLayout = new VerticalLayout();
            unitDataLayout.addComponent(unitDataMacLayout);
            unitDataLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
            deviceMacLabels = new Label[UnitDataModel.NUM_DEVICE];
            for (int i = 0; i < UnitDataModel.NUM_DEVICE; i++) {
                deviceMacLabels[i] = new Label(EMPTY_LABEL);
                // A fixed 10 em width keeps the column the same size whether it shows the
                // placeholder or an address.
                deviceMacLabels[i].setWidth(10, Sizeable.Unit.EM);
                unitDataMacLayout.addComponent(deviceMacLabels[i]);
            }
        }
    }

    /**
     * ユニットデータを表示
     * 
     * @param unitModuleData
     *            ユニットデータ
     * @param errorLineList
     *            エラー行のリスト
     */
    public void init(UnitModuleData unitModuleData, List<Integer> errorLineList) {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        // Resetting every row first means a null unitModuleData leaves all rows blank and
        // unhighlighted.
        for (int i = 0; i < UnitDataModel.NUM_DEVICE; i++) {
            deviceMacLabels[i].setValue(EMPTY_LABEL);
            deviceNameLabels[i].removeStyleName(CustomizeStyles.SYSTEMCONFIG_ERROR_LINE);
        }

        if (unitModuleData != null) {
            // MACアドレス表示(line 0はメニューパネル)
            int deviceNameIndex = 0;
            List<Module> menuList = unitModuleData.getMenuList();
            // Only the first menu module's MAC is shown. With an empty list, row 0 keeps the
            // placeholder.
            if (!menuList.isEmpty())
                deviceMacLabels[deviceNameIndex].setValue(menuList.get(0).getMacAddress());
            deviceNameIndex++;

            List<Module> panelList = unitModuleData.getPanelList();
            if (!panelList.isEmpty()) {
                for (Module m : panelList) {
                    short lineId = m.getLineId();
                    // Line IDs outside 0 to NUM_PANEL_MODULE - 1 are logged and skipped instead of
                    // indexing the array. For example, line ID 0 writes row 1 and line ID 2 writes
                    // row 3.
                    if (0 <= lineId && UnitDataModel.NUM_PANEL_MODULE > lineId) {
                        deviceMacLabels[m.getLineId() + deviceNameIndex].setValue(m.getMacAddress());
                    } else {
                        logger.warn(LogMarkerId.USER_OUTPUT, "[init] Panel LineID(" + lineId + ") is out of range");
                    }
                }
            }

            // エラー行のデバイス名にスタイルを付与
            if (errorLineList != null && !errorLineList.isEmpty()) {
                // Error lines use the same numbering as panel line IDs, so an entry of 2 styles
                // name row 3. Highlights are applied only when unitModuleData is non-null.
                for (int line : errorLineList) {
                    logger.warn(LogMarkerId.USER_OUTPUT, "[init] Error line : " + line + "(Unit : " + this.unitId + ")");
                    deviceNameLabels[line + deviceNameIndex].addStyleName(CustomizeStyles.SYSTEMCONFIG_ERROR_LINE);
                }
            }
        }
    }
}
