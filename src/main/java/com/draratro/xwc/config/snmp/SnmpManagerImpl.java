/*
 * Reads and writes the device's SNMP configuration by running sudo commands through Apache Commons
 * Exec, each under a 60-second watchdog. getSnmpSetting runs snmp_get, captures its output through
 * ExecuteOutputResources, and parses "KEY:value" lines into a SnmpSetting using the keywords in
 * SnmpSetting.keywordMap. setSnmpSetting turns a SnmpSetting into snmp_set options and returns the
 * exit value, treating the codes in SnmpSetting.errorCodeMap as normal exits. showSnmpSetting
 * writes each field to the debug log. Calls share no state except the static logger.
 */
package com.draratro.xwc.config.snmp;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.ExecuteOutputResources;
import com.draratro.xwc.config.snmp.model.SnmpParam;
import com.draratro.xwc.config.snmp.model.SnmpSetting;

import java.io.BufferedReader;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.springframework.stereotype.Service;

@Service
public class SnmpManagerImpl implements SnmpManager {
	
	protected static CustomLogger logger = new CustomLogger(SnmpManagerImpl.class);
	
	@Override
	public SnmpSetting getSnmpSetting() {
		SnmpSetting snmpSetting = null;
		
		// CommandLine.parse splits on whitespace, so "sudo" is the executable and "snmp_get" its
		// only argument.
		String commandStr = "sudo snmp_get";
		CommandLine command = CommandLine.parse(commandStr);
		DefaultExecutor executor = new DefaultExecutor();
		// Any other exit value makes execute throw ExecuteException, which lands in the catch and
		// makes the method return null.
		executor.setExitValue(0);
		// After 60000 ms the watchdog kills the process; the resulting failure also ends in the
		// catch.
		executor.setWatchdog(new ExecuteWatchdog(60000));
		
		ExecuteOutputResources rsc = null;
		try {
			rsc = new ExecuteOutputResources();
			// With a single stream, PumpStreamHandler sends both stdout and stderr into rsc, so
			// stderr lines are parsed too.
			PumpStreamHandler streamHandler = new PumpStreamHandler(rsc.getOut());
			executor.setStreamHandler(streamHandler);
			
			logger.info(LogMarkerId.OUTPUT ,"[getSnmpSetting] Execute command : " + command.toString());
			// execute blocks until the process ends, so the whole output is buffered before
			// parsing starts.
			int result = executor.execute(command);
			logger.info(LogMarkerId.INPUT ,"[getSnmpSetting] Result : " + result);
		
			// 実行結果をパースする
			BufferedReader br = rsc.getBr();
			String str;
			// Keys missing from the output keep the constructor defaults: empty strings and false.
			snmpSetting = new SnmpSetting();
			while ((str = br.readLine()) != null) {
				// 「:」で区切ったトークンを取得する
				if (str.split(":", 0).length >= 2) {
					// Splitting with limit 2 cuts only at the first colon, so "SYSNAME:a:b" gives
					// key "SYSNAME" and value "a:b". A line like "SYSNAME:" is skipped by the
					// check above, because split with limit 0 drops the trailing empty token.
					String[] tokens = str.split(":", 2);
					// Keys are compared exactly, with no trimming, so " SYSNAME" would not match.
					// Unknown keys are ignored.
					if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.SNMP_ENABLE)) == true) {
						// Any value other than "Enable" or "Disable" leaves the flag at its
						// current value.
						if (tokens[1].equals("Enable") == true) {
							snmpSetting.setEnable(true);
						} else if (tokens[1].equals("Disable") == true) {
							snmpSetting.setEnable(false);
						}
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.SYSNAME)) == true) {
						snmpSetting.setSysName(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.SYSCONTACT)) == true) {
						snmpSetting.setSysContact(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.SYSLOCATION)) == true) {
						snmpSetting.setSysLocation(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.RO_COMM)) == true) {
						snmpSetting.setRoCommunity(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.RW_COMM)) == true) {
						snmpSetting.setRwCommunity(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.COMM_HOST1)) == true) {
						snmpSetting.setCommHost1(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.COMM_HOST2)) == true) {
						snmpSetting.setCommHost2(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.TRAP_COMM)) == true) {
						snmpSetting.setTrapCommunity(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.TRAP_HOST1)) == true) {
						snmpSetting.setTrapHost1(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.TRAP_HOST2)) == true) {
						snmpSetting.setTrapHost2(tokens[1]);
					} else if (tokens[0].equals(SnmpSetting.keywordMap.get(SnmpParam.AUTH_ENABLE)) == true) {
						// As with the enable flag, only exact "ON" and "OFF" change authEnable.
						if (tokens[1].equals("ON") == true) {
							snmpSetting.setAuthEnable(true);
						} else if (tokens[1].equals("OFF") == true) {
							snmpSetting.setAuthEnable(false);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.warn(LogMarkerId.INPUT, "[getSnmpSetting] Failed to execute command.");
			e.printStackTrace();
			// Any exception, even one thrown partway through parsing, discards the partly filled
			// object.
			snmpSetting = null;
		} finally {
			if(rsc != null) rsc.release();
		}
		return snmpSetting;
	}
	
	@Override
	public int setSnmpSetting(SnmpSetting snmpSetting) {
		// -1 is the result for null input and for any exception from execute.
		int ret = -1;
		
		if (snmpSetting == null) {
			logger.warn(LogMarkerId.INPUT, "[setSnmpSetting] snmpSetting is null");
			return ret;
		}
		
		// Arguments are added one by one, and addArguments is called with handleQuoting false, so
		// each value is passed as a single argument even if it contains spaces.
		CommandLine command = new CommandLine("sudo");
		command.addArgument("snmp_set");
		
		// When SNMP is disabled only "-m off" is sent, and the other fields are not passed.
		if (snmpSetting.isEnable() == false) {
			// SNMPを無効にする
			command.addArgument("-m");
			command.addArgument("off");
		} else {
			// SNMPパラメータを設定する
			command.addArgument("-m");
			command.addArgument("on");
			command.addArguments(new String[]{"-n", snmpSetting.getSysName()}, false);
			command.addArguments(new String[]{"-c", snmpSetting.getSysContact()}, false);
			command.addArguments(new String[]{"-l", snmpSetting.getSysLocation()}, false);
			command.addArguments(new String[]{"-o", snmpSetting.getRoCommunity()}, false);
			command.addArguments(new String[]{"-w", snmpSetting.getRwCommunity()}, false);
			
			// Both host fields must be non-null because equals is called on them. Examples:
			// "a","b" gives "-h a,b"; "","b" gives "-h b"; "a","" gives "-h a"; two empty strings
			// give "-h" with an empty argument.
			String commHost1 = snmpSetting.getCommHost1();
			String commHost2 = snmpSetting.getCommHost2();
			if (commHost1.equals("") == false) {
				String hostArg = commHost1;
				if (commHost2.equals("") == false) {
					hostArg += ("," + commHost2);
				}
				command.addArguments(new String[]{"-h", hostArg}, false);
			} else {
				command.addArguments(new String[]{"-h", commHost2}, false);
			}
			
			command.addArguments(new String[]{"-t", snmpSetting.getTrapCommunity()}, false);
			
			// Trap hosts follow the same joining rule under "-s".
			String trapHost1 = snmpSetting.getTrapHost1();
			String trapHost2 = snmpSetting.getTrapHost2();
			if (trapHost1.equals("") == false) {
				String tHostArg = trapHost1;
				if (trapHost2.equals("") == false) {
					tHostArg += ("," + trapHost2);
				}
				command.addArguments(new String[]{"-s", tHostArg}, false);
			} else {
				command.addArguments(new String[]{"-s", trapHost2}, false);
			}
			
			command.addArgument("-a");
			if (snmpSetting.isAuthEnable() == true) {
				command.addArgument("on");
			} else {
				command.addArgument("off");
			}
		}
		
		DefaultExecutor executor = new DefaultExecutor();
		// エラーコードの処理
		Object[] errorCodeArray = SnmpSetting.errorCodeMap.keySet().toArray();
		int[] exitValues = new int[1+errorCodeArray.length];
		// 成功
		exitValues[0] = 0;
		// エラーコードリスト
		for(int i = 0; i < errorCodeArray.length; i++){
			// Keys are Integer objects, so they are turned back into ints through toString and
			// parseInt.
			int code = Integer.parseInt(errorCodeArray[i].toString());
			exitValues[1 + i] = code;
		}
		executor.setExitValues(exitValues);
		executor.setWatchdog(new ExecuteWatchdog(60000));
		
		try {
			// The arguments hold the community strings, so only the command and the mode are logged.
			logger.info(LogMarkerId.OUTPUT ,"[setSnmpSetting] Execute command : sudo snmp_set -m " + (snmpSetting.isEnable() ? "on" : "off"));
			ret = executor.execute(command);
			logger.info(LogMarkerId.INPUT ,"[setSnmpSetting] Result : " + ret);
		} catch (Exception e) {
			logger.warn(LogMarkerId.INPUT, "[setSnmpSetting] Failed to execute command");
			e.printStackTrace();
		}
		
		return ret;
	}
	
	@Override
	public void showSnmpSetting(SnmpSetting snmpSetting) {
		
		// A null setting only produces a warning, and nothing else is logged.
		if (snmpSetting == null) {
			logger.warn(LogMarkerId.OUTPUT, "[showSnmpSetting] snmpSetting is null");
			return;
		}
		
		logger.debug(LogMarkerId.INFO, "[SNMP Setting]");
		
		if (snmpSetting.isEnable() == true) {
			logger.debug(LogMarkerId.INFO , "SNMP : Enable");
		} else {
			logger.debug(LogMarkerId.INFO , "SNMP : Disable");
		}
		
		logger.debug(LogMarkerId.INFO , "  sysName : " + snmpSetting.getSysName());
		logger.debug(LogMarkerId.INFO , "  sysContent : " + snmpSetting.getSysContact());
		logger.debug(LogMarkerId.INFO , "  sysLocation : " + snmpSetting.getSysLocation());
		
		logger.debug(LogMarkerId.INFO , "  RO Community : " + snmpSetting.getRoCommunity());
		logger.debug(LogMarkerId.INFO , "  RW Community : " + snmpSetting.getRwCommunity());
		logger.debug(LogMarkerId.INFO , "  Trap Community : " + snmpSetting.getTrapCommunity());
		
		logger.debug(LogMarkerId.INFO , "  Host #1 : " + snmpSetting.getCommHost1());
		logger.debug(LogMarkerId.INFO , "  Host #2 : " + snmpSetting.getCommHost2());
		logger.debug(LogMarkerId.INFO , "  Trap Host #1 : " + snmpSetting.getTrapHost1());
		logger.debug(LogMarkerId.INFO , "  Trap Host #2 : " + snmpSetting.getTrapHost2());
		
		// Prints ON/OFF, the same words that getSnmpSetting accepts from snmp_get.
		if (snmpSetting.isAuthEnable() == true) {
			logger.debug(LogMarkerId.INFO , "  Auth Trap : ON");
		} else {
			logger.debug(LogMarkerId.INFO , "  Auth Trap : OFF");
		}
	}	
	
}
