/*
 * Tests the permission helpers under Robolectric. A plain activity becomes the top one, a helper
 * starts PermissionActivity through PermissionUtils, and answer plays the system's reply. Each
 * test then checks what was asked, which listeners ran and which dialog or settings screen
 * followed. calls records listener invocations in order as "granted" or "denied <alwaysDeny>".
 */
package com.lanrato.riversdk.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.braronor.ylcs.sy37.PermissionApplyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final PermissionHelper.OnPermissionGrantedListener granted = () -> calls.add("granted");
    private final PermissionHelper.OnPermissionDeniedListener denied = alwaysDeny -> calls.add("denied " + alwaysDeny);

    /** A plain Activity stands for the game's screen on top. */
    private static void showGame() {
        // Needed before each request, since requests go to the top activity that ActivityUtils
        // tracks.
        Robolectric.buildActivity(Activity.class).setup();
    }

    /** Plays the system and the user: answers the request that PermissionUtils started. */
    private String[] answer(boolean grant, boolean askAgain) {
        // Launches PermissionActivity from the intent that PermissionUtils started. setup runs
        // onCreate, which issues the system request that is read back below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity asker = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, intent).setup().get();
        String[] asked = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Every asked permission gets the same result. askAgain sets whether a rationale would be
        // shown: grant=false with askAgain=false is the denied-forever case.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : asked) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        // Delivers the reply by hand, with the request code that PermissionActivity uses.
        asker.onRequestPermissionsResult(1, asked, results);
        return asked;
    }

    private static void assertOpens(String action, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals("package:com.braronor.ylcs.sy37", intent.getDataString());
    }

    @Test
    public void grantedRequestCallsGrantedListener() {
        showGame();
        PermissionApplyHelper.requestMicroTasks(granted, denied);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, answer(true, false));
        assertEquals(Arrays.asList("granted"), calls);
    }

    @Test
    public void deniedRequestAsksAgainOnlyWhenForced() {
        showGame();
        PermissionHelper.requestStorage(granted, denied);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // requestStorage reports the denial with alwaysDeny true, since a rationale is still
        // allowed, then asks again. The second answer therefore sees the same two permissions and
        // grants them.
        assertArrayEquals(storage, answer(false, true));
        assertArrayEquals(storage, answer(true, false));
        assertEquals(Arrays.asList("denied true", "granted"), calls);

        // requestSdCard reports the same denial but does not ask again.
        PermissionApplyHelper.requestSdCard(granted, denied);
        answer(false, true);
        // Last started is the system's prompt for that answer, not a second PermissionActivity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("denied true", "granted", "denied true"), calls);
    }

    @Test
    public void deniedForeverOffersAppSettings() {
        showGame();
        PermissionHelper.requestCamera(true, granted, denied);
        // With no rationale, CAMERA lands in both denied lists, the case that leads to the
        // settings dialog.
        answer(false, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请相机权限", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button listeners run through a main-looper message, so idling runs them before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("denied true", "denied false"), calls);
        assertOpens(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alreadyGrantedNeedsNoRequest() {
        // Granting beforehand leaves nothing to ask for, so the listener runs at once and no
        // activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        showGame();
        PermissionApplyHelper.requestBlueTooth(granted, denied);
        assertEquals(Arrays.asList("granted"), calls);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nothingHappensWithoutTopActivity() {
        // No activity was set up, so there is no top activity. Both calls must return without a
        // listener call or a started activity.
        PermissionHelper.requestStorage(granted);
        PermissionHelper.requestWriteSetting(granted);
        assertTrue(calls.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void writeSettingPromptsUntilAllowed() {
        showGame();
        PermissionHelper.requestWriteSetting(granted);
        assertEquals(Arrays.asList("granted"), calls);

        // MODE_ERRORED for this uid and package refuses write settings, so the helper shows its
        // dialog. The positive button opens the write-settings screen, and the listener is not
        // called again.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PermissionHelper.requestWriteSetting(granted);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请修改系统设置权限", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("granted"), calls);
    }
}
