/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.solrotix.espnfantasybasketball;

public final class Manifest {
    /* Permission */
    public static final class permission {
	    public static final String C2D_MESSAGE = "com.solrotix.espnfantasybasketball.permission.C2D_MESSAGE";
    }
}
