/*
 * Runs one CPU cooling pass with ads. onCreate first checks the time of the last cool. It then
 * takes three temperature samples and binds CleanerMemoryService to scan running processes. After
 * the scan it binds again to clean the selected apps, and finally fills the progress bar before
 * handing the process count to AdHelper. The ad callbacks open the done screen once AdHelper
 * reports completion. memoryService, the scanning and cleaning flags and the handler are shared
 * between these callbacks, onBackPressed and onDestroy.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseToolbarActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.WeatherView.WeatherType;
import com.zenvilor.cleanerspeedbooster.Object.WeatherView.WeatherView;
import com.zenvilor.cleanerspeedbooster.Object.WeatherView.WeatherViewTop;
import com.zenvilor.cleanerspeedbooster.Service.CleanerMemoryService;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;
import com.zenvilor.cleanerspeedbooster.cpu.AdHelper;
import com.zenvilor.cleanerspeedbooster.cpu.AppListFilter;
import com.zenvilor.cleanerspeedbooster.cpu.CpuTemperature;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CPUCoolerActivity extends BaseToolbarActivity implements CleanerMemoryService.ScanListener, CleanerMemoryService.CleanListener, AdHelper.AdListener {
    /**
     * Readings added by TemperatureSampler; exactly three are averaged.
     */
    ArrayList<Float> temperatureSamples;
    TextView temperatureText;
    ProgressBar progressBar;
    WeatherView weatherRight;
    WeatherViewTop weatherTop;
    RotateAnimation fanAnimation;
    AdHelper adHelper;
    private CleanerMemoryService memoryService;
    /**
     * Set by the service's started callbacks and cleared by its completed callbacks; onBackPressed
     * checks them.
     */
    private boolean scanning = false;
    private boolean cleaning = false;
    /**
     * Filtered scan result; selectedItems holds copies of only the entries whose isClean is true,
     * and those are what the service is told to clean.
     */
    private ArrayList<AppCleanItem> scannedItems = new ArrayList<>();
    private ArrayList<AppCleanItem> selectedItems = new ArrayList<>();
    /**
     * Gap between temperature samples; initValues sets it to 400 ms.
     */
    private int sampleDelayMs;
    private SharedPreferences prefs;
    /**
     * Number of selected apps passed to completeCool, copied into adHelper.counter by
     * completeRunnable.
     */
    private int processCount;
    /**
     * Bound after the temperature is shown. It registers this activity as scan listener and starts
     * a scan only if none is already running, so a reconnect does not start a second one.
     */
    private ServiceConnection scanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CPUCoolerActivity.this.memoryService = ((CleanerMemoryService.LocalBinder) service).getService();
            memoryService.setOnActionScanListener(CPUCoolerActivity.this);
            if (!memoryService.isScanning()) {
                memoryService.scanRunProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // memoryService can already be null here, for example after onBackPressed cleared it.
            try {
                memoryService.setOnActionScanListener(null);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            memoryService = null;
        }
    };
    /**
     * Bound only when the scan selected at least one app; it starts cleanAllProcess unless a clean
     * is already in progress.
     */
    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CPUCoolerActivity.this.memoryService = ((CleanerMemoryService.LocalBinder) service).getService();
            memoryService.setOnActionCleanListener(CPUCoolerActivity.this);
            if (!memoryService.isCleaning()) {
                memoryService.cleanAllProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                memoryService.setOnActionCleanListener(null);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            memoryService = null;
        }
    };
    /**
     * Posted 4000 ms after completeCool, the same length as the final progress animation. It
     * records the cool time so canCooling blocks a repeat, passes the count to AdHelper and marks
     * the pass completed.
     */
    Runnable completeRunnable = new Runnable() {
        @Override
        public void run() {
            writeTimeCoolToSharedPreference();
            adHelper.counter = processCount;
            adHelper.completed();
        }
    };
    private Handler handler;

    /**
     * First onResume creates the helper with this activity as listener; later resumes reuse it and
     * only reload the ad.
     */
    private void setupAd() {
        if (this.adHelper == null) {
            this.adHelper = new AdHelper(this, this);
        } else {
            this.adHelper.reloadAd();
        }
    }

    /**
     * A negative counter sends the no-process flag. Otherwise the counter is raised by one before
     * sending, so 3 selected apps reach the done screen as 4.
     */
    private void openDoneScreen() {
        Intent intentDone = new Intent(this, DoneAdsActivity.class);
        if (this.adHelper != null && this.adHelper.counter < 0) {
            intentDone.putExtra(DoneAdsActivity.EXTRA_NO_PROCESS, true);
        } else {
            // Pass the process count on to the done screen
            this.adHelper.counter++;
            intentDone.putExtra(DoneAdsActivity.EXTRA_TOTAL_PROCESS_KILLED, adHelper.counter);
        }
        this.startActivity(intentDone);
        this.finish();
    }

    private void initValues() {
        this.temperatureSamples = new ArrayList<>();
        this.sampleDelayMs = 400;
        this.processCount = 0;
    }

    /**
     * A text of "0" means no reading is shown yet, so the stored temperature, shifted at random,
     * fills it.
     */
    private void initViews() {
        temperatureText = findViewById(R.id.txt_cpu_temperature);
        if (temperatureText.getText().equals("0")) {
            temperatureText.setText(getLastTemperature());
        }

        weatherRight = findViewById(R.id.weather_right);
        weatherRight.setWeather(WeatherType.RAIN)
                .setLifeTime(2000)
                .setFadeOutTime(1000)
                .setParticles(2)
                .setFPS(90)
                .setAngle(-45)
                .startAnimation();
        weatherTop = findViewById(R.id.weather_top);
        weatherTop.setWeather(WeatherType.RAIN)
                .setLifeTime(2000)
                .setFadeOutTime(1000)
                .setParticles(3)
                .setFPS(90)
                .setAngle(-45)
                .startAnimation();
        // Fan turns a full circle about its own centre every 900 ms, forever;
        // increaseCoolAnimation later shortens this.
        int duration = 900;
        fanAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fanAnimation.setInterpolator(new LinearInterpolator());
        fanAnimation.setRepeatCount(Animation.INFINITE);
        fanAnimation.setDuration(duration);

        findViewById(R.id.img_cooler_fan).startAnimation(fanAnimation);
        progressBar = findViewById(R.id.progress_cooling);
    }

    /**
     * An ad closed before cooling completes leaves the user on this screen.
     */
    @Override
    public void ADIsClosed() {
        if (adHelper.isCompleted) {
            openDoneScreen();
        }
    }

    /**
     * Shows the ad only once the pass has completed.
     */
    @Override
    public void ADLoaded() {
        if (adHelper.isCompleted) {
            adHelper.showAd();
        }
    }

    /**
     * Starts the service as well as binding it, so it keeps running after unbinding until
     * onDestroy stops it. clean_all_app is true when every scanned item was selected.
     */
    public void bindServiceCleanProcess() {
        Log.d("CPUCoolerActivity", "Bind service clean process");
        Intent intent = new Intent(getApplicationContext(), CleanerMemoryService.class);
        intent.putExtra("clean_app_memory", selectedItems);
        intent.putExtra("clean_all_app", selectedItems.size() == scannedItems.size());
        getApplicationContext().startService(intent);
        getApplication().bindService(intent, cleanConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * With no saved time the default 0 makes the elapsed time the whole current epoch time, so a
     * first run passes unless the interval is larger.
     */
    public boolean canCooling() {
        long lastCoolTime = prefs.getLong(PrefKeys.KEY_LAST_COOL_TIME, 0);
        return System.currentTimeMillis() - lastCoolTime >= PrefKeys.COOL_INTERVAL_MS;
    }

    /**
     * The handler is kept in a field so onBackPressed can cancel completeRunnable.
     */
    public void completeCool(int process) {
        this.processCount = process;
        Log.d("CPUCoolerActivity", "Complete cooling, process: " + process);
        Utils.setProgressSmooth(100, progressBar, 4000);
        handler = new Handler();
        handler.postDelayed(completeRunnable, 4000);

    }

    /**
     * An empty list would give 0/0, i.e. NaN; it is only called after three samples. Example:
     * 40.0, 41.0 and 42.5 give 123.5 / 3 = 41.1666, times 10 is 411.666, rounded to 412 and
     * divided back to 41.2.
     */
    public float getAverageTemperature() {
        float sum = 0;
        for (float temperature : temperatureSamples) {
            sum += temperature;
        }
        float temperatureAverage = sum / temperatureSamples.size();
        temperatureAverage = (float) Math.round(temperatureAverage * 10) / 10;
        return temperatureAverage;
    }

    /**
     * The Handler is built on the calling thread's looper, here the main thread from onCreate;
     * delay 0 runs the first sample on the next loop pass.
     */
    public void getCpuTemperature() {
        new Handler().postDelayed(new TemperatureSampler(), 0);
    }

    /**
     * The default "0" comes back unchanged. A stored value gets a shift of 4 minus nextInt(80)/10,
     * so from -3.9 to +4.0. Example: "45,3" parses as 45.3, and nextInt 15 gives 2.5, so the
     * result is 47.8.
     */
    public String getLastTemperature() {
        String savedTemperature = prefs.getString(PrefKeys.KEY_LAST_TEMPERATURE, "0");
        if( savedTemperature.equals("0")) {
            return  savedTemperature;
        } else  {
            // Convert temperature to float
            float temperature = Float.parseFloat(savedTemperature.replace(",", "."));
            // Shift the temperature by a small random amount
            float rand = 4 - (float) new Random().nextInt(80) / 10;
            Log.d("CPUCoolerActivity", "Random num temperature: " + rand);
            temperature += rand;
            temperature = (float) Math.round(temperature * 10) / 10;
            return Utils.addDecimal(temperature + "");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cpu_cooler;
    }

    @Override
    public String getToolbarText() {
        return "CPU Cooler";
    }

    /**
     * Restarting the animation applies the shorter 400 ms turn; the rain views speed up and fade
     * sooner.
     */
    public void increaseCoolAnimation() {
        fanAnimation.setDuration(400);
        findViewById(R.id.img_cooler_fan).startAnimation(fanAnimation);
        weatherRight.setAcceleration(0.00204f);
        weatherRight.setFadeOutTime(600);
        weatherTop.setFadeOutTime(700);
        weatherTop.setAcceleration(0.00184f);
    }

    /**
     * Removing completeRunnable stops a late write of the cool time and a late completion of the
     * ad after the user leaves.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (scanning | cleaning) {
            try {
                this.memoryService.setOnActionScanListener(null);
                this.memoryService = null;
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            handler.removeCallbacks(completeRunnable);
        }
    }

    /**
     * Moves the bar to 75 before completeCool fills it to 100. The count reported is the number of
     * selected apps, not the memory removed.
     */
    @Override
    public void onCleanMemoryCompleted(Context context, long removeMemory) {
        Utils.setProgressSmooth(75, progressBar, 800);
        cleaning = false;
        completeCool(this.selectedItems.size());
    }

    @Override
    public void onCleanMemoryStarted(Context context) {
        cleaning = true;
    }

    @Override
    public void onCleanMemoryUpdated(Context context, String packageName, String countSoFar) {
    }

    /**
     * prefs must be set before initViews, because getLastTemperature reads them. If the last cool
     * is too recent, the done screen opens with the no-process flag and no sampling or scan runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("CPU Cooler").putCustomAttribute("Cooler Device CPU", 4));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.prefs = this.getApplicationContext().getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        this.initValues();
        this.initViews();

        if (this.canCooling()) {
            this.getCpuTemperature();
        } else {
            Log.d("CPUCoolerActivity" , "Just cool in 5 minutes");
            Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class );
            intent.putExtra(DoneAdsActivity.EXTRA_NO_PROCESS, true);
            this.startActivity(intent);
            finish();
        }
    }

    /**
     * stopService ends the started service from bindServiceCleanProcess once both bindings are
     * released.
     */
    @Override
    protected void onDestroy() {
        // scanning and cleaning tell work in progress, not bindings; unbinding a connection that
        // is not bound throws.
        try {
            getApplication().unbindService(scanConnection);
        } catch (Exception e) {
        }
        try {
            getApplication().unbindService(cleanConnection);
        } catch (Exception e) {
        }
        stopService(new Intent(this, CleanerMemoryService.class));
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setupAd();
    }

    /**
     * The bar is raised to at least 30. If nothing is marked for cleaning, no clean is bound and
     * completeCool runs with 0.
     */
    @Override
    public void onScanMemoryCompleted(Context context, List<AppCleanItem> listScanned) {
        if (progressBar.getProgress() < 30) {
            Utils.setProgressSmooth(30, progressBar, 500);
        }
        // The cast relies on getFilteredItems returning an ArrayList.
        this.scannedItems = (ArrayList<AppCleanItem>) new AppListFilter(getBaseContext(), listScanned, AppListFilter.SortType.SIZE, "").getFilteredItems();
        this.selectedItems = new ArrayList<>();
        for (int i = 0; i < this.scannedItems.size(); i++) {
            AppCleanItem item = this.scannedItems.get(i);
            Log.d("CPUCoolerActivity", "List memory: " + item.getPackageName() + " " + item.groupIndex);
            if (item.isClean()) {
                // The service receives fresh items built from only package name, group index and
                // clean size.
                this.selectedItems.add(new AppCleanItem(item.getPackageName(), item.groupIndex, item.getCleanSize()));
            }
        }
        increaseCoolAnimation();
        if (this.selectedItems.size() != 0) {
            bindServiceCleanProcess();
        } else {
            completeCool(this.selectedItems.size());
        }
        this.scanning = false;
    }

    @Override
    public void onScanMemoryStarted(Context context) {
        this.scanning = true;
    }

    @Override
    public void onScanMemoryUpdated(Context context, String itemNumber, String itemCount, String size, String appName) {
        int done = (Integer.parseInt(itemNumber) / Integer.parseInt(itemCount)) * 30;
        if(done > 30) {
            Utils.setProgressSmooth(done, progressBar, 800);
        }
    }

    /**
     * The value written here is what canCooling compares on the next visit.
     */
    public void writeTimeCoolToSharedPreference() {
        prefs.edit().putLong(PrefKeys.KEY_LAST_COOL_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * Reschedules itself while at most two samples exist, so it runs exactly three times 400 ms
     * apart. It then shows and stores the average and binds the scan through the application
     * context, which onDestroy unbinds through the same context.
     */
    class TemperatureSampler implements Runnable {
        TemperatureSampler() {
        }

        @Override
        public void run() {
            // The screen was left before sampling ended: nothing to show, and no scan to bind.
            if (CPUCoolerActivity.this.isFinishing()) {
                return;
            }
            // Calculate temperature
            CPUCoolerActivity.this.temperatureSamples.add(Float.valueOf(CpuTemperature.calculateCpuTemperature()));
            Log.d("Temperature", Utils.addDecimal("" + CPUCoolerActivity.this.temperatureSamples.get(CPUCoolerActivity.this.temperatureSamples.size() - 1)));
            if (CPUCoolerActivity.this.temperatureSamples.size() <= 2) {
                new Handler().postDelayed(this, CPUCoolerActivity.this.sampleDelayMs);
            } else {
                String strTemp = Utils.addDecimal("" + CPUCoolerActivity.this.getAverageTemperature());
                CPUCoolerActivity.this.temperatureText.setText(strTemp);
                CPUCoolerActivity.this.prefs.edit().putString(PrefKeys.KEY_LAST_TEMPERATURE, strTemp).commit();
                Log.d("CPUCoolerActivity", "Temperature: " + strTemp);
                CPUCoolerActivity.this.getApplication().bindService(new Intent(CPUCoolerActivity.this, CleanerMemoryService.class), CPUCoolerActivity.this.scanConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
}
