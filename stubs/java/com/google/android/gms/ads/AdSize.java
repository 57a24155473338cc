// Stand-in, not the real service or library: see README, "Stand-ins".
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdSize: only the banner size.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
