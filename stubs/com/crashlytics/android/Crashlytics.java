// Stand-in for Crashlytics, which is not served here: nothing is reported anywhere.
package com.crashlytics.android;

/**
 * Empty, unlike the real class, which has static logging methods.
 */
public class Crashlytics {
}
