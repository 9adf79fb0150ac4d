/*
 * Draws one red, downward-pointing rounded triangle centred in the view. drawTg puts three
 * vertices half the measured width from the centre and fills a 60° sector from each one, with the
 * triangle side as radius, which gives a Reuleaux shape. setWidth gives the view a square size in
 * pixels.
 */
package com.jalvinor.colorpuzzle

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

class TriangleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val fillPaint = Paint()

    init {
        setBackgroundColor(Color.TRANSPARENT)
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = Color.RED
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTg(canvas)
    }

    private fun drawTg(canvas: Canvas) {
        val centerX = measuredWidth / 2f
        val centerY = measuredHeight / 2f
        // 3·cx/√3 = √3·cx, the side of a triangle whose circumradius is cx; at width 120 that is
        // about 103.9.
        val radius = 3 * centerX / Math.sqrt(3.0).toFloat()
        // Vertex offsets use centerX on both axes, so the shape's size follows the width alone.
        val x1 = centerX + centerX * Math.sin(Math.toRadians(120.0))
        val y1 = centerY + centerX * Math.cos(Math.toRadians(120.0))
        val x2 = centerX + centerX * Math.sin(Math.toRadians(240.0))
        val y2 = centerY + centerX * Math.cos(Math.toRadians(240.0))
        val x3 = centerX + centerX * Math.sin(Math.toRadians(0.0))
        val y3 = centerY + centerX * Math.cos(Math.toRadians(0.0))
        canvas.drawArc((x2 - radius).toFloat(), (y2 - radius).toFloat(), (x2 + radius).toFloat(), (y2 + radius).toFloat(), 0f, 60f, true, fillPaint)
        canvas.drawArc((x1 - radius).toFloat(), (y1 - radius).toFloat(), (x1 + radius).toFloat(), (y1 + radius).toFloat(), 120f, 60f, true, fillPaint)
        canvas.drawArc((x3 - radius).toFloat(), (y3 - radius).toFloat(), (x3 + radius).toFloat(), (y3 + radius).toFloat(), 240f, 60f, true, fillPaint)
    }

    
    fun setWidth(tgw: Int) {
        // Replaces the layout params with a square of tgw by tgw pixels.
        val layoutParams = LayoutParams(tgw,tgw)
        this.layoutParams = layoutParams
    }
}
