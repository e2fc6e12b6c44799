/*
 * Static checks for network setting input. On failure they log a warning and return false rather
 * than throwing. The compound checks reuse the simple ones: validateNullStrLength runs the null
 * check and then the length check, and validateHostname runs that before its character check.
 */
package com.draratro.xwc.gui.config.network.custom;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validate {
	
	protected static CustomLogger logger = new CustomLogger(Validate.class);

/**
 * Validate ip address with regular expression 
 * @param ip ip address for validation 
 * @return true valid ip address, false invalid ip address 
 */
	 public static boolean validateIPV4(final String ip){
		 if(ip == null || ip.length() == 0){
			 logger.warn(LogMarkerId.USER_INPUT, "[validateIPV4] Null or empty");
			return false;
		 }
		 
	     String PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	     Pattern pattern = Pattern.compile(PATTERN);
	     Matcher matcher = pattern.matcher(ip);
	     if(matcher.matches())
	    	 return true;
	     else{
	    	 logger.warn(LogMarkerId.USER_INPUT, "[validateIPV4] Not IPv4 value (" + ip + ")");
	    	 return false;
	     }
	 }
	 
	 public static boolean validateIPV6(final String ip){
		 if(ip == null || ip.length() == 0){
			 logger.warn(LogMarkerId.USER_INPUT, "[validateIPV6] Null or empty");
			 return false;
		 }
		 return true;
	 }
	 
	 public static boolean validateIntRange(String integer, final int min, final int max){
		 try{
			 // This parse only detects non-integers: any exception, including the
			 // NumberFormatException thrown for null, empty or overflowing text, returns false.
			 Integer.parseInt(integer);
		 }catch(Exception e){
			logger.warn(LogMarkerId.USER_INPUT, "[validateIntRange] Not integer");
			return false; 
		 }
		 int length = Integer.parseInt(integer);
		 // Both bounds are inclusive: with min 1 and max 65535, 0 fails and 65535 passes.
		 if(length < min || length > max){
			logger.warn(LogMarkerId.USER_INPUT, "[validateIntRange] " + length + " is out of range(min : " + min + ", max : " + max + ")");
			return false;
		 }
		 return true;
	 }
	 
	 public static boolean validateStrLength(String str, final int min, final int max){
		
		 // Bounds are inclusive; str must not be null here, so callers that need a null check use
		 // validateNullStrLength.
		 if(str.length() < min || str.length() > max){
			 logger.warn(LogMarkerId.USER_INPUT, "[validateStrLength] Length of " + str + " is out of range (min : " + min + ", max : " + max + ")");
			 return false;
		 }
		 return true;
	 }
	 
	 public static boolean validateHostname(final String str){

		 // The 1 to 63 character length check runs first, so null and empty names fail before the
		 // regex.
		 if(Validate.validateNullStrLength(str, 1, 63)){
		
			 // The pattern is anchored at both ends, so find succeeds only when the whole string
			 // consists of letters, digits, dots and hyphens; for example, my-host.local passes
			 // and my_host fails.
			 String regex = "^[0-9a-zA-Z\\.-]*$";
			 Pattern p = Pattern.compile(regex);
			 Matcher m = p.matcher(str);
			 if (m.find()) {
				 return true;
			 }else{
				logger.warn(LogMarkerId.USER_INPUT, "[validateHostname] Illegal character (" + str + ")");
			 }
		 }
		 return false;
	 }

	 public static boolean validateNullValue(final Object obj){

		 if(obj == null){
	 		logger.warn(LogMarkerId.USER_INPUT, "[validateNullValue] null value");
	 	 	return false;
		 }
		 return true;
	}


	 public static boolean validateNullStrLength(final String str, final int min, final int max){

		 // Checking for null first keeps validateStrLength from calling length on a null string.
		 if(Validate.validateNullValue(str)){
			 return Validate.validateStrLength(str, min, max);
		 }
		 return false;
	 }
}
