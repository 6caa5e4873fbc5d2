package com.dexati.adclient;

import android.app.Application;

/**
 * Stand-in for the ad service's interstitial manager, which is not available here. No ad is ever
 * loaded, so isReady always answers false and the screens keep their usual Back handling.
 */
public class AdMobManager {

	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}
}
