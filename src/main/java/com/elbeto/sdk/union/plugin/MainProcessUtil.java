/*
 * Finds this process's pid among the running app processes and compares that entry's name with the
 * application's process name. A null list or no matching pid answers false.
 */
package com.elbeto.sdk.union.plugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/*
 * 进程工具：判断当前是否运行在应用主进程
 */
public class MainProcessUtil {

    //当前进程名与应用的主进程名相同时返回true
    public static boolean isMainProcess(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                // An entry named like "<package>:push" differs from that name, so it gives false.
                return application.getApplicationInfo().processName.equals(info.processName);
            }
        }
        return false;
    }
}
