/*
 * Fills the BillingController singleton from a comma-separated string resource of class names,
 * creating each provider by reflection and keeping only available ones.
 */
package com.quanevex.billing;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BillingFactory {
    private static boolean loaded;

    public static BillingController loadProviders(final Context context) {
        final BillingController instance = BillingController.getInstance();
        // Runs at most once per process, because the flag is set before loading, so a load that
        // finds no providers is not retried.
        if (!BillingFactory.loaded && instance.isEmpty()) {
            BillingFactory.loaded = true;
            final List<Billing> list = new ArrayList<Billing>();
            // Entries are not trimmed, so surrounding spaces make Class.forName fail and that
            // entry is silently skipped.
            for (String className : context.getString(R.string.purchase_providers).split(",")) {
                final Billing provider = createProvider(context, className);
                if (provider != null) {
                    list.add(provider);
                }
            }
            instance.addAll(list);
        }
        return instance;
    }

    private static Billing createProvider(final Context context, final String className) {
        Billing billing = null;
        try {
            final Class<?> providerClass = Class.forName(className);
            // Each class needs a public static createBilling(Context, BillingListener); it is
            // invoked with a null listener.
            final Method method = providerClass.getMethod("createBilling", Context.class, BillingListener.class);
            final Billing created = (Billing) method.invoke(null, context, null);
            billing = created;
            if (created != null && !created.isAvailable()) {
                billing = null;
            }
        }
        catch (ClassNotFoundException ex) {
            // provider class not present in this build
        }
        catch (Exception e) {
            Log.w("BillingFactory", "Failed to create billing provider: " + className + " " + e);
            e.printStackTrace();
        }
        return billing;
    }
}
