// Stand-in for the ad SDK's banner view: the ad SDK and its service are not rebuilt and no ad
// service is reached here, so this is a plain, empty View that the layout inflates and that takes
// a request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
