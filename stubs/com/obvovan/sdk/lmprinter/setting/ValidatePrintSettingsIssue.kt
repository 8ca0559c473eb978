/*
 * Stand-in for the Brother label printer SDK's report of a print setting that does not suit the
 * printer (the SDK is not served by the registry this project builds from): only its severity
 * ranks, which ValidateDescriptionsDictionary files its messages under.
 */
package com.obvovan.sdk.lmprinter.setting

class ValidatePrintSettingsIssue {
    enum class Rank { Error, Warning, Notice }
}
