/*
 * Drives the billing flow from the settings screen's "full" row, through the provider picker and
 * the payment dialog. Each test checks what its path leaves behind: the started activity and its
 * request, keys in billing_prefs, the controller's purchase state, and toasts. Every test resets
 * the singletons first, so the controller's provider list starts empty. Tests then add providers
 * through BillingFactory.loadProviders or by hand with add. Purchase records are keyed by a hashed
 * prefix of device id plus provider name, so a record under another device's prefix does not
 * count.
 */
package com.quanevex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevex.Singletons;
import com.quanevex.billing.store.StoreBilling;
import com.quanevex.billing.ui.BillingSelectActivity;
import com.quanevex.billing.ui.PaymentDialogFragment;
import com.quanevex.billing.util.HashHelper;
import com.quanevex.silentcamera.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class BillingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Reset comes before the application is read, so no controller or loaded flag carries over
        // from an earlier test.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences billingPrefs() {
        return app.getSharedPreferences("billing_prefs", 0);
    }

    /** The key prefix of the store stand-in on this device. */
    private String prefix(String androidId) {
        // With device id D, the prefix is the hex hash of D followed by "StoreBilling", then a
        // slash; keys such as item_time_full are appended after the slash.
        return HashHelper.hash(androidId + "StoreBilling") + "/";
    }

    private String deviceId() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private LauncherActivity settings() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /** The "full" row, bound as the screen shows it, and clicked when asked. */
    private Preference fullRow(LauncherActivity activity, boolean click) {
        ListView list = activity.getListView();
        // Position 7 is fixed, so adding or reordering rows in the settings screen makes every
        // caller of this helper read the wrong row.
        View view = list.getAdapter().getView(7, null, list);
        if (click) {
            list.performItemClick(view, 7, 7);
            // Idling the main looper runs anything the click queued before the caller checks
            // started activities or preferences.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (Preference) list.getAdapter().getItem(7);
    }

    private Billing secondProvider() {
        // Registers another StoreBilling with the controller, so it holds more than one provider
        // and clicks route through the picker.
        Billing second = StoreBilling.createBilling(app, null);
        BillingController.getInstance().add(second);
        return second;
    }

    private BillingSelectActivity picker(Intent intent) {
        return Robolectric.buildActivity(BillingSelectActivity.class, intent).setup().get();
    }

    private static void clickRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.providerList);
        // Uses the list's item-click path with a freshly bound view, passing the position as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void fullRowWithOneProviderAsksTheStoreWhichRefuses() {
        LauncherActivity activity = settings();
        // With only the provider from the default setup, the click starts no activity and writes
        // nothing to billing_prefs, because that store refuses the purchase.
        assertTrue(fullRow(activity, true).isEnabled());

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(billingPrefs().getAll().isEmpty());
        assertFalse(BillingController.getInstance().isPurchased("full"));
    }

    @Test
    public void fullRowWithSeveralProvidersOpensThePickerAndTakesItsResult() {
        LauncherActivity activity = settings();
        ((StoreBilling) secondProvider()).setPurchaseAllowed(true);
        fullRow(activity, true);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 7100000 carries the picker's answer back, and the intent's itemId tells the
        // picker what is being bought.
        assertEquals(7100000, request.requestCode);
        assertEquals(BillingSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("full", request.intent.getStringExtra("itemId"));

        // Result code 1 is picker position 1, the added provider that allows purchase. Handling it
        // writes last_purchase_time under this device's prefix and clears pendingPurchaseId.
        shadowOf(activity).receiveResult(request.intent, 1, null);
        assertNotNull(billingPrefs().getAll().get(prefix(deviceId()) + "last_purchase_time"));
        assertNull(BillingController.getInstance().pendingPurchaseId);
    }

    @Test
    public void fullRowDisabledWithoutProviderOrOncePurchased() throws Exception {
        // With loaded set and no provider added, the row finds no provider, so it is disabled and
        // shows the unavailable summary.
        Singletons.set(BillingFactory.class, "loaded", true);
        Preference none = fullRow(settings(), false);
        assertFalse(none.isEnabled());
        assertEquals("Purchases are not available", none.getSummary());

        Singletons.reset();
        // A purchase time under another device's prefix is ignored and the row stays enabled; the
        // same key under this device's prefix marks the item bought.
        billingPrefs().edit().putLong(prefix("another device") + "item_time_full", 1).commit();
        assertTrue(fullRow(settings(), false).isEnabled());

        billingPrefs().edit().putLong(prefix(deviceId()) + "item_time_full", 1).commit();
        Preference bought = fullRow(settings(), false);
        assertFalse(bought.isEnabled());
        assertEquals("Purchased", bought.getSummary());
    }

    /** A provider without subscription support. */
    private static final class OldStore extends Billing {
        public boolean isAvailable() { return true; }
        public boolean isSubscriptionSupported() { return false; }
        public boolean handleActivityResult() { return false; }
        public String getName() { return "Old store"; }
        public int getProviderId() { return 0; }
        protected boolean isPurchaseAllowed() { return false; }
        protected int getRestoreState() { return 0; }
    }

    @Test
    public void pickerListsProvidersAndReturnsTheClickedPosition() {
        // Three providers are added: the loaded store, the second store and OldStore. Rows 0 and 1
        // are stores with name and icon, and row 2 is the disabled OldStore.
        BillingFactory.loadProviders(app);
        secondProvider();
        BillingController.getInstance().add(new OldStore());
        BillingSelectActivity activity = picker(new Intent(app, BillingSelectActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.providerList);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("App store", ((TextView) row.findViewById(R.id.txt)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.img)).getDrawable());
        assertTrue(row.isEnabled());
        assertFalse(list.getAdapter().getView(2, null, list).isEnabled());

        // Clicking a row sets the result code to its position and finishes the picker.
        clickRow(activity, 1);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerWithoutSubscriptionProviderReturnsMinusOne() {
        // With only OldStore present, the picker toasts, returns -1 and finishes at once.
        BillingController.getInstance().add(new OldStore());
        BillingSelectActivity activity = picker(new Intent(app, BillingSelectActivity.class));

        assertEquals("No payment provider is available", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerWithItemRecordsOnTheRowsProviderAndToastsFailure() {
        BillingFactory.loadProviders(app);
        ((StoreBilling) BillingController.getInstance().get(0)).setPurchaseAllowed(true);
        // Opened with an item id, a click buys on the clicked row's provider itself and leaves the
        // picker open, instead of returning the position.
        BillingSelectActivity activity = picker(BillingSelectActivity.newIntent(app, "full"));
        clickRow(activity, 0);
        assertNotNull(billingPrefs().getAll().get(prefix(deviceId()) + "last_purchase_time"));
        assertFalse(activity.isFinishing());

        // An empty item id makes the purchase fail, and the failure is shown as a toast.
        clickRow(picker(BillingSelectActivity.newIntent(app, "")), 0);
        assertEquals("The purchase failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentDialogShowsThePickerWithoutTitle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PaymentDialogFragment dialog = new PaymentDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "payment");
        // show commits the fragment transaction asynchronously, so the looper is idled before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(dialog.getDialog().findViewById(R.id.providerList));
        // The dialog holds the same providerList layout as the picker, with its title bar removed.
        assertTrue(dialog.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }
}
