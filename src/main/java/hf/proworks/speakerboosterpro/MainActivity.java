/*
 * Runs the main screen, where three sliders set the system, music and alarm stream volumes and an
 * on/off button sets all of them to maximum. The boost state lives in bosstActive and is saved as
 * "bosstActive" in the "ProSpk" preferences. Moving any slider turns the boost off. Each change
 * then refreshes the ongoing notification, restarts the service and updates the value display.
 * Lifecycle and back events are passed on to the HfAds helper.
 */
package hf.proworks.speakerboosterpro;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import hundred.five.tools.ads.HfAds;

public class MainActivity extends Activity {

	/**
	 * Starts as true when nothing is saved, so the first launch boosts all volumes.
	 */
	protected Boolean bosstActive = false;

	protected Vibrator vib = null;

	private SeekBar ringVolumeBar = null;
	private SeekBar mediaVolumeBar = null;
	private SeekBar alarmVolumeBar = null;
	private SharedPreferences mySettings = null;
	private AudioManager audio = null;
	protected ImageView mySpeakers = null;
	private ImageView ringImg = null;
	private ImageView mediaImg = null;
	private ImageView alarmImg = null;
	private ImageView onOffBtn = null;
	private AppRater appRater = null;
	private HfAds hfAds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hfAds = new HfAds(this, null);
		setContentView(R.layout.activity_main);

		ringImg = (ImageView) findViewById(R.id.ringImageView);
		mediaImg = (ImageView) findViewById(R.id.mediaImageView);
		alarmImg = (ImageView) findViewById(R.id.alarmImageView);

		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mySettings = getSharedPreferences("ProSpk", MODE_PRIVATE);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// This must come after audio is fetched and before doBoost, which moves the sliders built
		// here.
		initSliders();

