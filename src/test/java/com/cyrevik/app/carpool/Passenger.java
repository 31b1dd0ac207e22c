package com.cyrevik.app.carpool;

import com.cyrevik.app.Account;

/** Test support for the ride screens: a signed-in passenger with a bound mobile, as LoginActivity leaves one. */
public final class Passenger {
    private Passenger() {
    }

    /** Also drops what earlier tests left in the app's static preference caches. */
    public static void signIn() throws Exception {
        Account.signedIn("k7", "7", "username", "李乘客", "tel", "13800000007");
    }
}
