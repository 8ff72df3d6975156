/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant in the nested permission
 * class.
 */
package com.rallerel.uptoloader;

public final class Manifest {
    public Manifest() {
    }
    public static final class permission {
        public static final String C2D_MESSAGE = "com.rallerel.uptoloader.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
