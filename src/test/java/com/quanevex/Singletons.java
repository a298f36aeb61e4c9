/*
 * Clears static fields by reflection, private ones included, so the next lookup of each builds a
 * new instance.
 */
package com.quanevex;

import com.quanevex.billing.BillingController;
import com.quanevex.billing.BillingFactory;
import com.quanevex.content.ContextHolder;
import com.quanevex.silentcamera.settings.CameraState;

import java.lang.reflect.Field;

/**
 * The app's singletons outlive a Robolectric test; each test starts them afresh.
 */
public final class Singletons {

    public static void reset() throws Exception {
        ContextHolder.instance = null;
        set(BillingController.class, "instance", null);
        set(BillingFactory.class, "loaded", false);
        set(CameraState.class, "instance", null);
    }

    /**
     * Writes a static field by name after lifting access checks; a wrong name throws
     * NoSuchFieldException, and the null target works only for static fields.
     */
    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
