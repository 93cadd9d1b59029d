/*
 * Captures an owner e with a key and value, and when this Callback gets a Result it hands all four
 * to e's static access$2600.
 */
package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

final class f implements Callback {
    private final e owner;
    private final String key;
    private final String value;

    private f(e owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    /**
     * Each call builds a new instance, so every Callback keeps its own key and value.
     */
    public static Callback a(e owner, String key, String value) {
        return new f(owner, key, value);
    }

    @Override
    public void process(Result result) {
        e.access$2600(owner, key, value, result);
    }
}
