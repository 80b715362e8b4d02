// Stand-in for the app store's billing: no store is reached, and every purchase answers unpaid
// unless a test has called setPaidForTest(true).
package com.cyvania.billing;

public class StoreBilling {
    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }

    static boolean paid = false;

    public static void setPaidForTest(boolean paid) {
        StoreBilling.paid = paid;
    }

    public static void purchase(String sku, PurchaseListener listener) {
        listener.onPurchaseResult(sku, paid);
    }
}
