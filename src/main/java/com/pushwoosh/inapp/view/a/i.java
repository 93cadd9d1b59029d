/*
 * Captures an owner g with a key and value, and when this Callback gets a Result it hands all four
 * to g's static access$2700.
 */
package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

final class i implements Callback {
    private final g owner;
    private final String key;
    private final String value;

    private i(g owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    /**
     * Each call builds a new instance, so every Callback keeps its own key and value.
     */
    public static Callback a(g owner, String key, String value) {
        return new i(owner, key, value);
    }

    @Override
    public void process(Result result) {
        g.access$2700(owner, key, value, result);
    }
}
