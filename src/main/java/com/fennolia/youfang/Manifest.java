/*
 * Holds the package's custom JPush message permission name as a constant.
 */
package com.fennolia.youfang;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.fennolia.youfang.permission.JPUSH_MESSAGE";
	}
}
