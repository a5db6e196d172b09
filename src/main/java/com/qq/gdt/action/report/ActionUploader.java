/*
 * Fire-and-forget: queues the event on ActionSender and only logs the result on the sender's
 * thread, so the caller gets no failure signal.
 */
package com.qq.gdt.action.report;

import com.qq.gdt.action.ActionEvent;
import com.qq.gdt.action.util.Logger;

/**
 * Sends one event and only logs the outcome.
 */
public class ActionUploader {

    public static void upload(ActionEvent event) {
        ActionSender.send(event, new ActionSender.SendCallback() {
            @Override
            public void onSuccess() {
                Logger.info("upload succeeded");
            }

            @Override
            public void onFailure() {
                Logger.warn("upload failed");
            }
        });
    }
}
