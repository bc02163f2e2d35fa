package com.dorrono.naoentreaki;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name is prefixed with the app package, so it stays unique to this app.
         */
        public static final java.lang.String C2D_MESSAGE = "com.dorrono.naoentreaki.permission.C2D_MESSAGE";
    }
}
