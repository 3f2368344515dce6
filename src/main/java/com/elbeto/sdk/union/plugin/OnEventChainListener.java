/*
 * Callback through which a finished step passes on its success flag and message.
 */
package com.elbeto.sdk.union.plugin;

/*
 * 事件链监听：一步执行完后通知下一步
 */
public interface OnEventChainListener {
    void onExecute(boolean isSuccess, String resultMsg);
}
