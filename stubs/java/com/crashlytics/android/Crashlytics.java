/*
 * Stand-in for Crashlytics, a crash-reporting service whose library is not served here.
 * It reports nothing: it only lets MyApplication start as it does on a phone.
 */
package com.crashlytics.android;

public class Crashlytics {
}
