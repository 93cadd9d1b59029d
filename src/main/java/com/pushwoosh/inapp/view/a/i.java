package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

/**
 * Callback that binds a key and value to an owner g; it differs from h only in which accessor
 * receives the Result.
 */
final class i implements Callback {
    private final g a;
    private final String b;
    private final String c;

    private i(g owner, String key, String value) {
        this.a = owner;
        this.b = key;
        this.c = value;
    }

    public static Callback a(g owner, String key, String value) {
        return new i(owner, key, value);
    }

    @Override
    public void process(Result result) {
        g.access$2700(a, b, c, result);
    }
}
