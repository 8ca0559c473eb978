/*
 * Stand-in for the StarIO10 SDK's codes of the services whose status a Star printer reports in
 * the high four bits of a service status byte (the SDK is not served by the registry this project
 * builds from). Only the WLAN setting service is read by the app; its code here is the
 * stand-in's own, as the SDK's table is not at hand.
 */
package com.starmicronics.stario10.internal.bleservicestatus

enum class BleServiceStatusType(val value: Int) {
    WLanSettingService(1),
}
