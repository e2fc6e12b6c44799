/*
 * Builds lookup tables that map zone display keys to tzdata zone names, and changes or reads the
 * host's timezone, date and hardware clock through shell commands. At startup, setup fills the
 * region display names and then reads the ISO country file, zone.tab and the Etc directory to
 * build countryMap, reverseCountryMap and continentCountryMap. changeSystemTimezone looks up a key
 * such as "Asia/Japan" in countryMap and relinks the localtime file. getCurrentTimezone reads that
 * link back through reverseCountryMap into the same key form. The date methods run date and
 * hwclock through sudo and parse the output of date.
 */
package com.draratro.xwc.config.time;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.time.model.Continent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 
 * タイムゾーンとシステム日付を管理するサービスクラス<br>
 *
 */
@Service
public class TimezoneManagerImpl implements TimezoneManager {
	
	/* Logger */
	protected static CustomLogger logger =
			new CustomLogger(TimezoneManagerImpl.class);
	
	/* DATE ライン書式設定 */
	private static final String DATE_FORMAT = "+%Y/%m/%d %T %z";

	/* tzdataファイルパス */
	@Value("${xwc.setting.timezone.path.zonetab}")
	private String zoneTabPath;
	/**
	 * Path of the ISO country table, read by getIsoMap as code, tab, country name per line.
	 */
	@Value("${xwc.setting.timezone.path.isotab}")
	private String isoTabPath;
	@Value("${xwc.setting.timezone.path.etc}")
	private String etcPath;
	/**
	 * The localtime symlink that changeSystemTimezone replaces and getCurrentTimezone reads.
	 */
	@Value("${xwc.setting.timezone.path.localtime}")
	private String localtimePath;
	/**
	 * Prefix joined directly to zone names such as "Asia/Tokyo" with no separator added, so it
	 * must end with the path separator for both the link target and the regex in
	 * getCurrentTimezone to work.
	 */
	@Value("${xwc.setting.timezone.path.zoneinfo}")
	private String zoneinfoPath;
	
	/* 大陸とタイムゾーンリストマップ */
	private EnumMap<Continent, String> continentNameMap;
	/**
	 * Region to sorted display names offered for selection; each name joined to its region display
	 * name forms a countryMap key.
	 */
	private EnumMap<Continent, ArrayList<String>> continentCountryMap;
	
	/* 国とタイムゾーンマップ */
	private HashMap<String, String> countryMap;
	/**
	 * Zone name to display name, such as "Asia/Tokyo" to the country name or "Etc/GMT+9" to
	 * "GMT+9"; getCurrentTimezone uses it to turn the live link back into a countryMap key.
	 */
	private HashMap<String, String> reverseCountryMap;
	
	/**
	 * 初期化処理<br>
	 */
	@PostConstruct
	public void setup() {
		// 大陸とタイムゾーンリストマップの設定
		continentNameMap = new EnumMap<Continent, String>(Continent.class);
		// These display names prefix every countryMap key and the value getCurrentTimezone
		// returns, so changing one changes the keys callers must pass.
		continentNameMap.put(Continent.Africa, "Africa");
		continentNameMap.put(Continent.America, "Americas");
		continentNameMap.put(Continent.Antarctica, "Antarctica");
		continentNameMap.put(Continent.Arctic, "Arctic Ocean");
		continentNameMap.put(Continent.Asia, "Asia");
		continentNameMap.put(Continent.Atlantic, "Atlantic Ocean");
		continentNameMap.put(Continent.Australia, "Australia");
		continentNameMap.put(Continent.Europe, "Europe");
		continentNameMap.put(Continent.Indian, "Indian Ocean");
		continentNameMap.put(Continent.Pacific, "Pacific Ocean");
		continentNameMap.put(Continent.Etc, "None of the above");
		
		// Must run after continentNameMap is filled, because createCountryMap reads it to build
		// keys.
		initCountryTimezones();
	}
	
