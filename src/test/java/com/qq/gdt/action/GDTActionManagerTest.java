/*
 * Tests GDTActionManager against one local report server: init validation, reporting on
 * foreground, failed sends, audience_type and permission-gated sampling. The manager is a
 * process-wide singleton, so each test resets its static initialized flag afterwards. received()
 * uses the sender's single thread as a barrier before it reads what the server got.
 */
package com.qq.gdt.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.qq.gdt.action.report.ActionSender;
import com.qq.gdt.action.util.TimeStorage;

import gdt.ReportServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GDTActionManagerTest {
    private static ReportServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final GDTActionManager manager = GDTActionManager.getInstance();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new ReportServer(8765, manager.getAppKey());
        }
    }

    @After
    public void forgetInit() throws Exception {
        setInitialized(false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void setInitialized(boolean value) throws Exception {
        // initialized is static, hence setBoolean with a null target.
        Field initialized = GDTActionManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, value);
    }

    /**
     * Sends a FLUSH event after all that was sent before it, waits for it, then gives the types
     * of the events the stand-in received.
     */
    private static List<String> received() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // ActionSender sends in order on one thread, so this callback fires only after every
        // earlier event has been posted and answered. Failure counts down too, so a stopped server
        // cannot hang the wait. FLUSH itself is received, so it ends each list.
        ActionSender.send(new ActionEvent("FLUSH", null), new ActionSender.SendCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFailure() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<String> types = new ArrayList<>();
        for (JSONObject event : server.events) {
            types.add(event.getString("action_type"));
        }
        // Cleared so the next call returns only later events.
        server.events.clear();
        return types;
    }

    @Test
    public void startInitializesWithManifestSettings() {
        assertTrue(manager.isInitialized());
        assertSame(app, manager.getAppContext());
        assertEquals("1110001234", manager.getActionSetId());
    }

    @Test
    public void initReportsEachErrorAndIgnoresASecondCall() throws Exception {
        final List<String> results = new ArrayList<>();
        GDTAction.ActionCallback callback = new GDTAction.ActionCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure(String message) {
                results.add(message);
            }
        };
        // The application's onCreate has already initialized the manager, so this second init is
        // ignored without any callback.
        manager.init(app, "1", "key", callback);
        assertTrue(results.isEmpty());

        // With the flag reset, each call fails a different check in turn: empty set id, empty app
        // key, INTERNET missing from the manifest, and finally not running inside an Application
        // subclass's onCreate.
        setInitialized(false);
        manager.init(app, "", "key", callback);
        manager.init(app, "1", "", callback);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.ACCESS_NETWORK_STATE};
        manager.init(app, "1", "key", callback);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        manager.init(app, "1", "key", callback);

        assertEquals(4, results.size());
        assertTrue(results.get(0).contains("userActionSetId"));
        assertTrue(results.get(1).contains("appKey"));
        assertTrue(results.get(2).contains("AndroidManifest.xml"));
        assertTrue(results.get(3).contains("onCreate"));
        assertTrue(!manager.isInitialized());
    }

    @Test
    public void foregroundReportsOnceAndBackgroundRecordsActiveTime() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Starting the first activity triggers reportAppEvents. With nothing stored yet, both
        // events are sent and each success stores its time.
        assertEquals(Arrays.asList("ACTIVATE_APP", "START_APP", "FLUSH"), received());
        assertTrue(TimeStorage.getLastActivateTime(app) > 0);
        assertTrue(TimeStorage.getLastStartTime(app) > 0);

        game.pause().stop();
        assertTrue(TimeStorage.getLastActiveTime(app) > 0);
        // restart goes through onStart, so the 0-to-1 transition reports again, yet nothing beyond
        // FLUSH arrives.
        game.restart().resume();
        assertEquals(Arrays.asList("FLUSH"), received());
    }

    @Test
    public void failedSendIsNotRecordedAndIsRetried() throws Exception {
        // With the server stopped the posts fail and neither time is stored. After the restart,
        // the same call sends both events again.
        server.stop();
        manager.reportAppEvents(false, null);
        received();
        assertEquals(0, TimeStorage.getLastActivateTime(app));
        assertEquals(0, TimeStorage.getLastStartTime(app));

        server = new ReportServer(8765, manager.getAppKey());
        manager.reportAppEvents(false, null);
        assertEquals(Arrays.asList("ACTIVATE_APP", "START_APP", "FLUSH"), received());
    }

    @Test
    public void audienceTypeOneSendsStartOnly() throws Exception {
        // audience_type 1 in the extra JSON leaves ACTIVATE_APP out.
        manager.reportAppEvents(false, new JSONObject().put("audience_type", 1));
        assertEquals(Arrays.asList("START_APP", "FLUSH"), received());
    }

    @Test
    public void reportAppStartNeedsGrantedPermissionsThenSamples() throws Exception {
        // Without these two permissions granted at run time, a thousand calls send nothing.
        for (int i = 0; i < 1000; i++) {
            manager.reportAppStart();
        }
        assertEquals(Arrays.asList("FLUSH"), received());

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Once they are granted, calls are sampled, so the loop repeats until the server has
        // received something, up to 100,000 tries.
        for (int i = 0; i < 100000 && server.events.isEmpty(); i++) {
            manager.reportAppStart();
        }
        assertEquals(Arrays.asList("ACTIVATE_APP", "START_APP"), received().subList(0, 2));
    }
}
