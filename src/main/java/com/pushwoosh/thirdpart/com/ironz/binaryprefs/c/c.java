/*
 * Callback for handling an Exception, with two shared implementations: a_3 ignores the exception
 * and b prints its stack trace.
 */
package com.pushwoosh.thirdpart.com.ironz.binaryprefs.c;

public interface c {

    c a_3 = new c() {
        @Override
        public void a(Exception ex) {

        }
    };

    c b = new c() {
        @Override
        public void a(Exception ex) {
            ex.printStackTrace();
        }
    };

    void a(Exception ex);

}
