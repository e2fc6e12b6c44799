package com.draratro.xwc.config.snmp;

import com.draratro.xwc.config.snmp.model.SnmpSetting;

/**
 * Reads, applies and logs device SNMP settings held in SnmpSetting.
 */
public interface SnmpManager {
	
	/**
	 * SNMP設定を取得する
	 * @return SNMP設定
	 */
	public SnmpSetting getSnmpSetting();
	
	/**
	 * SNMP設定を行う
	 * @param snmpSetting SNMP設定パラメータ
	 * @return コマンド実行結果
	 */
	public int setSnmpSetting(SnmpSetting snmpSetting);
	
	/**
	 * SNMP設定の表示を行う(ログ出力)
	 * @param snmpSetting SNMP設定
	 */
	public void showSnmpSetting(SnmpSetting snmpSetting);
}
