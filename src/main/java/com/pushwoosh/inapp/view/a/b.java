package com.pushwoosh.inapp.view.a;

/**
 * Runnable that forwards a captured owner and page name to a static accessor on a when run.
 */
final class b implements Runnable {
    private final a a_3;
    private final String b;

    private b(a owner, String pageName) {
        this.a_3 = owner;
        this.b = pageName;
    }

    public static Runnable a(a owner, String pageName) {
        return new b(owner, pageName);
    }

    @Override
    public void run() {
        a.access$2700(a_3, b);
    }
}
