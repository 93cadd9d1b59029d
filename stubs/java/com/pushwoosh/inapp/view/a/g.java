package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Result;

/**
 * Stand-in for a class of the push SDK's in-app view, which no registry serves: only the static
 * accessors that h, i and j call. The SDK's in-app pages are not rebuilt, so they do nothing.
 */
public class g {

    static void access$2600(Result result) {
    }

    static void access$2700(g owner, String key, String value, Result result) {
    }

    static void access$2800(g owner, String key, String value, Result result) {
    }
}
