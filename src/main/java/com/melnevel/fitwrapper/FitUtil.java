/*
 * Static helpers that turn FIT second counts into Dates, format dates in one fixed time zone, and
 * convert semicircle coordinates to degrees for FitDecoder.
 */
package com.melnevel.fitwrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FitUtil {
	private static Locale locale = Locale.CHINESE;

	private static SimpleDateFormat getSimpleDateFormat(String format){
		// Each call builds a new formatter pinned to Asia/Shanghai, so the output does not follow
		// the device zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return sdf;
	}
	// FIT timestamps count seconds from 1989-12-31 00:00:00 UTC
	public static Date getDateFromFit(long fitTime){
		return new Date(fitTime * 1000L + 631065600000L);
	}
	
	public static String convertFitTimeToString(long timeInSeconds, String format){
		SimpleDateFormat sdf = getSimpleDateFormat(format);
		return sdf.format(getDateFromFit(timeInSeconds));
	}
	
	public static String formatDate(Date date){
		SimpleDateFormat sdf = getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	// converts semicircles to degrees; the invalid marker maps to 0
	public static double getRealCoordinate(long val32)
	{
		if (val32 == 0x7fffffff) return 0;
		// The multiplication runs in float, e.g. 1073741824 gives about 90.0, at float precision
		// before it widens to double.
		return val32 * 180f / 0x7FFFFFFF;
	}
}
