/*
 * Millisecond time helpers, used through a shared instance or, for parsing, statically.
 */
package com.priribex.car.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 过滤聊天时间
 * 
 */
public class DateUtil {
	private static final DateUtil instance = new DateUtil();
	
	public static DateUtil getInstance() {
		return instance;
	}

	/** 获取起始时间很长 很长时间之前 */
	public long getMinTime() {
		long timeStamp = 0;
		// This is parsed in the default time zone, so the result varies by device and is negative,
		// which getTimeInterval then rejects.
		String date = "1900-01-01";
		try {
			timeStamp = new SimpleDateFormat("yyyy-MM-dd").parse(date)
					.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	/** 判断时间差为5分钟之内 */
	public boolean getTimeInterval(long time) {
		long now = System.currentTimeMillis();// 获取系统当前时间;
		long interval = now - time;
		// Example: a time 4 minutes ago gives 240000 ms and true, and one 6 minutes ago gives
		// 360000 and false; future times are accepted.
		if (time < 0)
			return false;
		else if (interval > 5 * 60 * 1000)
			return false;
		else
			return true;
	}
	
	/**把一个具体的日期字符串转成时间戳形式*/
	public static long getTimeStamp(String date, String format) {
		long timeStamp = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			Date parsed = dateFormat.parse(date);
			timeStamp = parsed.getTime();
		} catch (ParseException e) {
			// A bad string leaves 0, the same value as the epoch itself.
			e.printStackTrace();
		}
		return timeStamp;
	}
}
