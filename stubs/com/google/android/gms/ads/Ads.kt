/*
 * Stand-in for the ad SDK's banner side (com.google.android.gms.ads), an ad service that can't be
 * had here. It holds only the members that MainActivity calls. There is no ad network, so every
 * load answers "no fill", unless a test's own call sets MobileAds.fill.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    /** Set only by a test's own call: loads of both kinds then answer "loaded". */
    var fill = false

    fun initialize(context: Context, listener: () -> Unit) = listener()

    /** Answers a load on the main looper after the call returns, as the real SDK does. */
    internal fun answer(loaded: () -> Unit, failed: (Int) -> Unit) {
        Handler(Looper.getMainLooper()).post { if (fill) loaded() else failed(AdRequest.ERROR_CODE_NO_FILL) }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

/** The banner's place in the layout; it shows nothing, as no ad is ever drawn here. */
class AdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = MobileAds.answer({ adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })
}
