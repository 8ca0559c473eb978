/*
 * Stand-in for the StarIO10 SDK's internal ASCII control-character table (the SDK is not served by
 * the registry this project builds from): the control bytes the app's copies of Star command code
 * put into printer commands.
 */
package com.starmicronics.stario10.internal.util

enum class ControlChar(val value: Byte) {
    NULL(0x00),
    EOT(0x04),
    LF(0x0A),
    DLE(0x10),
    ESC(0x1B),
    GS(0x1D),
}
