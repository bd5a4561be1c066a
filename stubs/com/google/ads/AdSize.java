// Stand-in for the ad service's API (not the real SDK): only what SelnoriaStart calls.
package com.google.ads;

/** The size of an ad. */
public class AdSize {
	/**
	 * Carries no width or height here, unlike the SDK's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
