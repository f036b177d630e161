/*
 * Maps level names to byte ranks and compares a rank with a threshold; ranks rise from ON (lowest
 * byte) through DEBUG 1 to FATAL 5 and OFF (highest byte).
 */
package com.lanvotro.common.log;

class LogLevel {
	final static byte OFF = Byte.MAX_VALUE;
	final static byte FATAL = 5;
	final static byte ERROR = 4;
	final static byte WARN = 3;
	final static byte INFO = 2;
	final static byte DEBUG = 1;
	final static byte ON = Byte.MIN_VALUE;

	/**
	 * Matches case-insensitively; any other name falls back to ERROR, and a null name throws from
	 * toUpperCase.
	 */
	final static byte getLevel(String cLevel) {
		String uLevel = cLevel.toUpperCase();
		if("FATAL".equals(uLevel)) {
			return FATAL;
		}
		if("ERROR".equals(uLevel)) {
			return ERROR;
		}
		if("WARN".equals(uLevel)) {
			return WARN;
		}
		if("INFO".equals(uLevel)) {
			return INFO;
		}
		if("DEBUG".equals(uLevel)) {
			return DEBUG;
		}
		if("ON".equals(uLevel)) {
			return ON;
		}
		if("OFF".equals(uLevel)) {
			return OFF;
		}
		return ERROR;
	}

	/**
	 * True only for a threshold of DEBUG or ON; for INFO the test is 1 >= 2, which is false.
	 */
	final static boolean isDebugEnabled(byte level) {
		return DEBUG >= level;
	}

	final static boolean isInfoEnabled(byte level) {
		return INFO >= level;
	}

	final static boolean isWarnEnabled(byte level) {
		return WARN >= level;
	}

	final static boolean isEnabled(byte enabledLevel, byte level) {
		return enabledLevel >= level;
	}

}
