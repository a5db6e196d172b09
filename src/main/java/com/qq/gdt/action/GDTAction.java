/*
 * Holds the interface through which init reports success or a failure message.
 */
package com.qq.gdt.action;

public class GDTAction {

    /**
     * init 的结果回调
     */
    public interface ActionCallback {
        void onSuccess();

        void onFailure(String message);
    }
}
