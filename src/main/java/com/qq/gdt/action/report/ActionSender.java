/*
 * Encrypts and posts events on a single background thread. send queues post on the executor and
 * calls back on that thread. post encrypts the event's JSON with AES-GCM under the manager's key
 * and sends the Base64 IV and ciphertext together with the action set id.
 */
package com.qq.gdt.action.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.qq.gdt.action.ActionEvent;
import com.qq.gdt.action.GDTActionManager;
import com.qq.gdt.action.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Sends one event, encrypted with the SDK's key, to the report URL of the manifest's
 * GDT_ACTION_URL, off the main thread and one event at a time.
 */
public class ActionSender {
    /**
     * A single thread runs tasks in submission order, so events reach the server in the order they
     * were sent. A later task can therefore wait for all earlier ones, as the tests do with FLUSH.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public interface SendCallback {
        void onSuccess();

        void onFailure();
    }

    public static void send(final ActionEvent event, final SendCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (post(event)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * @return true when the server answered HTTP 200 with code 0
     */
    private static boolean post(ActionEvent event) {
        GDTActionManager manager = GDTActionManager.getInstance();
        try {
            Context context = manager.getAppContext();
            String url = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("GDT_ACTION_URL");
            // A fresh cipher for each event. init without an IV makes GCM pick a random one, which
            // getIV reads back below, so each event is sent with its own IV.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, manager.getSecretKey());
            byte[] data = cipher.doFinal(event.toJSON().toString().getBytes("UTF-8"));
            JSONObject body = new JSONObject().put("action_set_id", manager.getActionSetId())
                    .put("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
                    .put("data", Base64.encodeToString(data, Base64.NO_WRAP));

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // Only the first line of the reply is parsed, so the reply must be single-line JSON. A
            // missing code counts as -1 and fails.
            return new JSONObject(reader.readLine()).optInt("code", -1) == 0;
        } catch (Exception e) {
            Logger.warn("report failed: " + e);
            return false;
        }
    }
}
