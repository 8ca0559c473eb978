/*
 * Maps numeric validation codes to a severity rank and a message template, so a caller holding a
 * code can look up how serious it is and what text to show. The table is built once in the
 * companion object and is read only through one static lookup. Templates with %s placeholders
 * leave the caller to fill them in the order they appear.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.setting.ValidatePrintSettingsIssue.Rank

/**
 * Has no instance state; everything lives in the companion object, so the class is used only
 * through its static lookup.
 */
class ValidateDescriptionsDictionary {
    companion object {
        private val descriptionsDictionary = mapOf(
            1 to (Rank.Error to "%s does not support %s. Unable to print."),
            2 to (Rank.Warning to "%s does not support %s in compress. %s will be used instead."),
            3 to (Rank.Warning to "halftoneThreshold is 0. which is out of range. A blank page will be printed."),
            4 to (Rank.Notice to "halftoneThreshold value is very low. Most colors will be printed WHITE. Images may be extremely bright. Colored text may disappear. Default value is 128."),
            5 to (Rank.Notice to "halftoneThreshold value is very high. Most colors will be printed BLACK. Images may be extremely dark. Colored text should be printed. Default value is 128."),
            6 to (Rank.Error to "numCopies is 0. Unable to print."),
            7 to (Rank.Error to "scaleValue is 0 or a negative number. Unable to print."),
            8 to (Rank.Notice to "scaleValue is valid only when scaleMode is BRLMPrintSettingsScaleValue."),
            9 to (Rank.Warning to "autoCutForEachPageCount is 0. It will be ignored."),
            10 to (Rank.Notice to "autoCutForEachPageCount will be ignored because the value is greater than the number of pages that will be printed."),
            11 to (Rank.Notice to "autoCutForEachPageCount is valid only when autocut is YES."),
            12 to (Rank.Error to "%s does not support AutoCut. It will be ignored."),
            13 to (Rank.Error to "%s does not support cutAtEnd. It will be ignored."),
            16 to (Rank.Warning to "%s does not support cutmarkPrint. It will be ignored."),
            17 to (Rank.Warning to "%s does not support %s in resolution. Normal will be used."),
            18 to (Rank.Notice to "qualityPolicy\u00a0is valid only when resolution\u00a0is Normal."),
            19 to (Rank.Warning to "%s does not support halfCut. It will be ignored."),
            20 to (Rank.Warning to "HalfCut will be ignored because AutoCut has priority."),
            21 to (Rank.Notice to "If\u00a0both\u00a0chainPrint and AutoCut are enabled, the last page will be cut at the\u00a0beginning of\u00a0the next print\u00a0or manual feed."),
            22 to (Rank.Warning to "autoCut is disabled for specialTapePrint."),
            23 to (Rank.Warning to "halfCut is disabled for specialTapePrint."),
            24 to (Rank.Warning to "%s does not support peelLabel. It will be ignored."),
            25 to (Rank.Error to "customPaperSize width is too large."),
            26 to (Rank.Error to "customPaper width is too large."),
            27 to (Rank.Notice to "No horizontal margins. hAlignment will be ignored."),
            28 to (Rank.Notice to "halftoneThreshold is valid only when halftone is Threshold."),
            29 to (Rank.Error to "customPaper width must be a multiple of 8."),
            30 to (Rank.Warning to "PrintSpeed %s is deprecated. Use %s instead."),
            31 to (Rank.Warning to "forceStretchPrintableArea must be positive integer"),
            32 to (Rank.Notice to "If you use forceStretchPrintableArea, the bottom part of the document may not be printed."),
            33 to (Rank.Error to "customPaperSize must be created by .bin file."),
            34 to (Rank.Notice to "EndOfPageRetract is valid only when PaperType is PerforatedRoll"),
            35 to (Rank.Warning to "%s does not support Resolution.%s for %s. Normal will be used.")
        )

        @JvmStatic
        fun getErrorRankAndDescriptionMessage(validateErrorCode: Int): Pair<Rank, String>? {
            // A plain map get, so an unknown code yields null and never throws: code 6 gives
            // Rank.Error with the numCopies message, code 14 gives null.
            return descriptionsDictionary[validateErrorCode]
        }
    }
}
