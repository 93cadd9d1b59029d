package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Result;

/**
 * Stand-in for a class of the push SDK's in-app view, which no registry serves: only the static
 * accessor that f calls. The SDK's in-app pages are not rebuilt, so it does nothing.
 */
public class e {

    static void access$2600(e owner, String key, String value, Result result) {
    }
}
