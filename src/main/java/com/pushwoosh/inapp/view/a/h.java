/*
 * Captures an owner g with a key and value, and when this Callback gets a Result it hands all four
 * to g's static access$2800.
 */
package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

final class h implements Callback {
    private final g owner;
    private final String key;
    private final String value;

    private h(g owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    /**
     * Each call builds a new instance, so every Callback keeps its own key and value.
     */
    public static Callback a(g owner, String key, String value) {
        return new h(owner, key, value);
    }

    @Override
    public void process(Result result) {
        g.access$2800(owner, key, value, result);
    }
}
