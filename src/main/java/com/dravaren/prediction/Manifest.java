/*
 * Holds the app-specific permission string used for GCM message delivery.
 */
package com.dravaren.prediction;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravaren.prediction.permission.C2D_MESSAGE";
    }
}
