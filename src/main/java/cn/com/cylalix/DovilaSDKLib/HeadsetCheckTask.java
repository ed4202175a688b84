package cn.com.cylalix.DovilaSDKLib;

import android.content.Context;

import com.cylalix.dovila.sdk.DovilaApi;

import java.util.concurrent.Callable;

/**
 * DovilaSDK's reader check, run on its executor: starts the audio and looks for a reader.
 */
class HeadsetCheckTask implements Callable<Boolean> {
  /**
   * Held for call(), which runs later on the executor and passes it to DovilaSDK.autoCheck.
   */
  private final Context context;

  HeadsetCheckTask(Context context) {
    this.context = context;
  }

  @Override
  public Boolean call() throws Exception {
    // Audio is started first, so autoCheck runs with audio already going.
    DovilaApi.initAudio();
    // Only the result 1002 counts as a reader found. Any other value gives false.
    return DovilaSDK.autoCheck(context) == 1002;
  }
}
