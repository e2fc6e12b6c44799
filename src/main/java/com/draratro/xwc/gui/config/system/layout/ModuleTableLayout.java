/*
 * Lists every module record from the module database in a multi-select Vaadin table and colours
 * the cells that fail consistency checks. init reads all modules and resets the per-slot counters
 * and error sets. It then counts recent Menu and Panel modules per group, unit and line. Next it
 * adds one row per module, keyed by its list index, and records which rows are stale, out of
 * range, duplicated or have the wrong SCS MAC. The cell style generator installed at the end of
 * init looks those row indices up whenever the table renders. Callers read the user's selection
 * back as lists of MAC addresses.
 */
package com.draratro.xwc.gui.config.system.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.MultiSelectMode;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModuleTableLayout extends VerticalLayout {
	private static final long serialVersionUID = 1089990850815551432L;

	protected static CustomLogger logger = new CustomLogger(ModuleTableLayout.class);

	private Table moduleTable; //module情報を管理しているTable

	/**
	 * MAC of the SCS module found by the last init, or empty when there is none. Menu and Panel
	 * rows whose SCS MAC does not match it are flagged.
	 */
	private String scsMac; //SCSのMacアドレス
	/* 各Group-Unitに存在するModule数を確認するための配列 */
	private int[][][] numModules; //[groupId][unitId][lineId] or [groupId][unitId][14(MENU)]
	/**
	 * Each set holds table item ids, which are list indices from the last init. getStyle paints
	 * the matching column red, or every cell of the row gray when the row is in errorTime.
	 */
	private HashSet<Integer> errorTime; //エラーが存在するrowの番号
	private HashSet<Integer> errorGroup; //エラーが存在するrowの番号
	private HashSet<Integer> errorUnit; //エラーが存在するrowの番号
	private HashSet<Integer> errorLine; //エラーが存在するrowの番号
	private HashSet<Integer> errorScsMac; //エラーが存在するrowの番号

	private ModuleConfigManager moduleConfigManager; //ModuleConfigManager

	/* property name */
	private static final String PROPERTY_MACADDRESS = "MAC Address";
	private static final String PROPERTY_TYPE = "Type";
	private static final String PROPERTY_GROUP = "Group ID";
	private static final String PROPERTY_UNIT = "Unit ID";
	private static final String PROPERTY_LINE = "Line ID";
	private static final String PROPERTY_TIME = "Timestamp";
	private static final String PROPERTY_SCSMAC = "SCS MAC";
	private static final String PROPERTY_SCSIP4 = "SCS IPv4";

	/* device type name */
	private static final String MODULE_TYPE_SCS = "SCS";
	private static final String MODULE_TYPE_MENU = "Menu";
	private static final String MODULE_TYPE_PROC = "Proc";
	private static final String MODULE_TYPE_DME = "DME";
	private static final String MODULE_TYPE_PFV = "PFV-SP";
	private static final String MODULE_TYPE_DCU = "DCU";
	private static final String MODULE_TYPE_ROUTER = "Router";
	private static final String MODULE_TYPE_UPANEL = "Universal Panel";
	private static final String MODULE_TYPE_SYSMANAGER = "System Manager";
	private static final String MODULE_TYPE_ROUTER_IXS = "Router(IXS)";
	private static final String MODULE_TYPE_FM = "FM";
	private static final String MODULE_TYPE_ELC = "ELC";
	private static final String MODULE_TYPE_MPE = "MPE";
	private static final String MODULE_TYPE_SIU = "SIU";
	private static final String MODULE_TYPE_PANEL = "Panel";

	/**
	 * クラス初期化
	 */
	public ModuleTableLayout() {
		// Fetches SystemConfigServices from the Spring context of the current servlet, so
		// construction needs an active Vaadin request for VaadinServlet.getCurrent().
		SpringContextHelper helper = new SpringContextHelper(
				VaadinServlet.getCurrent().getServletContext());
		SystemConfigServices systemConfigServices = (SystemConfigServices) helper
				.getBean("systemConfigServices");
		this.moduleConfigManager = systemConfigServices.getModuleConfigManager();

		this.moduleTable = new Table();
		this.moduleTable.addContainerProperty(PROPERTY_MACADDRESS, String.class, null);
		this.moduleTable.addContainerProperty(PROPERTY_TYPE, String.class, null);
		this.moduleTable.addContainerProperty(PROPERTY_GROUP, Short.class, null);
		this.moduleTable.addContainerProperty(PROPERTY_UNIT, Short.class, null);
		this.moduleTable.addContainerProperty(PROPERTY_LINE, Short.class, null);
		this.moduleTable.addContainerProperty(PROPERTY_TIME, Date.class, null);
		this.moduleTable.addContainerProperty(PROPERTY_SCSMAC, String.class, null);
		this.moduleTable.addContainerProperty(PROPERTY_SCSIP4, String.class, null);

		// The page length follows the row count so the table grows to show every row. It is zero
		// here because no rows exist yet.
		this.moduleTable.setPageLength(this.moduleTable.size());

		this.moduleTable.setSelectable(true); //選択有効
		this.moduleTable.setMultiSelect(true); //複数選択有効
		// SIMPLE mode toggles a row on each click without modifier keys, and with multi-select on,
		// getValue returns a Set of item ids.
		this.moduleTable.setMultiSelectMode(MultiSelectMode.SIMPLE); //ハンドリングを簡易化

		this.addComponent(this.moduleTable);
		this.setSizeFull();

		// Group ids up to 8, unit ids up to 4 and line slots up to 14 index this array directly.
		// init clears every cell before counting, so counts never carry over between calls.
		this.numModules = new int[9][5][15];
		this.errorTime = new HashSet<Integer>();
		this.errorGroup = new HashSet<Integer>();
		this.errorUnit = new HashSet<Integer>();
		this.errorLine = new HashSet<Integer>();
		this.errorScsMac = new HashSet<Integer>();
	}

	/**
	 * テーブルを削除する
	 */
	public void clearAll() {
		// Removes only the rows. The counters and error sets keep their values until the next
		// init.
		this.moduleTable.removeAllItems();
		this.moduleTable.setPageLength(this.moduleTable.size());
	}

	/**
	 * 引数の時刻を基準に30秒以内に更新のあるModule情報を確認し，Tableに表示する
	 */
	public void init(Calendar updateTime) {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		// Positions in this list become the table item ids and the keys of the error sets.
		final List<Module> moduleList = this.moduleConfigManager.getAllModulesFromDB();

		/* 変数初期化 */
		for (int i = 0; i < 9; i++) {
			// Cleared on every call because the same array serves all inits. Slot 14 holds Menu
			// counts and the lower slots hold Panel counts by line id.
			for (int j = 0; j < 5; j++) {
				for (int k = 0; k < 15; k++) { //Menuは 14 で集計
					this.numModules[i][j][k] = 0;
				}
			}
		}
		this.errorTime.clear();
		this.errorGroup.clear();
		this.errorUnit.clear();
		this.errorLine.clear();
		this.errorScsMac.clear();

		Calendar tmpTime = (Calendar) updateTime.clone();
		// Example: with updateTime at T, tmpTime is T-30s. A module stamped T-31s is older, so it
		// is not counted and its row turns gray. One stamped exactly T-30s is kept because after()
		// is strict.
		tmpTime.add(Calendar.SECOND, -30);

		//SCSのMacアドレスを取得
		final Module scs = this.moduleConfigManager.getScsModule();
		// Empty rather than null when no SCS exists. In that case every Menu or Panel row gets an
		// SCS MAC error, because an empty module value is flagged and any other value differs from
		// the empty string.
		this.scsMac = "";
		if (scs != null) this.scsMac = scs.getMacAddress();

		/* すべての要素を削除 */
		this.moduleTable.removeAllItems();

		// The first loop only counts and the second uses the finished counts to decide whether a
		// slot is shared. The loops cannot be merged without missing duplicates that appear later
		// in the list.
		if (!moduleList.isEmpty()) {
			for (Module m : moduleList) {
				// These skips match the priority chain in the second loop, so stale or
				// out-of-range modules never add to a count.
				if (tmpTime.getTime().after(m.getTimeStamp())) continue; //基準時刻より30秒以上以前に受信したデータはカウントしない
				if (m.getGroupId() > UnitDataModel.NUM_GROUP) continue; //groupId or unitId が割り当て範囲外である場合，カウントしない
				if (m.getUnitId() > UnitDataModel.NUM_UNIT) continue;
				/* 0xe device型のModuleに対し，lineIdをカウント */
				if (m.getDeviceId() == UnitDataModel.MENU_ID) { //MENUの場合はlineIdを無視
					// Menus are counted per group and unit whatever their line id. For example,
					// two recent Menus in group 3, unit 2 give a count of 2, which later flags
					// both rows.
					this.numModules[m.getGroupId()][m.getUnitId()][14]++;
				}else if (m.getDeviceId() == UnitDataModel.PANEL_ID) { //0xe device型(panel)
					// A Panel whose line id is out of range is not counted here; the second loop
					// gives it a Line error instead.
					if (m.getLineId() < UnitDataModel.NUM_PANEL_MODULE) { //パネルでlineIdが範囲外である場合，カウントしない
						this.numModules[m.getGroupId()][m.getUnitId()][m.getLineId()]++;
					}
				}
			}
			/* group:0 , unit:0の項目は0とする */
			this.numModules[0][0][0] = 0;
			// Group 0, unit 0 counts are forced to zero, so Menus and line-0 Panels in that slot
			// are never reported as duplicates.
			this.numModules[0][0][14] = 0;

			// Every module becomes a row, including stale and out-of-range ones, and its item id
			// is its list index i.
			for (int i = 0; i < moduleList.size(); i++) {
				final Module m = moduleList.get(i);

				final String type; // Tableに表示する種類名を設定
				// Device ids 0 to 14 map to display names and any other id shows an empty Type.
				// The Panel name set here is the text getSelectedPanelMacAddress matches on.
				switch (m.getDeviceId()) {
				case 0:
					type = MODULE_TYPE_SCS;
					break;
				case 1:
					type = MODULE_TYPE_MENU;
					break;
				case 2:
					type = MODULE_TYPE_PROC;
					break;
				case 3:
					type = MODULE_TYPE_DME;
					break;
				case 4:
					type = MODULE_TYPE_PFV;
					break;
				case 5:
					type = MODULE_TYPE_DCU;
					break;
				case 6:
					type = MODULE_TYPE_ROUTER;
					break;
				case 7:
					type = MODULE_TYPE_UPANEL;
					break;
				case 8:
					type = MODULE_TYPE_SYSMANAGER;
					break;
				case 9:
					type = MODULE_TYPE_ROUTER_IXS;
					break;
				case 10:
					type = MODULE_TYPE_FM;
					break;
				case 11:
					type = MODULE_TYPE_ELC;
					break;
				case 12:
					type = MODULE_TYPE_MPE;
					break;
				case 13:
					type = MODULE_TYPE_SIU;
					break;
				case 14:
					type = MODULE_TYPE_PANEL;
					break;
				default:
					type = ""; //想定外 or 未実装
					break;
				}

				//TableにModule情報を追加
				this.moduleTable.addItem(new Object[] {m.getMacAddress(), type, m.getGroupId(),
						m.getUnitId(), m.getLineId(), m.getTimeStamp(), m.getScsMac(), m.getScsIp4() }, i);

				/* 以下，条件の優先順位によって処理を分岐 */
				if (tmpTime.getTime().after(m.getTimeStamp())) {
					// Stale rows stop here. Because of the else-if chain, only rows inside the
					// 30-second window reach the range checks, and only in-range Menu and Panel
					// rows reach the duplicate and SCS MAC checks.
					this.errorTime.add(i); //更新時刻を過ぎている場合には他の情報はエラー判定
				}else if (m.getGroupId() > UnitDataModel.NUM_GROUP || m.getUnitId() > UnitDataModel.NUM_UNIT) {
					// The two ids are tested separately, so a row outside both ranges gets both
					// cells red.
					if (m.getGroupId() > UnitDataModel.NUM_GROUP) this.errorGroup.add(i); //groupId or unitId が割り当て範囲外である場合，エラー判定
					if (m.getUnitId() > UnitDataModel.NUM_UNIT) this.errorUnit.add(i);
				}else if (m.getDeviceId() == UnitDataModel.MENU_ID) { //MENUの場合はlineIdを無視
					// A count above 1 means another recent Menu shares this group and unit. Every
					// such row is flagged, the first one as well as the later ones.
					if (this.numModules[m.getGroupId()][m.getUnitId()][14] > 1) { //同じ groupId, unitId のMENUが複数存在する場合，エラー判定
						this.errorGroup.add(i);
						this.errorUnit.add(i);
						this.errorLine.add(i);
					}
					// Flags the SCS MAC cell when the module reports no SCS MAC or one different
					// from the current SCS.
					if (this.scsMac == null || "".equals(m.getScsMac()) || this.scsMac.equals(m.getScsMac()) == false) this.errorScsMac.add(i);
				}else if (m.getDeviceId() == UnitDataModel.PANEL_ID) { //0xe device型(panel)の場合，各変数のカウントを確認
					// Line ids at or above NUM_PANEL_MODULE were never counted, so only the Line
					// cell is flagged and the duplicate check is skipped.
					if (m.getLineId() >= UnitDataModel.NUM_PANEL_MODULE) { //Panel-lineIdが範囲外である場合，エラー判定
						this.errorLine.add(i);
					}else if (this.numModules[m.getGroupId()][m.getUnitId()][m.getLineId()] > 1) { //同じ groupId, unitId, lineId のPanelが複数存在する場合，エラー判定
						this.errorGroup.add(i);
						this.errorUnit.add(i);
						this.errorLine.add(i);
					}
					// Uses the same SCS MAC rule as for Menus, and it applies whether or not a
					// line error was found.
					if (this.scsMac == null || "".equals(m.getScsMac()) || this.scsMac.equals(m.getScsMac()) == false) this.errorScsMac.add(i);
				}
			}
		}

		// Runs after the rows are added so the page length matches the new row count.
		this.moduleTable.setPageLength(this.moduleTable.size());

		/* エラーが存在する場合，色を変更 */
		this.moduleTable.setCellStyleGenerator(new Table.CellStyleGenerator() {
			private static final long serialVersionUID = -9086744159443361161L;

			@Override
			public String getStyle(Table source, Object itemId, Object propertyId) {
				// Vaadin passes a null property id when it asks for a whole-row style. None is
				// given, so styling happens per cell.
				if (propertyId == null) return null;

				// Item ids are the Integer list indices set in init, so this cast holds for every
				// row in the table.
				int row = (Integer) itemId;
				// Gray takes precedence over every red flag and covers all cells of a stale row.
				if (errorTime.contains(row)) return "gray";
				else if (PROPERTY_SCSMAC.equals(propertyId)){
					if (errorScsMac.contains(row)) return "red";
				}
				else if (PROPERTY_GROUP.equals(propertyId)) {
					if (errorGroup.contains(row)) return "red";
				}
				else if (PROPERTY_UNIT.equals(propertyId)) {
					if (errorUnit.contains(row)) return "red";
				}
				else if (PROPERTY_LINE.equals(propertyId)) {
					if (errorLine.contains(row)) return "red";
				}
				return null;
			}
		});

	}

	/**
	 * 選択しているTableRowのModuleのMacAddressの集合を取得する
	 */
	@SuppressWarnings("unchecked")
	public List<String> getSelectedModuleMacAddress() {
		// Each selected item id is looked up to read its MAC Address cell.
		final Set<?> selectedItemIds = (Set<?>) this.moduleTable.getValue(); //選択しているItemのIdの集合を取得
		// Callers must handle null when nothing is selected. A non-null result always has at least
		// one entry.
		if (selectedItemIds == null || selectedItemIds.isEmpty()) return null; //選択中のModuleがない場合はnullを返す
		else {
			final List<String> macAddressList = new ArrayList<String>();
			for (Object itemId : selectedItemIds) {
				macAddressList.add((String) this.moduleTable.getContainerProperty(itemId, PROPERTY_MACADDRESS).getValue());
			}

			return macAddressList;
		}
	}

	/**
	 * 選択しているTableRowののMODULE種別がPanelのModuleのMacAddressの集合を取得する
	 */
	@SuppressWarnings("unchecked")
	public List<String> getSelectedPanelMacAddress() {
		final Set<?> selectedItemIds = (Set<?>) this.moduleTable.getValue(); //選択しているItemのIdの集合を取得
		// Returns null only when nothing is selected. If the selection contains no Panels, the
		// result is an empty list instead.
		if (selectedItemIds == null || selectedItemIds.isEmpty()) return null;
		else {
			final List<String> macAddressList = new ArrayList<String>();
			for (Object itemId : selectedItemIds) {
				// Type is compared by its display text, so only rows whose device id mapped to the
				// Panel name are included.
				if (MODULE_TYPE_PANEL.equals((String) this.moduleTable.getContainerProperty(itemId, PROPERTY_TYPE).getValue())) { //選択中のModuleのtypeがPANELである場合のみ，MacAddressをリストに格納する
					macAddressList.add((String) this.moduleTable.getContainerProperty(itemId, PROPERTY_MACADDRESS).getValue());
				}
			}
			return macAddressList;
		}
	}

}
