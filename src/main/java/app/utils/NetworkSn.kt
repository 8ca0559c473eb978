package app.utils

import util.StringChecks

/** Whether this printer "sn" is a LAN printer's IPv4 address rather than a USB or Bluetooth id. */
fun String.isNetworkSn(): Boolean = StringChecks.isIpAddress(this)
