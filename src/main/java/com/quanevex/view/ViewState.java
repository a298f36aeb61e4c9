/*
 * Abstract base holding a view with its shown and hidden times; reset clears all three.
 */
package com.quanevex.view;

import android.view.View;

public abstract class ViewState {
    protected View view;
    protected long shownAt;
    protected long hiddenAt;

    public final void reset() {
        this.view = null;
        this.shownAt = 0;
        this.hiddenAt = 0;
    }
}
