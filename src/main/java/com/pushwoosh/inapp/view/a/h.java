package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

/**
 * Callback that binds a key and value to an owner g and forwards the Result through a static
 * accessor.
 */
final class h implements Callback {
    private final g a;
    private final String b;
    private final String c;

    private h(g owner, String key, String value) {
        this.a = owner;
        this.b = key;
        this.c = value;
    }

    public static Callback a(g owner, String key, String value) {
        return new h(owner, key, value);
    }

    @Override
    public void process(Result result) {
        g.access$2800(a, b, c, result);
    }
}
