package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

/**
 * Stand-in for the ad service's native ad, which is not rebuilt. Loading needs no network: it
 * reports the ad loaded on the main thread, with plain stand-in words and solid colour images.
 */
public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ICON, IMAGE, VIDEO;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    public static class Image {
    }

    private AdListener adListener;

    /**
     * The context and the placement id are ignored.
     */
    public NativeAd(Context context, String placementId) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(0xFFFF9800));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The flags are ignored and onError is never called, while the real ad loads over the network
     * and reports failures there.
     */
    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return "Stand-in ad";
    }

    public String getAdBody() {
        return "This space shows an ad.";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image();
    }

    /** The stand-in makes no view clickable. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** Undoes registerViewForInteraction, which the stand-in leaves empty. */
    public void unregisterView() {
    }
}
