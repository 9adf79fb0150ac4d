/*
 * Runs MainActivity under Robolectric at a fixed phone size with native graphics, so both puzzle
 * views really render and their pixels and colour maps can be checked. start() puts a
 * TestScheduler in place of RxJava's computation scheduler before the activity is built, so work
 * the activity puts on that scheduler waits until tick() moves the clock on. tick() also drains
 * the main looper, where ad load answers are posted. Taps call draw() first because a view fills
 * pointSparse while drawing. The ad tests set MobileAds.fill and read RewardedAd.shown, which
 * stop() clears.
 */
package com.jalvinor.colorpuzzle

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Virtual time moves only through advanceTimeBy; JUnit builds a new test object, and so a
     * fresh clock, for each test.
     */
    private val scheduler = TestScheduler()
    private lateinit var activity: MainActivity
    private lateinit var board: PuzzleView

    @Before
    fun start() {
        // This has to run before the activity is built, so anything it schedules during setup
        // already runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        board = activity.findViewById(R.id.pz_view)
    }

    @After
    fun stop() {
        // MobileAds.fill and RewardedAd.shown are static and outlive a test, so both go back to
        // their defaults: no fill and no shown callback.
        RxJavaPlugins.reset()
        MobileAds.fill = false
        RewardedAd.shown = null
    }

    /** PuzzleView works out its pivots' places when it draws. */
    private fun draw(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** A tap dx px right of the pivot's place. */
    private fun tap(pivot: Int, view: PuzzleView = board, dx: Int = 0) {
        draw(view)
        // pointSparse maps a pivot key to its [x, y] place in the view's pixels.
        val (x, y) = view.pointSparse[pivot]
        // Only ACTION_DOWN is sent, and the tests expect the turn to happen on that event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (x + dx).toFloat(), y.toFloat(), 0))
    }

    private fun tick() {
        // Moves the virtual clock 12 s on, then runs queued main-thread work, including the posted
        // answers to ad loads.
        scheduler.advanceTimeBy(12, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * A copy, because turns change colorMap in place and would otherwise change the snapshot too.
     */
    private fun colors() = HashMap(board.puzzleUtil.colorMap)

    @Test
    fun startShowsTheTargetTheSolvedBoardAndTheControls() {
        // A fresh PuzzleUtil after generateTg() gives the solved colours that both views are
        // expected to show at start.
        val solved = PuzzleUtil().apply { generateTg() }.colorMap
        // colorMap values are 1-based, so colour 1 is the first entry here.
        val palette = listOf("#0099CC", "#CC3333", "#993399", "#FFFF66", "#0066CC", "#99CC00")
        // Degrees per slot, with x from sin and y from cos: 0° is straight below the pivot and
        // 180° straight above.
        val slotAngles = listOf(240.0, 180.0, 120.0, 300.0, 0.0, 60.0)
        for (view in listOf<PuzzleView>(activity.findViewById(R.id.pz_look), board)) {
            val picture = draw(view)
            // Integer division comes first; for a 720 px wide view it gives 720/6/3 = 40, so the
            // sample point lies 40·√3 ≈ 69.3 px from the pivot.
            val distance = Math.sqrt(3.0) * (view.measuredWidth / 6 / 3)
            val drawn = HashSet<Int>()
            assertEquals(19, view.pointSparse.size())
            for (i in 0 until view.pointSparse.size()) {
                val pivot = view.pointSparse.keyAt(i)
                for (slot in 1..6) {
                    val key = view.changeKey(pivot, slot)
                    val angle = Math.toRadians(slotAngles[slot - 1])
                    val x = view.pointSparse[pivot][0] + distance * Math.sin(angle)
                    val y = view.pointSparse[pivot][1] + distance * Math.cos(angle)
                    assertEquals(Color.parseColor(palette[solved[key]!! - 1]), picture.getPixel(x.toInt(), y.toInt()))
                    drawn.add(key)
                }
            }
            // Neighbouring pivots share keys, and the set counts each key once, so this checks
            // that every solved key is drawn somewhere.
            assertEquals(solved.keys, drawn)
        }
        assertTrue(activity.findViewById<View>(R.id.cg_select) is ChipGroup)
        assertEquals("Simple Medium Difficult", listOf(R.id.ch_simple, R.id.ch_medium, R.id.ch_difficult)
            .joinToString(" ") { activity.findViewById<Chip>(it).text })
        assertEquals("New game", activity.findViewById<Button>(R.id.btn_create).text)
        assertEquals("Reset", activity.findViewById<Button>(R.id.btn_reset).text)
        assertTrue(activity.findViewById<View>(R.id.ad_hf) is AdView)
    }

    @Test
    fun aTapTurnsThePivotUnderItOneSlot() {
        val before = colors()
        // A tap width/12 px right of the pivot (60 px on a 720 px view) must miss it and leave
        // every colour as it was.
        tap(302, dx = board.width / 12)
        val look = activity.findViewById<PuzzleView>(R.id.pz_look)
        // Tapping the target view changes neither map.
        tap(302, look)
        assertEquals(before, colors())
        assertEquals(before, look.puzzleUtil.colorMap)

        tap(302)
        val after = colors()
        val ring = (1..6).map { board.changeKey(302, it) }
        // Slot 1's colour moves to slot 2, and so on around the ring. With the angles above, that
        // is one step clockwise on screen.
        for ((from, to) in listOf(1 to 2, 2 to 3, 3 to 6, 6 to 5, 5 to 4, 4 to 1)) {
            assertEquals(before[ring[from - 1]], after[ring[to - 1]])
        }
        // Keys outside the turned ring keep their colours.
        assertEquals(before.filterKeys { it !in ring }, after.filterKeys { it !in ring })
    }

    @Test
    fun solvingStopsTapsAndShowsSuccess() {
        // From the solved start, five turns leave the board unsolved and the sixth restores it, so
        // the dialog shows only then.
        repeat(5) { tap(302) }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        tap(302)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.success), shadowOf(dialog).title)
        assertEquals(activity.getString(R.string.success_content), shadowOf(dialog).message)

        val solved = colors()
        // Once the board is solved, taps are ignored.
        tap(302)
        assertEquals(solved, colors())

        val confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.confirm), confirm.text)
        confirm.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun newGameScramblesAndTakesTapsAgain() {
        repeat(6) { tap(302) }
        tick()
        click(R.id.btn_create)
        // New game has to leave the board unsolved, and the tap below has to turn it again.
        assertFalse(board.puzzleUtil.judgeSuccess())
        val created = colors()
        tap(302)
        assertNotEquals(created, colors())
        // With fill still false, New game shows no rewarded ad.
        assertNull(RewardedAd.shown)
    }

    @Test
    fun resetReturnsToTheLastNewGame() {
        // Before any New game, Reset goes back to the solved start.
        val solved = colors()
        tick()
        click(R.id.btn_reset)
        assertEquals(solved, colors())

        click(R.id.btn_create)
        val created = colors()
        tap(302)
        click(R.id.btn_reset)
        assertEquals(created, colors())
    }

    @Test
    fun resetWithARewardedAdWaitsForTheReward() {
        click(R.id.btn_create)
        val created = colors()
        // Loads now answer "loaded", so after the tick the rewarded ad is ready and Reset shows
        // it.
        MobileAds.fill = true
        tick()
        tap(302)
        val turned = colors()

        click(R.id.btn_reset)
        // Nothing resets while the ad is only shown, and closing it without the reward leaves the
        // turned colours.
        assertEquals(turned, colors())
        RewardedAd.shown!!.onRewardedAdClosed()
        assertEquals(turned, colors())

        tick()
        // Clearing shown lets the !! below prove that this Reset showed an ad again.
        RewardedAd.shown = null
        click(R.id.btn_reset)
        // Earning the reward does the reset, which goes back to the colours of the last New game.
        RewardedAd.shown!!.onUserEarnedReward(object : RewardItem {})
        assertEquals(created, colors())
    }

    @Test
    fun chipsSetTheDifficultyAndSimpleComesBackWhenNoneIsChecked() {
        click(R.id.ch_difficult)
        // Each chip sets the board's min and max.
        assertEquals(12 to 24, board.min to board.max)
        click(R.id.ch_medium)
        assertEquals(6 to 12, board.min to board.max)
        // Clicking the checked chip unchecks it, and with none checked the activity checks Simple
        // again.
        click(R.id.ch_medium)
        assertTrue(activity.findViewById<Chip>(R.id.ch_simple).isChecked)
        assertEquals(1 to 2, board.min to board.max)
    }

    /** Each tick asks again after "no fill" (a new ask shows as a new object), and none once one loads. */
    private fun assertAskedForUntilLoaded(lastAsk: () -> Any?) {
        // A "no fill" answer leaves a non-null object behind; the next tick must ask again with a
        // new object. Once a load succeeds, later ticks keep the same object.
        tick()
        val failed = lastAsk()
        assertNotNull(failed)
        tick()
        assertNotSame(failed, lastAsk())
        MobileAds.fill = true
        tick()
        val loaded = lastAsk()
        tick()
        assertSame(loaded, lastAsk())
    }

    @Test
    fun bannerIsAskedForOnEachTickUntilOneLoads() {
        val banner = activity.findViewById<AdView>(R.id.ad_hf)
        // Nothing asks for the banner during setup; the first ask comes with a tick.
        assertNull(banner.adListener)
        assertAskedForUntilLoaded { banner.adListener }
    }

    @Test
    fun rewardedAdIsAskedForUntilLoadedAndAgainOnceShown() {
        assertAskedForUntilLoaded { activity.rewardedAd }
        val loaded = activity.rewardedAd
        click(R.id.btn_create)
        // New game shows the loaded ad. After it is closed, the next tick must load a new
        // RewardedAd object.
        RewardedAd.shown!!.onRewardedAdClosed()
        tick()
        assertNotSame(loaded, activity.rewardedAd)
    }

    @Test
    fun aDestroyedScreenAsksForNoMoreAds() {
        // The screen is destroyed before any tick, so the tick must set no banner listener and
        // leave rewardedAd unassigned.
        val gone = Robolectric.buildActivity(MainActivity::class.java).setup().destroy().get()
        tick()
        assertNull(gone.findViewById<AdView>(R.id.ad_hf).adListener)
        assertThrows(UninitializedPropertyAccessException::class.java) { gone.rewardedAd }
    }
}
