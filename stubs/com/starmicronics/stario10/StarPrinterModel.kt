/*
 * Stand-in for the StarIO10 SDK's printer-model enumeration (named StarPrinterModel in this app; the
 * SDK is not served by the registry this project builds from). Only the models the app's code
 * names; what a model can do is told by the app's own extensions in printer.connection.
 */
package com.starmicronics.stario10

enum class StarPrinterModel {
    Unknown,
    TSP650II,
    TSP700II,
    TSP800II,
    TSP100LAN,
    TSP100ECO,
    TSP100IIU_Plus,
    TSP100IIIW,
    TSP100IIILAN,
    TSP100IIIBI,
    TSP100IIIU,
    TSP100IV,
    TSP100IV_SK,
    mPOP,
    mC_Print2,
    mC_Print3,
    mC_Label2,
    mC_Label3,
    mC_Connect_Drawer,
    SM_S210i,
    SM_S230i,
    SM_T300,
    SM_T300i,
    SM_T400i,
    SM_L200,
    SM_L300,
    BSC10II,
    SP700,
    CD5,
    SK1_2xx,
    SK1_3xx,
    SK1_4x,
    SK5_3x,
}
