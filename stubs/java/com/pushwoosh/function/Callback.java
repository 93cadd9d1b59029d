package com.pushwoosh.function;

/**
 * Stand-in for the push SDK's callback type, which no registry serves in this form: only the
 * member that the app's push files call.
 */
public interface Callback {

    void process(Result result);
}
