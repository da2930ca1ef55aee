// Stand-in for the ad service: the interstitial load's callbacks, which MainActivity overrides.
package interstitial;

import ads.LoadAdError;

public class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
