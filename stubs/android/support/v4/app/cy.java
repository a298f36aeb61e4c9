package android.support.v4.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Stand-in for the support library's shrunk task stack builder: the members this app calls.
 */
public class cy {
    /** The intents of the stack, root first. */
    public final ArrayList<Intent> b = new ArrayList<Intent>();

    /** The context the stack is built in. */
    public final Context c;

    private cy(Context context) {
        c = context;
    }

    public static cy a(Context context) {
        return new cy(context);
    }

    /** Adds an intent at the top of the stack. */
    public cy a(Intent intent) {
        b.add(intent);
        return this;
    }

    /** Adds the parent activities that the manifest names for the component, below the top. */
    public cy a(ComponentName component) {
        int at = b.size();
        try {
            String parent = c.getPackageManager().getActivityInfo(component, 0).parentActivityName;
            while (parent != null) {
                component = new ComponentName(component.getPackageName(), parent);
                b.add(at, new Intent().setComponent(component));
                parent = c.getPackageManager().getActivityInfo(component, 0).parentActivityName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public static final class a {
        /** The pending intent that starts the whole stack. */
        public static PendingIntent a(Context context, Intent[] intents) {
            return PendingIntent.getActivities(context, 0, intents, 0);
        }
    }
}
