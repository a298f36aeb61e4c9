package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's shrunk notification builder: the members this app calls,
 * built on the platform's Notification.Builder.
 */
public class bl {
    private final Context context;
    private int icon;

    /** Priority. */
    public int j;

    /** Content intent. */
    public PendingIntent d;

    public bl(Context context) {
        this.context = context;
    }

    /** Sets the small icon. */
    public bl a(int icon) {
        this.icon = icon;
        return this;
    }

    /** Builds the notification. */
    @SuppressWarnings("deprecation")
    public Notification a() {
        return new Notification.Builder(context)
                .setSmallIcon(icon)
                .setPriority(j)
                .setContentIntent(d)
                .build();
    }
}
