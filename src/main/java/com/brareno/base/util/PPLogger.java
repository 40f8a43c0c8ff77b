package com.brareno.base.util;

import com.brareno.core.internal.util.PPLog;

/**
 * Logger of one class, with printf-style messages, onto PPLog.
 */
public class PPLogger {
	private final String tag;

	public PPLogger(String tag) {
		this.tag = tag;
	}

	/**
	 * format always goes through String.format, so a literal % must be written %%.
	 */
	public void i(String format, Object... args) {
		PPLog.i(tag, String.format(format, args));
	}
}
