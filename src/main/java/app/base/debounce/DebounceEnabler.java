package app.base.debounce;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

import lombok.SneakyThrows;

/**
 * Sets the global DebouncingOnClickListener.enabled flag back to true whenever it runs.
 */
public final class DebounceEnabler implements Runnable {
    public static final DebounceEnabler instance = new DebounceEnabler();

    private DebounceEnabler() {
    }

    @Override
    @SneakyThrows
    public final void run() {
        // Re-enables debounced clicks for all listeners at once, since the flag is static.
        // The flag is package-private in the library, so it is set through reflection.
        final Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }
}
