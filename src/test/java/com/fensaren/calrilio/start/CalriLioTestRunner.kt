package com.fensaren.calrilio.start

import org.robolectric.RobolectricTestRunner

/**
 * Robolectric's runner with [NetworkGuard] installed before any test class's Application starts,
 * so no test or run of the program reaches a service outside this machine.
 */
class CalriLioTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        NetworkGuard.install()
    }
}
