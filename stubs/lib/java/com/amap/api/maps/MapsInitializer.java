// Stand-in for the AMap SDK's MapsInitializer (the served jars carry native libraries that can't
// load on this host): records the privacy consent the app reports at start-up.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    private static volatile boolean sPrivacyContains;
    private static volatile boolean sPrivacyShow;
    private static volatile boolean sPrivacyAgree;

    private MapsInitializer() {
    }

    /**
     * @param isContains the app's privacy policy mentions the map / location services
     * @param isShow     the policy has been shown to the user
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        sPrivacyContains = isContains;
        sPrivacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        sPrivacyAgree = isAgree;
    }
}
