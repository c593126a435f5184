/*
 * Loads the settings once, when the class is first used, and shares them among all instances.
 */
package com.lantavio.common.report.action;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the program's settings file, config.properties on the class path.
 */
public class ReportWeekormonths {

	private static final Properties PROPERTIES = new Properties();

	static {
		InputStream in = ReportWeekormonths.class.getResourceAsStream("/config.properties");
		try {
			PROPERTIES.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("config.properties cannot be read", e);
		}
	}

	/**
	 * Returns null for a key that the file does not contain.
	 */
	public String getProperty(String key) {
		return PROPERTIES.getProperty(key);
	}
}
