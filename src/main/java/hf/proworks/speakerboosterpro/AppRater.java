/*
 * Decides whether to show a rate prompt and shows it. doRate counts calls in the "apprater"
 * preferences and opens showRateDialog at most once per AppRater instance. Once the user taps the
 * rate button, "dontshowagain" is set and every later doRate returns true straight away.
 */
package hf.proworks.speakerboosterpro;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {
	/**
	 * With both thresholds at 0, the count check always passes and the time check compares now
	 * against an earlier stored time, so the first doRate of each instance shows the dialog until
	 * it is accepted.
	 */
	private final static int DAYS_UNTIL_PROMPT = 0;
	private final static int LAUNCHES_UNTIL_PROMPT = 0;

	private Context context;
	private SharedPreferences prefs;
	private Boolean showDialog = true;

	public AppRater(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * Returns false only when it has just shown the dialog, true otherwise; each call that gets
	 * past the flags adds one to the stored launch count.
	 */
	public Boolean doRate() {
		if (showDialog) {
			if (prefs.getBoolean("dontshowagain", false)) {
				return true;
			} else {
				SharedPreferences.Editor editor = prefs.edit();

				// Increment launch counter
				long launch_count = prefs.getLong("launch_count", 0) + 1L;
				editor.putLong("launch_count", launch_count);
				editor.commit();

				if (0 > launch_count) {
					return false;
				}

				// Wait at least n days before opening
				long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
				if (launch_count >= LAUNCHES_UNTIL_PROMPT)
					if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
						showRateDialog(editor);
						// This stores the time the prompt was last shown, so any day wait is
						// counted from that prompt rather than from the first launch.
						editor.putLong("date_firstlaunch", System.currentTimeMillis());
						editor.commit();
						// Picking "maybe later" only dismisses the dialog, so this flag is what
						// stops the same instance from prompting again.
						showDialog = false;
						return false;
					}
			}
			return true;
		}
		return true;
	}

	public void showRateDialog(final SharedPreferences.Editor editor) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);

		Button iLoveIt = (Button) dialog.findViewById(R.id.i_love_it);
		iLoveIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
					// No app store on this device: the prompt still closes and stops.
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				dialog.dismiss();
			}
		});

		Button remindMeLater = (Button) dialog.findViewById(R.id.maybe_later);
		remindMeLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The third button in the layout is hidden, leaving only the rate and later choices.
		Button coolBtn = (Button) dialog.findViewById(R.id.another_cool_app_btn);
		coolBtn.setVisibility(View.GONE);

		dialog.show();
	}

}
