/*
 * Holds the puzzle state as a map from cell keys to color numbers, plus JSON snapshots of the
 * solved layout and of a restart point. generateTg builds a fixed solved layout and records it in
 * successJson. saveReset and reset store and restore the current map through resetJson.
 * judgeSuccess compares the live map against the solved snapshot.
 */
package com.jalvinor.colorpuzzle

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/*
* 游戏相关的逻辑类
* */
class PuzzleUtil {
    /**
     * After generateTg this holds 54 entries, nine cells for each of colors 1 to 6.
     */
    var colorMap = HashMap<Int, Int>()
    /**
     * generateTg fills it with 42 entries, and every value is also a key of colorMap.
     */
    var changeMap = HashMap<Int, Int>()

    var successJson = ""
    var resetJson = ""

    /*
    * 判断成功
    * */
    fun judgeSuccess(): Boolean {
        if (TextUtils.isEmpty(successJson)) {
            return false
        }
        // The TypeToken lets Gson rebuild Int keys from JSON object keys, which are strings.
        val type = object : TypeToken<HashMap<Int, Int>>() {

        }.type
        val successMap: HashMap<Int, Int> = Gson().fromJson(successJson, type)
        // Only keys present in colorMap are checked, so extra keys in the snapshot are ignored.
        // For example, colorMap[102] = 1 against a solved value of 2 returns false.
        for (key in colorMap.keys) {
            if (successMap[key] != colorMap[key]) {
                return false
            }
        }
        return true
    }

    /*
    * 备份free数据
    * */
    fun saveReset() {
        resetJson = Gson().toJson(colorMap)
    }

    /*
    * 重置
    * */
    fun reset() {
        // Without a prior saveReset there is nothing to restore, and the map is left unchanged.
        if (TextUtils.isEmpty(resetJson)) {
            return
        }
        val type = object : TypeToken<HashMap<Int, Int>>() {

        }.type
        // Assigns a new map instance, so any earlier reference to colorMap no longer tracks the
        // game.
        colorMap = Gson().fromJson(resetJson, type)
    }

    /*
* 生成单个图形
* */
    fun generateTg() {
        colorMap.clear()
        changeMap.clear()

        //获取改变图
        changeMap[4011] = 402
        changeMap[4012] = 403
        changeMap[4013] = 404
        changeMap[4014] = 501
        changeMap[4015] = 502
        changeMap[4016] = 503
        changeMap[4021] = 404
        changeMap[4022] = 405
        changeMap[4023] = 406
        changeMap[4024] = 503
        changeMap[4025] = 504
        changeMap[4026] = 505
        changeMap[4031] = 406
        changeMap[4032] = 407
        changeMap[4033] = 408
        changeMap[4034] = 505
        changeMap[4035] = 506
        changeMap[4036] = 507
        changeMap[4041] = 408
        changeMap[4042] = 409
        changeMap[4043] = 410
        changeMap[4044] = 507
        changeMap[4045] = 508
        changeMap[4046] = 509
        changeMap[5031] = 506
        changeMap[5032] = 507
        changeMap[5033] = 508
        changeMap[5034] = 605
        changeMap[5035] = 606
        changeMap[5036] = 607
        changeMap[5021] = 504
        changeMap[5022] = 505
        changeMap[5023] = 506
        changeMap[5024] = 603
        changeMap[5025] = 604
        changeMap[5026] = 605
        changeMap[5011] = 502
        changeMap[5012] = 503
        changeMap[5013] = 504
        changeMap[5014] = 601
        changeMap[5015] = 602
        changeMap[5016] = 603

        //获取颜色Map
        colorMap[101] = 1
        colorMap[201] = 1
        colorMap[202] = 1
        colorMap[203] = 1
        colorMap[301] = 1
        colorMap[302] = 1
        colorMap[303] = 1
        colorMap[304] = 1
        colorMap[305] = 1

        colorMap[102] = 2
        colorMap[103] = 2
        colorMap[104] = 2
        colorMap[105] = 2
        colorMap[106] = 2
        colorMap[204] = 2
        colorMap[205] = 2
        colorMap[206] = 2
        colorMap[306] = 2

        colorMap[107] = 3
        colorMap[207] = 3
        colorMap[208] = 3
        colorMap[209] = 3
        colorMap[307] = 3
        colorMap[308] = 3
        colorMap[309] = 3
        colorMap[310] = 3
        colorMap[311] = 3

        colorMap[401] = 4
        colorMap[402] = 4
        colorMap[403] = 4
        colorMap[404] = 4
        colorMap[405] = 4
        colorMap[501] = 4
        colorMap[502] = 4
        colorMap[503] = 4
        colorMap[601] = 4

        colorMap[406] = 5
        colorMap[504] = 5
        colorMap[505] = 5
        colorMap[506] = 5
        colorMap[602] = 5
        colorMap[603] = 5
        colorMap[604] = 5
        colorMap[605] = 5
        colorMap[606] = 5


        colorMap[407] = 6
        colorMap[408] = 6
        colorMap[409] = 6
        colorMap[410] = 6
        colorMap[411] = 6
        colorMap[507] = 6
        colorMap[508] = 6
        colorMap[509] = 6
        colorMap[607] = 6

        // Serialised after the layout is complete, so the snapshot is exactly the solved
        // arrangement. resetJson is not touched here.
        successJson = Gson().toJson(colorMap)
    }

}
