/*
 * Abstract base for a billing provider that keeps purchase timestamps in the "billing_prefs"
 * shared preferences. Subclasses supply availability, identity, purchase permission and restore
 * state. Keys are prefixed per device and per concrete subclass, so providers keep separate
 * entries.
 */
package com.quanevex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.quanevex.billing.util.HashHelper;

public abstract class Billing {
    /**
     * Must be set before any preference method runs, since all of them dereference it.
     */
    protected Context context;

    public static class Purchase {
        public String productId;

        @Override
        public String toString() {
            return "Purchase(id:" + this.productId + ")";
        }
    }

    public static enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_BILLING_FAILED,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ALREADY_OWNED, RESULT_ERROR
    }

    public abstract boolean isAvailable();

    public abstract boolean isSubscriptionSupported();

    public abstract boolean handleActivityResult();

    public abstract String getName();

    public abstract int getProviderId();

    protected abstract boolean isPurchaseAllowed();

    protected abstract int getRestoreState();

    /**
     * Passes the device ANDROID_ID joined with the runtime subclass name to HashHelper.hash, then
     * appends a slash.
     */
    private String getPrefsPrefix() {
        return HashHelper.hash(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + getClass().getSimpleName()) + "/";
    }

    public final boolean recordPurchase(final String id) {
        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("Not valid id");
        }
        // The timestamp is written only when the subclass permits, and the flag is returned either
        // way, so false means nothing was stored.
        final boolean isPurchaseAllowed = isPurchaseAllowed();
        if (isPurchaseAllowed) {
            final SharedPreferences.Editor edit = this.context.getSharedPreferences("billing_prefs", 0).edit();
            edit.putLong(getPrefsPrefix() + "last_purchase_time", System.currentTimeMillis() / 1000);
            edit.commit();
        }
        return isPurchaseAllowed;
    }

    public final boolean isPurchased(final String id) {
        boolean purchased = false;
        final long itemTime = this.context.getSharedPreferences("billing_prefs", 0).getLong(getPrefsPrefix() + "item_time_" + id, 0L);
        final long restoredTime = this.context.getSharedPreferences("billing_prefs", 0).getLong(getPrefsPrefix() + "restored_time", 0L);
        boolean valid;
        // Example: itemTime 100 and restoredTime 200 give false here; the next check makes it true
        // when itemTime is positive and restore state is 0.
        if (itemTime >= restoredTime) {
            valid = true;
        } else {
            valid = false;
        }
        // an older purchase still counts when the restore state is 0
        if (!valid && itemTime > 0L && getRestoreState() == 0) {
            valid = true;
        }
        // Both keys absent (default 0) means the state is unknown, so the result stays false.
        if (restoredTime == 0L && itemTime == 0L) {
            Log.w("Billing", "Purchases not yet restored. Purchase state not known.");
        } else {
            purchased = valid;
        }
        new StringBuilder("Purchase state '").append(getPrefsPrefix()).append(id).append("' ").append(purchased);
        return purchased;
    }
}
