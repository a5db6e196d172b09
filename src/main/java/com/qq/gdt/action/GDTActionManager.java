/*
 * Holds the single configuration for an action-reporting SDK. init validates the context, action
 * set id and app key, derives a secret key from the app key, and registers an activity lifecycle
 * tracker that receives this manager; the getters then expose that state. reportAppEvents decides
 * whether to send ACTIVATE_APP and START_APP, either by a 1-in-100 random draw or by comparing
 * elapsed times against intervals kept in TimeStorage. It records send times only when a tracked
 * send succeeds. recordActiveTime feeds the last-active time that gates START_APP.
 */
package com.qq.gdt.action;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qq.gdt.action.report.ActionSender;
import com.qq.gdt.action.report.ActionUploader;
import com.qq.gdt.action.util.CryptoUtils;
import com.qq.gdt.action.util.Logger;
import com.qq.gdt.action.util.PermissionChecker;
import com.qq.gdt.action.util.TimeStorage;
import com.qq.gdt.action.util.ApplicationChecker;
import com.qq.gdt.action.util.StringUtils;

import java.util.Random;

import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * GDTAction 的单例，负责初始化并保存初始化时的配置<br>
 */
public class GDTActionManager {
    /**
     * 单例
     */
    private static volatile GDTActionManager instance = null;
    /**
     * 标示是否初始化
     */
    private static volatile boolean initialized = false;
    /**
     * 初始化时传入的 appKey
     */
    private volatile String appKey;
    /**
     * 初始化时传入的 userActionSetId
     */
    private volatile String actionSetId;
    /**
     * SDK的Context对象
     */
    private volatile Context appContext;
    /**
     * 加密密钥，使用appKey生成
     */
    private volatile SecretKey secretKey;

    /**
     * Double-checked locking: the volatile field makes the object built inside the lock visible to
     * threads that read it without locking.
     */
    public static GDTActionManager getInstance() {
        if (instance == null) {
            synchronized (GDTActionManager.class) {
                if (instance == null) {
                    instance = new GDTActionManager();
                }
            }
        }
        return instance;
    }

    private void notifySuccess(GDTAction.ActionCallback actionCallback) {
        if (actionCallback != null) {
            actionCallback.onSuccess();
        }
    }

    private void notifyFailure(GDTAction.ActionCallback actionCallback, String message) {
        if (actionCallback != null) {
            actionCallback.onFailure(message);
        }
    }

