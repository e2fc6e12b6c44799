package com.draratro.xwc.config.snmp.model;

import java.util.HashMap;
import java.util.Map;

/**
 * SNMP設定
 */
public class SnmpSetting {

	/////////////////////////////
	// メンバ変数
	/////////////////////////////
	/** SNMP機能の有効/無効 */
	private boolean isEnable;
	/** システム名 */
	private String sysName;
	/** システムコンタクト */
	private String sysContact;
	/** システムロケーション */
	private String sysLocation;
	/** ROコミュニティ */
	private String roCommunity;
	/** RWコミュニティ */
	private String rwCommunity;
	/** 通信ホスト1 */
	private String commHost1;
	/** 通信ホスト2 */
	private String commHost2;
	/** Trapコミュニティ */
	private String trapCommunity;
	/** Trapホスト1 */
	private String trapHost1;
	/** Trapホスト2 */
	private String trapHost2;
	/** 認証Trapの有効/無効 */
	private boolean authEnable;
	
	/////////////////////////////
	// 定数
	/////////////////////////////
	/** SNMPのKeywordマップ */
	public static final Map<SnmpParam, String> keywordMap = new HashMap<SnmpParam, String>(){
		/** Serial ID */
		private static final long serialVersionUID = 1264601106044635342L;
		{
			// Each value is the key that snmp_get prints before the first colon. If a SnmpParam
			// has no entry here, get returns null, the equals check in getSnmpSetting never
			// matches, and that parameter is never read.
			put(SnmpParam.SNMP_ENABLE, "CHKCONFIG_STATUS");
			put(SnmpParam.SYSNAME, "SYSNAME");
			put(SnmpParam.SYSCONTACT, "SYSCONTACT");
			put(SnmpParam.SYSLOCATION, "SYSLOCATION");
			put(SnmpParam.RO_COMM, "ROCOM");
			put(SnmpParam.RW_COMM, "RWCOM");
			put(SnmpParam.COMM_HOST1, "CADRS1");
			put(SnmpParam.COMM_HOST2, "CADRS2");
			put(SnmpParam.TRAP_COMM, "TRAPCOM");
			put(SnmpParam.TRAP_HOST1, "TRAPSINK1");
			put(SnmpParam.TRAP_HOST2, "TRAPSINK2");
			put(SnmpParam.AUTH_ENABLE, "AUTHTRAP_ONOFF");
		}
	};

	/** SNMPのエラーコードマップ */
	public static final Map<Integer, SnmpParam> errorCodeMap = new HashMap<Integer, SnmpParam>(){
		/** Serial ID */
		private static final long serialVersionUID = 1264601106044635342L;
		{
			// Maps each snmp_set exit code to the parameter it reports, 16 to 27 in enum order.
			// setSnmpSetting also accepts every key as a normal exit value, so a code added here
			// stops execute from throwing on it.
			put(16, SnmpParam.SNMP_ENABLE);
			put(17, SnmpParam.SYSNAME);
			put(18, SnmpParam.SYSCONTACT);
			put(19, SnmpParam.SYSLOCATION);
			put(20, SnmpParam.RO_COMM);
			put(21, SnmpParam.RW_COMM);
			put(22, SnmpParam.COMM_HOST1);
			put(23, SnmpParam.COMM_HOST2);
			put(24, SnmpParam.TRAP_COMM);
			put(25, SnmpParam.TRAP_HOST1);
			put(26, SnmpParam.TRAP_HOST2);
			put(27, SnmpParam.AUTH_ENABLE);
		}
	};
	
	/////////////////////////////
	// 公開メソッド
	/////////////////////////////
	/**
	 * コンストラクタ(引数なし)
	 */
	public SnmpSetting() {
		// These defaults are what getSnmpSetting returns for any key missing from the snmp_get
		// output: SNMP off, auth trap off and every string "". They also keep the equals calls in
		// setSnmpSetting from meeting null.
		this.isEnable = false;
		this.sysName = "";
		this.sysContact = "";
		this.sysLocation = "";
		this.roCommunity = "";
		this.rwCommunity = "";
		this.commHost1 = "";
		this.commHost2 = "";
		this.trapCommunity = "";
		this.trapHost1 = "";
		this.trapHost2 = "";
		this.authEnable = false;
	}
	
