/*
 * Lets the user pick a billing provider from the controller's list. It either returns the choice
 * or, when an itemId extra is given, records a purchase of that item with the tapped provider.
 * onCreate finishes at once with result -2 when no controller instance exists, and with -1 when no
 * provider supports subscriptions. Otherwise it fills the list from the controller through
 * ProviderList. Results from activities started here go to BillingController before the
 * framework's own handling.
 */
package com.quanevex.billing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingController;
import com.quanevex.billing.BillingListener;
import com.quanevex.billing.R;

public class BillingSelectActivity extends Activity implements BillingListener {

    protected String itemId;

    /**
     * The itemId may be null; onItemClick then returns the tapped position as the result code
     * instead of recording a purchase.
     */
    public static Intent newIntent(Context context, String itemId) {
        Intent i = new Intent(context, BillingSelectActivity.class);
        i.putExtra("itemId", itemId);
        return i;
    }

    final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to BillingController before super, though the result Intent data is not passed
        // to it.
        BillingController.onActivityResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemId = extras.getString("itemId");
        }

        // Has to come before setContentView, because a window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        BillingController ctl = BillingController.getInstance();
        if (ctl == null) {
            String err = "BillingController is not set";
            Log.e("BillingSelectActivity", err);
            showToast("Billing controller not set.");
            setResult(-2, null);
            finish();
            return;
        }

        boolean hasProviders = false;
        // One provider with subscription support is enough to show the list; a list of only
        // unsupported providers ends here with result -1.
        for (Billing billing : ctl) {
            if (billing.isSubscriptionSupported()) {
                hasProviders = true;
                break;
            }
        }
        if (!hasProviders) {
            Log.w("BillingSelectActivity", "BillingController has no supported providers.");
            showToast(getString(R.string.text_error_no_providers));
            setResult(-1, null);
            finish();
            return;
        }

        setContentView(R.layout.activity_purchase);

        new StringBuilder("BillingList ").append(ctl.size()).append(" providers.");

        // The controller itself is the adapter's backing list, so row positions match
        // ctl.get(position) in the click handler.
        ProviderList adapter = new ProviderList(this, ctl);
        ListView listView = (ListView) findViewById(R.id.providerList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Without an itemId the row position becomes the result code; for example, tapping
                // the third row finishes with 2.
                if (itemId == null) {
                    setResult(position, null);
                    finish();
                } else {
                    BillingController ctl = BillingController.getInstance();
                    Billing billing = ctl.get(position);
                    // With an itemId the activity stays open after recording, and a thrown
                    // exception is only logged and shown as a toast.
                    try {
                        billing.recordPurchase(itemId);
                    } catch (Exception x) {
                        Log.e("BillingSelectActivity", x + "");
                        showToast(getString(R.string.text_error_failed));
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
