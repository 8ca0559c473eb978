/*
 * Lists each known printer variant as an enum constant. Each constant pairs a StarPrinterModel
 * with the interfaces it mounts, given as an InterfaceSet of twelve positional flags, plus an
 * optional second set in verUpMountedInterfaces. Every constant overrides getName to supply a
 * fixed display string, which need not match its identifier. Several constants share one model,
 * and several share identical flag sets, so neither the model nor the flags alone pick out a
 * constant. Flags are counted from one, in the order written.
 */
package com.starmicronics.stario10.internal.printerspec

import interfaces.InterfaceSet
import com.starmicronics.stario10.StarPrinterModel

/**
 * Every constant passes both sets explicitly, so the defaults apply only to a call that omits
 * them. verUpMountedInterfaces is non-null only for MCL21CWBI.
 */
internal enum class PrinterSpec constructor(
    val model: StarPrinterModel,
    val mountedInterfaces: InterfaceSet = InterfaceSet(),
    val verUpMountedInterfaces: InterfaceSet? = null
) {
    /**
     * Pairs StarPrinterModel.Unknown with a default-constructed set and no second set.
     */
    UNKNOWN(StarPrinterModel.Unknown,
            InterfaceSet(),
            null) {
        override fun getName(): String {
            return "Unknown"
        }
    },
    /**
     * The second set differs from the first only at flag ten, which is true there. Apart from
     * MCD10UEWB, no other set turns that flag on.
     */
    MCL21CWBI(StarPrinterModel.mC_Label2,
            InterfaceSet(
                    false, false, false,
                    true, true, true,
                    false, true, false,
                    false, true, true
            ),
            InterfaceSet(
                    false, false, false,
                    true, true, true,
                    false, true, false,
                    true, true, true
            )) {
        override fun getName(): String {
            return "MCL21CWBI"
        }
    },
    /**
     * Differs from MCL21CWBI's first set at flags eight and twelve, both false here. MCL32CI and
     * MCP31CI carry the same twelve flags under other models.
     */
    MCL21CI(StarPrinterModel.mC_Label2,
            InterfaceSet(
                    false, false, false,
                    true, true, true,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCL21CI"
        }
    },
    /**
     * Carries the same flags as MCP31CBI despite a different model. MCL32CI below differs only in
     * clearing flag eight.
     */
    MCL32CBI(StarPrinterModel.mC_Label3,
            InterfaceSet(
                    false, false, false,
                    true, true, true,
                    false, true, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCL32CBI"
        }
    },
    MCL32CI(StarPrinterModel.mC_Label3,
            InterfaceSet(
                    false, false, false,
                    true, true, true,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCL32CI"
        }
    },
    /**
     * MCP21LB repeats these flags under mC_Print2, so only the model separates them. MCP31L
     * differs only at flag eight.
     */
    MCP31LB(StarPrinterModel.mC_Print3,
            InterfaceSet(
                    true, true, false,
                    false, false, false,
                    false, true, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP31LB"
        }
    },
    MCP31L(StarPrinterModel.mC_Print3,
            InterfaceSet(
                    true, true, false,
                    false, false, false,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP31L"
        }
    },
    /**
     * Unlike the other paired entries, MCP31CB and MCP31C differ at flag nine rather than flag
     * eight. This is the only set with flag nine true.
     */
    MCP31CB(StarPrinterModel.mC_Print3,
            InterfaceSet(
                    false, false, false,
                    true, false, false,
                    false, false, true,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP31CB"
        }
    },
    MCP31C(StarPrinterModel.mC_Print3,
            InterfaceSet(
                    false, false, false,
                    true, false, false,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP31C"
        }
    },
    /**
     * MCP31CBI and MCP31CI differ only at flag eight.
     */
    MCP31CBI(StarPrinterModel.mC_Print3,
            InterfaceSet(
                    false, false, false,
                    true, true, true,
                    false, true, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP31CBI"
        }
    },
    MCP31CI(StarPrinterModel.mC_Print3,
            InterfaceSet(
                    false, false, false,
                    true, true, true,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP31CI"
        }
    },
    /**
     * Carries exactly the flags of MCP20, but maps to mC_Print3 instead of mC_Print2.
     */
    MCP30(StarPrinterModel.mC_Print3,
            InterfaceSet(
                    true, false, false,
                    false, false, false,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP30"
        }
    },
    MCP21LB(StarPrinterModel.mC_Print2,
            InterfaceSet(
                    true, true, false,
                    false, false, false,
                    false, true, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP21LB"
        }
    },
    /**
     * MCP20B and MCP20 differ only at flag eight.
     */
    MCP20B(StarPrinterModel.mC_Print2,
            InterfaceSet(
                    true, false, false,
                    false, false, false,
                    false, true, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP20B"
        }
    },
    MCP20(StarPrinterModel.mC_Print2,
            InterfaceSet(
                    true, false, false,
                    false, false, false,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "MCP20"
        }
    },
    /**
     * The three POP10 entries all set flag one and none of flags ten to twelve. They vary only in
     * flags five, six and eight.
     */
    POP10(StarPrinterModel.mPOP,
            InterfaceSet(
                    true, false, false,
                    false, false, false,
                    false, true, false,
                    false, false, false
            ),
            null) {
        override fun getName(): String {
            return "POP10"
        }
    },
    POP10CI(StarPrinterModel.mPOP,
            InterfaceSet(
                    true, false, false,
                    false, true, false,
                    false, false, false,
                    false, false, false
            ),
            null) {
        override fun getName(): String {
            return "POP10CI"
        }
    },
    POP10CBI(StarPrinterModel.mPOP,
            InterfaceSet(
                    true, false, false,
                    false, true, true,
                    false, true, false,
                    false, false, false
            ),
            null) {
        override fun getName(): String {
            return "POP10CBI"
        }
    },
    /**
     * Each SK entry carries the same flags as its base entry and differs only in its model,
     * TSP100IV_SK instead of TSP100IV.
     */
    TSP143IV_UE(StarPrinterModel.TSP100IV,
            InterfaceSet(
                    false, false, true,
                    true, false, false,
                    false, false, false,
                    false, true, false
            ),
            null) {
        // Display names may hold hyphens, spaces or a plus sign that identifiers cannot. A string
        // like "TSP143IV-UE" therefore cannot be turned back into a constant with valueOf; only
        // getName holds it.
        override fun getName(): String {
            return "TSP143IV-UE"
        }
    },
    TSP143IV_UE_SK(StarPrinterModel.TSP100IV_SK,
            InterfaceSet(
                    false, false, true,
                    true, false, false,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "TSP143IV-UE SK"
        }
    },
    /**
     * Adds flags eight and twelve to the TSP143IV_UE set.
     */
    TSP143IV_UEWB(StarPrinterModel.TSP100IV,
            InterfaceSet(
                    false, false, true,
                    true, false, false,
                    false, true, false,
                    false, true, true
            ),
            null) {
        override fun getName(): String {
            return "TSP143IV-UEWB"
        }
    },
    TSP143IV_UEWB_SK(StarPrinterModel.TSP100IV_SK,
            InterfaceSet(
                    false, false, true,
                    true, false, false,
                    false, true, false,
                    false, true, true
            ),
            null) {
        override fun getName(): String {
            return "TSP143IV-UEWB SK"
        }
    },
    /**
     * The TSP143III entries each set few flags: eleven here, twelve for TSP143IIIW, eight for
     * TSP143IIIBI, and one and two for TSP143IIIU.
     */
    TSP143IIILAN(StarPrinterModel.TSP100IIILAN,
            InterfaceSet(
                    false, false, false,
                    false, false, false,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "TSP143IIILAN"
        }
    },
    TSP143IIIW(StarPrinterModel.TSP100IIIW,
            InterfaceSet(
                    false, false, false,
                    false, false, false,
                    false, false, false,
                    false, false, true
            ),
            null) {
        override fun getName(): String {
            return "TSP143IIIW"
        }
    },
    TSP143IIIBI(StarPrinterModel.TSP100IIIBI,
            InterfaceSet(
                    false, false, false,
                    false, false, false,
                    false, true, false,
                    false, false, false
            ),
            null) {
        override fun getName(): String {
            return "TSP143IIIBI"
        }
    },
    /**
     * Sets flags one and two, as MCP31L does, though MCP31L also sets flag eleven.
     */
    TSP143IIIU(StarPrinterModel.TSP100IIIU,
            InterfaceSet(
                    true, true, false,
                    false, false, false,
                    false, false, false,
                    false, false, false
            ),
            null) {
        override fun getName(): String {
            return "TSP143IIIU"
        }
    },
    /**
     * Only flag one is set. The display name ends in a plus sign, which the identifier spells as
     * PLUS.
     */
    TSP143IIUPLUS(StarPrinterModel.TSP100IIU_Plus,
            InterfaceSet(
                    true, false, false,
                    false, false, false,
                    false, false, false,
                    false, false, false
            ),
            null) {
        override fun getName(): String {
            return "TSP143IIU+"
        }
    },
    /**
     * Carries the same flags as TSP143IV_UE. BSC10II_U below keeps only flag four.
     */
    BSC10II_UE(StarPrinterModel.BSC10II,
            InterfaceSet(
                    false, false, true,
                    true, false, false,
                    false, false, false,
                    false, true, false
            ),
            null) {
        override fun getName(): String {
            return "BSC10II-UE"
        }
    },
    BSC10II_U(StarPrinterModel.BSC10II,
            InterfaceSet(
                    false, false, false,
                    true, false, false,
                    false, false, false,
                    false, false, false
            ),
            null) {
        override fun getName(): String {
            return "BSC10II-U"
        }
    },
    /**
     * This is the only set with flag seven true. With flags ten to twelve also on, it is one of
     * just two sets that use flag ten.
     */
    MCD10UEWB(StarPrinterModel.mC_Connect_Drawer,
            InterfaceSet(
                    false, false, false,
                    false, false, false,
                    true, false, false,
                    true, true, true
            ),
            null) {
        override fun getName(): String {
            return "MCD10UEWB"
        }
    };

    /**
     * Each constant overrides this with a fixed literal. The enum's built-in name property returns
     * the identifier instead.
     */
    abstract fun getName(): String

    /**
     * The body is empty. Declaring it makes PrinterSpec.Companion available as a receiver for
     * extension functions.
     */
    companion object
}
