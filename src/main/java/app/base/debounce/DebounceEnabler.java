package app.base.debounce;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Sets the global DebouncingOnClickListener.enabled flag back to true whenever it runs.
 */
public final class DebounceEnabler implements Runnable {
    public static final DebounceEnabler instance = new DebounceEnabler();

    private DebounceEnabler() {
    }

    @Override
    public final void run() {
        // Re-enables debounced clicks for all listeners at once, since the flag is static.
        DebouncingOnClickListener.enabled = true;
    }
}
