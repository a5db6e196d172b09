/*
 * Holds one reportable event and serializes it for ActionSender. A null extraInfo leaves the
 * extra_info key out, because JSONObject.put drops null values.
 */
package com.qq.gdt.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个待上报的事件：类型、产生时间和附带参数
 */
public class ActionEvent {
    private final String actionType;
    /**
     * Fixed at construction, so a queued event keeps the time it happened, not the time it was
     * sent.
     */
    private final long actionTime = System.currentTimeMillis();
    private final JSONObject extraInfo;

    public ActionEvent(String actionType, JSONObject extraInfo) {
        this.actionType = actionType;
        this.extraInfo = extraInfo;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("action_type", actionType).put("action_time", actionTime).put("extra_info", extraInfo);
    }
}
