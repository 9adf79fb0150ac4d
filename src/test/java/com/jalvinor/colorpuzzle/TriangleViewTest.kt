/*
 * Puts a TriangleView in a FrameLayout measured exactly 300 px on each side, with setWidth(100)
 * called first, and expects a 100 × 100 view. It then draws the view into a bitmap of that size
 * and expects red at the centre and transparent pixels at all four corners.
 */
package com.jalvinor.colorpuzzle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TriangleViewTest {
    @Test
    fun setWidthMakesASquareWithARedTriangleInside() {
        val context = RuntimeEnvironment.getApplication()
        val triangle = TriangleView(context)
        val parent = FrameLayout(context).apply { addView(triangle) }
        // setWidth is called before measuring, and the test expects it to fix both sides at 100 px
        // even though the parent is exactly 300 px.
        triangle.setWidth(100)
        val spec = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY)
        parent.measure(spec, spec)
        parent.layout(0, 0, 300, 300)
        assertEquals(100 to 100, triangle.width to triangle.height)

        val picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        triangle.draw(Canvas(picture))
        // (50, 50) has to lie inside the triangle, while the corners checked below lie outside it.
        assertEquals(Color.RED, picture.getPixel(50, 50))
        for ((x, y) in listOf(0 to 0, 99 to 0, 0 to 99, 99 to 99)) {
            assertEquals(Color.TRANSPARENT, picture.getPixel(x, y))
        }
    }
}
