/*
 * Supplies the platform AudioManager, fetched as the audio system service of the given Context.
 */
package di;

import android.content.Context;
import android.media.AudioManager;

public final class AudioModule_ProvideAudioManagerFactory {
  public static AudioManager provideAudioManager(Context context) {
    return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }
}
