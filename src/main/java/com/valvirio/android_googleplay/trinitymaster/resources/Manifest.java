/*
 * Holds the same C2D_MESSAGE permission name under the resources package.
 */
package com.valvirio.android_googleplay.trinitymaster.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valvirio.android_googleplay.trinitymaster.permission.C2D_MESSAGE";
    }
}
