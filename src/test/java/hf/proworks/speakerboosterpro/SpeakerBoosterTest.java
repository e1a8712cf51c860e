/*
 * Robolectric tests of the launch flow, the three sliders, the on/off button, the popup, the rate
 * prompt, the notification and the service. Each test starts from launch(), which goes through
 * StartActivity exactly as the launcher does. Preferences, stream volumes and HfAds log lines are
 * read back to prove what the app did; adCalls counts calls because the HfAds stub logs each
 * method's name under its tag.
 */
package hf.proworks.speakerboosterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpeakerBoosterTest {

	/**
	 * The same five streams, in the same order, that VolumeBoosterService raises; assertBoosted
	 * and lowerVolumes walk this list.
	 */
	private static final int[] BOOSTED = { AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_MUSIC };

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Starts StartActivity as the launcher does and follows it into MainActivity. */
	private MainActivity launch() {
		// Also checks the forwarding itself: StartActivity has finished and its one started intent
		// names MainActivity.
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private static int image(Activity activity, int id) {
		// Returns the resource id the ImageView's drawable was created from, so tests can compare
		// it with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean stored() {
		// Uses the same default of true as the service, so no stored value reads as boost on.
		return app.getSharedPreferences("ProSpk", 0).getBoolean("bosstActive", true);
	}

	private int adCalls(String call) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HfAds")) {
			// Counts exact matches only, so a call logged with any other text is not counted.
			n += item.msg.equals(call) ? 1 : 0;
		}
		return n;
	}

	private void assertBoosted() {
		for (int stream : BOOSTED) {
			assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
		}
	}

	private void lowerVolumes() {
		for (int stream : BOOSTED) {
			// Level 1 with flags 0: a later assertBoosted then proves that something raised the
			// volumes again.
			audio.setStreamVolume(stream, 1, 0);
		}
	}

	@Test
	public void launchStartsBoosted() {
		// The volumes are lowered first so that the boost done by launching is visible.
		lowerVolumes();
		MainActivity main = launch();
		assertBoosted();
		for (int id : new int[] { R.id.ringSeekBar, R.id.mediaSeekBar, R.id.alarmSeekBar }) {
			SeekBar bar = (SeekBar) main.findViewById(id);
			assertEquals(bar.getMax(), bar.getProgress());
		}
		assertEquals("ON", text(main, R.id.valueTextView));
		assertEquals(R.drawable.button_enabled, image(main, R.id.onOffImageView));
		// The notification is read by the id the app posts it under; it must be ongoing, which
		// means the user can't swipe it away.
		Notification n = shadowOf(nm).getNotification(0xAD90F);
		assertEquals("Booster enabled", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(VolumeBoosterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Moves one slider as the user does, then to 0, then lets go. */
	private void moveSlider(int barId, int stream, String type, int imageId, int disabledIcon) {
		// Moving any slider turns boost off as a side effect: the stored flag becomes false, the
		// button shows disabled and every notification is cleared.
		MainActivity main = launch();
		SeekBar bar = (SeekBar) main.findViewById(barId);
		// Progress maps one to one to stream volume, so 3 gives level 3 and the text shows "3 /
		// max".
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(stream));
		assertEquals("3 / " + audio.getStreamMaxVolume(stream), text(main, R.id.valueTextView));
		assertEquals(type, text(main, R.id.typeTextView));
		assertFalse(stored());
		assertEquals(R.drawable.button_disabled, image(main, R.id.onOffImageView));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(disabledIcon != image(main, imageId));
		// Only progress 0 swaps the stream's icon to its disabled drawable; at 3 it must still
		// differ.
		bar.setProgress(0);
		assertEquals(disabledIcon, image(main, imageId));
		// Letting go of the slider vibrates for 20 ms, read back from main.vib.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(20, shadowOf(main.vib).getMilliseconds());
	}

	@Test
	public void ringSliderSetsSystemVolume() {
		// The ring slider drives STREAM_SYSTEM, not STREAM_RING, while the type text still says
		// RING.
		moveSlider(R.id.ringSeekBar, AudioManager.STREAM_SYSTEM, "RING", R.id.ringImageView, R.drawable.ringtone_disabled);
	}

	@Test
	public void mediaSliderSetsMusicVolume() {
		moveSlider(R.id.mediaSeekBar, AudioManager.STREAM_MUSIC, "MUSIC", R.id.mediaImageView, R.drawable.music_disabled);
	}

	@Test
	public void alarmSliderSetsAlarmVolume() {
		moveSlider(R.id.alarmSeekBar, AudioManager.STREAM_ALARM, "ALARM", R.id.alarmImageView, R.drawable.alarm_disabled);
	}

	@Test
	public void onOffButtonTogglesBoost() {
		MainActivity main = launch();
		// The first click turns boost off: text OFF, flag false, notification gone and a 50 ms
		// vibration.
		main.findViewById(R.id.onOffImageView).performClick();
		assertEquals("OFF", text(main, R.id.valueTextView));
		assertFalse(stored());
		assertEquals(0, shadowOf(nm).size());
		assertEquals(50, shadowOf(main.vib).getMilliseconds());

		((SeekBar) main.findViewById(R.id.mediaSeekBar)).setProgress(2);
		lowerVolumes();
		main.findViewById(R.id.onOffImageView).performClick();
		assertBoosted();
		assertEquals("ON", text(main, R.id.valueTextView));
		assertTrue(stored());
		assertEquals(R.drawable.button_enabled, image(main, R.id.onOffImageView));
		// Turning boost back on posts exactly one notification and makes exactly one
		// showAppOfTheDay call.
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, adCalls("showAppOfTheDay"));
	}

	@Test
	public void offStateIsKeptAcrossLaunches() {
		// Turning boost off in one launch must survive into the next, so the second launch leaves
		// the lowered volumes at 1.
		launch().findViewById(R.id.onOffImageView).performClick();
		lowerVolumes();
		MainActivity main = launch();
		assertEquals("OFF", text(main, R.id.valueTextView));
		assertEquals(R.drawable.button_disabled, image(main, R.id.onOffImageView));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void popupDontShowAgainIsStored() {
		launch();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		Spanned tip = (Spanned) ((TextView) popup.findViewById(R.id.textView1)).getText();
		// The tip text carries exactly two coloured spans.
		assertEquals(2, tip.getSpans(0, tip.length(), ForegroundColorSpan.class).length);
		popup.findViewById(R.id.stopItButton).performClick();
		// Idling the main looper lets the queued dismissal run before the popup is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		// loadAppNext runs once, after the popup closes.
		assertEquals(1, adCalls("loadAppNext"));
		assertFalse(app.getSharedPreferences("ProSpk", 0).getBoolean("showPopupDialog", true));

		launch();
		// With showPopupDialog stored as false the second launch shows no dialog, so the latest
		// one is still the old popup.
		assertSame(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void popupGotItOnlyCloses() {
		launch();
		Dialog popup = ShadowDialog.getLatestDialog();
		// "Got it" closes the popup but stores nothing, so the next launch builds a new dialog.
		popup.findViewById(R.id.gotItButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertEquals(1, adCalls("loadAppNext"));
		launch();
		assertNotSame(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void popupSkippedWithHeadset() {
		// With a wired headset no popup appears, and loadAppNext waits until 1000 ms of
		// main-looper time have passed.
		audio.setWiredHeadsetOn(true);
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, adCalls("loadAppNext"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, adCalls("loadAppNext"));
	}

	@Test
	public void backPromptsToRateOnceRated() {
		MainActivity main = launch();
		// The first back press does not finish; it opens the rate dialog instead.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.i_love_it).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=hf.proworks.speakerboosterpro", market.getDataString());
		assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
		main.onBackPressed();
		assertTrue(main.isFinishing());

		MainActivity again = launch();
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void rateWithNoStoreStillStopsPrompts() {
		// With checkActivities on, Robolectric throws for an intent that no activity matches,
		// which stands for a device with no store; the dialog must still close and the flag must
		// still be stored.
		shadowOf(app).checkActivities(true);
		MainActivity main = launch();
		main.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.i_love_it).performClick();
		assertFalse(rate.isShowing());
		assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
	}

	@Test
	public void maybeLaterPromptsAgainOnNewLaunch() {
		MainActivity main = launch();
		main.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		// "Maybe later" stores nothing, and the next back press in the same activity finishes. A
		// new launch then prompts again.
		rate.findViewById(R.id.maybe_later).performClick();
		assertFalse(rate.isShowing());
		assertFalse(app.getSharedPreferences("apprater", 0).contains("dontshowagain"));
		main.onBackPressed();
		assertTrue(main.isFinishing());

		MainActivity again = launch();
		again.onBackPressed();
		assertFalse(again.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it) != null);
	}

	@Test
	public void notificationTapOpensTheApp() throws Exception {
		launch();
		Notification n = shadowOf(nm).getNotification(0xAD90F);
		// Tapping the notification must open StartActivity, the launcher entry, not MainActivity
		// directly.
		n.contentIntent.send();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), tapped.getComponent().getClassName());
	}

	@Test
	public void serviceBoostsOnlyWhileBoostIsOn() {
		lowerVolumes();
		ServiceController<VolumeBoosterService> service = Robolectric.buildService(VolumeBoosterService.class).create();
		// Called directly with a null intent, as on a sticky restart.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
		assertBoosted();
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		app.getSharedPreferences("ProSpk", 0).edit().putBoolean("bosstActive", false).commit();
		lowerVolumes();
		// Once the flag is false, the next start stops the service and leaves the lowered volumes
		// as they are.
		service.startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
