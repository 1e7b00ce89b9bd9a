// Stand-in for the old AdMob SDK (not served by any registry): why an ad request failed.
package com.google.ads;

/**
 * Only the error codes here; the SDK's AdRequest also builds the request.
 */
public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
