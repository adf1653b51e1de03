package com.fennolia.youfang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Formats the server's date text ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"). */
public class DataFormat {
	private static final String[] SERVER_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	/** The date in the given pattern; text that is no date comes back as it is. */
	public static String formatDate(String text, String pattern) {
		// The longer pattern goes first: "yyyy-MM-dd" would also parse a full timestamp and drop
		// its time.
		for (String serverPattern : SERVER_PATTERNS) {
			try {
				Date date = new SimpleDateFormat(serverPattern).parse(text);
				return new SimpleDateFormat(pattern).format(date);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return text;
	}
}
