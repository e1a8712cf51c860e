/*
 * Shares the ProSpk preference bosstActive with MainActivity, which writes it before starting the
 * service; nothing can bind, so onStartCommand is the only entry.
 */
package hf.proworks.speakerboosterpro;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

/**
 * Started by MainActivity after every change. While boost is on it raises the boosted streams to
 * their maximum and keeps running; once boost is off it stops itself.
 */
public class VolumeBoosterService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing value counts as on, so a first run boosts before anything is stored.
		if (!getSharedPreferences("ProSpk", MODE_PRIVATE).getBoolean("bosstActive", true)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		int[] streams = { AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_MUSIC };
		for (int stream : streams) {
			// The flag stops the volume change from playing any sound or vibration.
			audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		// The system may restart a sticky service with a null intent; the body never reads it.
		return START_STICKY;
	}
}
