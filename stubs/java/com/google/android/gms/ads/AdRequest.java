// Stand-in, not the real service or library: see README, "Stand-ins".
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest: no ad is requested from anywhere.
 */
public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
