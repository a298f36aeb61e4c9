/*
 * A dialog fragment with no title bar that shows the activity_purchase layout, the same one
 * BillingSelectActivity uses, without setting an adapter or click handling on its list.
 */
package com.quanevex.billing.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quanevex.billing.R;

public class PaymentDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the view to the dialog itself.
        View v = inflater.inflate(R.layout.activity_purchase, container, false);
        return v;
    }
}
