/*
 * Holds the app's custom cloud-message permission name as a constant string.
 */
package com.dorvolor.lettrix;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.dorvolor.lettrix.permission.C2D_MESSAGE";
    }
}
