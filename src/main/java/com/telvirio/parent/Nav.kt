/*
 * Switches between the five bottom-bar entries. Devices, usage and mine are tabs of one
 * HomeActivity, while rules and banks are separate activities. Each switch starts the target and
 * then finishes the current page unless the current page is that same activity, so separate pages
 * don't pile up on the back stack.
 */
package com.telvirio.parent

import android.app.Activity
import android.content.Intent

/** 家长端底栏的五个入口。 */
object Nav {
    const val DEVICES = 0
    const val RULES = 1
    const val BANKS = 2
    const val USAGE = 3   // 查看使用
    const val MINE = 4    // 我的

    /** 底栏切换：设备/使用/我的同在 HomeActivity，靠 tab 区分。回到的是单例首页（CLEAR_TOP|SINGLE_TOP）。 */
    fun select(activity: Activity, current: Int, target: Int) {
        // Tapping the entry you are already on does nothing.
        if (current == target) return
        when (target) {
            DEVICES, USAGE, MINE -> {
                activity.startActivity(
                    Intent(activity, HomeActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("tab", homePage(target)),
                )
                // 从「题库」等独立页返回首页则收掉该页；已在首页（复用）时不能 finish
                if (activity !is HomeActivity) activity.finish()
            }
            RULES -> {
                // 用规则需要已选中设备，没设备时直接提示去添设备
                if (ParentRepo.get(activity).current == null) {
                    toast(activity, "先添加一台设备")
                    return
                }
                // REORDER_TO_FRONT brings an existing RulesActivity forward instead of opening a
                // second one.
                activity.startActivity(Intent(activity, RulesActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                if (activity !is RulesActivity) activity.finish()
            }
            BANKS -> {
                activity.startActivity(Intent(activity, BankActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                if (activity !is BankActivity) activity.finish()
            }
        }
    }

    /** 底栏入口对应的首页 tab 下标。 */
    fun homePage(target: Int): Int = when (target) {
        // Usage and mine keep their own indexes; devices and any other value fall back to tab 0.
        USAGE -> 3
        MINE -> 4
        else -> 0
    }
}
