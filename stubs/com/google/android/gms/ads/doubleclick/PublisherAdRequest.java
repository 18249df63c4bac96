/*
 * Stand-in for Google Play services' DFP PublisherAdRequest and its Builder: a request that
 * carries the extras it is given; no ad server reads them.
 */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {

	public static final class Builder {
		private AdMobExtras mNetworkExtras;

		public Builder addNetworkExtras(AdMobExtras extras) {
			mNetworkExtras = extras;
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(mNetworkExtras);
		}
	}

	private final AdMobExtras mNetworkExtras;

	private PublisherAdRequest(AdMobExtras networkExtras) {
		mNetworkExtras = networkExtras;
	}
}
