/*
 * Stateless Callback handed out as one shared instance; its process forwards only the Result to
 * g's static access$2600, with no owner or captured values.
 */
package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

final class j implements Callback {
    private static final j INSTANCE = new j();

    private j() {
    }

    public static Callback a() {
        return INSTANCE;
    }

    @Override
    public void process(Result result) {
        g.access$2600(result);
    }
}
