// Stand-in for the analytics library, under its obfuscated names: it records and sends nothing.
package com.google.android.gms.a;

import android.content.Context;

public class e {
    public static e a(Context context) {
        return new e();
    }

    public void a(int dispatchPeriodSeconds) {
    }

    public i a(String trackingId) {
        return new i();
    }
}
