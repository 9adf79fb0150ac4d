/*
 * Checks the puzzle's rules on a PuzzleView built straight from the application context, never
 * laid out or drawn, so only the key arithmetic, turns and colour maps are used. It covers the
 * solved check, key lookup, and that six turns of any pivot bring the board back.
 */
package com.jalvinor.colorpuzzle

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PuzzleRulesTest {
    private val view = PuzzleView(RuntimeEnvironment.getApplication())

    @Test
    fun judgeSuccessNeedsATargetAndEveryColour() {
        // An empty PuzzleUtil, with no target generated, is never solved.
        assertFalse(PuzzleUtil().judgeSuccess())
        val util = PuzzleUtil().apply { generateTg() }
        assertTrue(util.judgeSuccess())
        // Changing a single key's colour is enough to break success.
        util.colorMap[101] = 2
        assertFalse(util.judgeSuccess())
    }

    @Test
    fun changeKeyIsComputedUnlessChangeMapOverridesIt() {
        assertEquals(305, view.changeKey(202, 5))
        assertEquals(501, view.changeKey(401, 4))
    }

    @Test
    fun sixTurnsRestoreTheBoardAtEveryPivot() {
        val colors = view.puzzleUtil.colorMap
        // Nineteen pivots in rows of 3, 4, 5, 4 and 3, as MainActivityTest also counts.
        val pivots = (101..103) + (201..204) + (301..305) + (401..404) + (501..503)
        for (pivot in pivots) {
            val ring = (1..6).map { view.changeKey(pivot, it) }.toSet()
            // Each pivot's six slots must be distinct keys that are all in the colour map.
            assertEquals(6, ring.size)
            assertTrue(colors.keys.containsAll(ring))
            val before = HashMap(colors)
            // Six turns at any pivot must restore every colour, so one turn moves the ring one
            // step of a six-step cycle.
            repeat(6) { view.clickRotation(pivot) }
            assertEquals(before, colors)
        }
    }
}
