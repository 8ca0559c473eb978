/*
 * Stand-in for the Brother label printer SDK's list of printer models (the SDK is not served by the
 * registry this project builds from). Each name is the model as the printer reports it, with '_'
 * for '-' (QL_820NWB is the QL-820NWB); a third part names a resolution variant (TD_2320D_203).
 */
package com.obvovan.sdk.lmprinter

enum class PrinterModel {
    MW_145MFi, MW_260MFi, MW_170, MW_270,
    PJ_673, PJ_763, PJ_763MFi, PJ_773, PJ_862, PJ_863, PJ_883,
    PT_D800W, PT_E550W, PT_E800W, PT_E850TKW, PT_P300BT, PT_P710BT, PT_P715eBT, PT_P750W, PT_P900W,
    PT_P910BT, PT_P950NW,
    QL_710W, QL_720NW, QL_810W, QL_820NWB, QL_1110NWB, QL_1115NWB,
    RJ_2050, RJ_2140, RJ_2150, RJ_3050, RJ_3050Ai, RJ_3150, RJ_3150Ai, RJ_3230B, RJ_3250WB, RJ_4030Ai,
    RJ_4040, RJ_4230B, RJ_4250WB,
    TD_2120N, TD_2130N, TD_2125N, TD_2125NWB, TD_2135N, TD_2135NWB, TD_4100N, TD_4420DN, TD_4520DN,
    TD_4550DNWB, TD_2320D_203, TD_2320D_300, TD_2350D_203, TD_2350D_300,
}
