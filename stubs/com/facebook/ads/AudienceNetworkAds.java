// Stand-in for Facebook Audience Network, which no registry here serves: it connects to no ad
// service.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
