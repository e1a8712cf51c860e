/*
 * Follows the launcher path by hand: StartActivity only records the intent it started, so the test
 * builds MainActivity from that intent. It then prints the screen texts, the on/off drawable's
 * resource name, each slider's progress, any popup text and every posted notification. It asserts
 * nothing.
 */
package hf.proworks.speakerboosterpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does, with Robolectric as its host, and prints what the screen shows:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Passing the captured intent gives MainActivity exactly what StartActivity sent.
		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		System.out.println("value: " + ((TextView) main.findViewById(R.id.valueTextView)).getText());
		System.out.println("type: " + ((TextView) main.findViewById(R.id.typeTextView)).getText());
		// The drawable only knows the resource id it was built from; getResourceEntryName turns it
		// into a readable name.
		int onOff = shadowOf(((ImageView) main.findViewById(R.id.onOffImageView)).getDrawable()).getCreatedFromResId();
		System.out.println("on/off: " + main.getResources().getResourceEntryName(onOff));
		String[] names = { "ring", "media", "alarm" };
		int[] ids = { R.id.ringSeekBar, R.id.mediaSeekBar, R.id.alarmSeekBar };
		for (int i = 0; i < ids.length; i++) {
			SeekBar bar = (SeekBar) main.findViewById(ids[i]);
			System.out.println(names[i] + " slider: " + bar.getProgress() + " / " + bar.getMax());
		}
		// getLatestDialog gives null when no dialog was shown in this run, hence the check.
		Dialog popup = ShadowDialog.getLatestDialog();
		if (popup != null && popup.isShowing()) {
			System.out.println("popup: " + ((TextView) popup.findViewById(R.id.textView1)).getText());
		}
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
