// Stand-in for com.google.android.gms.ads.AdView of play-services-ads (an ad service that can't be
// reached here): a plain view in the place of the banner; it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The real AdView is a ViewGroup. This one is a plain View.
 */
public final class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
