/*
 * Runs a Play Age Signals check for a Unity app and reports the result through a callback.
 * CheckAgeSignals checks the callback and the current Unity activity, then moves to the UI thread
 * and calls checkUserSupervisionStatus. That method picks a fake or production manager, starts an
 * asynchronous request, and maps the result to an age range plus a restriction-level string. All
 * outcomes reach the caller only through AgeSignalsCallback, and no state is shared between calls.
 */
package fi.elvirel.agesignals;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;
import com.unity3d.player.UnityPlayer;

public class AgeSignalsBridge {
    private static final String TAG = "AgeSignalsBridge";

    /**
     * onSuccess receives the age bounds and one of UNRESTRICTED, SUPERVISED,
     * SUPERVISED_APPROVAL_PENDING, SUPERVISED_APPROVAL_DENIED or UNKNOWN; onFailure receives a
     * message prefixed by the stage where the error arose.
     */
    public interface AgeSignalsCallback {
        void onSuccess(int ageLower, int ageUpper, String userStatus);
        void onFailure(String message);
    }

    /**
     * Checks the Age Signals API to determine if the user is supervised or restricted.
     * Based on the age signals API, this checks the supervision status.
     *
     * @param useTestMode If true, uses FakeAgeSignalsManager for testing. If false, uses production AgeSignalsManager.
     * @param callback Callback to receive the result: onSuccess with age range, or onFailure with error message.
     */
    public static void CheckAgeSignals(boolean useTestMode, AgeSignalsCallback callback) {
        // With no callback there is nowhere to report a result, so this case is only logged.
        if (callback == null) {
            Log.e(TAG, "Callback is null");
            return;
        }
        
        // The activity supplies both the thread the check runs on and the context for the
        // production manager.
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity == null) {
            Log.e(TAG, "Current activity is null");
            callback.onFailure("Activity not available");
            return;
        }
        
        // The work is queued, so CheckAgeSignals returns before any callback fires; the catch
        // turns exceptions on the UI thread into onFailure calls.
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    checkUserSupervisionStatus(currentActivity, useTestMode, callback);
                } catch (Exception e) {
                    Log.e(TAG, "Error checking age signals: " + e.getMessage(), e);
                    callback.onFailure("Exception: " + e.getMessage());
                }
            }
        });
    }

    private static void checkUserSupervisionStatus(Activity activity, boolean useTestMode, AgeSignalsCallback callback) {
        try {
            AgeSignalsManager ageSignalsManager;
            
            // In test mode the fake is preloaded with status 2 and ages 10 to 15, so the caller
            // receives onSuccess(10, 15, "SUPERVISED").
            if (useTestMode) {
                Log.d(TAG, "Using FakeAgeSignalsManager for testing");
                FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
                // Status code 2: supervised
                AgeSignalsResult fakeResult = AgeSignalsResult.builder()
                        .setUserStatus(2)
                        .setAgeLower(10)
                        .setAgeUpper(15)
                        .setInstallId("fake_test_install_id")
                        .build();
                // The result must be queued before checkAgeSignals is called below, because the
                // fake answers that call with it.
                fakeAgeSignalsManager.setNextAgeSignalsResult(fakeResult);
                ageSignalsManager = fakeAgeSignalsManager;
            } else {
                Log.d(TAG, "Using production AgeSignalsManager");
                ageSignalsManager = AgeSignalsManagerFactory.create(activity);
            }
            
            // The request carries no options; the Task completes later, and the two listeners
            // attached to it are the only route to the callback.
            Task<AgeSignalsResult> task = ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build());

            task.addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                @Override
                public void onSuccess(AgeSignalsResult ageSignalsResult) {
                    Integer userStatusObj = ageSignalsResult.userStatus();
                    // These defaults reach the caller when the result has no user status (then with
                    // "UNKNOWN"), and each bound's default when the result lacks that bound.
                    int ageLower = -1;
                    int ageUpper = 99;
                    String restrictionLevel = "UNKNOWN";
                    
                    // With a null status the bounds are not read, even if present, so the caller
                    // gets (-1, 99, "UNKNOWN").
                    if (userStatusObj != null) {
                        int userStatus = userStatusObj.intValue();
                        Log.d(TAG, "Age Signals status code: " + userStatus);

                        // Get age range from the result
                        ageLower = ageSignalsResult.ageLower() != null ? ageSignalsResult.ageLower() : ageLower;
                        // For example, status 1 with a lower bound of 18 and no upper bound yields
                        // (18, 99, "UNRESTRICTED").
                        ageUpper = ageSignalsResult.ageUpper() != null ? ageSignalsResult.ageUpper() : ageUpper;
                        
                        Log.d(TAG, "Age range from API: " + ageLower + "-" + ageUpper);

                        // Extract restriction level based on supervision status
                        // (1 verified, 2 supervised, 3 approval pending, 4 approval denied)
                        if (userStatus == 1) {
                            Log.d(TAG, "User is verified (adult)");
                            restrictionLevel = "UNRESTRICTED";
                        } else if (userStatus == 2) {
                            Log.d(TAG, "User is supervised (minor)");
                            restrictionLevel = "SUPERVISED";
                        } else if (userStatus == 3) {
                            Log.d(TAG, "User is supervised (approval pending)");
                            restrictionLevel = "SUPERVISED_APPROVAL_PENDING";
                        } else if (userStatus == 4) {
                            Log.d(TAG, "User is supervised (approval denied)");
                            restrictionLevel = "SUPERVISED_APPROVAL_DENIED";
                        } else {
                            // Codes outside 1 to 4 keep "UNKNOWN" but still pass on the API's
                            // bounds.
                            Log.d(TAG, "Age verification status unknown (code: " + userStatus + ")");
                        }
                    }
                    
                    // Task listeners added without an executor run on the main thread, so the
                    // callback fires there.
                    callback.onSuccess(ageLower, ageUpper, restrictionLevel);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "Age Signals API failed: " + e.getMessage(), e);
                    // The exception message may be null, and then the text "null" follows the
                    // prefix.
                    callback.onFailure("Age Signals API error: " + e.getMessage());
                }
            });

        } catch (Exception e) {
            // Errors raised while building the fake result, creating the manager or starting the
            // request are caught here, before any listener exists.
            Log.e(TAG, "Error initializing Age Signals: " + e.getMessage(), e);
            callback.onFailure("Exception: " + e.getMessage());
        }
    }
}
