/*
 * Stand-in for Google Play services' ads AdMobExtras: the extras an ad request carries.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Lacks the library's getExtras.
 */
public final class AdMobExtras {

	private final Bundle mExtras;

	public AdMobExtras(Bundle extras) {
		mExtras = extras;
	}
}
