/*
 * An adapter that shows each provider in the given list as a row with its name and icon, and marks
 * disabled the rows whose provider lacks subscription support.
 */
package com.quanevex.billing.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevex.billing.Billing;
import com.quanevex.billing.R;

import java.util.List;

public class ProviderList extends ArrayAdapter<Billing> {

    private final Activity context;
    private List<Billing> billings;

    public ProviderList(Activity context, List<Billing> list) {
        super(context, R.layout.provider_list, list);
        this.context = context;
        billings = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.provider_list, null, true);

        Billing billing = billings.get(position);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

        txtTitle.setText(billing.getName());
        // The value of getProviderId is used directly as a drawable resource id.
        imageView.setImageResource(billing.getProviderId());

        rowView.setEnabled(billing.isSubscriptionSupported());

        return rowView;
    }
}
