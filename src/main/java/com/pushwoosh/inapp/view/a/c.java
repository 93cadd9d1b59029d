/*
 * Wraps an owner of type a and a page name in a Runnable whose run passes both to a's static
 * access$2600.
 */
package com.pushwoosh.inapp.view.a;

final class c implements Runnable {
    private final a owner;
    private final String pageName;

    private c(a owner, String pageName) {
        this.owner = owner;
        this.pageName = pageName;
    }

    public static Runnable a(a owner, String pageName) {
        return new c(owner, pageName);
    }

    @Override
    public void run() {
        a.access$2600(owner, pageName);
    }
}
