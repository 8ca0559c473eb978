/*
 * Logs each print failure message at error level under tag "print".
 */
package com.fensaren.calrilio.print

import android.util.Log

internal val PrintErrorLogger: (String) -> Unit = { Log.e("print", it) }
