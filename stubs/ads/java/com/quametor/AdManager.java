/*
 * Every body is empty, so pause, resume and destroy do nothing.
 */
package com.quametor;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's banners and interstitials: it loads nothing and shows no ad.
 */
public final class AdManager {

    public AdManager(Activity activity) {
    }

    public void loadBanners() {
    }

    public void loadInterstitials() {
    }

    public void attachBanner(LinearLayout container) {
    }

    public void showInterstitialAd(boolean onExit) {
    }

    public void pauseBanner() {
    }

    public void resumeBanner() {
    }

    public void destroyBanners() {
    }
}
