/*
 * Turns raw strings into numbers, non-null strings, key-sorted map entries and formatted date
 * text, returning a fallback instead of throwing on bad input. The two date formatters parse
 * through parseLong, so their parse failures become a zero timestamp rather than an exception.
 */
package android.frame.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ParamUtil {
	/**
	 * Null or unparsable input returns defaultValue; this is the only parser here that prints the
	 * caught exception.
	 */
	public static Double parseDouble(String param,Double defaultValue){
		Double result = defaultValue;
		try {
			result = Double.parseDouble(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Unparsable or out-of-range text, e.g. "12a" or "2147483648", silently yields defaultValue.
	 */
	public static Integer parseInteger(String param,Integer defaultValue){
		Integer result = defaultValue;
		try {
			result = Integer.parseInt(param);
		} catch (Exception e) {
		}
		return result;
	}
	public static Long parseLong(String param,Long defaultValue){
		Long result = defaultValue;
		try {
			result = Long.parseLong(param);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Maps null to "", so callers can call equals on the result.
	 */
	public static String parseString(String param){
		if(param == null ){
			return "";
		}else{
			return param;
		}
	}
	
	@SuppressWarnings("rawtypes")
	public static Entry[] sort(Map<Integer,Integer> map){
		Set<Entry<Integer,Integer>> set = map.entrySet();
		Entry[] entries = set.toArray(new Entry[set.size()]);
		Arrays.sort(entries,new Comparator() {
			@SuppressWarnings("unchecked")
			public int compare(Object o1, Object o2) {
				Long key1 = Long.valueOf(""+((Entry)o1).getKey());
				Long key2 = Long.valueOf(""+((Entry)o2).getKey());
				return key1.compareTo(key2);
			}
		});
		return entries;
	}
	public static String parseDateTime(String time){
		String str="";
		// Only 13-character input, the width of a millisecond epoch value such as "1500000000000",
		// is formatted; anything else returns "".
		if (time != null && time.length() == 13) {
			try {
				// A 13-character non-numeric string parses to 0L, so epoch zero is formatted
				// instead of returning "".
				long timeLong = ParamUtil.parseLong(time, 0L);
				Date tmpTime = new Date(timeLong);
				// Uses the device's default time zone and locale.
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				str = sdf.format(tmpTime);
			} catch (Exception e) {
			}

		}
		return str;
	}
	public static String parseTime(String time){
		String str="";
		// Same length rule as parseDateTime, but the output keeps only the date part.
		if (time != null && time.length() == 13) {
			try {
				long timeLong = ParamUtil.parseLong(time, 0L);
				Date tmpTime = new Date(timeLong);
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				str = sdf.format(tmpTime);
			} catch (Exception e) {
			}

		}
		return str;
	}
}
