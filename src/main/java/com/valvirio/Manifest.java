/*
 * Constant holder exposing the app's custom push-message permission name as a Java string.
 */
package com.valvirio;

public final class Manifest {

	public static final class permission {
		// Push通知専用のPermission(C2Dメッセージのことを指している)
		public static final java.lang.String C2D_MESSAGE = "com.valvirio.android_googleplay.trinitymaster.permission.C2D_MESSAGE";
	}
}
