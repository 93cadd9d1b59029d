package com.pushwoosh.function;

/**
 * Stand-in for the push SDK's result type, which no registry serves in this form: the app's push
 * files only pass it on.
 */
public class Result {
}
