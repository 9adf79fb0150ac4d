/*
 * Stand-in for the ad SDK's rewarded ads (com.google.android.gms.ads.rewarded), an ad service that
 * can't be had here: only the members that MainActivity calls. Loads answer as MobileAds says; a
 * shown ad's callback waits in RewardedAd.shown for the test that plays its viewer.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

interface RewardItem

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdClosed() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
}

class RewardedAd(context: Context, adUnitId: String) {
    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) =
        MobileAds.answer({ callback.onRewardedAdLoaded() }, { callback.onRewardedAdFailedToLoad(it) })

    fun show(activity: Activity, callback: RewardedAdCallback) {
        shown = callback
    }

    companion object {
        /** The callback of the ad shown last: the test that plays the viewer earns or closes it. */
        var shown: RewardedAdCallback? = null
    }
}
