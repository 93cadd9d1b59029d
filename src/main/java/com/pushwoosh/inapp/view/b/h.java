/*
 * Wraps an owner of type g and an Intent in a Runnable whose run passes both to g's static
 * access$2600.
 */
package com.pushwoosh.inapp.view.b;

import android.content.Intent;

final class h implements Runnable {
    private final g owner;
    private final Intent intent;

    private h(g owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    public static Runnable a(g owner, Intent intent) {
        return new h(owner, intent);
    }

    @Override
    public void run() {
        g.access$2600(owner, intent);
    }
}
