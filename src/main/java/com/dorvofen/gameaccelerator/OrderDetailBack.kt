/*
 * Wraps a navigation controller as a no-argument callback that pops the current screen.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

/** 订单详情页的返回操作：弹出当前页面。 */
internal class OrderDetailBack(
    private val nav: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        nav.popBackStack()
    }
}
