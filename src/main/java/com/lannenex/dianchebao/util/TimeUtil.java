/*
 * Normalises a date string to yyyy-MM-dd, keeping a matching prefix or else reparsing the whole
 * text.
 */
package com.lannenex.dianchebao.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeUtil {

	/**
	 * 判断时间格式是否为"yyyy-MM-dd"，如果是返回之，否则重新格式化。
	 *
	 * @param date 时间
	 * @return
	 */
	public static String formatTime(final String date) {
		String formatedTime = null;
		
		// Anchored only at the start, so text with a trailing time still matches and only its
		// first ten characters are returned.
		final String pattern = "^\\d{4}-\\d{2}-\\d{2}";
		final Pattern r = Pattern.compile(pattern);
		final Matcher m = r.matcher(date);
		if (m.find()) {
			formatedTime = m.group();
		} else {
			try {
				final Date time = new Date(date);
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				formatedTime = sdf.format(time);
			} catch (Exception ex) {
				// On a parse failure the error is logged and null is returned.
				LogUtil.error("formatTime() ex:date=" + date, ex);
			}
		}
		
		return formatedTime;
	}
	
}
