package com.solrotix.espnfantasybasketball;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
