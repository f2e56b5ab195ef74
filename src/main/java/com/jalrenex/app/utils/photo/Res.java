package com.jalrenex.app.utils.photo;

import android.content.Context;

/**
 * Holds the application context for the picture screens.
 */
public class Res {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
