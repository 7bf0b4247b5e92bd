// Stand-in for the Crasheye crash reporter, which is not served by any registry: init reports
// nothing.
package com.xsj.crasheye;

import android.content.Context;

public class Crasheye {
    public static void init(Context context, String appKey) {
    }
}
