/*
 * Static entry points that schedule the next banner ad and hand out the shared ad service.
 */
package com.dradalio.main;

import android.content.Context;

import com.dradalio.adappend.AdOneOpne;

public class AdManager {
	private static IMyAD adService = MyADService.getInstance();

	public static void AdPlay(Context ctx) {
		System.gc();
		// Both flags must be true, and non-short-circuit & evaluates both. On this path it waits
		// Timestep ms, then posts creation to the current JuZiAd's handler thread and clears
		// times, so later calls go through AdPlayOne.
		if (JuZiAd.times & AdOneOpne.adp) {
			if (JuZiAd.Test) {
				System.out.println("========AdPlay=================");
			}
			try {
				Thread.sleep(JuZiAd.Timestep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// adp is read again after the sleep, since AdStop or AdDestroyed may have cleared it
			// in the meantime.
			if (AdOneOpne.adp) {
				JuZiAd.jz.myHandler.post(new Runnable() {
					public void run() {
						JuZiAd.times = false;
						new JuZiAd(ctx,JuZiAd.location);
					}
				});

			}
		} else {
			AdPlayOne(ctx);
		}
	}

	/**
	 * Blocks the calling thread for Timestep ms, then builds the new JuZiAd on that same thread.
	 */
	public static void AdPlayOne(Context ctx) {
		System.gc();
		if (JuZiAd.Test) {
			System.out.println("========AdPlayOne=================");
		}
	 
		if (AdOneOpne.adp) {
			try {
				Thread.sleep(JuZiAd.Timestep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			new JuZiAd(ctx,JuZiAd.location);

		}
	}

	public synchronized static IMyAD getADService() {
		return adService;
	}
}
