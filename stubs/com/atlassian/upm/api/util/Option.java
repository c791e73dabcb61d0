// Stand-in for UPM's optional value.
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

public final class Option<T> {

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    /**
     * The only factory here, so every Option is empty; UPM's also has some.
     */
    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) throw new NoSuchElementException();
        return value;
    }
}