		appRater = new AppRater(this);
		bosstActive = mySettings.getBoolean("bosstActive", true);
		if (bosstActive) {
			doBoost();
		}
		onOffBtn = (ImageView) findViewById(R.id.onOffImageView);
		// onOffBtn is looked up only here, after any doBoost call, and doBoost's flag handling
		// keeps the slider listeners from using it earlier.
		onOffBtn.setImageResource(bosstActive ? R.drawable.button_enabled : R.drawable.button_disabled);
		checkNotification();
		checkService();
		setDisplay(0);
		hfAds.onCreate();
		// Either shows the headphone popup or schedules an ad load, and that choice is read from
		// preferences at every create.
		checkExternealDevice();
	}

	/**
	 * Each slider runs from 0 to its stream's maximum and starts at the current volume. Its icon
	 * switches to the disabled image at 0. The "ring" slider drives STREAM_SYSTEM, not
	 * STREAM_RING.
	 */
	protected void initSliders() {

		ringVolumeBar = (SeekBar) findViewById(R.id.ringSeekBar);
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
		int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		ringImg.setImageResource(currentVolume == 0 ? R.drawable.ringtone_disabled : R.drawable.ringtone_enabled);
		ringVolumeBar.setMax(maxVolume);
		ringVolumeBar.setProgress(currentVolume);
		ringVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A 20 ms buzz when the finger lifts confirms the change.
				vib.vibrate(20);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This fires for programmatic setProgress calls too, since fromUser is ignored, so
				// doBoost's setProgress calls also pass through here.
				audio.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, AudioManager.FLAG_PLAY_SOUND);
				// Any manual change ends the boost, and the off state is saved so the next launch
				// does not boost again.
				if (bosstActive) {
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.button_disabled);
					SharedPreferences.Editor ed1 = mySettings.edit();
					ed1.putBoolean("bosstActive", false);
					ed1.commit();
				}
				checkNotification();
				checkService();
				setDisplay(2);
				ringImg.setImageResource(progress == 0 ? R.drawable.ringtone_disabled : R.drawable.ringtone_enabled);
			}
		});

		mediaVolumeBar = (SeekBar) findViewById(R.id.mediaSeekBar);
		int mediaVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxMediaVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mediaImg.setImageResource(mediaVolume == 0 ? R.drawable.music_disabled : R.drawable.music_enabled);
		mediaVolumeBar.setMax(maxMediaVolume);
		mediaVolumeBar.setProgress(mediaVolume);
		mediaVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				vib.vibrate(20);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
				if (bosstActive) {
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.button_disabled);
					SharedPreferences.Editor ed1 = mySettings.edit();
					ed1.putBoolean("bosstActive", false);
					ed1.commit();
				}
				checkNotification();
				checkService();
				setDisplay(1);
				mediaImg.setImageResource(progress == 0 ? R.drawable.music_disabled : R.drawable.music_enabled);
			}
		});

		alarmVolumeBar = (SeekBar) findViewById(R.id.alarmSeekBar);
		int alarmVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		int maxAlarmVolume = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		alarmImg.setImageResource(alarmVolume == 0 ? R.drawable.alarm_disabled : R.drawable.alarm_enabled);
		alarmVolumeBar.setMax(maxAlarmVolume);
		alarmVolumeBar.setProgress(alarmVolume);
		alarmVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				vib.vibrate(20);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audio.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);
				if (bosstActive) {
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.button_disabled);
					SharedPreferences.Editor ed1 = mySettings.edit();
					ed1.putBoolean("bosstActive", false);
					ed1.commit();
				}
				checkNotification();
				checkService();
				setDisplay(3);
				alarmImg.setImageResource(progress == 0 ? R.drawable.alarm_disabled : R.drawable.alarm_enabled);
			}
		});

	}

	/**
	 * which picks the text: 0 shows ON or OFF, while 1 music, 2 system and 3 alarm show "current /
	 * max", for example "7 / 15" and "MUSIC". Any other value leaves both views unchanged.
	 */
	private void setDisplay(final int which) {

		TypefacedTextView tetVal = (TypefacedTextView) findViewById(R.id.valueTextView);
		TypefacedTextView tetType = (TypefacedTextView) findViewById(R.id.typeTextView);

		switch (which) {
		case 0: // On/Off
			tetVal.setText(bosstActive ? "ON" : "OFF");
			// A single space clears the label while keeping it non-empty.
			tetType.setText(" ");
			break;
		case 1: // Music
			tetVal.setText(audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " / " + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			tetType.setText("MUSIC");
			break;
		case 2: // Ring
			tetVal.setText(audio.getStreamVolume(AudioManager.STREAM_SYSTEM) + " / " + audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
			tetType.setText("RING");
			break;
		case 3: // Alarm
			tetVal.setText(audio.getStreamVolume(AudioManager.STREAM_ALARM) + " / " + audio.getStreamMaxVolume(AudioManager.STREAM_ALARM));
			tetType.setText("ALARM");
			break;
		}
	}

	/**
	 * Toggles and saves the boost. Turning it on raises the volumes and asks HfAds for its app of
	 * the day; turning it off leaves the volumes where they are.
	 */
	public void onOnOffClick(View view) {
		bosstActive = !bosstActive;
		onOffBtn.setImageResource(bosstActive ? R.drawable.button_enabled : R.drawable.button_disabled);
		vib.vibrate(50);
		SharedPreferences.Editor ed1 = mySettings.edit();
		ed1.putBoolean("bosstActive", bosstActive);
		ed1.commit();
		if (bosstActive) {
			doBoost();
			hfAds.showAppOfTheDay();
		}
		checkNotification();
		checkService();
		setDisplay(0);
	}

	/**
	 * Sets the three sliders and the ring and notification streams to their maximum. Callers must
	 * call checkNotification afterwards, because slider changes made here cancel the notification.
	 */
	protected void doBoost() {
		// With the flag false, the listeners fired by setProgress skip saving "off" and never
		// touch onOffBtn, which onCreate has not looked up yet when it calls here.
		bosstActive = false;
		alarmVolumeBar.setProgress(alarmVolumeBar.getMax());
		ringVolumeBar.setProgress(ringVolumeBar.getMax());
		mediaVolumeBar.setProgress(mediaVolumeBar.getMax());
		// The sliders use FLAG_PLAY_SOUND, but these direct calls pass
		// FLAG_REMOVE_SOUND_AND_VIBRATE instead. Ring and notification have no slider, so they are
		// set only here.
		bosstActive = true;
		audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		hfAds.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// The activity closes only when the ad helper returns true; it gets appRater so it can
		// take part in that choice.
		if(hfAds.onBackPressed(appRater)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hfAds.onPause();
	}

	/**
	 * While the boost is on, this posts an ongoing notification that cannot be swiped away and
	 * opens StartActivity when tapped. Posting again under the same fixed id replaces it instead
	 * of adding another.
	 */
	private void checkNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (bosstActive) {
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

			NotificationCompat.Builder b = new NotificationCompat.Builder(this)

			.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(icon).setAutoCancel(false).setOngoing(true).setContentTitle("Speaker Booster Pro").setContentText("Booster enabled")
					.setStyle(new NotificationCompat.BigTextStyle().bigText("Booster enabled")).setDefaults(Notification.DEFAULT_LIGHTS);

			Intent notificationIntent = new Intent(getBaseContext(), StartActivity.class);

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			b.setContentIntent(contentIntent);
			final int id = 0xAD90F; // should be unique within the app
			nm.notify(id, b.build());
		} else {
			// cancelAll removes every notification this app has posted, not only the one with the
			// id above.
			nm.cancelAll();
		}
	}

	private void checkService() {
		// Runs on every state change; once the service is running, startService only delivers
		// another start command to it.
		startService(new Intent(this, VolumeBoosterService.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private Dialog popupDialog;

	/**
	 * Builds the headphone hint dialog. Every way of closing it, by either button or otherwise,
	 * ends in the dismiss listener, so an ad load follows in all cases.
	 */
	private void initPopupDialog() {
		popupDialog = new Dialog(this, R.style.CustomAlertDialog);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_dialog);
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
                hfAds.loadAppNext();
			}
		});
		TextView txtLines = (TextView) popupDialog.findViewById(R.id.textView1);
		txtLines.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
		Button gotItButton = (Button) popupDialog.findViewById(R.id.gotItButton);
		gotItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
			}
		});
		Button stopItButton = (Button) popupDialog.findViewById(R.id.stopItButton);
		stopItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor ed1 = mySettings.edit();
				// Saving false makes checkExternealDevice skip the popup on later launches.
				ed1.putBoolean("showPopupDialog", false);
				ed1.commit();
				popupDialog.dismiss();
			}
		});
	}

	protected void checkExternealDevice() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A wired headset or an earlier "stop" skips the popup. The ad load is then posted 1000 ms
		// later on a Handler bound to the main thread.
		if (am.isWiredHeadsetOn() || !mySettings.getBoolean("showPopupDialog", true)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hfAds.loadAppNext();
				}
			}, 1000);
		} else {
			initPopupDialog();
			popupDialog.show();
		}
	}
}
