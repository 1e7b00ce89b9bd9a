// Stand-in for the old AdMob SDK (not served by any registry): the ad a listener is told about.
package com.google.ads;
/**
 * Empty here; the SDK's Ad also declares loadAd and isReady.
 */
public interface Ad {
}
