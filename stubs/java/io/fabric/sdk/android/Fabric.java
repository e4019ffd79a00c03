/*
 * Stand-in for Fabric, the starter of the Crashlytics crash-reporting service, whose library is not
 * served here. It starts nothing: it only lets MyApplication start as it does on a phone.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
