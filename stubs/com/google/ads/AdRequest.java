// Stand-in for the ad service's API (not the real SDK): only what SelnoriaStart calls.
package com.google.ads;

/** A request for one ad. */
public class AdRequest {
	/** Why no ad came. */
	public enum ErrorCode {
		/**
		 * Only NO_FILL here; the SDK's enum also has other error codes.
		 */
		NO_FILL
	}
}