	/**
	 * 国とタイムゾーンマップを設定<br>
	 */
	private void initCountryTimezones() {
		// ISO コード国マップ
		HashMap<String, String> isoMap = getIsoMap();
		// ゾーンコードマップ (地域、国とタイムゾーンマップ）
		EnumMap<Continent, HashMap<String, String>> zoneMap = getZoneMap();

		// If either file cannot be read, the three country maps stay null and the getters return
		// null.
		if (isoMap == null || zoneMap == null) {
			return ; // 処理が失敗の場合、interrupt

		}
		// The boolean result is not used; on failure createCountryMap has already reset the maps
		// to null.
		createCountryMap(isoMap, zoneMap);
	}
	
	/**
	 * ISO、Zoneコードマップから、国とタイムゾーンマップを作る。<br>
	 * タイムゾーンリストマップ（国）に設定<br>
	 * 
	 * 
	 * @param isoMap
	 * @param zoneMap
	 * @return false：マップ作成失敗
	 */
	private boolean createCountryMap(HashMap<String, String> isoMap,
			EnumMap<Continent, HashMap<String, String>> zoneMap) {
		boolean ret = true;

		// 地域マップの初期化
		countryMap = new HashMap<String, String>();
		reverseCountryMap = new HashMap<String, String>();
		// Every region gets a list, including Etc, so the sort loop below finds no null list when
		// building succeeds.
		continentCountryMap = new EnumMap<Continent, ArrayList<String>>(Continent.class);
		for (Continent c : Continent.values()) {
			// Etc以外
			if (c != Continent.Etc) {
				ArrayList<String> countryList = new ArrayList<String>();
				continentCountryMap.put(c, countryList);
				// Keys are country codes from zone.tab and values are zone names, both taken from
				// the same line.
				HashMap<String, String> map = zoneMap.get(c);
				// A break here leaves only this region's loop; the outer loop goes on with the
				// next region, and the false result clears everything afterwards.
				for (String code : map.keySet()) {
					// タイムゾーン取得（国ISOコードキーから）
					String timezone = map.get(code);
					if (timezone == null) {
						logger.warn(LogMarkerId.INPUT, "[createCountryMap] Key \"" + code + "\" is not found in zoneMap");
						ret = false;
						break; // 処理失敗の場合、停止
					}
					// 国名取得（国ISOコードキーから）
					String name = isoMap.get(code);
					if (name == null) {
						logger.warn(LogMarkerId.INPUT, "[createCountryMap] Key \"" + code + "\" is not found in isoMap");
						ret = false;
						break;  // 処理失敗の場合、停止
					}
					// 国とタイムゾーンマップ登録
					// Keyed by region and name, because a country can have zones in several regions.
					countryMap.put(continentNameMap.get(c) + "/" + name, timezone);
					// Several zones of one country each map to the same name here, so any of them
					// reads back as that country.
					reverseCountryMap.put(timezone, name);

					// タイムゾーンリスト   "地域/タイムゾーン"
					String[] tokens = timezone.split("/");
					// Zone names are "Region/Name"; tokens[0] picks the list below and must be a
					// Continent constant name.
					if (tokens.length < 2) {
						logger.warn(LogMarkerId.INPUT, "[createCountryMap] Timezone string \"" + timezone + "\" is illegal format");
						ret = false;
						break;
					}

					// タイムゾーンリストに設定
					try {
						// The region here matches c, since getZoneMap grouped this entry by the
						// same prefix; a country with several zones in one region has only one
						// entry, because zone.tab lines replace each other per code.
						continentCountryMap.get(Continent.valueOf(tokens[0])).add(name);
					} catch (Exception e) {
						e.printStackTrace();
						ret = false;
						break;
					}
				}
				
			} else  {
				// Etc
				// etcリストを取得
				ArrayList<String> etcTimezoneList = getEtcTimezoneList();
				// A missing Etc directory fails the whole build, so the region entries added above
				// are also dropped.
				if (etcTimezoneList == null) {
					logger.warn(LogMarkerId.INPUT, "[createCountryMap] Failed to get Etc timezones");
					ret = false;
				} else {
					// 国とタイムゾーンマップ登録
					for (String timezone : etcTimezoneList) {
						// Etc entries use the bare file name as the display name and the "Etc/"
						// form as the value. For example, "None of the above/GMT+9" maps to
						// "Etc/GMT+9", which is the key that getCurrentTimezone builds.
						String timezoneStr = "Etc/" + timezone;
						countryMap.put(continentNameMap.get(c) + "/" + timezone, timezoneStr);
						reverseCountryMap.put(timezoneStr, timezone);
					}
					// タイムゾーンリストに設定
					continentCountryMap.put(c, etcTimezoneList);
				}
			}			
			
		}
				
		// Any single failure nulls all three maps together, so callers never see a partly built
		// set.
		if (ret == false) {
			// null初期化
			countryMap = null;
			reverseCountryMap = null;
			continentCountryMap = null;
			return ret;
		}
		// タイムゾーンリストソート
		for (Continent c : Continent.values()) {
			// Sorting in place orders the names for display; the Etc list is the same object
			// returned by getEtcTimezoneList.
			ArrayList<String> list = continentCountryMap.get(c);
			Collections.sort(list);
		}
		
		return ret;
	}
	
