/*
 * Connects the game-facing union plugin bridge to a channel SDK. login first initializes the
 * channel SDK if needed, then calls the channel login; the user id it returns is verified on a
 * background thread before the game hears of success or failure. The channel SDK instance and the
 * init state are fields set by the init callback, and logout, pay and role reporting all need that
 * instance, so they only do channel work after a login has completed init. Role reports cache the
 * server id, role id and role name, which pay uses when the game leaves those fields empty.
 * Channel results for pay, logout and role upload come back as JSON strings or codes, and the
 * listener fields below turn them into notifications or log lines.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.fenberex.sdk.fenberexSDK;

/*
 * 对接渠道SDK的插件
 */
public class YiYiYouSDKPlugin extends AbsSDKPlugin {
    /**
     * Channel SDK instance handed back by the init callback. It is null until init succeeds and is
     * set back to null if init returns no instance, so logout, pay and role reporting check it
     * first.
     */
    private fenberexSDK mChannelSDK;
    /**
     * Guards initChannelSDK: INIT_SUCCESS skips init, INIT_ING blocks a second Init call, and
     * UN_INIT or INIT_FAIL let a new attempt start.
     */
    private SDKInitState mSDKInitState=SDKInitState.UN_INIT;//SDK初始化状态(默认未初始化)
    /**
     * Listener from the latest login call, which the init callback reports to. A login that
     * arrives while init is running replaces it, so only the newest caller gets the init result.
     */
    private OnEventChainListener mOnLoginEventChainListener;

    /**
     * Lifecycle of the channel SDK init; only initChannelSDK and the init callback change it.
     */
    public enum SDKInitState{
        UN_INIT,//未初始化
        INIT_ING,//正在初始化
        INIT_SUCCESS,//初始化成功
        INIT_FAIL//初始化失败
    }

    //构造函数
    public YiYiYouSDKPlugin(Context context){
        super(context);
    }

    /**
     * Application#onCreate时调用，仅在主进程中执行
     */
    @Override
    public void onApplicationCreate(Application application) {
        // OAID registration runs only when this is the main process; other processes skip it.
        if(MainProcessUtil.isMainProcess(application)) {
            //注册获取OAID
            DeviceIdentifier.register(application);
        }
    }

