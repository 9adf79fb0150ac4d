/*
 * Draws and runs a rotation puzzle on a square view. onDraw recomputes the 19 pivot positions from
 * the measured width through calculateLocation. It then paints six rounded triangles around each
 * pivot, with colours read from puzzleUtil.colorMap through changeKey. A tap near a pivot calls
 * clickRotation, which cycles those six colours, and then asks puzzleUtil whether the board is
 * solved; if it is, touch is blocked and puzzleListener is told. pointSparse is shared state and
 * stays empty until the first onDraw, so before then taps and createGame reach no pivot.
 */
package com.jalvinor.colorpuzzle

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.util.keyIterator

/**
 * Board of 19 pivots (3, 4, 5, 4, 3 per row) keyed row*100+column in pointSparse. Tapping a pivot
 * rotates the colours of its six surrounding triangles, whose keys come from changeKey.
 */
class PuzzleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Cleared when a tap solves the board and set again only by createGame; while false, every tap
     * is ignored.
     */
    var canTouch = true

    /**
     * Inclusive range for the random extra rotations createGame gives each pivot; the set* presets
     * overwrite both values.
     */
    var min = 3
    var max = 6

    private val fillPaint = Paint()
    private val strokePaint = Paint()
    var pointList = ArrayList<IntArray>()
    /**
     * Pivot key (row*100+column) to pixel centre {x, y}; written only by calculateLocation.
     */
    var pointSparse: SparseArray<IntArray> = SparseArray()
    val puzzleUtil = PuzzleUtil()

    init {
        setBackgroundColor(Color.TRANSPARENT)
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = Color.DKGRAY
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        puzzleUtil.generateTg()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(canTouch&&event.action==MotionEvent.ACTION_DOWN){
            val x = event.x
            val y = event.y
            // Every pivot whose open ±40 px square contains the tap is rotated, so a tap where two
            // squares overlap turns both; at width 420 the pivots are 70 px apart and their
            // squares overlap.
            pointSparse.keyIterator().forEach {
                val pointX = pointSparse[it][0]
                val pointY = pointSparse[it][1]
                val r = 40
                // The success check runs after each rotation, so a win is reported as soon as any
                // rotation in this loop solves the board.
                if(pointX - r < x && x < pointX + r && pointY - r < y && y < pointY + r){
                    clickRotation(it)
                    invalidate()
                    if (puzzleUtil.judgeSuccess()){
                        canTouch = false
                        puzzleListener.onSuccess()
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Row 3 puts five pivots on y = width/2, r apart from x = r. Rows 2 and 4 shift half a step
     * and sit one triangle height h away; rows 1 and 5 shift another half step and sit 2h away.
     * Width 600: r 100, h ≈ 86.6; row 3 x 100..500 at y 300, row 2 x 150..450 at y 213, row 1 x
     * 200..400 at y 126, row 4 at y 386, row 5 at y 472.
     */
    private fun calculateLocation(unitWidth: Int, unitHeight: Int) {
        // pointSparse is not cleared because the same 19 keys are overwritten on each call.
        pointList.clear()
        val y = unitWidth / 2//第一第五个点的Y坐标
        val r = unitWidth / 6//小三角形的边长,也正好是等分unitWidth的单位长度
        for (i in 1 until 6) {
            val pointFirst = intArrayOf(r * i, y)
            if (i == 1) {
                for (j in 1 until 5) {
                    val x = pointFirst[0] + r / 2 + r * (j - 1)//第i行第j个三角形的中间的点
                    // Square of the height of an equilateral triangle of side r; that height is
                    // the vertical gap between pivot rows.
                    val heightSquared = (r * r - (r / 2) * (r / 2)).toDouble()
                    val pointSideTop = intArrayOf(x, (y - Math.sqrt(heightSquared)).toInt())//正三角形的上顶点
                    val pointSideBottom = intArrayOf(x, (y + Math.sqrt(heightSquared)).toInt())//正三角形的下顶点
                    if (j == 1) {
                        for (k in 1 until 4) {
                            // The outer y is built from the already truncated inner y, so each
                            // step truncates again (213, then 126).
                            pointList.add(intArrayOf(pointSideTop[0] + r / 2 + r * (k - 1), (pointSideTop[1] - Math.sqrt(heightSquared)).toInt()))
                            pointSparse[100+k]=intArrayOf(pointSideTop[0] + r / 2 + r * (k - 1), (pointSideTop[1] - Math.sqrt(heightSquared)).toInt())
                            pointList.add(intArrayOf(pointSideBottom[0] + r / 2 + r * (k - 1), (pointSideBottom[1] + Math.sqrt(heightSquared)).toInt()))
                            pointSparse[500+k]=intArrayOf(pointSideBottom[0] + r / 2 + r * (k - 1), (pointSideBottom[1] + Math.sqrt(heightSquared)).toInt())
                        }
                    }
                    pointList.add(pointSideTop)
                    pointList.add(pointSideBottom)
                    pointSparse[200+j]=pointSideTop
                    pointSparse[400+j]=pointSideBottom
                }
            }
            pointList.add(pointFirst)
            pointSparse[300+i]=pointFirst
        }
    }

    /**
     * Takes a triangle key, not a pivot key; a key missing from colorMap, or a code outside 1..6,
     * paints white.
     */
    private fun changeColor(index: Int): Int {
        return Color.parseColor(
                when (puzzleUtil.colorMap[index]) {
                    1 -> "#0099CC"
                    2 -> "#CC3333"
                    3 -> "#993399"
                    4 -> "#FFFF66"
                    5 -> "#0066CC"
                    6 -> "#99CC00"
                    else -> "#FFFFFF"
                }
        )
    }

    /**
     * Presets change only the scramble range and take effect at the next createGame.
     */
    fun setSimple(){
    	min=1
    	max=2
    }
    fun setMedium(){
    	min=6
    	max=12
    }
    fun setDifficult(){
    	min=12
    	max=24
    }

    /**
     * All six colours are read before any write, so none is lost. The writes move slot
     * 1→2→3→6→5→4→1. With onDraw's placement (1 upper left, 2 above, 3 upper right, 6 lower right,
     * 5 below, 4 lower left), this turns the ring one step clockwise on screen. Every one of the
     * six keys must be present in colorMap, or !! throws.
     */
    fun clickRotation(key: Int) {
        val value1 = puzzleUtil.colorMap[changeKey(key, 1)]!!
        val value2 = puzzleUtil.colorMap[changeKey(key, 2)]!!
        val value3 = puzzleUtil.colorMap[changeKey(key, 3)]!!
        val value4 = puzzleUtil.colorMap[changeKey(key, 4)]!!
        val value5 = puzzleUtil.colorMap[changeKey(key, 5)]!!
        val value6 = puzzleUtil.colorMap[changeKey(key, 6)]!!
        puzzleUtil.colorMap[changeKey(key, 1)] = value4
        puzzleUtil.colorMap[changeKey(key, 2)] = value1
        puzzleUtil.colorMap[changeKey(key, 3)] = value2
        puzzleUtil.colorMap[changeKey(key, 4)] = value5
        puzzleUtil.colorMap[changeKey(key, 5)] = value6
        puzzleUtil.colorMap[changeKey(key, 6)] = value3
    }

    /**
     * Slots 1–3 keep the pivot's row number and slots 4–6 add one. positionBase cycles 1, 2, 3.
     * resultMod adds a column to slots 1–3 for keys from 400, and to slots 4–6 outside row 3. Key
     * 302: slot 1 gives 300 + (4−2+1) = 303, slot 4 gives 403. Key 202 slot 4 gives 300 +
     * (4−2+1+1) = 304.
     */
    fun changeKey(key: Int, num: Int): Int {
        val positionMod = num % 3
        val positionBase = if (0 == positionMod) 3 else positionMod
        val resultCarry = if (num > 3) 1 else 0
        val resultMod = if (key >= 400 && num <= 3 || (key < 300 || key > 400) && num > 3) 1 else 0
        var afterKey = (key / 100 + resultCarry) * 100 + (key % 100 * 2 - 2 + positionBase + resultMod)
        // entries in changeMap override the computed triangle key
        if (puzzleUtil.changeMap[key * 10 + num] != null) {
            afterKey = puzzleUtil.changeMap[key * 10 + num]!!
        }
        return afterKey
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed as both dimensions, so the view is measured square and the
        // height spec is not used.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Positions are recomputed on every draw, so they follow size changes. unitLength equals
        // the pivot spacing; r is a third of it and is passed as the shape circumradius.
        // sideLength = √3·r is about a grid triangle's centroid distance from its vertex, so each
        // shape sits near its triangle's centre. Width 600: unitLength 100, r 33, sideLength ≈
        // 57.2.
        val unitLength = measuredWidth / 6
        calculateLocation(measuredWidth, measuredHeight)
        pointSparse.keyIterator().forEach {
            val centerX = pointSparse[it][0]
            val centerY = pointSparse[it][1]
            val r = unitLength / 3
            val sideLength = Math.sqrt(3.0).toFloat() * r
            strokePaint.color = Color.parseColor("#CC99CC")
            fillPaint.color = Color.parseColor("#9999CC")
            // The pivot marker radii, 12 and 26 px, do not scale with the width.
            canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), 12f, fillPaint)
            canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), 26f, strokePaint)
            val x1 = centerX + sideLength * Math.sin(Math.toRadians(0.0))
            val y1 = centerY + sideLength * Math.cos(Math.toRadians(0.0))
            val x2 = centerX + sideLength * Math.sin(Math.toRadians(60.0))
            val y2 = centerY + sideLength * Math.cos(Math.toRadians(60.0))
            val x3 = centerX + sideLength * Math.sin(Math.toRadians(120.0))
            val y3 = centerY + sideLength * Math.cos(Math.toRadians(120.0))
            val x4 = centerX + sideLength * Math.sin(Math.toRadians(180.0))
            val y4 = centerY + sideLength * Math.cos(Math.toRadians(180.0))
            val x5 = centerX + sideLength * Math.sin(Math.toRadians(240.0))
            val y5 = centerY + sideLength * Math.cos(Math.toRadians(240.0))
            val x6 = centerX + sideLength * Math.sin(Math.toRadians(300.0))
            val y6 = centerY + sideLength * Math.cos(Math.toRadians(300.0))
            // Slots 1, 3, 5 point up and slots 2, 4, 6 point down, alternating as triangles around
            // a grid vertex do. A triangle shared by several pivots is painted once for each of
            // them, in the same colour whenever changeKey gives them the same key.
            fillPaint.color = changeColor(changeKey(it, 1))
            drawTgD(canvas, x5, y5, r)
            fillPaint.color = changeColor(changeKey(it, 2))
            drawTgU(canvas, x4, y4, r)
            fillPaint.color = changeColor(changeKey(it, 3))
            drawTgD(canvas, x3, y3, r)
            fillPaint.color = changeColor(changeKey(it, 4))
            drawTgU(canvas, x6, y6, r)
            fillPaint.color = changeColor(changeKey(it, 5))
            drawTgD(canvas, x1, y1, r)
            fillPaint.color = changeColor(changeKey(it, 6))
            drawTgU(canvas, x2, y2, r)
        }
    }

    /**
     * Vertices lie r below, upper right and upper left of (x, y), so the shape points down. Each
     * drawArc is a 60° sector centred on one vertex, with radius √3·r (the triangle side),
     * spanning the two sides that meet there. Together the three sectors fill a Reuleaux triangle.
     */
    private fun drawTgU(canvas: Canvas, x: Double, y: Double, r: Int) {
        val radius = r * 3 / Math.sqrt(3.0).toFloat()
        val x1 = x + r * Math.sin(Math.toRadians(120.0))
        val y1 = y + r * Math.cos(Math.toRadians(120.0))
        val x2 = x + r * Math.sin(Math.toRadians(240.0))
        val y2 = y + r * Math.cos(Math.toRadians(240.0))
        val x3 = x + r * Math.sin(Math.toRadians(0.0))
        val y3 = y + r * Math.cos(Math.toRadians(0.0))
        canvas.drawArc((x2 - radius).toFloat(), (y2 - radius).toFloat(), (x2 + radius).toFloat(), (y2 + radius).toFloat(), 0f, 60f, true, fillPaint)
        canvas.drawArc((x1 - radius).toFloat(), (y1 - radius).toFloat(), (x1 + radius).toFloat(), (y1 + radius).toFloat(), 120f, 60f, true, fillPaint)
        canvas.drawArc((x3 - radius).toFloat(), (y3 - radius).toFloat(), (x3 + radius).toFloat(), (y3 + radius).toFloat(), 240f, 60f, true, fillPaint)
    }

    /**
     * Same construction as drawTgU, with vertices above, lower left and lower right, so the shape
     * points up.
     */
    private fun drawTgD(canvas: Canvas, x: Double, y: Double, r: Int) {
        val radius = r * 3 / Math.sqrt(3.0).toFloat()
        val x1 = x + r * Math.sin(Math.toRadians(180.0))
        val y1 = y + r * Math.cos(Math.toRadians(180.0))
        val x2 = x + r * Math.sin(Math.toRadians(300.0))
        val y2 = y + r * Math.cos(Math.toRadians(300.0))
        val x3 = x + r * Math.sin(Math.toRadians(60.0))
        val y3 = y + r * Math.cos(Math.toRadians(60.0))
        canvas.drawArc((x2 - radius).toFloat(), (y2 - radius).toFloat(), (x2 + radius).toFloat(), (y2 + radius).toFloat(), 300f, 60f, true, fillPaint)
        canvas.drawArc((x1 - radius).toFloat(), (y1 - radius).toFloat(), (x1 + radius).toFloat(), (y1 + radius).toFloat(), 60f, 60f, true, fillPaint)
        canvas.drawArc((x3 - radius).toFloat(), (y3 - radius).toFloat(), (x3 + radius).toFloat(), (y3 + radius).toFloat(), 180f, 60f, true, fillPaint)
    }

    /**
     * Needs pointSparse filled by an earlier draw, otherwise all three loops rotate nothing. Each
     * pivot turns once, then random+1 times with random drawn from min..max (0..random is
     * inclusive), then once more, pass by pass in key order; with setSimple that is 4 or 5 turns
     * per pivot. This method does not call invalidate.
     */
    fun createGame() {
        canTouch = true
        puzzleUtil.generateTg()
        pointSparse.keyIterator().forEach {
            clickRotation(it)
        }
        pointSparse.keyIterator().forEach {
            val random = (min..max).random()
            for(index in 0..random){
                clickRotation(it)
            }
        }
        pointSparse.keyIterator().forEach {
            clickRotation(it)
        }
        puzzleUtil.saveReset()
    }

    fun reset(){
        // canTouch is left as it is, so after a solve taps stay blocked until createGame.
        puzzleUtil.reset()
        invalidate()
    }
    
    /**
     * onTouchEvent calls this on a solve without checking it, and an unassigned lateinit throws,
     * so it must be set first.
     */
    lateinit var puzzleListener: OnPuzzleListener
    interface OnPuzzleListener{
        fun onSuccess()
    }

}
