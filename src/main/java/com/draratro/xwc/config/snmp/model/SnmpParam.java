package com.draratro.xwc.config.snmp.model;

/**
 * SNMP Setting Parameter Enum
 */
public enum SnmpParam {
	///////////////////////////////////////////////
	// NOTE: SnmpSetting.keywordMapと連携しているため注意
	///////////////////////////////////////////////
	/** SNMP有効/無効 */
	SNMP_ENABLE,
	/** システム名 */
	SYSNAME,
	/** システムコンタクト*/
	SYSCONTACT,
	/** システムロケーション */
	SYSLOCATION, 
	/** RO Community */
	RO_COMM,
	/** RW Community */
	RW_COMM,
	/** 通信先ホスト1 */
	COMM_HOST1,
	/** 通信先ホスト2 */
	COMM_HOST2,
	/** Trap Community */
	TRAP_COMM,
	/** Trapホスト1 */
	TRAP_HOST1,
	/** Trapホスト2 */
	TRAP_HOST2, 
	/** 認証Trap */
	AUTH_ENABLE;
}
