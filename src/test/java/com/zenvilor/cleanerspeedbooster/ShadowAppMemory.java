package com.zenvilor.cleanerspeedbooster;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a phone's running apps: the memory each process uses, and which packages
 * were told to stop. Robolectric's own ActivityManager shadow has neither.
 */
@Implements(ActivityManager.class)
public class ShadowAppMemory extends ShadowActivityManager {
    /**
     * Both fields are static, so every ActivityManager shares them, and nothing here resets them;
     * a test's entries stay until cleared.
     */
    static final Map<Integer, Integer> pssKbByPid = new HashMap<>();
    static final List<String> killedPackages = new ArrayList<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = pssKbByPid.get(pids[i]);
            // A pid with no entry reports 0; only otherPss is set, and the other fields stay zero.
            infos[i].otherPss = pss == null ? 0 : pss;
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        killedPackages.add(packageName);
    }
}
