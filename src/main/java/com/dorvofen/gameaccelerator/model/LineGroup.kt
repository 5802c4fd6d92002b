/*
 * Lists the line groups, and each group carries a title string for display.
 */
package com.dorvofen.gameaccelerator.model

enum class LineGroup(val title: String) {
    Dial("家庭拨号IP"),
    ResidentialW("住宅静态IP-W"),
    ExclusiveW("独享代理IP-W"),
    Cloud("云服务IP")
}
