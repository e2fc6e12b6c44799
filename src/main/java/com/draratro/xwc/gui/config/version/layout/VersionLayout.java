/*
 * Builds a Vaadin screen that lists software and firmware versions in a four-column tree table.
 * The constructor looks up the VersionManager through Spring and lays out a heading, an Expand All
 * check box and the empty table. init must then be called to fill the rows, and can be called
 * again to clear and refill them. init puts the SCS module at the top level, then adds one row per
 * unit with that unit's devices and panels as children, each device row grouping its further
 * version rows beneath it. The check box listener expands or collapses those rows while keeping
 * unit rows open.
 */
package com.draratro.xwc.gui.config.version.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.version.VersionManager;
import com.draratro.xwc.config.version.model.GroupVersionData;
import com.draratro.xwc.config.version.model.ModuleVersionData;
import com.draratro.xwc.config.version.model.UnitVersionData;
import com.draratro.xwc.config.version.model.VersionData;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.version.service.VersionServices;
import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TreeTable;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

/**
 * バージョン情報を表示するレイアウトクラスです。
 * 
 */
public class VersionLayout extends VerticalLayout {

    /** serialVersionUID */
    private static final long serialVersionUID = -2462769055709058391L;

    /**
     * ロガーです。
     */
    protected static CustomLogger logger = new CustomLogger(VersionLayout.class);

    /** プロパティ名：Device */
    private static final String DEVICE_PROPERTY = "Device";

    /** プロパティ名：ソフトウェア/ファームウェア名 */
    private static final String NAME_PROPERTY = "Software/Firmware Name";

    /** プロパティ名：バージョン */
    private static final String VERSION_PROPERTY = "Version";

    /** プロパティ名：生成時間 */
    private static final String TIME_PROPERTY = "Time";

    /** デバイス名：SIU */
    private static final String DEVICE_NAME_SIU = "SIU";

    /** デバイス名：MENU */
    private static final String DEVICE_NAME_MENU = "MENU";

    /** デバイス名：Panel# */
    private static final String DEVICE_NAME_PANEL = "Panel#";

    /** デバイス名：SWR */
    private static final String DEVICE_NAME_SWR = "SWR";

    /** デバイス名：DME */
    private static final String DEVICE_NAME_DME = "DME";

    /** デバイス名：Panel Ctrl */
    private static final String DEVICE_NAME_PANEL_CTR = "Panel Ctrl";

    /** バージョンテーブル */
    private TreeTable treeTable;

    /** Unit TreeItems */
    private Object[] unitItems;

    /** バージョンマネージャー */
    private VersionManager versionManager;

