/*
 * Runs the whole startup path end to end against a local report server on port 8765, which uses
 * the manager's app key. It waits for received events but asserts nothing, so its use is watching
 * the traffic.
 */
package com.braronor.ylcs.sy37;

import android.app.Activity;

import com.qq.gdt.action.GDTActionManager;

import gdt.ReportServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric creates MyApplication from the manifest; a plain Activity, standing in
 * for a game screen, comes to the foreground and then goes to the background, while the
 * report-server stand-in prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReportServer server = new ReportServer(8765, GDTActionManager.getInstance().getAppKey());
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        for (int i = 0; i < 2; i++) {
            // Two events are expected from the first foreground start. poll returns null after ten
            // seconds, and the result is ignored either way.
            server.events.poll(10, TimeUnit.SECONDS);
        }
        game.pause().stop();
        server.stop();
    }
}
