package com.pushwoosh.inapp.view.a;

/**
 * Stand-in for a class of the push SDK's in-app view, which no registry serves: only the static
 * accessors that b and c call. The SDK's in-app pages are not rebuilt, so they do nothing.
 */
public class a {

    static void access$2600(a owner, String pageName) {
    }

    static void access$2700(a owner, String pageName) {
    }
}