    /**
     * コンストラクタです。
     */
    public VersionLayout() {

        // Fetches the bean by name from the Spring context of the current servlet, so the layout
        // has to be constructed while a Vaadin servlet is current.
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        VersionServices versionServices = (VersionServices) helper.getBean("versionServices");
        versionManager = versionServices.getVersionManager();

        setSpacing(true);
        setMargin(true);
        setSizeFull();

        // One slot per unit, filled by init with the generated ids of the unit rows; slots stay
        // null until then, which the listener checks before using them.
        unitItems = new Object[UnitDataModel.NUM_UNIT];

        addComponent(new Label("<h1>Version</h1>", ContentMode.HTML));

        final CheckBox expandCheckBox = new CheckBox("Expand All");
        addComponent(expandCheckBox);
        expandCheckBox.setSizeUndefined();

        // The listener reads treeTable, which is assigned further down in this constructor; it
        // first runs on a value change, after that assignment has happened.
        expandCheckBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = -1351944139970352051L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[expandCheckBox] CheckBox value is changed ("
                        + expandCheckBox.getValue() + ")");

                if (expandCheckBox.getValue()) {
                    for (Object item : treeTable.getItemIds().toArray()) {
                        treeTable.setCollapsed(item, false);
                    }
                } else {
                    // Collapsing every row and then reopening the unit rows leaves the SCS, unit
                    // and device rows visible while the extra version rows under each device are
                    // hidden.
                    for (Object item : treeTable.getItemIds().toArray()) {
                        treeTable.setCollapsed(item, true);
                    }

                    for (Object unitItem : unitItems) {
                        if (unitItem != null) {
                            treeTable.setCollapsed(unitItem, false);
                        }

                    }

                }

            }
        });

        treeTable = new TreeTable();

        addComponent(treeTable);
        // Gives the table all vertical space left after the heading and check box.
        setExpandRatio(treeTable, 1.0f);
        
        treeTable.setSizeFull();
        treeTable.addStyleName("striped");
        treeTable.setSortEnabled(false);
        // These four properties fix the column order; every addItem call passes its cell array in
        // this same order: device, name, version, time.
        treeTable.addContainerProperty(DEVICE_PROPERTY, String.class, "");
        treeTable.addContainerProperty(NAME_PROPERTY, String.class, "");
        treeTable.addContainerProperty(VERSION_PROPERTY, String.class, "");
        treeTable.addContainerProperty(TIME_PROPERTY, String.class, "");

    }

    /**
     * 本レイアウトの初期化します。
     */
    public void init() {

        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        // Removes rows from a previous call so that a repeated init does not duplicate them.
        treeTable.removeAllItems();

        // Sizes the layout in pixels to the current main content area, replacing the full size set
        // in the constructor.
        setWidth(LayoutSize.getCurrentMainContentWidth(), Sizeable.Unit.PIXELS);
        setHeight(LayoutSize.getCurrentMainContentHeight(), Sizeable.Unit.PIXELS);

        GroupVersionData groupVersionData = versionManager.getGroupVersionData();

        // When there is no data, an error notification is shown and the table stays empty.
        if (groupVersionData == null) {
            Notification.show(StrResource.getResourceStr("VERSION_ERR_GET_CONFIG"), Notification.Type.ERROR_MESSAGE);

        } else {

            ModuleVersionData scsVersionData = groupVersionData.getScsVersion();
            // Passing no parent makes SCS a top-level row, placed before all unit rows.
            initModuleVersionTable("SCS", scsVersionData, null);

            List<UnitVersionData> unitVersionDataList = groupVersionData.getUnitVersionDataList();
            // With fewer than NUM_UNIT entries, init stops here with only the SCS rows shown and
            // no unit rows, because the loop below reads every unit index.
            if (unitVersionDataList == null || unitVersionDataList.size() < UnitDataModel.NUM_UNIT) {
                logger.warn(LogMarkerId.USER_OUTPUT, "[init] unitVersionDataList is null");
                return;
            }

            for (int unitIndex = 0; unitIndex < UnitDataModel.NUM_UNIT; unitIndex++) {
                UnitVersionData unitVersionData = unitVersionDataList.get(unitIndex);

                // Passing null as the item id lets the table generate one; it is stored so device
                // rows can be parented to it and the listener can reopen it. Index 0 gives the
                // label [Unit1].
                unitItems[unitIndex] = treeTable.addItem(new Object[] { "[Unit" + (unitIndex + 1) + "]", null, null,
                        null }, null);
                treeTable.setCollapsed(unitItems[unitIndex], false);

                // A null entry still gets its unit row, just with no children.
                if (unitVersionData != null) {
                    List<ModuleVersionData> otherVersionList = unitVersionData.getOtherVersionList();

                    for (ModuleVersionData otherVersion : otherVersionList) {
                        String deviceName = null;

                        // Device ids without a case leave deviceName null, so that module is not
                        // shown.
                        switch (otherVersion.getDeviceId()) {
                        case 0x01:
                            deviceName = DEVICE_NAME_MENU;
                            break;
                        case 0x02:
                            deviceName = DEVICE_NAME_SWR;
                            break;
                        case 0x03:
                            deviceName = DEVICE_NAME_DME;
                            break;
                        case 0x0d:
                            deviceName = DEVICE_NAME_SIU;
                            break;
                        case 0x0e:
                            deviceName = DEVICE_NAME_PANEL;
                            break;
                        case 0x64:
                            deviceName = DEVICE_NAME_PANEL_CTR;
                            break;
                        default:
                        }

                        if (deviceName != null) {
                            initModuleVersionTable(deviceName, otherVersion, unitItems[unitIndex]);
                        }
                    }

                    // Panel rows are labelled with their line id appended, so line id 3 gives
                    // Panel#3; null entries are skipped.
                    List<ModuleVersionData> panelVersionDataList = unitVersionData.getPanelVersionList();
                    for (ModuleVersionData panelVersionData : panelVersionDataList) {
                        if (panelVersionData != null) {
                            initModuleVersionTable(DEVICE_NAME_PANEL + panelVersionData.getLineId(), panelVersionData,
                                    unitItems[unitIndex]);
                        }
                    }
                }
            }
        }
    }

    /**
     * バージョンテーブルに指定したモジュールのバージョンを表示します。
     * 
     * @param deviceName
     *            表示するデバイス名。デバイス名をセル結合し、その子アイテムとして下位のバージョンを設定する
     * @param moduleVersionData
     *            設定モジュールの情報をもつバージョン情報
     * @param parentItem
     *            デバイス名を設定する親アイテム
     */
    private void initModuleVersionTable(String deviceName, ModuleVersionData moduleVersionData, Object parentItem) {

        // Nothing is added for a missing module or an empty version list, so no empty device row
        // appears.
        if (moduleVersionData == null) {
            return;
        }

        List<VersionData> versionList = moduleVersionData.getVersionDataList();

        if (versionList == null || versionList.isEmpty()) {
            return;
        }

        // The first version shares its row with the device name; the remaining versions become
        // children of that row.
        VersionData topVersion = versionList.get(0);
        Object topItem = treeTable.addItem(new Object[] { deviceName, topVersion.getModel(), topVersion.getVersion(),
                topVersion.getTimeStamp() }, null);
        if (parentItem != null) {
            treeTable.setParent(topItem, parentItem);

        }

        // For a list of three versions, i runs through 1 and 2, adding two leaf rows under
        // topItem.
        for (int i = 1; i < versionList.size(); i++) {
            VersionData version = versionList.get(i);

            // 先頭以外はdeviceNameをセットしない
            Object item = treeTable.addItem(new Object[] { null, version.getModel(), version.getVersion(),
                    version.getTimeStamp() }, null);
            treeTable.setParent(item, topItem);
            // Version rows are leaves, so they show no expand toggle.
            treeTable.setChildrenAllowed(item, false);

            // 各デバイスは、閉じる
            treeTable.setCollapsed(topItem, true);

        }

    }

}
