package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

/**
 * Callback that keeps an owner, key and value so the later Result can be passed back with them.
 */
final class f implements Callback {
    private final e a;
    private final String b;
    private final String c;

    private f(e owner, String key, String value) {
        this.a = owner;
        this.b = key;
        this.c = value;
    }

    public static Callback a(e owner, String key, String value) {
        return new f(owner, key, value);
    }

    @Override
    public void process(Result result) {
        e.access$2600(a, b, c, result);
    }
}
