/*
 * Produces an estimated CPU temperature from a usage value that UsageSample.getUsage computes
 * between two reads of /proc/stat. calculateCpuTemperature takes a fresh sample through readUsage
 * and compares it with the sample kept from the last successful call. It then scales the usage,
 * adds a little random jitter and a 25 offset, and applies a range-based boost. getNumberOfCores
 * picks the divisor for the lower bound.
 */
package com.zenvilor.cleanerspeedbooster.cpu;

import android.os.Build;
import android.util.Log;

import com.zenvilor.cleanerspeedbooster.Object.UsageSample;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public class CpuTemperature {
    /**
     * Baseline for the next call; it starts at (0, 0) and is replaced only when a call gets a
     * usage of zero or more.
     */
    public static UsageSample previousUsage = new UsageSample(0,0);
    public static  UsageSample currentUsage;

    // Estimates a temperature from the CPU usage since the previous call
    public static float calculateCpuTemperature() {
        currentUsage = new UsageSample(0, 0);
        currentUsage = readUsage(currentUsage);
        // A negative usage skips the estimate, returns 0 and keeps the old baseline.
        int usage = UsageSample.getUsage(previousUsage,currentUsage);
        if (usage >= 0) {
            Log.d("CPU","Cpu usage: "+usage);
            float max;
            if (usage > 30) {
                max = (float) ((usage - 30) / 1.8);
            } else{
                // Integer division: a usage of 10 gives 2, not 2.5.
                max = usage/4;
            }
            float min = (float) (usage / 2.1);
            // With more than two cores min becomes usage / 1.8, which max can never exceed, so the
            // else branch below is taken.
            if (getNumberOfCores() > 2) {
                min = (float) ( usage / 1.8);
            }
            float temperature = 0;
            // Jitter from Math.random() / 2 stays below 0.5; for usage 50 on two cores, max 11.1
            // against min 23.8 takes the last branch and gives 11.2 to 11.7.
            if (max > min) {
                if (max - min < 2){
                    temperature = (float) (max - (Math.random() / 2 - 0.4));
                } else {
                    temperature = (float) (max - (Math.random() / 2 + 0.1));
                }
            } else {
                if (min - max < 2){
                    temperature = (float) (max + (Math.random() / 2 - 0.4));
                } else {
                    temperature = (float) (max + (Math.random() / 2 + 0.1));
                }
            }
            // Shifts by 25, then raises low results; for example 3 becomes 28, then 46.4.
            temperature = 25+temperature;
            previousUsage=currentUsage;
            // Continuing that case, 36.2 to 36.7 lands in the 35 to 40 band and ends at 42.6 to
            // 43.1; results of 40 or more pass unchanged.
            if (temperature <30) {
                temperature = temperature + (float) 18.4;
            }else if (temperature < 35){
                temperature = temperature + (float) 14.4;
            }else if (temperature<40){
                temperature = temperature + (float) 6.4;
            }
            Log.d("Return temperature","Temp return: "+temperature);
            return temperature;
        }
        return 0;
    }
    public static int getNumCoresOldPhones() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Accepts names such as cpu0 or cpu12 and rejects cpufreq or cpuidle.
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch(Exception e) {
            return 1;
        }
    }

    public static int getNumberOfCores() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            return getNumCoresOldPhones();
        }
    }

    // Reads the aggregate CPU line of /proc/stat: total of all time fields and the idle field
    public static UsageSample readUsage(UsageSample sample) {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            // The aggregate line begins with "cpu" and two spaces, so splitting on one space
            // leaves an empty token at index 1; the time fields start at index 2, and idle sits at
            // index 5.
            String[] toks = load.split(" ");
            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = 0;
            for (int i = 2; i < toks.length; i++){
                cpu1 += Long.parseLong(toks[i]);
            }
            reader.close();
            return sample.setData(cpu1,idle1);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // An I/O error leaves the sample at (0, 0).
        return sample.setData(0, 0);
    }
}