    /**
     * This hook and the Activity lifecycle hooks below only log and do no channel work.
     */
    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }
    @Override
    public void onCreate(Activity activity){
        debug("onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        debug("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }


    @Override
    public void onResume(Activity activity) {
        debug("onResume");
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        debug("onActivityResult");
    }

    @Override
    public void login(final Activity activity) {
        debug("login");
        // Login always goes through initChannelSDK. If init already succeeded, the listener runs
        // at once; otherwise it runs later from the init callback.
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean isSuccess, String resultMsg) {
                if(isSuccess){
                    if(mChannelSDK!=null){
                        // The result of the channel login arrives in mISDKLogin, which starts
                        // token verification; no success is reported here.
                        mChannelSDK.login(mISDKLogin);
                    }else {
                        notifyLoginFailed("ChannelSDK is null");
                    }
                }else {
                    notifyLoginFailed(resultMsg);
                }
            }
        });
    }
    @Override
    public void logout(Activity activity) {
        debug("logout");
        // A logout before init has succeeded is dropped, and nobody is notified.
        if(mChannelSDK==null){
            debug("ChannelSDK is null,ignore logout");
            return;
        }
        mChannelSDK.logout(mISDKLogout);
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        debug("pay");
        String serverPayData = payInfo.getServerPayData();
        // serverPayData is a JSON string read for "sum" and "order_number". If it is missing, or
        // there is no channel SDK, the payment fails at once.
        if(TextUtils.isEmpty(serverPayData)){
            notifyPayFailed("server pay data is null");
            return;
        }
        if(mChannelSDK==null){
            notifyPayFailed("ChannelSDK is null");
            return;
        }
        try {
            JSONObject json=new JSONObject(serverPayData);
            // optInt and optString do not throw on missing keys: a missing "sum" becomes 0 and a
            // missing "order_number" becomes an empty string, and both are passed to the channel.
            int sum=json.optInt("sum");
            String orderNumber=json.optString("order_number");
            // The product name defaults to a fixed label, and the product id defaults to the
            // product name. For example, an empty id with the name "Gem pack" sends "Gem pack" as
            // the id.
            final String product_name=!TextUtils.isEmpty(payInfo.getProductName())?payInfo.getProductName():"游戏充值";
            final String product_id=!TextUtils.isEmpty(payInfo.getProductId())?payInfo.getProductId():product_name;

            String server_id;
            // Server id, role id and role name each use the cached value only when the game's
            // value is empty and the cache is not. Otherwise the game's value is used, even if it
            // is empty.
            if(TextUtils.isEmpty(payInfo.getServerId())&&!TextUtils.isEmpty(mCacheServerId)){
                server_id=mCacheServerId;
                debug("CP支付传的区服id为空，用缓存的区服id代替");
            }else {
                server_id=payInfo.getServerId();
            }
            String role_id;
            if(TextUtils.isEmpty(payInfo.getRoleId())&&!TextUtils.isEmpty(mCacheRoleId)){
                role_id=mCacheRoleId;
                debug("CP支付传的角色id为空，用缓存的角色id代替");
            }else {
                role_id=payInfo.getRoleId();
            }
            String role_name;
            if(TextUtils.isEmpty(payInfo.getRoleName())&&!TextUtils.isEmpty(mCacheRoleName)){
                role_name=mCacheRoleName;
                debug("CP支付传的角色名为空，用缓存的角色名代替");
            }else {
                role_name=payInfo.getRoleName();
            }
            mChannelSDK.pay(sum, server_id, role_id,role_name,product_id,orderNumber,mISDKPay);

        }catch (Exception e){
            e.printStackTrace();
            debug("pay->catch->"+e.getMessage());
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage())?e.getMessage():"支付失败.");
        }
    }
    //缓存角色信息，支付时如果角色信息为空时用这些缓存值代替
    private String mCacheServerId;
    /**
     * These caches are overwritten by every non-null role report, even one with empty values. An
     * empty cache then turns off the pay fallback for that field.
     */
    private String mCacheRoleId;
    private String mCacheRoleName;

    /**
     * 缓存角色信息并上报到渠道方
     *
     * @param roleInfo 角色信息
     */
    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        //打印日志
        if(roleInfo!=null) {
            // Caching happens before reportRoleInfo, so the cache is updated even when the channel
            // SDK is not ready and the report itself is dropped.
            debug("YiYiYouSDKPlugin.onReportRoleInfo->" + roleInfo.getType());
            mCacheServerId=roleInfo.getServerId();
            mCacheRoleId=roleInfo.getRoleId();
            mCacheRoleName=roleInfo.getRoleName();
            debug("缓存角色信息->cacheServerId="+mCacheServerId+",cacheRoleId="+mCacheRoleId+",cacheRoleName="+mCacheRoleName);
        }else {
            debug("YiYiYouSDKPlugin.onReportRoleInfo->null");
        }
        //调用渠道方上报角色信息方法
        reportRoleInfo(roleInfo);
    }

    /**
     * 退出方法
     *
     * @param activity Activity
     * @param roleInfo  RoleInfo
     * @param listener  OnExitListener
     */
    @Override  //退出
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        debug("退出");
        // Exit adds nothing for this channel and leaves all handling to the base class.
        super.exit(activity, roleInfo, listener);
    }

    //登录凭证校验，uid为渠道登录回调返回的用户id
    private void tokenCheck(final String uid){
        // tokenVerify is called synchronously, so it runs on a new thread rather than the
        // caller's. The notify calls that follow also run on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<String, Object>();//业务参数
                    params.put("user_id", uid);
                    // The channel user id is sent both as the uid argument and as the "user_id"
                    // parameter.
                    final TokenVerifyResponse resp = YiYiYouSDKPlugin.this.tokenVerify(getCurrentActivity(), uid, params);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            // Only a successful response sets the current user. A null response, a
                            // failed response or any exception all end in notifyLoginFailed.
                            UserInfo ui = AbsSDKPlugin.createUsdkUserInfo(resp);
                            setCurrentUser(ui);//设置当前登录用户
                            notifyLoginSuccess(ui);//通知登录成功
                        } else {
                            notifyLoginFailed(resp.getRespMsg());//通知登录失败
                        }
                    } else {
                        notifyLoginFailed("登录失败.");//通知登录失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");//通知登录失败
                }
            }
        }).start();
    }

    //上传角色信息
    private void reportRoleInfo(final RoleInfo roleInfo){
        // Null reports and reports made before init succeeds are dropped without notice.
        if(roleInfo==null){
            return;
        }
        if (mChannelSDK==null) {
            debug("ChannelSDK is null,ignore reportRoleInfo");
            return;
        }
        // Empty or missing text fields become empty strings, so the channel call gets no null for
        // them. Power defaults to "0".
        String serverId=!TextUtils.isEmpty(roleInfo.getServerId())?roleInfo.getServerId():"";
        String serverName=!TextUtils.isEmpty(roleInfo.getServerName())?roleInfo.getServerName():"";
        String roleId=!TextUtils.isEmpty(roleInfo.getRoleId())?roleInfo.getRoleId():"";
        String roleName=!TextUtils.isEmpty(roleInfo.getRoleName())?roleInfo.getRoleName():"";
        String strRoleLevel=!TextUtils.isEmpty(roleInfo.getRoleLevel())?roleInfo.getRoleLevel():"";
        int roleLevel=0;
        // An empty or non-numeric level, such as "" or "12a", throws NumberFormatException here
        // and leaves the level at 0.
        try {
            roleLevel=Integer.parseInt(strRoleLevel);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        String rolePower=!TextUtils.isEmpty(roleInfo.getRolePower())?roleInfo.getRolePower():"0";

        //角色上报类型转换为渠道SDK的事件类型
        int type=roleInfo.getType();
        int event;
        // Maps the report type to a channel event: 1→2, 2→1, 3→3, 5→4, and any other type, such as
        // 4, also maps to 3.
        if(type==1){
            event=2;
        }else if(type==2){
            event=1;
        }else if(type==3){
            event=3;
        }else if(type==5){
            event=4;
        }else {
            event=3;
        }
        // VIP level and balance are not read from RoleInfo; 0 and an empty string are always sent.
        int roleVIP=0;
        String roleBalance="";
        mChannelSDK.upRole(roleId,roleName,serverId,serverName,event,roleLevel,roleVIP,rolePower,roleBalance,mISDKUpRole);
    }

    //region 渠道SDK调用监听
    /*
     * 渠道SDK初始化
     *
     * */
    private void initChannelSDK(final Activity activity,OnEventChainListener listener){
        // The listener is stored before the state checks. So even a call that returns early
        // because init is running replaces the listener that the init callback will notify.
        mOnLoginEventChainListener=listener;
        // Once init has succeeded, the listener is called synchronously with true and Init is not
        // called again.
        if(mSDKInitState==SDKInitState.INIT_SUCCESS){
            if(listener!=null){
                listener.onExecute(true,"渠道SDK已初始化成功");
            }
            return;
        }
        if(mSDKInitState==SDKInitState.INIT_ING){
            debug("渠道SDK正在初始化，请稍候");
            return;
        }
        // Both UN_INIT and INIT_FAIL reach this point, so a failed init is retried on the next
        // login.
        initChannelSDK(activity);
    }
    /*
     * 渠道SDK初始化
     *
     * */
    private void initChannelSDK(Activity activity) {
        // The state is set to INIT_ING before Init, so a login that arrives during init does not
        // start a second one.
        mSDKInitState=SDKInitState.INIT_ING;
        fenberexSDK.Init(activity,mISDKInit);
    }
    private final fenberexSDK.ISDKInit mISDKInit=new fenberexSDK.ISDKInit() {
        @Override
        public void onInit(fenberexSDK sdk) {
            debug("fenberexSDK.Init->onInit->" + (sdk != null ? "返回的zhaosySDK不为空" : "返回的zhaosySDK为空"));
            // A null instance counts as failure: the state becomes INIT_FAIL and the stored login
            // listener gets false, which ends that login with a failure.
            if (sdk != null) {
                mChannelSDK =sdk;
                mSDKInitState=SDKInitState.INIT_SUCCESS;
                if(mOnLoginEventChainListener!=null){
                    mOnLoginEventChainListener.onExecute(true,"渠道SDK初始化成功");
                }
            }else{
                mChannelSDK=null;
                mSDKInitState=SDKInitState.INIT_FAIL;
                if(mOnLoginEventChainListener!=null){
                    mOnLoginEventChainListener.onExecute(false,"渠道SDK初始化失败");
                }
            }
        }
    };
    /*
     * 渠道SDK登录
     *
     * */

    private final fenberexSDK.ISDKLogin mISDKLogin=new fenberexSDK.ISDKLogin() {
        /**
         * 登录回调
         * @param user_id　用户id
         * @param user_name　用户名
         */
        @Override
        public void onSDK(String user_id, String user_name) {
            debug("fenberexSDK.login->onSDK->user_id:"+user_id+",user_name:"+user_name);
            // Login success is reported only after tokenCheck has verified this user id.
            tokenCheck(user_id);
        }
    };

    /*
     * 渠道SDK上报
     *
     * */
    private final fenberexSDK.ISDKUpRole mISDKUpRole=new fenberexSDK.ISDKUpRole() {
        @Override
        public void onUpRole(String res) {
            debug("fenberexSDK.upRole->onUpRole->res:"+res);
            try {
                // The reply is read as JSON with "msg" and "code", where 200 means success.
                // Missing keys or bad JSON throw JSONException, which is only logged, and the
                // upload result never reaches the game.
                JSONObject json=new JSONObject(res);
                String msg= json.getString("msg");
                int code=json.getInt("code");
                if(code==200){
                    debug("fenberexSDK->上传角色成功->msg:"+msg);
                }else {
                    debug("fenberexSDK->上传角色失败->msg:"+msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                debug("fenberexSDK.upRole->onUpRole->catch->"+e.getMessage());
            }
        }
    };
    /*
     * 渠道SDK支付
     *
     * */
    private final fenberexSDK.ISDKPay mISDKPay=new fenberexSDK.ISDKPay() {
        @Override
        public void onPay(int code) {
            // Only code 100 counts as paid. Any other code becomes a failure whose message
            // includes the code.
            if(code==100){
                debug("fenberexSDK.pay->onPay（调用成功）->code:"+code);
                //通知游戏：支付成功
                notifyPaySuccess();
            }else {
                debug("fenberexSDK.pay->onPay（调用失败）->code:"+code);
                //通知游戏：支付失败
                notifyPayFailed("Channel Pay调用失败(code:"+code+")");
            }
        }
    };
    /*
     * 渠道SDK登出
     *
     * */
    private final fenberexSDK.ISDKLogout mISDKLogout=new fenberexSDK.ISDKLogout(){
        /**
         * 登出回调
         * @param res　登出信息 返回为json字符串格式
         */

        @Override
        public void onLogout(String res) {
            try {
                // getString and getInt throw JSONException if "msg" or "code" is missing, and that
                // case is only logged.
                JSONObject json=new JSONObject(res);
                String msg= json.getString("msg");
                int code=json.getInt("code");
                // On code 200 the current user is cleared if one is logged in, and the game's
                // logout listener is called with null. Other codes and parse errors are only
                // logged, so the game is never told of a failed logout.
                if(code==200){
                    // 清除用户数据
                    if(isLogin()){
                        setCurrentUser(null);
                    }
                    // 通知游戏退出登录信息
                    if(getOnSdkLogoutListener()!=null){
                        debug("fenberexSDK.logout->onLogout（玩家登出成功）->通知游戏登出");
                        getOnSdkLogoutListener().onLogout(null);
                    }else {
                        debug("fenberexSDK.logout->onLogout（玩家登出成功）->getOnSdkLogoutListener() is null");
                    }
                }else {
                    debug("fenberexSDK.logout->onLogout（玩家登出失败）->code:"+code+",msg:"+msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                debug("fenberexSDK.logout->onLogout->catch->"+e.getMessage());
            }
        }
    };

    //endregion 渠道SDK调用监听
}
