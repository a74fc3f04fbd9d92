/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.valvirio.android_googleplay.trinitymaster;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valvirio.android_googleplay.trinitymaster.permission.C2D_MESSAGE";
    }
}
