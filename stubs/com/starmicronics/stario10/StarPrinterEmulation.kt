/*
 * Stand-in for the StarIO10 SDK's printer command-emulation enumeration (named StarPrinterEmulation
 * in this app; the SDK is not served by the registry this project builds from): the command
 * languages the app's code names.
 */
package com.starmicronics.stario10

enum class StarPrinterEmulation {
    Unknown,
    StarPRNT,
    StarLine,
    StarGraphic,
    StarDot,
    StarCD5,
    EscPos,
    EscPosMobile,
}
