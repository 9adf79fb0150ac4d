/*
 * Hosts two PuzzleView boards, a display-only one and a playable one, along with a banner ad and a
 * rewarded ad, and shows a dialog when the playable board reports success. The flags isNeedHFLoad
 * and isNeedJLLoad are shared between the 12-second retry loops and the ad callbacks. A retry loop
 * only issues a load while its flag is true, and a successful load clears that flag. The create
 * and reset buttons check isNeedJLLoad to decide whether to show a loaded rewarded ad first. Both
 * loops sit in a CompositeDisposable that onDestroy disposes.
 */
package com.jalvinor.colorpuzzle

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity(), PuzzleView.OnPuzzleListener {

    /**
     * True while no rewarded ad is ready. Only the rewarded load callback sets it false, and it
     * goes back to true when a shown ad closes or pays out.
     */
    private var isNeedJLLoad = true
    private var isNeedHFLoad = true

    /**
     * Assigned in loadJLAd. showAd runs only after isNeedJLLoad turns false, which happens after
     * this is assigned, so it is initialised by then.
     */
    lateinit var rewardedAd: RewardedAd

    /** Both retry loops; disposed in onDestroy. */
    private val retryLoops = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this) {}

        // Observable.interval first emits after one full period, so the first ad requests go out
        // about 12 seconds after creation rather than immediately.
        retryLoadHF()
        retryLoadJL()

        //look
        findViewById<PuzzleView>(R.id.pz_look).canTouch = false
        //game
        findViewById<PuzzleView>(R.id.pz_view).canTouch = true
        findViewById<PuzzleView>(R.id.pz_view).puzzleListener = this

        findViewById<Button>(R.id.btn_create).setOnClickListener {
            findViewById<PuzzleView>(R.id.pz_view).createGame()
            findViewById<PuzzleView>(R.id.pz_view).invalidate()

            if (!isNeedJLLoad) {
                showAd()
            }
        }

        // With an ad ready, the board is reset only from onUserEarnedReward. Without one, it
        // resets at once.
        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            if (!isNeedJLLoad) {
                showAd()
            } else {
                findViewById<PuzzleView>(R.id.pz_view).reset()
            }
        }

        findViewById<ChipGroup>(R.id.cg_select).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.ch_simple -> findViewById<PuzzleView>(R.id.pz_view).setSimple()
                R.id.ch_medium -> findViewById<PuzzleView>(R.id.pz_view).setMedium()
                R.id.ch_difficult -> findViewById<PuzzleView>(R.id.pz_view).setDifficult()
                else -> {
                    val chip = findViewById<Chip>(R.id.ch_simple)
                    chip.isChecked = true
                    findViewById<PuzzleView>(R.id.pz_view).setSimple()
                }
            }
        }
    }


    //广告
    /**
     * 奖励广告加载失败12秒后进行重试加载
     */
    private fun retryLoadJL() {
        // Ticks every 12 s until the activity is destroyed. The filter skips ticks while an
        // ad is loaded, so this polls rather than reacting to a failure.
        retryLoops.add(Observable.interval(12, TimeUnit.SECONDS)
            .filter {
                isNeedJLLoad
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadJLAd()
            }, {

            }))
    }

    /**
     * 横幅广告加载失败12秒后进行重试加载
     */
    private fun retryLoadHF() {
        retryLoops.add(Observable.interval(12, TimeUnit.SECONDS)
            .filter {
                isNeedHFLoad
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadHFAd()
            }, {

            }))
    }

    override fun onDestroy() {
        retryLoops.dispose()
        super.onDestroy()
    }

    private fun loadHFAd() {
        //横幅广告加载
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.ad_hf).loadAd(adRequest)
        // On success the flag is cleared so the retry loop's filter drops later ticks. On failure
        // it is set again so the next tick re-requests.
        findViewById<AdView>(R.id.ad_hf).adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.e("fff--", "success")
                isNeedHFLoad = false
                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(p0: Int) {
                Log.e("fff--", "failed--$p0")
                isNeedHFLoad = true
                super.onAdFailedToLoad(p0)
            }
        }
    }

    /**
     * Each call builds a fresh RewardedAd, which replaces the one showAd would present.
     */
    fun loadJLAd() {
        // 正式广告
        rewardedAd = RewardedAd(this, "ca-app-pub-0000000000000000/0000000000")
        val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                Log.e("lll--", "success")
                isNeedJLLoad = false

            }

            override fun onRewardedAdFailedToLoad(p0: Int) {
                Log.e("lll--", "failed--$p0")
                isNeedJLLoad = true

            }
        }
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }

    private fun showAd() {
        val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
            // Closing without a reward leaves the board unchanged, but still marks the ad as spent
            // so the loop loads a new one.
            override fun onRewardedAdClosed() {
                isNeedJLLoad = true
            }


            //用户看完并获取奖励
            override fun onUserEarnedReward(p0: RewardItem) {
                isNeedJLLoad = true
                findViewById<PuzzleView>(R.id.pz_view).reset()
            }
        }
        rewardedAd.show(this, adCallback)

    }

    //成功
    override fun onSuccess() {
        showSuccess()
    }

    private fun showSuccess() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.success))
            .setMessage(getString(R.string.success_content))
            .setPositiveButton(getString(R.string.confirm)) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }
            .create()
            .show()


    }
}
