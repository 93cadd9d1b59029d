package com.pushwoosh.inapp.view.b;

import android.content.Intent;

/**
 * Stand-in for a class of the push SDK's in-app view, which no registry serves: only the static
 * accessor that h calls. The SDK's in-app pages are not rebuilt, so it does nothing.
 */
public class g {

    static void access$2600(g owner, Intent intent) {
    }
}
