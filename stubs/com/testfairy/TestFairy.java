/* Stand-in for the TestFairy SDK: begin starts no session and records nothing. */
package com.testfairy;

import android.content.Context;

public class TestFairy {

    public static void begin(Context context, String appToken) {
    }
}
