/*
 * Splash screen activity that closes itself as soon as the splash stops.
 */
package com.elbeto.sdk.union.plugin;

import sdk.fenberex.sdk.FenberexSplashActivity;

/*
 * 欢迎页，闪屏结束后关闭
 */
public class ChannelSplashActivity extends FenberexSplashActivity {
    @Override
    public void onSplashStop(){
        finish();
    }
}
