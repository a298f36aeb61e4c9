/*
 * A settings row that buys one item, named by the purchaseId XML attribute. Its state is refreshed
 * whenever its view is created or bound. The row is enabled only when the loaded controller has
 * providers and the item is not yet bought, and it shows the matching summary. A click hands over
 * to purchase, which records the purchase directly when exactly one provider supports
 * subscriptions and otherwise opens BillingSelectActivity for a result.
 */
package com.quanevex.billing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingController;
import com.quanevex.billing.BillingFactory;
import com.quanevex.billing.R;

public class PaymentPreference extends Preference {

    protected String purchaseId;
    protected String purchasedSummary;
    protected String notAvailableSummary;
    private BillingController controller;

    /**
     * Built this way, purchaseId and both summaries stay null, so updateState never sets a
     * summary.
     */
    public PaymentPreference(final Context context) {
        super(context);
        init();
    }

    public PaymentPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {

            // Attributes are looked up with a null namespace, so they must be written without a
            // prefix in the preference XML.
            purchaseId = attrs.getAttributeValue(null, "purchaseId");
            purchasedSummary = attrs.getAttributeValue(null, "purchasedSummary");
            notAvailableSummary = attrs.getAttributeValue(null, "notAvailableSummary");
            if (notAvailableSummary == null) {
                notAvailableSummary = context.getString(R.string.paymentpreference_not_available);
            }
        }

        init();
    }

    private void init() {
        setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // The preference's context must be an Activity, or this cast throws when the row
                // is clicked.
                return purchase((Activity) preference.getContext());
            }
        });

        controller = BillingFactory.loadProviders(getContext());
    }

    private void updateState() {
        // A null controller counts as no billing and not purchased, which leaves the row disabled.
        boolean billingAvailable = controller != null ? !controller.isEmpty() : false;
        boolean isPurchased = controller != null ? controller.isPurchased(purchaseId) : false;

        setEnabled(billingAvailable && !isPurchased);

        if (isPurchased && purchasedSummary != null) {
            setSummary(purchasedSummary);
        } else if (!billingAvailable && notAvailableSummary != null) {
            setSummary(notAvailableSummary);
        }
    }

    /**
     * Works on BillingController.getInstance(), not on the controller loaded in init. With
     * providers A (supported), B (unsupported) and C (supported), the loop keeps A, then clears it
     * on reaching C and stops, so the selection screen opens. It also opens when no provider is
     * supported, and that screen then finishes with -1.
     */
    protected final boolean purchase(final Activity activity) {
        BillingController ctl = BillingController.getInstance();

        String purchaseId = this.purchaseId;

        // Use a provider directly only when exactly one is supported
        Billing billing = null;
        for (Billing candidate : ctl) {
            if (candidate.isSubscriptionSupported()) {
                if (billing != null) {
                    billing = null;
                    break;
                }
                billing = candidate;
            }
        }

        if (billing != null) {
            return billing.recordPurchase(purchaseId);
        } else {
            ctl.activity = activity;
            ctl.pendingPurchaseId = purchaseId;

            Intent i = BillingSelectActivity.newIntent(activity, purchaseId);
            activity.startActivityForResult(i, 7100000);

            return true;
        }
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        updateState();
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        final View v = super.onCreateView(parent);

        updateState();

        return v;
    }

}
