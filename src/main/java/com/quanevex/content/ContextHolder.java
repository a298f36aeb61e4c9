/*
 * Abstract base that keeps the Context given to its constructor, with a public static field for a
 * shared instance.
 */
package com.quanevex.content;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ContextHolder {
    private List<Object> items = new ArrayList<Object>();
    public Context context;
    public static ContextHolder instance;

    public ContextHolder(final Context context) {
        this.context = context;
    }
}
