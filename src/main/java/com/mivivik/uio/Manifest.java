/*
 * Holds the permission name string for C2D_MESSAGE.
 */
package com.mivivik.uio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mivivik.uio.permission.C2D_MESSAGE";
    }
}
