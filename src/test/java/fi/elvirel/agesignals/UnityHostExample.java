package fi.elvirel.agesignals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity side's part under Robolectric: sets the game's activity, calls the bridge with the
 * mode from -DuseTestMode (true when not given) and prints what the callback receives. Not a test:
 * surefire's default patterns leave it out, run it with -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean useTestMode = Boolean.parseBoolean(System.getProperty("useTestMode", "true"));
        AgeSignalsBridge.CheckAgeSignals(useTestMode, new AgeSignalsBridge.AgeSignalsCallback() {
            public void onSuccess(int ageLower, int ageUpper, String userStatus) {
                System.out.println("onSuccess(" + ageLower + ", " + ageUpper + ", " + userStatus + ")");
            }

            public void onFailure(String message) {
                System.out.println("onFailure(" + message + ")");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
