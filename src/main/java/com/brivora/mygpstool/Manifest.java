/*
 * Holds the app's custom messaging permission name as a compile-time string constant.
 */
package com.brivora.mygpstool;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivora.mygpstool.permission.C2D_MESSAGE";
    }
}
