/*
 * Second-screen options. An empty font size selects large mode.
 */
package com.fensaren.hardware.screen2

data class DisplaySetting(

    val cartTextDisplaySize: String = "",

)