	/**
	 * コンストラクタ(引数あり)
	 * @param isEnable SNMPの有効/無効
	 * @param sysName システム名
	 * @param sysContact システムコンタクト
	 * @param sysLocation システムロケーション
	 * @param roCommunity ROコミュニティ
	 * @param rwCommunity RWコミュニティ
	 * @param commHost1 通信ホスト1
	 * @param commHost2 通信ホスト2
	 * @param trapCommunity Trapコミュニティ
	 * @param trapHost1 Trapホスト1
	 * @param trapHost2 Trapホスト2
	 * @param authEnable 認証Trapの有効/無効
	 */
	public SnmpSetting(boolean isEnable,
			String sysName,
			String sysContact,
			String sysLocation,
			String roCommunity,
			String rwCommunity,
			String commHost1,
			String commHost2,
			String trapCommunity,
			String trapHost1,
			String trapHost2,
			boolean authEnable) {
		// References are stored as given with no checks. If the setting is passed to
		// setSnmpSetting with SNMP enabled, the host fields must be non-null.
		this.isEnable = isEnable;
		this.sysName = sysName;
		this.sysContact = sysContact;
		this.sysLocation = sysLocation;
		this.roCommunity = roCommunity;
		this.rwCommunity = rwCommunity;
		this.commHost1 = commHost1;
		this.commHost2 = commHost2;
		this.trapCommunity = trapCommunity;
		this.trapHost1 = trapHost1;
		this.trapHost2 = trapHost2;
		this.authEnable = authEnable;
	}
	
	/////////////////////////////
	// Getter/Setter
	/////////////////////////////
	/**
	 * @return SNMPの有効/無効
	 */
	public boolean isEnable() {
		return isEnable;
	}

	/**
	 * @param isEnable SNMPの有効/無効
	 */
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	/**
	 * @return システム名
	 */
	public String getSysName() {
		return sysName;
	}

	/**
	 * @param sysName システム名
	 */
	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	/**
	 * @return システムコンタクト
	 */
	public String getSysContact() {
		return sysContact;
	}

	/**
	 * @param sysContact システムコンタクト
	 */
	public void setSysContact(String sysContact) {
		this.sysContact = sysContact;
	}

	/**
	 * @return システムロケーション
	 */
	public String getSysLocation() {
		return sysLocation;
	}

	/**
	 * @param sysLocation システムロケーション
	 */
	public void setSysLocation(String sysLocation) {
		this.sysLocation = sysLocation;
	}

	/**
	 * @return ROコミュニティ
	 */
	public String getRoCommunity() {
		return roCommunity;
	}

	/**
	 * @param roCommunity ROコミュニティ
	 */
	public void setRoCommunity(String roCommunity) {
		this.roCommunity = roCommunity;
	}

	/**
	 * @return RWコミュニティ
	 */
	public String getRwCommunity() {
		return rwCommunity;
	}

	/**
	 * @param rwCommunity RWコミュニティ
	 */
	public void setRwCommunity(String rwCommunity) {
		this.rwCommunity = rwCommunity;
	}

	/**
	 * @return 通信ホスト1
	 */
	public String getCommHost1() {
		return commHost1;
	}

	/**
	 * @param commHost1 通信ホスト1
	 */
	public void setCommHost1(String commHost1) {
		this.commHost1 = commHost1;
	}

	/**
	 * @return 通信ホスト2
	 */
	public String getCommHost2() {
		return commHost2;
	}

	/**
	 * @param commHost2 通信ホスト2
	 */
	public void setCommHost2(String commHost2) {
		this.commHost2 = commHost2;
	}

	/**
	 * @return Trapコミュニティ
	 */
	public String getTrapCommunity() {
		return trapCommunity;
	}

	/**
	 * @param trapCommunity Trapコミュニティ
	 */
	public void setTrapCommunity(String trapCommunity) {
		this.trapCommunity = trapCommunity;
	}

	/**
	 * @return Trapホスト1
	 */
	public String getTrapHost1() {
		return trapHost1;
	}

	/**
	 * @param trapHost1 Trapホスト1
	 */
	public void setTrapHost1(String trapHost1) {
		this.trapHost1 = trapHost1;
	}

	/**
	 * @return Trapホスト2
	 */
	public String getTrapHost2() {
		return trapHost2;
	}

	/**
	 * @param trapHost2 Trapホスト2
	 */
	public void setTrapHost2(String trapHost2) {
		this.trapHost2 = trapHost2;
	}

	/**
	 * @return 認証Trapの有効/無効
	 */
	public boolean isAuthEnable() {
		return authEnable;
	}

	/**
	 * @param authEnable 認証Trapの有効/無効
	 */
	public void setAuthEnable(boolean authEnable) {
		this.authEnable = authEnable;
	}
	
}
