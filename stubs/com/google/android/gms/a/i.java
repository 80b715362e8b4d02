// Stand-in for the analytics library's tracker, under its obfuscated name: it records and sends nothing.
package com.google.android.gms.a;

public class i {
    public void a(boolean on) {
    }

    public void b(boolean on) {
    }

    public void c(boolean on) {
    }
}
