/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.obnorel.chere;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.obnorel.chere.permission.JPUSH_MESSAGE";
	}
}
