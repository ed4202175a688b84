package cn.com.cylalix.DovilaSDKLib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.cylalix.dovila.sdk.DovilaApi;

/**
 * The demo's headset plug receiver: a plugged reader gets full volume and running audio, an
 * unplugged one stops the audio.
 */
public class HeadsetReceiver extends BroadcastReceiver {
  private final Activity activity;

  public HeadsetReceiver(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getIntExtra("state", 0) == 1) {
      AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
      DovilaApi.initAudio();
    } else {
      DovilaApi.uninitAudio();
    }
  }
}
