// Stand-in for the AMap SDK's MapsInitializer (the served jars carry native libraries that can't
// load on this host). The SDK must be told that the user saw and accepted the privacy policy
// before it collects data; the stand-in services send nothing anywhere, so the consent changes
// nothing here.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * @param isContains the app's privacy policy mentions the map / location services
     * @param isShow     the policy has been shown to the user
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        // Nothing is collected by the stand-in, so there is nothing to enable.
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        // Nothing is collected by the stand-in, so there is nothing to enable.
    }
}
