// Stand-in for the Crittercism crash-reporting agent. The crash-report service is not rebuilt,
// so nothing is reported.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

    public static void init(Context context, String appId) {
    }
}
