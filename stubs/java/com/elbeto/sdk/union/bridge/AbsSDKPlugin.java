// Stand-in for the union SDK (the host that loads the plug-in; not to be had): the plug-in's base class.
// It relays the plug-in's results to the listeners the game sets; its sign-in check (tokenVerify) is a
// plain stand-in that answers from its input, not the union server's verification.
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import java.util.Hashtable;

public abstract class AbsSDKPlugin {
    public interface OnLoginListener {
        void onLoginSuccess(UserInfo userInfo);
        void onLoginFailed(String msg);
    }

    public interface OnPayListener {
        void onPaySuccess();
        void onPayFailed(String msg);
    }

    public interface OnLogoutListener {
        void onLogout(Object data);
    }

    public static class TokenVerifyResponse {
        private final boolean success;
        private final String respMsg, userId;

        TokenVerifyResponse(boolean success, String respMsg, String userId) {
            this.success = success;
            this.respMsg = respMsg;
            this.userId = userId;
        }

        public boolean isSuccess() { return success; }
        public String getRespMsg() { return respMsg; }
    }

    private OnLoginListener onLoginListener;
    private OnPayListener onPayListener;
    private OnLogoutListener onSdkLogoutListener;
    private UserInfo currentUser;
    private Activity currentActivity;

    public AbsSDKPlugin(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) { currentActivity = activity; }
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public abstract void onApplicationCreate(Application application);
    public abstract void onUSDKInit();
    public abstract void onCreate(Activity activity);
    public abstract void onStart(Activity activity);
    public abstract void onRestart(Activity activity);
    public abstract void onPause(Activity activity);
    public abstract void onResume(Activity activity);
    public abstract void onStop(Activity activity);
    public abstract void onDestroy(Activity activity);
    public abstract void onNewIntent(Activity activity, Intent intent);
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public abstract void login(Activity activity);
    public abstract void logout(Activity activity);
    public abstract void pay(Activity activity, PayInfo payInfo);
    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        if (listener != null) {
            listener.onExit();
        }
        activity.finish();
    }

    protected void debug(String msg) {
        Log.d("USDK", msg);
    }

    public void setOnLoginListener(OnLoginListener listener) { onLoginListener = listener; }
    public void setOnPayListener(OnPayListener listener) { onPayListener = listener; }
    public void setOnSdkLogoutListener(OnLogoutListener listener) { onSdkLogoutListener = listener; }
    public OnLogoutListener getOnSdkLogoutListener() { return onSdkLogoutListener; }

    protected void notifyLoginSuccess(UserInfo userInfo) {
        if (onLoginListener != null) onLoginListener.onLoginSuccess(userInfo);
    }

    protected void notifyLoginFailed(String msg) {
        if (onLoginListener != null) onLoginListener.onLoginFailed(msg);
    }

    protected void notifyPaySuccess() {
        if (onPayListener != null) onPayListener.onPaySuccess();
    }

    protected void notifyPayFailed(String msg) {
        if (onPayListener != null) onPayListener.onPayFailed(msg);
    }

    public void setCurrentUser(UserInfo userInfo) { currentUser = userInfo; }
    public boolean isLogin() { return currentUser != null; }
    public Activity getCurrentActivity() { return currentActivity; }

    public TokenVerifyResponse tokenVerify(Activity activity, String uid, Hashtable<String, Object> params) {
        Object userId = params.get("user_id");
        if (userId == null || TextUtils.isEmpty(userId.toString())) {
            return new TokenVerifyResponse(false, "user_id 为空", null);
        }
        return new TokenVerifyResponse(true, "ok", userId.toString());
    }

    public static UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.userId);
    }
}
