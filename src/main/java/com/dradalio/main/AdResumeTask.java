/*
 * Resumes the AdView first, then restarts the static JuZiAdRun in jar.
 */
package com.dradalio.main;

import com.dradalio.ad.AdView;

final class AdResumeTask implements Runnable {
	@Override
	public final void run() {

		AdView.AdViewResume();
		JuZiAdRun.jar.reJuZiAdRun();
	}
}
