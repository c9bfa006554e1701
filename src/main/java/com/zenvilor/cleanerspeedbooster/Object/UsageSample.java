/*
 * Turns two (time, level) samples into a usage percent. The last in-range result is kept in a
 * static field that all callers share.
 */
package com.zenvilor.cleanerspeedbooster.Object;

public class UsageSample {
    public static int lastUsage;
    public long level;
    public long time;

    public UsageSample(long time, long level) {
        this.time = time;
        this.level = level;
    }

    // Out-of-range results fall back to the last valid usage
    public static int getUsage(UsageSample previous, UsageSample current) {
        int usage;
        if (current.time - previous.time != 0) {
            usage = (int) (100 - (((current.level - previous.level) * 100) / (current.time - previous.time)));
        } else {
            usage = 0;
        }
        if (usage < 0 || usage > 100) {
            return lastUsage;
        }
        lastUsage = usage;
        return usage;
    }

    /**
     * Returns this, so one sample object can be overwritten and reused.
     */
    public UsageSample setData(long time, long level) {
        this.time = time;
        this.level = level;
        return this;
    }
}
