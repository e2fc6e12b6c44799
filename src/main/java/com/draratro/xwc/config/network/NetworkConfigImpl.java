/*
 * Reads and changes the host's network settings by running external commands through Apache
 * Commons Exec and parsing their text output. The two read methods pick an interface by its
 * position among the physical interfaces under /sys/class/net, run `sudo network2 -i <name>`, and
 * fill a settings object line by line. The apply methods turn settings objects into `hostname_set`
 * or `network_set2` arguments, and after a successful `network_set2` for the MVS LAN they also run
 * `dhcp_set` and `change_chrony_allow_ip`. Every apply method holds networkMutex for its whole
 * run, so apply calls on one instance never overlap. Results are int codes: 0 on success, -1 for
 * missing input or a failed run, otherwise a tool's exit code, a hex code parsed from its output,
 * or one of the ERROR_* constants.
 */
package com.draratro.xwc.config.network;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.ExecuteOutputResources;
import com.draratro.xwc.config.network.model.HostName;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.network.model.NetworkSettingMode;
import com.draratro.xwc.config.network.model.UsersLanSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.springframework.stereotype.Service;

@Service
public class NetworkConfigImpl implements NetworkConfig {
	/** Logger */
	protected static CustomLogger logger = new CustomLogger(NetworkConfigImpl.class);
	/** NetworkConfig Executer Mutex */
	private Object networkMutex = new Object();

	/**
	 * MVS LAN Index
	 */
	public static final int MVSLAN_INDEX = 1;
	/**
	 * User's LAN Index
	 */
	public static final int USERSLAN_INDEX = 2;

	/**
	 * Dhcp failed
	 */
	public static final int ERROR_DHCP_FAILED = -2;
	/**
	 * Chrony failed
	 */
	public static final int ERROR_CHRONY_FAILED = -3;
	/**
	 * Dhcp and Chrony failed
	 */
	public static final int ERROR_DHCP_CHRONY_FAILED = -4;
	
	/**
	 * Runs a command and discards its result. An exit value other than exitVal throws
	 * ExecuteException, which callers catch and log. No stream handler is set, so the executor's
	 * default handler passes the child's output through to this process's stdout and stderr.
	 */
	private void executeCommand(CommandLine cmdLine, int exitVal) throws ExecuteException, IOException {
		DefaultExecutor executor = new DefaultExecutor();
		executor.setExitValue(exitVal);
		logger.info(LogMarkerId.OUTPUT, "[executeCommand] Execute command : " + cmdLine.toString());
		int rtn = executor.execute(cmdLine);
		logger.info(LogMarkerId.INPUT, "[executeCommand] Return : " + rtn);
	}

	/**
	 * Runs hostname_set and returns 0, the process exit code, or a code parsed from its output.
	 * Output goes to rsc so it can be scanned afterwards; rsc is released in finally whether or
	 * not execute throws.
	 */
	private int executeHostnameSet(CommandLine cmdLine) throws ExecuteException, IOException {
		ExecuteOutputResources rsc = new ExecuteOutputResources();
		DefaultExecutor executor = new DefaultExecutor();
		PumpStreamHandler streamHandler = new PumpStreamHandler(rsc.getOut());
		executor.setStreamHandler(streamHandler);
		int rtn = -1;
		try {
			// Passing null turns off exit-value checking in Commons Exec. A nonzero exit then
			// returns normally instead of throwing ExecuteException, so the output can still be
			// inspected below.
			executor.setExitValues(null);
			logger.info(LogMarkerId.OUTPUT, "[executeHostnameSet] Execute command : " + cmdLine.toString());
			rtn = executor.execute(cmdLine);

			logger.info(LogMarkerId.INPUT, "[executeHostnameSet] Return : " + rtn);

			// Output is scanned only on a nonzero exit. The hostname_set status line can turn the
			// result into 0 or into a parsed error code; see getHostnameSetResult.
			if (rtn != 0) {
				rtn = getHostnameSetResult(rsc.getBr(), rtn);
			}
		} finally {
			if (rsc != null) {
				rsc.release();
			}
		}

		return rtn;
	}

	/**
	 * Which section of network2 output the parser is in. The "mode:" and "address:" lines look the
	 * same in every section, so this state decides which field they fill.
	 */
	enum NetworkType {
		IPV4, IPV6, DNS, UNKNOWN
	}
	
