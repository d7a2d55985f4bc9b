package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's choices view, which is not rebuilt. It is an empty layout.
 */
public class AdChoicesView extends LinearLayout {

    /**
     * Both the ad and the expandable flag are ignored here.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
