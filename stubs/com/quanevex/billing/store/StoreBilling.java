package com.quanevex.billing.store;

import android.content.Context;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingListener;
import com.quanevex.silentcamera.R;

/**
 * Stand-in for the app store's billing provider, which can't be had here. It is available and
 * supports subscriptions, but answers unpaid: purchases are refused unless a test's own call
 * allows them.
 */
public class StoreBilling extends Billing {
    private boolean purchaseAllowed;

    public static Billing createBilling(Context context, BillingListener listener) {
        StoreBilling billing = new StoreBilling();
        billing.context = context;
        return billing;
    }

    /** For tests only: nothing in the app calls this. */
    public void setPurchaseAllowed(boolean allowed) {
        purchaseAllowed = allowed;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isSubscriptionSupported() {
        return true;
    }

    @Override
    public boolean handleActivityResult() {
        return false;
    }

    @Override
    public String getName() {
        return "App store";
    }

    @Override
    public int getProviderId() {
        return R.drawable.icon;
    }

    @Override
    protected boolean isPurchaseAllowed() {
        return purchaseAllowed;
    }

    @Override
    protected int getRestoreState() {
        return 0;
    }
}