	/**
	 * Get User's LAN settings
	 *
	 * @return User's LAN settings
	 */
	@Override
	public UsersLanSetting getUsersLanSettingByNetwork2() {
		// The user's LAN is the second physical interface. A null name means there are fewer than
		// two interfaces or the lookup failed, and nothing is run.
		String ifName = getInterfaceNameByAlphabetical(USERSLAN_INDEX);
		if (ifName == null) {
			logger.warn(LogMarkerId.OUTPUT, "[getUsersLanSettingByNetwork2] Failed to get interface name.");
			return null;
		}
		// Becomes true only if the whole output is read without an exception. A line that fails to
		// parse is logged and skipped, and does not clear this flag.
		boolean completed = false;
		// execute network2 -i ifName
		
		UsersLanSetting usersLanSetting = new UsersLanSetting();
		usersLanSetting.setName(ifName);

		CommandLine cmdLine = new CommandLine("sudo");
		cmdLine.addArgument("network2");
		cmdLine.addArgument("-i");
		cmdLine.addArgument(ifName);

		ExecuteOutputResources rsc = null;
		try {
			// Exit value 0 is required. Any other exit throws ExecuteException, so the method
			// returns null instead of a partly filled object.
			rsc = executeCommandAndGetBufferedReader(cmdLine, 0, null);
			BufferedReader br = rsc.getBr();
			String str;

			// Starts as UNKNOWN, so a "mode:" or "address:" line that comes before any "IPv4:",
			// "IPv6:" or "DNS:" header falls into the default branch and is logged as a parse
			// error.
			NetworkType ipType = NetworkType.UNKNOWN;
			int numServer = 0;
			// Splitting on whitespace leaves an empty first token when the line is indented. For "
			// MAC address: 00-00-5e-00-53-01" the tokens are "", "MAC", "address:",
			// "00-00-5e-00-53-01", which is why the MAC is tokens[3] and values on indented "key:
			// value" lines are tokens[2].
			Pattern delim = Pattern.compile("[\\s]+");
			Pattern macDelim = Pattern.compile("-");
			Pattern ipv6Dev = Pattern.compile("%.*/");
			while ((str = br.readLine()) != null) {
				// Branch order matters here. "MAC address:" also contains "address:", so it has to
				// be tested first, and "mode:" is tested before the general "address:" case.
				if (str.indexOf("MAC address:") != -1) {
					// Ex) "   	MAC address: 00-00-5e-00-53-01"
					String[] tokens = delim.split(str);
					if (tokens.length < 4) {
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : MAC address ("
								+ str + ")");
						continue;
					}
					// Replaces every hyphen with a colon and lowercases the result, so
					// "00-00-5E-00-53-01" is stored as "00:00:5e:00:53:01".
					Matcher m = macDelim.matcher(tokens[3]);
					String macAddress = m.replaceAll(":");
					macAddress = macAddress.toLowerCase();
					usersLanSetting.setMacAddress(macAddress);
					logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] MAC address : " + macAddress);
				} else if (str.indexOf("IPv4:") != -1) {
					ipType = NetworkType.IPV4;
				} else if (str.indexOf("IPv6:") != -1) {
					ipType = NetworkType.IPV6;
				} else if (str.indexOf("mode:") != -1) {
					// Ex) "       mode: manual"
					// Ex) "       mode: auto"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : mode (" + str
								+ ")");
						continue;
					}
					switch (ipType) {
					case IPV4:
						logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] IPv4 mode : " + tokens[2]);
						// The value is compared case-sensitively with the NetworkSettingMode
						// constant names. If it matches none of them, the field keeps its earlier
						// value and only a warning is logged.
						if (NetworkSettingMode.OFF.name().equals(tokens[2])) {
							usersLanSetting.setIpv4Mode(NetworkSettingMode.OFF.name());
						} else if (NetworkSettingMode.MANUAL.name().equals(tokens[2])) {
							usersLanSetting.setIpv4Mode(NetworkSettingMode.MANUAL.name());
						} else if (NetworkSettingMode.DHCP.name().equals(tokens[2])) {
							usersLanSetting.setIpv4Mode(NetworkSettingMode.DHCP.name());
						} else {
							logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : mode (" + str
									+ ")");
						}
						break;
					// IPv6 is the only section that also accepts AUTO.
					case IPV6:
						logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] IPv6 mode : " + tokens[2]);
						if (NetworkSettingMode.OFF.name().equals(tokens[2])) {
							usersLanSetting.setIpv6Mode(NetworkSettingMode.OFF.name());
						} else if (NetworkSettingMode.MANUAL.name().equals(tokens[2])) {
							usersLanSetting.setIpv6Mode(NetworkSettingMode.MANUAL.name());
						} else if (NetworkSettingMode.DHCP.name().equals(tokens[2])) {
							usersLanSetting.setIpv6Mode(NetworkSettingMode.DHCP.name());
						} else if (NetworkSettingMode.AUTO.name().equals(tokens[2])) {
							usersLanSetting.setIpv6Mode(NetworkSettingMode.AUTO.name());
						} else {
							logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : mode (" + str
									+ ")");
						}
						break;
					case DNS:
						logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] DNS mode : " + tokens[2]);
						if (NetworkSettingMode.OFF.name().equals(tokens[2])) {
							usersLanSetting.setDnsMode(NetworkSettingMode.OFF.name());
						} else if (NetworkSettingMode.MANUAL.name().equals(tokens[2])) {
							usersLanSetting.setDnsMode(NetworkSettingMode.MANUAL.name());
						} else if (NetworkSettingMode.DHCP.name().equals(tokens[2])) {
							usersLanSetting.setDnsMode(NetworkSettingMode.DHCP.name());
						} else {
							logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : mode (" + str
									+ ")");
						}
						break;
					default:
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : mode (" + str
								+ ")");
						break;
					}
				} else if (str.indexOf("address:") != -1) {
					// Ex) " 32     dhcp    address: 10.254.244.153/24"
					// Ex) "       address: fe80::200:5eff:fe00:5301/64"
					String[] tokens = delim.split(str);
					// For "       address: fe80::200:5eff:fe00:5301/64" the tokens are "",
					// "address:", "fe80::200:5eff:fe00:5301/64"; at least three are needed to
					// reach the value.
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : address (" + str
								+ ")");
						continue;
					}
					switch (ipType) {
					case IPV4:
						logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] IPv4 address : " + tokens[2]);
						String[] subTokens = tokens[2].split("/");
						if (subTokens.length < 2) {
							logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : address ("
									+ str + ")");
							continue;
						}
						usersLanSetting.setIpv4Address(subTokens[0]);
						usersLanSetting.setIpv4Prefix(subTokens[1]);
						break;
					case IPV6:
						// Lines ending in "scope link" are skipped entirely, so only addresses of
						// other scopes can fill the IPv6 fields.
						if (!str.endsWith("scope link")) {
							Matcher m = ipv6Dev.matcher(tokens[2]);
							// ipv6Address replaces a "%…/" segment with "/" and is used only in
							// the log line. For example "fe80::1%eth0/64" is logged as
							// "fe80::1/64". The stored fields come from splitting tokens[2]
							// itself.
							String ipv6Address = m.replaceFirst("/");
							
							subTokens = tokens[2].split("/");
							
							logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] IPv6 address : "
									+ ipv6Address);
							if (subTokens.length < 2) {
								logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : address ("
										+ str + ")");
								continue;
							}
							// Each accepted address line overwrites the previous one, so when
							// several appear, the last one in the output is kept.
							usersLanSetting.setIpv6Address(subTokens[0]);	// Address
							usersLanSetting.setIpv6Prefix(subTokens[1]);	// Prefix
						}
						break;
					default:
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : address (" + str
								+ ")");
						break;
					}
				}
				else if (str.indexOf("IPv4 gateway:") != -1) {
					// Ex) "IPv4 gateway: 10.254.244.1	  ()"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : IPv4 gateway ("
								+ str + ")");
						continue;
					}
					// If the gateway value is missing, the parenthesis token moves into third
					// place. That case is recognized by "()" and leaves the gateway unset.
					if (!"()".equals(tokens[2])) {
						usersLanSetting.setIpv4DefaultGateway(tokens[2]);
						logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] IPv4 gateway : " + tokens[2]);
					}
				}
				else if (str.indexOf("IPv6 gateway:") != -1) {
					// Ex) "IPv6 gateway: ::	  ()"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] parse error : IPv6 gateway ("
								+ str + ")");
						continue;
					}
					if (!"()".equals(tokens[2])) {
						usersLanSetting.setIpv6DefaultGateway(tokens[2]);
						logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] IPv6 gateway : " + tokens[2]);
					}
				}
				else if (str.indexOf("DNS:") != -1) {
					// Switches the section so the following "mode:" line sets dnsMode.
					ipType = NetworkType.DNS;
				} else if (str.indexOf("domain:") != -1) {
					// Ex) "        domain: domain.example"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] paese error : domain (" + str
								+ ")");
						continue;
					}
					logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] DNS domain : " + tokens[2]);
					usersLanSetting.setDnsDomainName(tokens[2]);	// DNS Domain Name
				} else if (str.indexOf("server:") != -1) {
					// Ex) "       server: 10.254.246.54"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingByNetwork2] paese error : server (" + str
								+ ")");
						continue;
					}
					// Counts server lines in output order. The first three fill the primary,
					// secondary and tertiary fields; a fourth or later server is only logged.
					numServer++;
					logger.debug(LogMarkerId.INFO, "[getUsersLanSettingByNetwork2] DNS server" + numServer + " : "
							+ tokens[2]);
					switch (numServer) {
					case 1:
						usersLanSetting.setPrimaryDns(tokens[2]);		// Primary DNS Server
						break;
					case 2:
						usersLanSetting.setSecondaryDns(tokens[2]);		// Secondary DNS Server
						break;
					case 3:
						usersLanSetting.setTertiaryDns(tokens[2]);		// Tertiary DNS Server
						break;
					}
				}
			}
			completed = true;
		} catch (ExecuteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rsc != null)
				rsc.release();
		}

		// Null means network2 could not be run or its output could not be read. A non-null object
		// can still have unset fields when lines were missing or failed to parse.
		if (completed) {
			logger.debug(LogMarkerId.INFO, "[getUsersLanSettingsByNetwork2] Succeeded to get User's LAN Settings.");
			return usersLanSetting;
		} else {
			logger.warn(LogMarkerId.INPUT, "[getUsersLanSettingsByNetwork2] Failed to get User's LAN Settings.");
			return null;
		}
	}

	/**
	 * Get MVS LAN settings
	 *
	 * @return MVS LAN settings
	 */
	@Override
	public MvsLanSetting getMvsLanSettingByNetwork2() {
		// The MVS LAN is the first physical interface, so this works as long as at least one
		// exists.
		String ifName = getInterfaceNameByAlphabetical(MVSLAN_INDEX);
		if (ifName == null) {
			logger.warn(LogMarkerId.INPUT, "[getMvsLanSettingsByNetwork2] Failed to get interface name.");
			return null;
		}
		boolean completed = false;
		// execute network2 -i ifName
		
		MvsLanSetting mvsLanSetting = new MvsLanSetting();
		// Output is parsed the same way as for the user's LAN, but only the name, MAC address,
		// IPv4 mode, IPv4 address and IPv4 prefix are stored. Every other value is only logged.
		mvsLanSetting.setName(ifName);

		CommandLine cmdLine = new CommandLine("sudo");
		cmdLine.addArgument("network2");
		cmdLine.addArgument("-i");
		cmdLine.addArgument(ifName);

		ExecuteOutputResources rsc = null;
		try {
			rsc = executeCommandAndGetBufferedReader(cmdLine, 0, null);
			BufferedReader br = rsc.getBr();
			String str;

			NetworkType ipType = NetworkType.UNKNOWN;
			int numServer = 0;
			Pattern delim = Pattern.compile("[\\s]+");
			Pattern macDelim = Pattern.compile("-");
			Pattern ipv6Dev = Pattern.compile("%.*/");
			while ((str = br.readLine()) != null) {
				if (str.indexOf("MAC address:") != -1) {
					// Ex) "   	MAC address: 00-00-5e-00-53-01"
					String[] tokens = delim.split(str);
					if (tokens.length < 4) {
						logger.warn(LogMarkerId.INPUT, "[getMvsLanSettingByNetwork2] parse error : MAC address ("
								+ str + ")");
						continue;
					}
					Matcher m = macDelim.matcher(tokens[3]);
					String macAddress = m.replaceAll(":");
					macAddress = macAddress.toLowerCase();
					logger.debug(LogMarkerId.INFO, "[getMvsLanSettingByNetwork2] MAC address : " + macAddress);
					// Set MVS LAN MacAddress
					mvsLanSetting.setMacAddress(macAddress);
				} else if (str.indexOf("IPv4:") != -1) {
					ipType = NetworkType.IPV4;
				} else if (str.indexOf("IPv6:") != -1) {
					ipType = NetworkType.IPV6;
				} else if (str.indexOf("mode:") != -1) {
					// Ex) "       mode: manual"
					// Ex) "       mode: auto"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getMvsLanSettingByNetwork2] parse error : mode (" + str
								+ ")");
						continue;
					}
					switch (ipType) {
					case IPV4:
						logger.debug(LogMarkerId.INFO, "[getMvsLanSettingByNetwork2] IPv4 mode : " + tokens[2]);
						// Check NetworkSettingMode
						if (NetworkSettingMode.OFF.name().equals(tokens[2])) {
							// Set MVS LAN IPv4 Mode(OFF)
							mvsLanSetting.setIpv4Mode(NetworkSettingMode.OFF.name());
						} else if (NetworkSettingMode.MANUAL.name().equals(tokens[2])) {
							// Set MVS LAN IPv4 Mode(MANUAL)
							mvsLanSetting.setIpv4Mode(NetworkSettingMode.MANUAL.name());
						} else if (NetworkSettingMode.DHCP.name().equals(tokens[2])) {
							// Set MVS LAN IPv4 Mode(DHCP)
							mvsLanSetting.setIpv4Mode(NetworkSettingMode.DHCP.name());
						} else {
							logger.warn(LogMarkerId.INPUT, "[getMvsLanSettingByNetwork2] parse error : mode (" + str
									+ ")");
						}
						break;
					// IPv6 and DNS modes are logged but not stored for the MVS LAN.
					case IPV6:
						logger.debug(LogMarkerId.INFO, "[getMvsLanSettingByNetwork2] IPv6 mode : " + tokens[2]);
						break;
					case DNS:
						logger.debug(LogMarkerId.INFO, "[getMvsLanSettingByNetwork2] DNS mode : " + tokens[2]);
						break;
					default:
						logger.warn(LogMarkerId.INPUT, "[getMvsLanSettingByNetwork2] parse error : mode (" + str
								+ ")");
						break;
					}
				} else if (str.indexOf("address:") != -1) {
					// Ex) " 32     dhcp    address: 10.254.244.153/24"
					// Ex) "       address: fe80::200:5eff:fe00:5301/64"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getMvsLanSettingByNetwork2] parse error : address (" + str
								+ ")");
						continue;
					}
					switch (ipType) {
					case IPV4:
						logger.debug(LogMarkerId.INFO, "[getMvsLanNetworkSettingByNetwork2] IPv4 address : "
								+ tokens[2]);
						String[] subTokens = tokens[2].split("/");
						if (subTokens.length < 2) {
							logger.warn(LogMarkerId.INPUT, "[getMvsLanSettingByNetwork2] parse error : address ("
									+ str + ")");
							continue;
						}
						// Set MVS LAN Address
						mvsLanSetting.setIpv4Address(subTokens[0]);
						// Set MVS LAN Prefix
						mvsLanSetting.setIpv4Prefix(subTokens[1]);
						break;
					case IPV6:
						// Non-link-scope IPv6 addresses are normalized for the log only; nothing
						// is stored.
						if (!str.endsWith("scope link")) {
							Matcher m = ipv6Dev.matcher(tokens[2]);
							String ipv6Address = m.replaceFirst("/");
							
							logger.debug(LogMarkerId.INFO, "[getMvsLanNetworkSettingByNetwork2] IPv6 address : "
									+ ipv6Address);
						}
						break;
					default:
						logger.warn(LogMarkerId.INPUT, "[getMvsLanNetworkSettingByNetwork2] parse error : address ("
								+ str + ")");
						break;
					}
				} else if (str.indexOf("IPv4 gateway:") != -1) {
					// Ex) "IPv4 gateway: 10.254.244.1	  ()"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getMvsLanNetworkSettingByNetwork2] parse error : IPv4 gateway ("
								+ str + ")");
						continue;
					}
					// Gateways, the domain and DNS servers are checked for format and logged, but
					// the MVS LAN settings object has no fields set from them here.
					if (!"()".equals(tokens[2])) {
						logger.debug(LogMarkerId.INFO, "[getMvsLanNetworkSettingByNetwork2] IPv4 gateway : " + tokens[2]);
					}
				} else if (str.indexOf("IPv6 gateway:") != -1) {
					// Ex) "IPv6 gateway: ::	  ()"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getMvsLanNetworkSettingByNetwork2] parse error : IPv6 gateway ("
								+ str + ")");
						continue;
					}
					if (!"()".equals(tokens[2])) {
						logger.debug(LogMarkerId.INFO, "[getMvsLanNetworkSettingByNetwork2] IPv6 gateway : " + tokens[2]);
					}
				} else if (str.indexOf("DNS:") != -1) {
					ipType = NetworkType.DNS;
				} else if (str.indexOf("domain:") != -1) {
					// Ex) "        domain: domain.example"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getMvsLanNetworkSettingByNetwork2] paese error : domain (" + str
								+ ")");
						continue;
					}
					logger.debug(LogMarkerId.INFO, "[getMvsLanNetworkSettingByNetwork2] DNS domain : " + tokens[2]);
				} else if (str.indexOf("server:") != -1) {
					// Ex) "       server: 10.254.246.54"
					String[] tokens = delim.split(str);
					if (tokens.length < 3) {
						logger.warn(LogMarkerId.INPUT, "[getMvsLanNetworkSettingByNetwork2] paese error : server (" + str
								+ ")");
						continue;
					}
					numServer++;
					logger.debug(LogMarkerId.INFO, "[getMvsLanNetworkSettingByNetwork2] DNS server" + numServer + " : "
							+ tokens[2]);
				}
			}
			completed = true;
		} catch (ExecuteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rsc != null)
				rsc.release();
		}

		if (completed) {
			logger.debug(LogMarkerId.INFO, "[getMvsLanSettingsByNetwork2] Succeeded to get MVS LAN Settings.");
			return mvsLanSetting;
		} else {
			logger.warn(LogMarkerId.INPUT, "[getMvsLanSettingsByNetwork2] Failed to get MVS LAN Settings.");
			return null;
		}
	}

	/**
	 * Same flow as executeHostnameSet, but a nonzero exit is interpreted by getNetworkSet2Result.
	 * Callers treat any nonzero return as failure.
	 */
	private int executeNetworkSet2(CommandLine cmdLine) throws ExecuteException, IOException {
		ExecuteOutputResources rsc = new ExecuteOutputResources();
		DefaultExecutor executor = new DefaultExecutor();
		PumpStreamHandler streamHandler = new PumpStreamHandler(rsc.getOut());
		executor.setStreamHandler(streamHandler);
		int rtn = -1;
		try {
			executor.setExitValues(null);
			logger.info(LogMarkerId.OUTPUT, "[executeNetworkSet2] Execute command : " + cmdLine.toString());
			rtn = executor.execute(cmdLine);

			logger.info(LogMarkerId.INPUT, "[executeNetworkSet2] Return : " + rtn);

			if (rtn != 0) {
				// The parsed result can be a hex error code from the output, or the unchanged
				// nonzero exit value when the output has no error code.
				rtn = getNetworkSet2Result(rsc.getBr(), rtn);
			}
		} finally {
			if (rsc != null) {
				rsc.release();
			}
		}

		return rtn;
	}

	/**
	 * Runs a command, captures its stdout in a new ExecuteOutputResources, and hands that object
	 * to the caller, who must release it after reading getBr().
	 */
	private ExecuteOutputResources executeCommandAndGetBufferedReader(CommandLine cmdLine, int exitVal,
			ExecuteWatchdog watchdog) throws ExecuteException, IOException {
		ExecuteOutputResources rsc = new ExecuteOutputResources();
		PumpStreamHandler streamHandler = new PumpStreamHandler(rsc.getOut());
		DefaultExecutor executor = new DefaultExecutor();
		executor.setStreamHandler(streamHandler);
		// A null watchdog means no timeout; every caller here passes null, so each call waits as
		// long as the command runs.
		executor.setWatchdog(watchdog);
		executor.setExitValue(exitVal);
		logger.info(LogMarkerId.OUTPUT, "[executeCommandAndGetBufferedReader] Execute command : " + cmdLine.toString());
		// execute blocks until the process exits, so the temp file holds the complete output when
		// rsc is returned. A different exit code throws ExecuteException, after rsc is released.
		int rtn;
		try {
			rtn = executor.execute(cmdLine);
		} catch (IOException e) {
			// On failure the resources are released here because the caller never receives rsc and
			// could not release it.
			rsc.release();
			throw e;
		}
		logger.info(LogMarkerId.INPUT, "[executeCommandAndGetBufferedReader] Return : " + rtn);

		return rsc;
	}

	/**
	 * Get LAN interface name by alphabetical order
	 *
	 * @param index  - numeric interface name.
	 *        e.g. if you want to "eth0", input 1. if you want to "eth1", input 2
	 * @return Interface name in /sys/class/net
	 */
	@Override
	public String getInterfaceNameByAlphabetical(int index) {
		String ifName = null;
		// Positions are one-based, so 0 and negative values are rejected before any shell is
		// started.
		if (index < 1) {
			logger.warn(LogMarkerId.INPUT, "[getInterfaceNameByAlphabetical] Index(" + index + ") is out of range");
			return null;
		}
		// `ls -l` lists the entries under /sys/class/net alphabetically as symlinks. The first awk
		// keeps lines whose target path contains "devices" but not "virtual" and prints the last
		// path component. The second awk keeps only line number index. For example, with eth0,
		// eth1 and a virtual lo, index 2 gives "eth1".
		CommandLine cmdLine = new CommandLine("/bin/sh");
		// Passing false disables Commons Exec quote handling, so the whole pipeline reaches sh -c
		// as one argument exactly as written.
		cmdLine.addArguments(new String[] { "-c",
				"ls -l /sys/class/net/ | awk -F'/' '/devices/ && !/virtual/ {print $NF}' | awk 'NR == " + index + "'" },
				false);

		ExecuteOutputResources rsc = null;
		try {
			logger.debug(LogMarkerId.INFO, "[getInterfaceNameByAlphabetical] Get interface name from /sys/class/net .");
			
			rsc = executeCommandAndGetBufferedReader(cmdLine, 0, null);
			BufferedReader br = rsc.getBr();
			// Only the first line is read. When there are fewer physical interfaces than index,
			// awk prints nothing and readLine returns null, which is then returned.
			ifName = br.readLine();
			if (ifName != null) {
				logger.debug(LogMarkerId.INFO, "[getInterfaceNameByAlphabetical] Succeeded to get interface name from /sys/class/net (Name : " + ifName + ").");
			}
		} catch (ExecuteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rsc != null)
				rsc.release();
		}

		return ifName;
	}

	/**
	 * Get host name from system
	 *
	 * @return Host name
	 */
	@Override
	public String getHostNameFromSystem() {
		// Stays empty when hostname fails, exits nonzero, or prints nothing. Callers can't tell
		// those cases apart from the result.
		String hostName = "";
		CommandLine cmdLineHostName = new CommandLine("hostname");
		ExecuteOutputResources rsc = null;

		try {
			rsc = executeCommandAndGetBufferedReader(cmdLineHostName, 0, null);
			BufferedReader br = rsc.getBr();
			String str;
			if ((str = br.readLine()) != null) {
				hostName = str;
			}
		} catch (ExecuteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rsc != null)
				rsc.release();
		}
		return hostName;
	}

	/**
	 * Scans hostname_set output for its status line. With no reader it returns -1; if no status
	 * line matches, it returns the exit code it was given.
	 */
	private int getHostnameSetResult(BufferedReader br, int result) throws IOException {
		if (br == null) {
			return -1;
		}

		String str;
		while ((str = br.readLine()) != null) {
			// Only the exact text "a2sys_set_hostname_immediately: 0" counts as success and turns
			// a nonzero exit into 0.
			if (str.equals("a2sys_set_hostname_immediately: 0")) {
				// 0 : Success
				result = 0;
				break;
			} else if (str.startsWith("a2sys_set_hostname_immediately:")) {
				// Ex)
				// a2sys_set_hostname_immediately:
				// 0x40080001(ERROR_SET_HOSTNAME/ERRNO_INVALID_INPUT)
				String regex = "^a2sys_set_hostname_immediately: 0x([0-9a-f]*)";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(str);
				if (m.find()) {
					// The lowercase hex digits after "0x" are parsed base 16. For example
					// "0x40080001" becomes 1074266113. Eight digits above 7fffffff don't fit in an
					// int, and parseInt then throws NumberFormatException.
					return Integer.parseInt(m.group(1), 16);
				}
			}
		}
		return result;
	}

	/**
	 * Same scan as getHostnameSetResult, but for the status line that network_set2 prints.
	 */
	private int getNetworkSet2Result(BufferedReader br, int exitValue) throws IOException {
		if (br == null) {
			return -1;
		}

		String str;
		while ((str = br.readLine()) != null) {
			// A success status line returns the exit value unchanged rather than 0. Because this
			// is only called when the exit value is nonzero, callers still see a failure.
			if (str.equals("a2sys_address_check2: 0")) {
				// 0 : Success
				return exitValue;
			} else if (str.startsWith("a2sys_address_check2:")) {
				// Ex)
				// a2sys_address_check2: 0x41010002(ERROR_CHANGE_IPV4_GATEWAY/ERRNO_INVALID_INPUT)
				String regex = "^a2sys_address_check2: 0x([0-9a-f]*)";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(str);
				if (m.find()) {
					return Integer.parseInt(m.group(1), 16);
				}
			}
		}
		return exitValue;
	}

	/**
	 * Sets the host name with hostname_set under networkMutex. The result is 0 on success, -1 if
	 * the command can't run, otherwise an exit code or a parsed error code. hostName must be
	 * non-null because getHostName is called on it directly.
	 */
	@Override
	public int applyNewHostName(HostName hostName) {
		synchronized (networkMutex) {
			int ret = -1;

			// set hostname
			CommandLine cmdLine = new CommandLine("sudo");
			// Quote handling is off, so the name reaches sudo as one argument even if it contains
			// spaces.
			cmdLine.addArguments(new String[] { "hostname_set", hostName.getHostName() }, false);

			try {
				logger.debug(LogMarkerId.INFO, "[applyNewHostName]Execute Command : " + cmdLine.toString());
				ret = executeHostnameSet(cmdLine);
				logger.debug(LogMarkerId.INFO, "[applyNewHostName]Finish (exit : " + ret + ")");
			} catch (ExecuteException e) {
				logger.warn(LogMarkerId.INPUT, "[applyNewHostName]Failed to apply new HostName");
				e.printStackTrace();
				ret = -1;
			} catch (IOException e) {
				// On IOException ret keeps its initial -1, so the follow-up step below is skipped.
				e.printStackTrace();
			}

			// proV1Common_version.pl runs only after the host name was set successfully. Its
			// failure is logged and does not change the returned code.
			if (ret == 0) {
				CommandLine proV1Command = new CommandLine("sudo");
				proV1Command.addArgument("/usr/sbin/proV1Common_version.pl");

				try {
					logger.debug(LogMarkerId.INFO, "[applyNewHostName]Execute Command : " + proV1Command.toString());
					executeCommand(proV1Command, 0);
				} catch (ExecuteException e) {
					logger.warn(LogMarkerId.INPUT, "[applyNewHostName]Failed to execute proV1Common_version.pl");
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return ret;
		}
	}

	/**
	 * Builds one network_set2 call for the user's LAN from the -1, -4, -6 and -d options, and
	 * sometimes -0, then runs it under networkMutex. Missing manual address data returns -1 before
	 * anything runs. Otherwise the result comes from executeNetworkSet2, or -1 if it throws.
	 */
	@Override
	public int applyNewUsersLanSetting(UsersLanSetting usersLanSetting) {
		synchronized (networkMutex) {
			CommandLine cmdLine = new CommandLine("sudo");
			cmdLine.addArgument("network_set2");

			// "-1" <IP[,MODE]> <IP[,MODE]> : Network Interface (User's LAN)
			// e.g. 192.168.20.180/24,off 192.168.20.180/24 192.168.20.1
			// -:do not change
			String ipOptions = "";
			cmdLine.addArgument("-1");
			String ipv4Mode = usersLanSetting.getIpv4Mode();
			// ipv4Mode, ipv6Mode and dnsMode must be non-null because equals is called on them. A
			// mode that matches none of the checked names adds nothing for its part of the
			// argument.
			if (ipv4Mode.equals(NetworkSettingMode.OFF.name())) {
				ipOptions += "off";
			} else if (ipv4Mode.equals(NetworkSettingMode.DHCP.name())) {
				ipOptions += "dhcp";
			} else if (ipv4Mode.equals(NetworkSettingMode.MANUAL.name())) {
				String ipv4Address = usersLanSetting.getIpv4Address();
				String ipv4Prefix = usersLanSetting.getIpv4Prefix();
				if (ipv4Address == null || ipv4Prefix == null || ipv4Address.equals("")
						|| ipv4Prefix.equals("")) {
					logger.warn(LogMarkerId.INPUT, "[applyNetUsersLanSetting] IPv4 Address or Prefix is null");
					return -1;
				}
				ipOptions += ipv4Address + "/" + ipv4Prefix;
			}

			// The comma is always added, so IPv4 and IPv6 stay in fixed positions even when one
			// side is empty.
			ipOptions += ",";
			String ipv6Mode = usersLanSetting.getIpv6Mode();
			if (ipv6Mode.equals(NetworkSettingMode.OFF.name())) {
				ipOptions += "off";
			} else if (ipv6Mode.equals(NetworkSettingMode.DHCP.name())) {
				ipOptions += "dhcp";
			} else if (ipv6Mode.equals(NetworkSettingMode.AUTO.name())) {
				ipOptions += "auto";
			} else if (ipv6Mode.equals(NetworkSettingMode.MANUAL.name())) {
				String ipv6Address = usersLanSetting.getIpv6Address();
				String ipv6Prefix = usersLanSetting.getIpv6Prefix();
				if (ipv6Address == null || ipv6Prefix == null || ipv6Address.equals("")
						|| ipv6Prefix.equals("")) {
					logger.warn(LogMarkerId.INPUT, "[applyNetUsersLanSetting] IPv6 Address or Prefix is null");
					return -1;
				}
				ipOptions += ipv6Address + "/" + ipv6Prefix;
			}
			cmdLine.addArgument(ipOptions);

			// "-4" <GW> : Network Interface (User's LAN) IPv4 Default Gateway
			cmdLine.addArgument("-4");
			// The IPv4 gateway depends on the mode: OFF sends "-", DHCP sends "1", and MANUAL
			// sends the gateway, or "-" when the gateway is blank.
			if (ipv4Mode.equals(NetworkSettingMode.OFF.name())) {
				cmdLine.addArgument("-");	// do not change
			} else if (ipv4Mode.equals(NetworkSettingMode.DHCP.name())) {
				cmdLine.addArgument("1");	// auto load
			} else if (ipv4Mode.equals(NetworkSettingMode.MANUAL.name())) {
				String ipv4DefaultGateway = usersLanSetting.getIpv4DefaultGateway();
				if (ipv4DefaultGateway == null || ipv4DefaultGateway.equals("")) {
					cmdLine.addArgument("-");	// do not change
				} else {
					cmdLine.addArgument(ipv4DefaultGateway);
				}
			}

			// "-6" <GW> : Network Interface (User's LAN) IPv6 Default Gateway
			cmdLine.addArgument("-6");
			// Unlike IPv4, a blank manual IPv6 gateway sends "1" instead of "-", and AUTO behaves
			// like DHCP.
			if (ipv6Mode.equals(NetworkSettingMode.OFF.name())) {
				cmdLine.addArgument("-");	// do not change
			} else if (ipv6Mode.equals(NetworkSettingMode.DHCP.name())) {
				cmdLine.addArgument("1");	// auto load
			} else if (ipv6Mode.equals(NetworkSettingMode.AUTO.name())) {
				cmdLine.addArgument("1");	// auto load
			} else if (ipv6Mode.equals(NetworkSettingMode.MANUAL.name())) {
				String ipv6DefaultGateway = usersLanSetting.getIpv6DefaultGateway();
				if (ipv6DefaultGateway == null || ipv6DefaultGateway.equals("")) {
					cmdLine.addArgument("1");	// auto load
				} else {
					cmdLine.addArgument(ipv6DefaultGateway);
				}
			}

			// "-d" <o|d|m,<domain-name>[,server0[,server1]]>
			String dnsMode = usersLanSetting.getDnsMode();
			cmdLine.addArgument("-d");
			if (dnsMode.equals(NetworkSettingMode.OFF.name())) {
				cmdLine.addArgument("off");
			} else if (dnsMode.equals(NetworkSettingMode.DHCP.name())) {
				cmdLine.addArgument("dhcp");
			} else if (dnsMode.equals(NetworkSettingMode.MANUAL.name())) {
				String dnsDomainName = usersLanSetting.getDnsDomainName();
				String dnsOptions = "";
				if (dnsDomainName == null || dnsDomainName.equals("")) {
					dnsOptions += "-,";	// do not change
				} else {
					dnsOptions += dnsDomainName + ",";
				}
				String dnsPrimaryServer = usersLanSetting.getPrimaryDns();
				String dnsSecondaryServer = usersLanSetting.getSecondaryDns();
				// The secondary server is appended only when a primary is present, so a lone
				// secondary server is dropped.
				if (dnsPrimaryServer == null || dnsPrimaryServer.equals("")) {
				} else {
					dnsOptions += dnsPrimaryServer;
					if (dnsSecondaryServer == null || dnsSecondaryServer.equals("")) {
					} else {
						dnsOptions += "," + dnsSecondaryServer;
					}
				}

				cmdLine.addArgument(dnsOptions);
			}
			
			// Reads the current MVS LAN state by running network2 while still holding the lock.
			// getMvsLanSettingByNetwork2 doesn't synchronize itself, so this can't block on
			// networkMutex.
			MvsLanSetting mvsLanSetting = getMvsLanSettingByNetwork2();
			// MVS LAN IPv4 Mode:(Null or DHCP)
			if (mvsLanSetting == null || NetworkSettingMode.DHCP.name().equals(mvsLanSetting.getIpv4Mode())) {
				// "-0" <IP[,MODE]> <IP[,MODE]> : Network Interface (MVS LAN)
				cmdLine.addArgument("-0");
				// off: do not support IPv4, auto: support IPv6 DAD auto load.
				cmdLine.addArgument("off,auto");
			}
			

			// Stays -1 when executeNetworkSet2 throws. Otherwise it holds 0, the exit value, or a
			// parsed error code.
			int ret = -1;
			try {
				logger.debug(LogMarkerId.INFO, "Execute Command : " + cmdLine.toString());
				ret = executeNetworkSet2(cmdLine);
				logger.debug(LogMarkerId.INFO, "Finish");
			} catch (ExecuteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return ret;
		}
	}

	/**
	 * Sets the MVS LAN IPv4 address with a fixed /24 prefix and IPv6 auto. If that succeeds, it
	 * updates the DHCP and chrony configuration with the same address. The returned value is the
	 * network_set2 result when that fails, otherwise 0 or one of the ERROR_* codes.
	 */
	@Override
	public int applyNewMvsLanSetting(MvsLanSetting mvsLanSetting) {
		synchronized (networkMutex) {
			CommandLine cmdLine = new CommandLine("sudo");
			cmdLine.addArgument("network_set2");

			// "-0" <IP[,MODE]> <IP[,MODE]> : Network Interface (MVS LAN)
			// e.g. 192.168.20.180/24,off 192.168.20.180/24 192.168.20.1
			// GW not change
			// off: do not support IPv4, auto: support IPv6 DAD auto load.
			String ipOptions = "";
			cmdLine.addArgument("-0");
			
			// Check MvsLANAddress(IPv4)
			String ipv4Address = mvsLanSetting.getIpv4Address();
			// MvsLAN Prefix 24
			String ipv4Prefix = "24";
			// A blank address returns -1 before any command runs. No other format check is made on
			// the address.
			if (ipv4Address == null || ipv4Address.equals("")) {
				logger.warn(LogMarkerId.INPUT, "[applyNewMvsLanSetting] IPv4 Address is null");
				return -1;
			}
			ipOptions += ipv4Address + "/" + ipv4Prefix;
			ipOptions += ",auto";
			
			cmdLine.addArgument(ipOptions);
			
			CommandLine dhcpConfChange = new CommandLine("sudo");
			dhcpConfChange.addArgument("dhcp_set");
			dhcpConfChange.addArgument(ipv4Address);
			
			CommandLine chronyConfChange = new CommandLine("sudo");
			chronyConfChange.addArgument("change_chrony_allow_ip");
			chronyConfChange.addArgument("-r");
			// Here chrony receives the full address. applyAllNetworkSetting passes only the part
			// before the last dot.
			chronyConfChange.addArgument(ipv4Address);

			int ret = -1;
			try {	// network_set2
				logger.debug(LogMarkerId.INFO, "[applyNewMvsLanSetting]Execute Command : " + cmdLine.toString());
				ret = executeNetworkSet2(cmdLine);
			} catch (ExecuteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// dhcp_set and change_chrony_allow_ip run only after network_set2 returned 0. Any
			// other value, including -1 from an exception, is returned unchanged.
			if (ret != 0) {
				logger.warn(LogMarkerId.INPUT, "[applyNewMvsLanSetting]Failed to change MVS LAN settings(errorcode : " + ret + ")");
				return ret;
			}

			// dhcp_set
			boolean dhcpSuccess = false;
			try {
				logger.info(LogMarkerId.OUTPUT, "[applyNewMvsLanSetting]Execute Command : " + dhcpConfChange.toString());
				// Each follow-up catches every Exception, so a failing dhcp_set does not stop
				// change_chrony_allow_ip from being attempted.
				executeCommand(dhcpConfChange, 0);
				dhcpSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// change_chrony_allow_ip
			boolean chronySuccess = false;
			try {
				logger.info(LogMarkerId.OUTPUT, "[applyNewMvsLanSetting]Execute Command : " + chronyConfChange.toString());
				executeCommand(chronyConfChange, 0);
				chronySuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// dhcp ok and chrony ok give 0, dhcp failed and chrony ok give -2, dhcp ok and chrony
			// failed give -3, and both failed give -4.
			if (dhcpSuccess == true && chronySuccess == true)
				ret = 0;
			else if (dhcpSuccess == false && chronySuccess == true)
				ret = ERROR_DHCP_FAILED;
			else if (dhcpSuccess == true && chronySuccess == false)
				ret = ERROR_CHRONY_FAILED;
			else
				ret = ERROR_DHCP_CHRONY_FAILED;

			return ret;
		}
	}

	/**
	 * Sets both interfaces with one network_set2 call: the MVS LAN with -0, then the user's LAN
	 * with -1, -4, -6 and -d. It then runs the same two follow-ups and returns codes as
	 * applyNewMvsLanSetting does. Any missing required address returns -1 before a command runs.
	 */
	@Override
	public int applyAllNetworkSetting(UsersLanSetting usersLanSetting, MvsLanSetting mvsLanSetting) {
		synchronized (networkMutex) {
			CommandLine cmdLine = new CommandLine("sudo");
			cmdLine.addArgument("network_set2");

			CommandLine dhcpConfChange = new CommandLine("sudo");
			dhcpConfChange.addArgument("dhcp_set");
			CommandLine chronyConfChange = new CommandLine("sudo");
			chronyConfChange.addArgument("change_chrony_allow_ip");
			chronyConfChange.addArgument("-r");

			/** MvsLAN Address Setting **/
			// "-0" <IP[,MODE]> <IP[,MODE]> : Network Interface (MVS LAN)
			// e.g. 192.168.20.180/24,off 192.168.20.180/24 192.168.20.1
			// GW not change
			// off: do not support IPv4, auto: support IPv6 DAD auto load.
			String ipOptions = "";
			cmdLine.addArgument("-0");
			
			// Check MvsLANAddress(IPv4)
			String ipv4Address = mvsLanSetting.getIpv4Address();
			// MvsLAN Prefix 24
			String ipv4Prefix = "24";
			// The MVS LAN address is checked first, so a blank one returns -1 even if the user's
			// LAN settings are complete.
			if (ipv4Address == null || ipv4Address.equals("")) {
				logger.warn(LogMarkerId.INPUT, "[applyAllNetworkSetting] IPv4 Address is null");
				return -1;
			}
			ipOptions += ipv4Address + "/" + ipv4Prefix;
			ipOptions += ",auto";
			cmdLine.addArgument(ipOptions);
			
			dhcpConfChange.addArgument(ipv4Address);
			int index = ipv4Address.lastIndexOf(".");
			String chronyAddress = ipv4Address.substring(0, index);
			chronyConfChange.addArgument(chronyAddress);

			/** User's LAN Address Setting **/
			// "-1" <IP[,MODE]> <IP[,MODE]> : Network Interface (User's LAN)
			// e.g. 192.168.20.180/24,off 192.168.20.180/24 192.168.20.1
			// -:do not change
			cmdLine.addArgument("-1");
			// ipOptions, and below it ipv4Address and ipv4Prefix, are reused for the user's LAN.
			// dhcpConfChange and chronyConfChange have already taken the MVS LAN address, so those
			// arguments must stay above this point.
			ipOptions = "";
			String ipv4Mode = usersLanSetting.getIpv4Mode();
			if (ipv4Mode.equals(NetworkSettingMode.OFF.name())) {
				ipOptions += "off";
			} else if (ipv4Mode.equals(NetworkSettingMode.DHCP.name())) {
				ipOptions += "dhcp";
			} else if (ipv4Mode.equals(NetworkSettingMode.MANUAL.name())) {
				// Check IPv4 Address and Prefix Change
				ipv4Address = usersLanSetting.getIpv4Address();
				ipv4Prefix = usersLanSetting.getIpv4Prefix();
				if (ipv4Address == null || ipv4Prefix == null || ipv4Address.equals("")
						|| ipv4Prefix.equals("")) {
					logger.warn(LogMarkerId.INPUT, "[applyAllNetworkSetting] IPv4 Address or Prefix is null");
					return -1;
				}
				ipOptions += ipv4Address + "/" + ipv4Prefix;
			}
			ipOptions += ",";
			String ipv6Mode = usersLanSetting.getIpv6Mode();
			if (ipv6Mode.equals(NetworkSettingMode.OFF.name())) {
				ipOptions += "off";
			} else if (ipv6Mode.equals(NetworkSettingMode.DHCP.name())) {
				ipOptions += "dhcp";
			} else if (ipv6Mode.equals(NetworkSettingMode.AUTO.name())) {
				ipOptions += "auto";
			} else if (ipv6Mode.equals(NetworkSettingMode.MANUAL.name())) {
				// Check IPv6 Address and Prefix Change
				String ipv6Address = usersLanSetting.getIpv6Address();
				String ipv6Prefix = usersLanSetting.getIpv6Prefix();
				if (ipv6Address == null || ipv6Prefix == null || ipv6Address.equals("")
						|| ipv6Prefix.equals("")) {
					logger.warn(LogMarkerId.INPUT, "[applyAllNetworkSetting] IPv6 Address or Prefix is null");
					return -1;
				}
				ipOptions += ipv6Address + "/" + ipv6Prefix;
			}
			// The user's LAN options follow the same rules as in applyNewUsersLanSetting. No
			// automatic "-0 off,auto" is added here, because -0 already carries the MVS LAN
			// address.
			cmdLine.addArgument(ipOptions);

			// "-4" <GW> : Network Interface (User's LAN) IPv4 Default Gateway Change
			cmdLine.addArgument("-4");
			if (ipv4Mode.equals(NetworkSettingMode.OFF.name())) {
				cmdLine.addArgument("-");	// do not change
			} else if (ipv4Mode.equals(NetworkSettingMode.DHCP.name())) {
				cmdLine.addArgument("1");	// auto load
			} else if (ipv4Mode.equals(NetworkSettingMode.MANUAL.name())) {
				// Check IPv4 Gateway Change
				String ipv4DefaultGateway = usersLanSetting.getIpv4DefaultGateway();
				if (ipv4DefaultGateway == null || ipv4DefaultGateway.equals("")) {
					cmdLine.addArgument("-");	// do not change
				} else {
					cmdLine.addArgument(ipv4DefaultGateway);
				}
			}

			// "-6" <GW> : Network Interface (User's LAN) IPv6 Default Gateway
			cmdLine.addArgument("-6");
			if (ipv6Mode.equals(NetworkSettingMode.OFF.name())) {
				cmdLine.addArgument("-");	// do not change
			} else if (ipv6Mode.equals(NetworkSettingMode.DHCP.name())) {
				cmdLine.addArgument("1");	// auto load
			} else if (ipv6Mode.equals(NetworkSettingMode.AUTO.name())) {
				cmdLine.addArgument("1");	// auto load
			} else if (ipv6Mode.equals(NetworkSettingMode.MANUAL.name())) {
				String ipv6DefaultGateway = usersLanSetting.getIpv6DefaultGateway();
				// Check IPv6 Gateway Change
				if (ipv6DefaultGateway == null || ipv6DefaultGateway.equals("")) {
					cmdLine.addArgument("1");	// auto load
				} else {
					cmdLine.addArgument(ipv6DefaultGateway);
				}
			}

			// "-d" <o|d|m,<domain-name>[,server0[,server1]]>
			String dnsMode = usersLanSetting.getDnsMode();
			cmdLine.addArgument("-d");
			if (dnsMode.equals(NetworkSettingMode.OFF.name())) {
				cmdLine.addArgument("off");
			} else if (dnsMode.equals(NetworkSettingMode.DHCP.name())) {
				cmdLine.addArgument("dhcp");
			} else if (dnsMode.equals(NetworkSettingMode.MANUAL.name())) {
				// Check DNS Domain Change
				String dnsDomainName = usersLanSetting.getDnsDomainName();
				String dnsOptions = "";
				if (dnsDomainName == null || dnsDomainName.equals("")) {
					dnsOptions += "-,";		// do not change
				} else {
					dnsOptions += dnsDomainName + ",";
				}
				// Check DNS Servers Change
				String dnsPrimaryServer = usersLanSetting.getPrimaryDns();
				String dnsSecondaryServer = usersLanSetting.getSecondaryDns();
				if (dnsPrimaryServer == null || dnsPrimaryServer.equals("")) {
				} else {
					dnsOptions += dnsPrimaryServer;
					if (dnsSecondaryServer == null || dnsSecondaryServer.equals("")) {
					} else {
						dnsOptions += "," + dnsSecondaryServer;
					}
				}

				cmdLine.addArgument(dnsOptions);
			}

			int ret = -1;
			try {	// network_set2
				logger.debug(LogMarkerId.INFO, "[applyAllNetworkSetting]Execute Command : " + cmdLine.toString());
				ret = executeNetworkSet2(cmdLine);
			} catch (ExecuteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A nonzero result stops the method before the DHCP and chrony updates, so those files
			// keep the previous address.
			if (ret != 0) {
				logger.warn(LogMarkerId.INPUT, "[applyAllNetworkSetting]Failed to change network settings(errorcode : " + ret + ")");
				return ret;
			}

			// dhcp_set
			boolean dhcpSuccess = false;
			try {
				logger.info(LogMarkerId.OUTPUT, "[applyAllNetworkSetting]Execute Command : " + dhcpConfChange.toString());
				executeCommand(dhcpConfChange, 0);
				dhcpSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// change_chrony_allow_ip
			boolean chronySuccess = false;
			try {
				logger.info(LogMarkerId.OUTPUT, "[applyAllNetworkSetting]Execute Command : " + chronyConfChange.toString());
				executeCommand(chronyConfChange, 0);
				chronySuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The follow-up results combine the same way as in applyNewMvsLanSetting: 0, -2, -3 or
			// -4.
			if (dhcpSuccess == true && chronySuccess == true)
				ret = 0;
			else if (dhcpSuccess == false && chronySuccess == true)
				ret = ERROR_DHCP_FAILED;
			else if (dhcpSuccess == true && chronySuccess == false)
				ret = ERROR_CHRONY_FAILED;
			else
				ret = ERROR_DHCP_CHRONY_FAILED;

			return ret;
		}
	}
}
