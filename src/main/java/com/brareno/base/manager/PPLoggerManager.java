/*
 * Hands out a new PPLogger tagged with the class's simple name.
 */
package com.brareno.base.manager;

import com.brareno.base.util.PPLogger;

public class PPLoggerManager {

	public static PPLogger getLogger(Class<?> cls) {
		return new PPLogger(cls.getSimpleName());
	}
}
