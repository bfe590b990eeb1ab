// Stand-in for the device's audio output (android.media.AudioSystem natives behind
// AudioManager.getProperty): the primary output's sample rate and frames per buffer, as a phone reports them.
package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
public class ShadowAudioOutput extends ShadowAudioSystem {
    /**
     * Fixed numbers that tests may overwrite, unlike a device, which reads both from its primary
     * audio output.
     */
    public static int sampleRate = 48000;
    public static int framesPerBuffer = 192;

    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        return sampleRate;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        return framesPerBuffer;
    }
}
