package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for the ad service's native ad, which is not rebuilt. Loading needs no network: it
 * reports the ad loaded on the main thread, with plain stand-in words and solid colour images.
 */
public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        e
    }

    public static class Image {
    }

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(0xFFFF9800));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.a(NativeAd.this);
            }
        });
    }

    /** The ad's title. */
    public String e() {
        return "Stand-in ad";
    }

    /** The ad's body. */
    public String f() {
        return "This space shows an ad.";
    }

    /** The ad's call to action. */
    public String g() {
        return "Open";
    }

    /** The ad's icon. */
    public Image c() {
        return new Image();
    }

    /** The stand-in makes no view clickable. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** Undoes registerViewForInteraction, which the stand-in leaves empty. */
    public void r() {
    }
}