    private void registerLifecycleCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // init sets appContext from getApplicationContext, so this check normally passes.
            // Below API 14 nothing is registered and nothing is logged.
            if (appContext.getApplicationContext() instanceof Application) {
                ((Application) appContext.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
            } else {
                Logger.error("init\u65b9\u6cd5\u4f20\u5165\u7684Context\u5bf9\u8c61\u4e0d\u662fApplication\u7684\u5b9e\u4f8b\uff0c\u65e0\u6cd5\u76d1\u6d4bApp\u7684\u6fc0\u6d3b\u548c\u542f\u52a8\u72b6\u6001");
            }
        }
    }

    /**
     * 随机命中测试
     *
     * @return 约百分之一的概率返回true
     */
    private static boolean shouldSample() {
        // nextInt(100) yields 0 to 99, so exactly one value in a hundred passes, a 1% chance per
        // call.
        return new Random().nextInt(100) == 1;
    }

    /**
     * 初始化方法，SDK的入口
     *
     * @param context         应用程序上下文
     * @param actionSetId     userActionSetId，不能为空
     * @param appKey          appKey，不能为空，用来生成加密密钥
     * @param actionCallback 初始化结果回调
     */
    public synchronized void init(Context context, String actionSetId, String appKey, final GDTAction.ActionCallback actionCallback) {

        // Only a fully successful run sets initialized, so a later call may retry after any
        // failure. Repeat calls after success log a warning and do not notify the callback.
        if (initialized) {
            Logger.warn("GDTAction\u5df2\u7ecf\u521d\u59cb\u5316\u8fc7\uff0c\u4e0d\u9700\u8981\u518d\u6b21\u521d\u59cb\u5316");
            return;
        }

        if (context == null) {
            Logger.error("GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0cinit\u65b9\u6cd5\u7684context\u53c2\u6570\u4e0d\u80fd\u4e3anull");
            notifyFailure(actionCallback, "GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0cinit\u65b9\u6cd5\u7684context\u53c2\u6570\u4e0d\u80fd\u4e3anull");
            return;
        }
        // Each field is stored as its check passes, so a failed init can leave appContext,
        // actionSetId or appKey set while isInitialized still returns false.
        appContext = context.getApplicationContext();

        if (StringUtils.isEmpty(actionSetId)) {
            Logger.error("GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0cinit\u65b9\u6cd5\u7684userActionSetId\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
            notifyFailure(actionCallback, "GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0cinit\u65b9\u6cd5\u7684userActionSetId\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        this.actionSetId = actionSetId;

        if (StringUtils.isEmpty(appKey)) {
            Logger.error("GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0cinit\u65b9\u6cd5\u7684appKey\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
            notifyFailure(actionCallback, "GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0cinit\u65b9\u6cd5\u7684appKey\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        this.appKey = appKey;

        if(!PermissionChecker.checkPermissions(appContext)) {
            Logger.error("GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u786e\u4fddAndroidManifest.xml\u6587\u4ef6\u4e2d\u6dfb\u52a0\u4e86SDK\u9700\u8981\u7684\u6240\u6709\u6743\u9650");
            notifyFailure(actionCallback, "GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u786e\u4fddAndroidManifest.xml\u6587\u4ef6\u4e2d\u6dfb\u52a0\u4e86SDK\u9700\u8981\u7684\u6240\u6709\u6743\u9650");
            return;
        }

        // Any exception from key generation fails init, with the exception message appended to the
        // callback text.
        try {
            secretKey = CryptoUtils.generateSecretKey(this.appKey);
        } catch (Exception e) {
            Logger.error("GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0c\u901a\u4fe1\u5bc6\u94a5\u751f\u6210\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u5e7f\u70b9\u901a\u8fd0\u8425\uff1a" + e.getMessage());
            notifyFailure(actionCallback, "GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0c\u901a\u4fe1\u5bc6\u94a5\u751f\u6210\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u5e7f\u70b9\u901a\u8fd0\u8425\uff1a" + e.getMessage());
            return;
        }

        // This check runs after the key is generated, so a call outside Application.onCreate fails
        // here even when every argument is valid.
        if (!ApplicationChecker.isCalledInOnCreate()) {
            Logger.error("GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0cinit\u65b9\u6cd5\u5fc5\u987b\u5728'android.app.Application'\u7c7b\u7684onCreate\u65b9\u6cd5\u4e2d\u8c03\u7528\uff01");
            notifyFailure(actionCallback, "GDTAction\u521d\u59cb\u5316\u5931\u8d25\uff0cinit\u65b9\u6cd5\u5fc5\u987b\u5728'android.app.Application'\u7c7b\u7684onCreate\u65b9\u6cd5\u4e2d\u8c03\u7528\uff01");
            return;
        }

        // The tracker is registered before initialized is set and before the success callback
        // runs.
        registerLifecycleCallbacks();
        initialized = true;
        Logger.info("GDTAction\u521d\u59cb\u5316\u6210\u529f");
        notifySuccess(actionCallback);
    }

    /**
     * 用于上报App的激活和启动事件
     *
     * @param sampling    true表示按随机采样决定是否上报，并直接上报不记录时间；false表示按距上次记录的时间间隔决定是否上报
     * @param extraInfo   事件附带的参数，audience_type为1时不上报激活事件
     */
    public void reportAppEvents(boolean sampling, JSONObject extraInfo) {
        // All values are milliseconds. Take an activate interval of 86,400,000, a start interval
        // of 1,800,000, last activation 7,200,000 ago, last start 600,000 ago and last activity
        // 2,400,000 ago. Activation is blocked because 7,200,000 < 86,400,000. START_APP is
        // allowed because 7,200,000 > 1,800,000 and 2,400,000 ≥ 1,800,000.
        final long currentTime = System.currentTimeMillis();
        long lastActivateInterval = currentTime - TimeStorage.getLastActivateTime(appContext);
        long lastActiveInterval = currentTime - TimeStorage.getLastActiveTime(appContext);
        long lastStartInterval = currentTime - TimeStorage.getLastStartTime(appContext);
        long activateInterval = TimeStorage.getActivateInterval(appContext);
        long startInterval = TimeStorage.getStartInterval(appContext);
        // A recent start also blocks activation, because the time since the last start must reach
        // the activate interval too.
        boolean canSendActivateApp = (lastActivateInterval >= activateInterval && lastStartInterval >= activateInterval);
        // The time since the last start is not consulted here. Only the last activation (strictly
        // greater) and the last recorded activity count.
        boolean canSendStartApp = (lastActivateInterval > startInterval && lastActiveInterval >= startInterval);

        // When sampling, the stored times are ignored and one 1% draw decides both events
        // together.
        boolean sampled = sampling ? shouldSample() : canSendActivateApp;
        boolean isAudienceEnabled = true;
        // audience_type 为 1 时不上报激活事件
        if (extraInfo != null && extraInfo.optInt("audience_type", 0) == 1) {
            isAudienceEnabled = false;
        }

        // 随机采样时直接上报，不记录时间
        if (sampled && isAudienceEnabled) {
            ActionEvent activateApp = new ActionEvent("ACTIVATE_APP", extraInfo);
            if (sampling) {
                ActionUploader.upload(activateApp);
            } else {
                // currentTime, captured before sending, is stored only in onSuccess. A failed send
                // keeps the old time, so the next call tries again.
                ActionSender.send(activateApp, new ActionSender.SendCallback() {
                    @Override
                    public void onSuccess() {
                        TimeStorage.setLastActivateTime(appContext, currentTime);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }

        // When not sampling, START_APP is decided only by canSendStartApp, independent of the
        // activation decision.
        if (sampling ? sampled : canSendStartApp) {
            ActionEvent startApp = new ActionEvent("START_APP", extraInfo);
            if (sampling) {
                ActionUploader.upload(startApp);
            } else {
                // Storing the start time also restarts the clock that canSendActivateApp checks
                // against the activate interval.
                ActionSender.send(startApp, new ActionSender.SendCallback() {
                    @Override
                    public void onSuccess() {
                        TimeStorage.setLastStartTime(appContext, currentTime);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * 用于检查SDK是否已初始化
     *
     * @return true表示 SDK 已经初始化成功，false表示 SDK 尚未初始化或初始化失败
     */
    public boolean isInitialized() {
        // Never cleared in this class once set.
        return initialized;
    }

    /**
     * 应用程序上下文
     *
     * @return Context 应用程序上下文
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 初始化时传入的 userActionSetId
     *
     * @return String userActionSetId
     */
    public String getActionSetId() {
        return actionSetId;
    }

    /**
     * 初始化时传入的 appKey
     *
     * @return String appKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 加密密钥
     *
     * @return SecretKey 加密密钥
     */
    public SecretKey getSecretKey() {
        // Null until init reaches key generation.
        return secretKey;
    }

    /**
     * 权限检查通过时，以随机采样方式上报激活和启动事件
     */
    public void reportAppStart() {
        // Passes null extras, so audience_type cannot suppress activation on this path.
        if (PermissionChecker.checkPermissions(appContext, true)) {
            reportAppEvents(true, null);
        }
    }

    /**
     * 记录App最近一次活跃的时间
     */
    public void recordActiveTime() {
        // Frequent calls keep the time since last activity short, which keeps canSendStartApp
        // false until a full start interval passes without a call.
        TimeStorage.setLastActiveTime(appContext, System.currentTimeMillis());
    }
}
