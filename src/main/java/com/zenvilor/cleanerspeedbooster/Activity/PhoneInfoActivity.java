/*
 * Shows device details: OS version, on older Android releases the device ID, root state, RAM use,
 * SD card use and internal storage use. These values are filled in once in onCreate. CPU load is
 * refreshed once a second while the screen is started. A java.util.Timer samples /proc/stat on its
 * own thread and posts each result to the main-thread Handler, which updates the CPU text and
 * progress bar. onStart creates a new Timer, and onStop or a back press cancels it.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseToolbarActivity;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.RootUtils;
import com.zenvilor.cleanerspeedbooster.cpu.StorageInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneInfoActivity extends BaseToolbarActivity {
    @Override
    protected void onStop() {
        // Cancelling here matters because the timer thread would otherwise keep sampling and
        // posting view updates after the screen is no longer visible.
        stopTimerTask();
        super.onStop();
    }

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created along with the activity on the main thread, so runnables posted from the timer
     * thread run where views may be touched.
     */
    private Handler handler = new Handler();

    /*
     * get CPU usage stats
     */
    private float getCpuUsage() {
        // Reads the first (aggregate) line of /proc/stat twice, 360 ms apart. Token 4 is the idle
        // count, and tokens 1 to 3 and 5 to 7 are summed as busy time. The result is the busy
        // delta over the total delta. Example: busy 1000 then 1090 and idle 3000 then 3270 gives
        // 90 / 360 = 0.25. An IOException returns 0.
        long idle1, cpu1;
        try {
            RandomAccessFile statFile = new RandomAccessFile("/proc/stat", "r");
            String load = statFile.readLine();

            String[] toks = load.split(" +");

            idle1 = Long.parseLong(toks[4]);
            cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

            try {
                // Blocks the calling thread, so it is called from the timer's thread below.
                Thread.sleep(360);
            } catch (Exception e) {
            }
            statFile.seek(0);
            load = statFile.readLine();
            statFile.close();
            toks = load.split(" +");

            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

            // The cast makes this float division. If neither sum moved, 0/0 gives NaN, and the
            // caller's int cast turns that into 0.
            return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_info;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.menu_phone_info);
    }

    public void initDraw(){

        TextView txtOSversion = findViewById(R.id.txt_system_os_version);
        txtOSversion.setText("Android " + Build.VERSION.RELEASE);

        // The device ID is read only below API 23; on newer releases txt_imei keeps whatever the
        // layout sets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TextView txtImei = findViewById(R.id.txt_imei);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            txtImei.setText(imei);
        }

        TextView txtRootState = findViewById(R.id.txt_root_state);
        // Only the rooted case changes the text; otherwise txt_root_state keeps its layout value.
        if (RootUtils.isDeviceRooted()) {
            txtRootState.setText(getString(R.string.device_info_rooted));
        }

        long freeRAM = FileUtils.getFreeRAM(getApplicationContext());
        long totalRAM = FileUtils.getTotalRAM(getApplicationContext());

        long usedRAM = totalRAM - freeRAM;

        TextView txtRAM = findViewById(R.id.txt_ram_info);
        txtRAM.setText(FileUtils.convertFileSize(usedRAM));

        MagicProgressBar pbRam = findViewById(R.id.progress_ram);
        // setSmoothPercent takes a fraction from 0 to 1, so used RAM is divided by total rather
        // than scaled to 100. Example: 3 GB used of 4 GB gives 0.75.
        pbRam.setSmoothPercent((float) usedRAM / (float) totalRAM);

        long sdCardTotal = StorageInfo.getSDCardTotal(getApplicationContext());
        // A total of 0 is taken to mean no SD card, and the SD card block stays in its layout
        // visibility; this also avoids dividing by zero below.
        if (sdCardTotal != 0) {
            findViewById(R.id.layout_sd_card_info).setVisibility(View.VISIBLE);
            TextView txtSDcard = findViewById(R.id.txt_sd_card_info);
            long sdCardFree = StorageInfo.getSDCardFree(getApplicationContext());
            sdCardTotal = StorageInfo.getSDCardTotal(getApplicationContext());
            long sdCardUsed = sdCardTotal - sdCardFree;
            txtSDcard.setText(FileUtils.convertFileSize(sdCardUsed));

            MagicProgressBar progressBar = findViewById(R.id.progress_sd_card);

            progressBar.setSmoothPercent((float) sdCardUsed / (float) sdCardTotal);
        }

        long systemFree = StorageInfo.getSystemSpaceFree(getApplicationContext());
        long systemTotal = StorageInfo.getSystemSpaceTotal(getApplicationContext());
        long systemUsed = systemTotal - systemFree;
        TextView txtStorage = findViewById(R.id.txt_storage_info);
        txtStorage.setText(FileUtils.convertFileSize(systemUsed));
        MagicProgressBar progressBarStorage = findViewById(R.id.progress_system_storage);
        progressBarStorage.setSmoothPercent((float) systemUsed / (float) systemTotal);

    }

    @Override
    public void onBackPressed() {
        stopTimerTask();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDraw();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTimer();
    }

    /*
     * init CPU usage info
     */
    public void initializeTimerTask() {
        // Each run computes the load on the timer thread, which blocks for the 360 ms sample, and
        // then hands only the final integer percent to the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                final int percent = (int) (getCpuUsage() * 100f);

                handler.post(new Runnable() {
                    public void run() {
                        TextView txtUsageCpu = findViewById(R.id.txt_cpu_info);
                        txtUsageCpu.setText(percent + "%");
                        MagicProgressBar pbCpuUsage = findViewById(R.id.progress_cpu);
                        // Converts the whole percent back to a fraction for the bar, for example
                        // 25 becomes 0.25.
                        pbCpuUsage.setSmoothPercent((float) ((double) percent / 100f));
                    }
                });
            }
        };
    }

    public void startTimer() {
        // A fresh Timer is needed on each onStart because a cancelled Timer cannot schedule again.
        // The first sample starts after 500 ms and then repeats every 1000 ms.
        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 500, 1000);
    }

    public void stopTimerTask() {
        // Nulling the field makes a second call, such as from onBackPressed followed by onStop, a
        // no-op.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
