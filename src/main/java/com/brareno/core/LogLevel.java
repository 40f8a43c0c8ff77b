package com.brareno.core;

/**
 * SDK log level: DEBUG prints every line, ERROR only warnings and errors.
 */
public enum LogLevel {
	/**
	 * PPCore passes the configured level to PPLog.setLevel when it is built.
	 */
	DEBUG, ERROR
}