	/**
	 * Etcフォルダのタイムゾーンリストを取る<br>
	 * 
	 * TODO: 存在しないタイムゾーンを除いたほうがいいか？
	 * 
	 * @return
	 */
	private ArrayList<String> getEtcTimezoneList() {
		// Only entries directly inside the Etc directory are listed, by file name such as "GMT+9".
		File etcDir = new File(etcPath);
		if (!etcDir.isDirectory()) {
			logger.warn(LogMarkerId.INPUT, "[getEtcTimezoneList] " + etcPath + " is not directory");
			return null;
		}

		ArrayList<String> etcTimezoneList = new ArrayList<String>();
		for (File f : etcDir.listFiles()) {
			etcTimezoneList.add(f.getName());
		}		
		return etcTimezoneList;
	}
	
	/**
	 * zone.tabファイルから、大陸、国とタイムゾーンマップを取る。<br>
	 * 
	 * @return
	 */
	private EnumMap<Continent, HashMap<String, String>> getZoneMap() {
		// zoneファイル
		File file = new File(zoneTabPath);
		// Returns null, which makes initCountryTimezones skip building the country maps.
		if (!file.exists()) {
			logger.warn(LogMarkerId.INPUT, "[getZoneMap] File \"" + zoneTabPath + "\" does not exist");
			return null;
		}
		// One empty map per region is made first, so a region with no lines in the file still has
		// a map.
		EnumMap<Continent, HashMap<String, String>> zoneMap = new EnumMap<Continent, HashMap<String, String>>(Continent.class);
		for (Continent c : Continent.values()) {
			zoneMap.put(c, new HashMap<String, String>());
		}

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line;
			// zone.tab lines are tab-separated: country code, coordinates, zone name; only columns
			// 0 and 2 are used and lines starting with "#" are skipped.
			while((line = br.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				// sub tokens
				String[] tokens = line.split("\t");
				if (tokens.length < 3) {
					zoneMap = null;
					logger.warn(LogMarkerId.INPUT, "[getZoneMap] Illegal line in " + zoneTabPath);
				}
				// タイムゾーン "地域/国" 分割
				String[] subTokens = tokens[2].split("/");
				// The region prefix goes to Continent.valueOf, which throws for a name with no
				// matching constant; the catch below then returns null for the whole map.
				if (subTokens.length < 2) {
					zoneMap = null;
					logger.warn(LogMarkerId.INPUT, "[getZoneMap] Illegal timezone string \"" + tokens[2] + "\"in " + zoneTabPath);
				}
				// "[tokens0 : 国コード] = [tokens2 : タイムゾーン] "を保存
				zoneMap.get(Continent.valueOf(subTokens[0])).put(tokens[0], tokens[2]);
			}
		} catch (Exception e) {
			// Any read or parse error makes the method return null, not a partial map.
			e.printStackTrace();
			zoneMap = null;
		} finally {
			// ファイルクローズ
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return zoneMap;
	}
	
	/**
	 * isotab.fileを処理して、国コードマップを作る。
	 * 
	 * @return
	 */
	private HashMap<String, String> getIsoMap() {
		// ISOファイル
		File file = new File(isoTabPath);
		if (!file.exists()) {
			logger.warn(LogMarkerId.INPUT, "[getIsoMap] File \"" + isoTabPath + "\" does not exist");
			return null;
		}
		
		// Maps ISO code to country name; a later line with the same code replaces the earlier one.
		HashMap<String, String> isoMap = new HashMap<String, String>();

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line;
			while((line = br.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}

				// ISOコードと国名を取る。
				String[] tokens = line.split("\t");
				// A line with fewer than two tab-separated columns stops reading and makes the
				// result null.
				if (tokens.length < 2) {
					logger.warn(LogMarkerId.INPUT, "[getIsoMap] Illegal line in " + isoTabPath);
					isoMap = null;
					break;
				}

				// [tokens[0] : ISOコード] = [tokens[1] : 国名] 保存
				isoMap.put(tokens[0], tokens[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isoMap = null;
		} finally {
			// ファイルをクローズ
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isoMap;
	}
	
	/**
	 * 大陸名前マップ（国用）を取る<br>
	 * 
	 * @return 大陸名前マップ
	 */
	@Override
	public EnumMap<Continent, String> getContinentNameMap() {
		// Filled in setup before the country maps, so it is set even when file reading failed.
		return continentNameMap;
	}
	
	/**
	 * 国とタイムゾーンマップを表す。<br>
	 * getContinentCountryMapの中の文字列の国名からタイムゾーンを補助する。<br>
	 * 
	 * @return 国とタイムゾーンマップ
	 */
	@Override
	public HashMap<String, String> getCountryMap() {
		// Null when building failed; keys are "display region/name", such as "Asia/Japan" or "None
		// of the above/GMT+9".
		return countryMap;
	}
	
	/**
	 * 大陸と国名リストマップを取る。<br>
	 * getCountryMapの中のタイムゾーンに対して国名を補助する。<br>
	 * <br>
	 * 
	 * @return 大陸と国リストマップ
	 */
	@Override
	public EnumMap<Continent, ArrayList<String>> getContinentCountryMap() {
		// Null when building failed; every region holds a list when it is set.
		return continentCountryMap;
	}
	
	/**
	 * zoneinfo ディレクトリにあるタイムゾーン情報でシステムタイムゾーンを設定<br>
	 * 
	 * @param countryName region display name and country name, e.g. "Asia/Japan"
	 * @return false：処理失敗
	 */
	@Override
	public boolean changeSystemTimezone(String countryName) {
		// Also covers a failed startup build, when all three maps were reset to null.
		if (countryMap == null) {
			logger.warn(LogMarkerId.INPUT, "[changeSystemTimezone] countryMap does not exist");
			return false;
		}
	
		// 国のタイムゾーンを取得
		String timezone = countryMap.get(countryName);
		if (timezone == null) {
			logger.warn(LogMarkerId.INPUT, "[changeSystemTimezone] Key \"" + countryName + "\" is not found in countryMap");
			return false;
		}

		// 以前のタイムゾーン情報削除
		CommandLine rmCommand = new CommandLine("sudo");
		// The old link is removed first because ln -s will not replace an existing file.
		rmCommand.addArgument("rm");
		rmCommand.addArgument("-f");
		rmCommand.addArgument(localtimePath);

		// 新しいタイムゾーン情報を設定
		CommandLine lnCommand = new CommandLine("sudo");
		lnCommand.addArgument("ln");
		lnCommand.addArgument("-s");
		// The target is the absolute path zoneinfoPath plus the zone name, the form
		// getCurrentTimezone's regex expects.
		lnCommand.addArgument(zoneinfoPath + timezone);
		lnCommand.addArgument(localtimePath);
		
		// コマンド実行
		DefaultExecutor executor = new DefaultExecutor();
		// A nonzero exit makes execute throw, so a failed rm skips ln; if ln fails after rm
		// succeeded, no localtime link remains and false is returned.
		executor.setExitValue(0);
		try {
			// 以前のタイムゾーン情報削除
			logger.info(LogMarkerId.OUTPUT, "[changeSystemTimezone] Execute command : " + rmCommand.toString());
			int result = executor.execute(rmCommand);
			logger.info(LogMarkerId.INPUT, "[changeSystemTimezone] Result : " +  result);

			// 新しいタイムゾーン情報を設定
			logger.info(LogMarkerId.OUTPUT, "[changeSystemTimezone] Execute command : " + lnCommand.toString());
			result = executor.execute(lnCommand);
			logger.info(LogMarkerId.INPUT, "[changeSystemTimezone] Result : " +  result);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * システム日付を "yyyy/mm/dd hh:mm:ss +hhmm" 形式で表す。<br>
	 * 
	 * @return date string
	 */
	@Override
	public String getSystemDate() {
		String dateString = null;

		// コマンド
		CommandLine command = new CommandLine("date");
		// Quoting is turned off so the format is passed as one argument, spaces included, and date
		// prints "yyyy/mm/dd hh:mm:ss +hhmm".
		command.addArguments(new String[] {DATE_FORMAT}, false);

		// 実行
		DefaultExecutor executor = new DefaultExecutor();
		executor.setExitValue(0);
		File tmp = null;
		FileOutputStream out = null;
		BufferedReader br = null;
		try {
			// 結果ファイル
			tmp = File.createTempFile("scs_temporary", ".tmp");
			// ストリームハンドラ
			out = new FileOutputStream(tmp);
			// Both standard output and standard error of the command go to the temp file.
			PumpStreamHandler streamHandler = new PumpStreamHandler(out);
			// ストリームハンドラ設定
			executor.setStreamHandler(streamHandler);
			// コマンド実行
			logger.info(LogMarkerId.OUTPUT, "[getSystemDate] Execute command : " + command.toString());
			int result = executor.execute(command);
			logger.info(LogMarkerId.INPUT, "[getSystemDate] Result : " + result);

			// 実行結果の読み込み
			br = new BufferedReader(new FileReader(tmp));
			// Only the first line is read; getSystemCalendar splits it into three space-separated
			// tokens.
			dateString = br.readLine();
			logger.info(LogMarkerId.INPUT, "[getSystemDate] Date : " + dateString);
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(LogMarkerId.INPUT, "[getSystemDate] Failed to execute command");
			dateString = null;
		} finally {
			// 結果ファイルの読み込みを終了を終了し、一時的に作った結果ファイルを削除
			try {
				if (br != null) {br.close();}
				if (out != null) {out.close();}
				// Streams are closed before the temp file is deleted, and each step is skipped if
				// it was never opened.
				if (tmp != null) {Files.deleteIfExists(tmp.toPath());}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return dateString;
	}

	/**
	 * カレンダーに対して、システム日付を変更。<br>
	 * 
	 * @param calendar 設定する日時
	 * @return 日付変更結果
	 */
	@Override
	public boolean changeSystemDate(Calendar calendar) {
		// Fields are not zero-padded, so month index 0 becomes "1", and seconds are always ":00".
		if (calendar == null) {
			return false;
		}
		// 設定時刻表現
		String date = "" + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE) + " " +
						calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":00";
		
		// コマンド

		// システム日付変更
		CommandLine dateCommand = new CommandLine("sudo");
		// The whole date string is one argument since quoting is off, as date -s needs.
		dateCommand.addArguments(new String[] {"date", "-s", date}, false);
		// ハードウェア日付変更
		CommandLine hwclockCommand = new CommandLine("sudo");
		// Copies the system time just set to the hardware clock, so it must run after the date
		// command.
		hwclockCommand.addArguments(new String[] {"hwclock", "--systohc"}, false);

		// 実行
		DefaultExecutor executor = new DefaultExecutor();
		executor.setExitValue(0);
		try {
			// システム日付を変更
			logger.info(LogMarkerId.OUTPUT, "[changeSystemDate] Execute command : " + dateCommand.toString());
			int result = executor.execute(dateCommand);
			logger.info(LogMarkerId.INPUT, "[changeSystemDate] Result : " + result);

			// ハードウェア日付を変更
			logger.info(LogMarkerId.OUTPUT, "[changeSystemDate] Execute command : " + hwclockCommand.toString());
			// If this fails, the system time has already changed but false is returned.
			result = executor.execute(hwclockCommand);
			logger.info(LogMarkerId.INPUT, "[changeSystemDate] Result : " + result);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * システム日付を"Calendar"形式で表す。<br>
	 * 
	 * @return システム日付のカレンダー
	 */
	@Override
	public Calendar getSystemCalendar() {
		// Any failure in getSystemDate, including a failed command, ends here with null.
		String dateStr = getSystemDate();
		if (dateStr == null) {
			logger.warn(LogMarkerId.INPUT, "[getSystemCalendar] Failed to get date from system");
			return null;
		}
		// 日付
		String[] tokens = dateStr.split(" ");
		// Exactly three tokens are required: date, time and offset.
		if (tokens.length != 3) {
			logger.warn(LogMarkerId.INPUT, "[getSystemCalendar] Date string \"" + dateStr + "\" is illegal format");
			return null;
		}
		// 各トークン(年月日、時刻、タイムゾーン)に分ける
		String dateToken = tokens[0];
		String timeToken = tokens[1];
		String tzToken = tokens[2];
		String[] dateSubTokens = dateToken.split("/");
		String[] timeSubTokens = timeToken.split(":");
		if (dateSubTokens.length != 3 || timeSubTokens.length != 3) {
			logger.warn(LogMarkerId.INPUT, "[getSystemCalendar] Date string \"" + dateStr + "\" is illegal format");
			return null;
		}

		// 現在設定されている時刻を表す。
		Calendar calendar = Calendar.getInstance();
		// 現在設定されている時刻を全部delete
		calendar.clear();
		// Month is made zero-based for Calendar, so "09" becomes 8; a non-numeric part throws
		// NumberFormatException, which is not caught here.
		calendar.set(Integer.parseInt(dateSubTokens[0]), // 年
					 Integer.parseInt(dateSubTokens[1]) - 1, // 月
					 Integer.parseInt(dateSubTokens[2]), // 日
					 Integer.parseInt(timeSubTokens[0]), // 時
					 Integer.parseInt(timeSubTokens[1]), // 分
					 Integer.parseInt(timeSubTokens[2])); // 秒
		// タイムゾーン
		calendar.setTimeZone(TimeZone.getTimeZone("GMT" + tzToken));
		
		logger.info(LogMarkerId.INPUT, "[getSystemCalendar] Date : " + calendar.toString());
		
		return calendar;
	}
	
	/**
	 * 現在のタイムゾーン（国）を表す。<br>
	 * 
	 * タイムゾーン（国）は、「大陸名（リターンMAPから）/国（getCurrentTimezone関連）」
	 * 
	 * @return 現在のタイムゾーン
	 */
	@Override
	public String getCurrentTimezone() {
		// タイムゾーンリンクファイル
		File file = new File(localtimePath);
		// Returns null when localtime is a regular file or missing, as well as on any lookup
		// failure below.
		if (Files.isSymbolicLink(file.toPath())) {
			// シンボリックリンク存在
			// リンクファイルのリンク先を読む
			try {
				// The stored link target is read without resolving it, so only links starting with
				// zoneinfoPath, as changeSystemTimezone makes, can match.
				Path realPath = Files.readSymbolicLink(file.toPath());
				String pathStr = realPath.toString();
				logger.info(LogMarkerId.INPUT, "[getCurrentTimezone] Timezone path : " + pathStr);
				
				// The link target must be zoneinfoPath + "Region/Name", where Name may hold
				// further segments, as in "America/Argentina/Cordoba". zoneinfoPath goes into the
				// pattern unescaped, so any regex characters in it act as pattern syntax.
				String regex = "^" + zoneinfoPath + "([^/]*)/(.*)$";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(pathStr);
				// マッチー
				if (m.find()) {
					// 大陸
					String continentStr = m.group(1);
					Continent currentContinent = null;
					// A name with no constant leaves currentContinent null, with no exception.
					for (Continent c : Continent.values()) {
						if (c.name().equals(continentStr)) {
							currentContinent = c;
							break;
						}
					}
					if (currentContinent == null) {
						/* 大陸情報間違い */
						return null;
					}
					
					// タイムゾーン(国)
					String countryStr = m.group(2);
					// The key is rebuilt as "Region/Name", the form createCountryMap stores. If
					// reverseCountryMap is null, the exception is caught below and null is returned.
					String country = reverseCountryMap.get(continentStr + "/" + countryStr);
					if (country == null) {
						/* 国が存在しない */
						return null;
					}
					// For "/usr/share/zoneinfo/Asia/Tokyo" with that prefix, group 1 is "Asia" and
					// the lookup key "Asia/Tokyo" yields the country name, giving "Asia/" plus
					// that name, a valid changeSystemTimezone argument.
					return continentNameMap.get(currentContinent) + "/" + country;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
}
