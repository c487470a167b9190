// Stand-in for the ad SDK's request: the ad SDK and its service are not rebuilt, so this only
// carries the members the app calls (see AdView beside it).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
