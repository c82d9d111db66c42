/*
 * Exercises AgeSignalsBridge.CheckAgeSignals under Robolectric and records every callback answer
 * as a string that ends with whether it ran on the main thread. Each case sets the static
 * UnityPlayer.currentActivity, calls the bridge, then drains the main looper so posted answers
 * arrive before the assertions. Because the activity is static, it is reset after every test so no
 * case inherits another's activity.
 */
package fi.elvirel.agesignals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeSignalsBridgeTest {
    /** Records each answer, and whether it came on the main thread. */
    private final List<String> answers = new ArrayList<>();
    private final AgeSignalsBridge.AgeSignalsCallback callback = new AgeSignalsBridge.AgeSignalsCallback() {
        public void onSuccess(int ageLower, int ageUpper, String userStatus) {
            // The assertions compare these strings exactly, so any change to this format must
            // match them, e.g. "onSuccess(10, 15, SUPERVISED) main=true".
            answers.add("onSuccess(" + ageLower + ", " + ageUpper + ", " + userStatus + ") main=" + onMain());
        }

        public void onFailure(String message) {
            answers.add("onFailure(" + message + ") main=" + onMain());
        }
    };

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void checkWithActivity(boolean useTestMode) {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AgeSignalsBridge.CheckAgeSignals(useTestMode, callback);
        // Runs the tasks queued on the main looper; an answer the bridge posts there reaches the
        // list only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearActivity() {
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void testModeAnswersSupervisedTenToFifteenOnMainThread() {
        checkWithActivity(true);
        assertEquals(List.of("onSuccess(10, 15, SUPERVISED) main=true"), answers);
    }

    @Test
    public void productionModeWithoutPlayStoreReportsApiError() {
        checkWithActivity(false);
        // No Play Store here: the real library fails the task with error -2.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("onFailure(Age Signals API error: -2"));
    }

    @Test
    public void missingActivityFailsAtOnce() {
        // No activity is set here and the looper is never idled, so the assertion shows this
        // failure is delivered synchronously.
        AgeSignalsBridge.CheckAgeSignals(true, callback);
        assertEquals(List.of("onFailure(Activity not available) main=true"), answers);
    }

    @Test
    public void nullCallbackOnlyLogs() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Asserts nothing: the test passes as long as a null callback throws no exception.
        AgeSignalsBridge.CheckAgeSignals(true, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
