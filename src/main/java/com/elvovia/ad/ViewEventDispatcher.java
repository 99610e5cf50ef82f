/*
 * Routes a view's event through a single listener, which first filters the event and then receives
 * it together with the view.
 */
package com.elvovia.ad;

import android.view.View;

/**
 * Hands the events of a layout's views to a listener that wants them.
 */
public final class ViewEventDispatcher {
    public interface Listener {
        boolean shouldHandle(Object event);

        void handle(View view, Object data);
    }

    private final Listener listener;

    public ViewEventDispatcher(Listener listener) {
        this.listener = listener;
    }

    /**
     * Events the listener declines are dropped without any callback.
     */
    public void dispatch(View view, Object event) {
        if (listener.shouldHandle(event)) {
            listener.handle(view, event);
        }
    }
}
