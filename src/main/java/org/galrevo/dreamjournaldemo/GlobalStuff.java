/*
 * Holds one process-wide date-format setting in a static field that starts at 1 and is replaced
 * through setDateFormat.
 */
package org.galrevo.dreamjournaldemo;

import android.app.Application;

public class GlobalStuff extends Application {

	private static Integer dateFormat = 1;
	
	public static Integer getDateFormat() {
		return dateFormat;
	}
	
	public static void setDateFormat(Integer df) {
		dateFormat = df;
	}
}
