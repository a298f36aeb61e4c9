/*
 * Process-wide list of billing providers, created lazily by getInstance, that routes activity
 * results to them and answers purchase queries by asking each one in turn.
 */
package com.quanevex.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public class BillingController extends ArrayList<Billing> {
    public Activity activity;
    public String pendingPurchaseId;
    private static BillingController instance;

    private BillingController() {
    }

    public static BillingController getInstance() {
        if (instance == null) {
            instance = new BillingController();
        }
        return instance;
    }

    /**
     * Returns false before the singleton exists; with code 7100000 and a non-negative index it
     * records the pending id at that list position, and an index past the end throws.
     */
    public static boolean onActivityResult(final int requestCode, final int providerIndex) {
        boolean handled = false;
        if (instance != null) {
            final BillingController instance = BillingController.instance;
            if (requestCode == 7100000 && providerIndex >= 0) {
                instance.get(providerIndex).recordPurchase(instance.pendingPurchaseId);
                instance.activity = null;
                instance.pendingPurchaseId = null;
            }
            final Iterator<Billing> iterator = instance.iterator();
            // Every provider is called without stopping early, and the result is true if any
            // handled it.
            while (iterator.hasNext()) {
                if (iterator.next().handleActivityResult()) {
                    handled = true;
                }
            }
        }
        return handled;
    }

    public final boolean isPurchased(final String id) {
        this.isEmpty();
        final Iterator<Billing> iterator = this.iterator();
        // Stops at the first provider reporting the id purchased; an empty list gives false.
        while (iterator.hasNext()) {
            if (iterator.next().isPurchased(id)) {
                return true;
            }
        }
        return false;
    }
}
