/*
 * Stand-in for the ad library hundred.five.tools.ads, which can't be had here. It shows no ads: each
 * call only writes a line to the log under the tag HfAds. onBackPressed hands on to AppRater, so the
 * rate prompt still runs through the app's own code.
 */
package hundred.five.tools.ads;

import android.app.Activity;
import android.util.Log;

import hf.proworks.speakerboosterpro.AppRater;

public class HfAds {

	private static final String TAG = "HfAds";

	public HfAds(Activity activity, String appId) {
	}

	public void onCreate() {
		Log.i(TAG, "onCreate");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void showAppOfTheDay() {
		Log.i(TAG, "showAppOfTheDay");
	}

	public void loadAppNext() {
		Log.i(TAG, "loadAppNext");
	}

	/**
	 * The activity closes on back only when this returns true.
	 */
	public boolean onBackPressed(AppRater appRater) {
		return appRater.doRate();
	}
}
