/*
 * Maps a name reported by a printer or its connection to a StarPrinterModel, and records whether
 * the match was strict or only loose. A fixed, ordered table gives each model a ModelSpec: regex
 * pairs for each name source (model name, Bluetooth, USB, alternate, firmware, peripheral), plus
 * emulation and feature settings. Callers fetch the table with getSpecsByModel and pass it to the
 * identify method that fits the name they hold. Each method scans the map in its iteration order
 * and returns the first hit as a ModelStatus copy. A name that nothing matches comes back as model
 * Unknown, never as null.
 */
package printer.connection

import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import printer.model.ModelStatus

/**
 * The class has no state or members of its own; everything lives in the SpecLookup companion, so
 * every lookup is called on PrinterSpecs directly and needs no instance.
 */
abstract class PrinterSpecs {

    // Every identify method tries the exact patterns (first) of all specs before the looser
    // patterns (second); a match on a looser pattern is reported as unofficially supported.
    companion object SpecLookup {

        /**
         * Returns the private table object itself, not a copy, so any entry a caller adds, removes
         * or replaces changes every later lookup that is given this map. The identify methods
         * never read the private table directly: their specsByModel parameter shadows it, so the
         * caller has to pass this map, or another one, in.
         */
        fun getSpecsByModel(): LinkedHashMap<StarPrinterModel, ModelSpec> {
            return specsByModel
        }

        /**
         * Matches against each spec's modelPattern. The first spec in the passed map's order wins.
         * With the table from getSpecsByModel, "Star TSP143IV SK" hits the strict pattern of
         * TSP100IV_SK, which comes before TSP100IV. "Star TSP143IV" fails the SK pattern and lands
         * on TSP100IV. modelNumber is looked at only for specs with requiresModelNumber set, so
         * TSP100IV matches whatever number is given, including none.
         */
        fun identifyByModelName(
            modelName: String?,
            modelNumber: Int?,
            specsByModel: Map<StarPrinterModel, ModelSpec>
        ): ModelStatus {
            // The Unknown status is the receiver of apply, so each plain return this hands it back
            // unchanged. The returns inside forEach and the nested apply are non-local, because
            // both functions are inline, and they leave identifyByModelName at once.
            return ModelStatus(
                model = StarPrinterModel.Unknown
            ).apply {
                // A null name cannot be matched, so it ends as Unknown. The listed names would
                // otherwise reach TSP100IV's loose pattern "^Star TSP1[0-9]{2}.*" and come back as
                // an unofficially supported TSP100IV; checking them first keeps them Unknown.
                // contains compares whole strings exactly, so "Star TSP143 " with a trailing space
                // is not caught here.
                if (modelName == null || knownDeviceNames.contains(modelName)) {
                    return this
                }

                // Regex.matches needs the whole name to fit, not just a prefix. So "^Star
                // TSP1[0-9]{2}IIIU", which has no trailing .*, accepts "Star TSP143IIIU" but not
                // "Star TSP143IIIU X". A spec with no modelPattern is skipped.
                specsByModel.forEach { (model, spec) ->
                    if (spec.modelPattern?.first?.toRegex()
                            ?.matches(modelName) == true
                    ) {
                        // Specs that require a model number only match when one is given and listed.
                        if (!spec.requiresModelNumber ||
                            (modelNumber != null && spec.modelNumbers?.contains(modelNumber) == true)
                        ) {
                            // Inside this inner apply, this is the copy, not the Unknown status,
                            // so the copy carrying the matched model is what gets returned.
                            // Example: "Star Micronics USB Device" with modelNumber 4113 passes
                            // the CD5 check and returns CD5. With modelNumber null or 5, CD5 is
                            // passed over, and since CD5 has no loose pattern the result stays
                            // Unknown.
                            this.copy(model = model)
                                .apply { return this }
                        }
                    }
                }

                // This loose pass runs only when no spec matched strictly, and it ignores
                // requiresModelNumber. Example: "BSC10" fails the strict "^BSC[0-9]{2}II$" but
                // fits the loose "^BSC[0-9]{2}.*", so the result is BSC10II marked unofficially
                // supported.
                specsByModel.forEach { (model, spec) ->
                    spec.modelPattern?.second?.let { unofficialModelPattern ->
                        if (unofficialModelPattern.toRegex().matches(modelName)) {
                            // Here the return sits directly in the forEach lambda, so it leaves
                            // the function with the copy without the inner apply the strict pass
                            // uses. Both forms return the same value.
                            return this.copy(
                                model = model,
                                unofficiallySupported = true
                            )
                        }
                    }
                }

                // Reached only when neither pass matched; the Unknown status goes back as it was
                // built.
                return this
            }
        }

        /**
         * Works like identifyByModelName but on bluetoothPattern, and the status starts with
         * bluetooth = true. copy is given only model and unofficiallySupported, so that flag
         * carries into every result, matched or not. bluetoothDeviceName is non-null, so there is
         * no early exit.
         */
        fun identifyByBluetoothName(
            bluetoothDeviceName: String,
            specsByModel: Map<StarPrinterModel, ModelSpec>
        ): ModelStatus {
            return ModelStatus(
                model = StarPrinterModel.Unknown,
                bluetooth = true
            ).apply {
               // "TSP100-1234" fails the strict TSP100IV patterns, which need IV after the digits,
               // and then fits TSP100IIIBI's "^TSP100-.*". "TSP143-1234" fits no strict pattern.
               // TSP100IV's loose "^TSP1[0-9]{2}[^-]+.*" needs at least one non-hyphen character
               // right after the three digits, so that name stays Unknown.
               specsByModel.forEach { (model, spec) ->
                    spec.bluetoothPattern?.first?.toRegex()?.let { modelPattern ->
                        if (modelPattern.matches(bluetoothDeviceName)) {
                            // As in identifyByModelName, this inside the inner apply is the copy,
                            // and the return leaves identifyByBluetoothName with it.
                            this.copy(
                                model = model
                            ).apply { return this }
                        }
                    }
                }

                // Example: "TSP143ABC" fits no strict pattern. It has no SK, so TSP100IV_SK's
                // loose pattern fails, and it then fits TSP100IV's loose pattern, giving an
                // unofficially supported TSP100IV that still carries bluetooth = true.
                specsByModel.forEach { (model, spec) ->
                    spec.bluetoothPattern?.second?.toRegex()?.let { unofficialModelPattern ->
                        if (unofficialModelPattern.matches(bluetoothDeviceName)) {
                            this.copy(
                                model = model,
                                unofficiallySupported = true
                            ).apply { return this }
                        }
                    }
                }
                // Unmatched Bluetooth names end here as Unknown with bluetooth still true.
                return this
            }
        }

        /**
         * Uses usbPattern. In the table only TSP100IV_SK, TSP100IV, mC_Label2 and
         * mC_Connect_Drawer carry one, so other models are never found through this method.
         */
        fun identifyByUsbName(
            usbDeviceName: String?,
            specsByModel: Map<StarPrinterModel, ModelSpec>
        ): ModelStatus {
            return ModelStatus(
                model = StarPrinterModel.Unknown
            ).apply {
                // A null name returns Unknown before any regex is built.
                if (usbDeviceName == null) return this

                // Example: "TSP143IV" fails the SK pattern and fits TSP100IV, while "MCD20" passes
                // the earlier entries and fits mC_Connect_Drawer's "^MCD[0-9]{2}.*".
                specsByModel.forEach { (model, spec) ->
                    spec.usbPattern?.first?.toRegex()?.let { modelPattern ->
                        if (modelPattern.matches(usbDeviceName)) {
                            // The inner apply's this is the matched copy, and the return leaves
                            // the function with it.
                            this.copy(model = model).apply { return this }
                        }
                    }
                }

                // Example: "TSP143 SK" has no IV, so no strict pattern fits. TSP100IV_SK's loose
                // pattern comes first and takes it as unofficially supported. "TSP143" without SK
                // falls through to TSP100IV's loose pattern instead.
                specsByModel.forEach { (model, spec) ->
                    spec.usbPattern?.second?.let { unofficialModelPattern ->
                        if (unofficialModelPattern.toRegex().matches(usbDeviceName)) {
                            return this.copy(
                                model = model,
                                unofficiallySupported = true
                            )
                        }
                    }
                }

                // No USB pattern matched, so the Unknown status is returned.
                return this
            }
        }

        /**
         * Uses alternatePattern, whose strict halves end in a literal "(STR-001)" or "(STR_T-001)"
         * anchored by $. A name with anything after the closing parenthesis therefore never
         * matches.
         */
        fun identifyByAlternateName(
            alternateDeviceName: String?,
            specsByModel: Map<StarPrinterModel, ModelSpec>
        ): ModelStatus {
            return ModelStatus(
                model = StarPrinterModel.Unknown
            ).apply {
                // A null name returns Unknown before any regex is built.
                if (alternateDeviceName == null) return this

                // Example: "TSP143IIIW (STR_T-001)" fits TSP100IIIW, and "TSP143 (STR_T-001)" fits
                // TSP100LAN. The TSP100IV strict patterns reject both, because they need IV and
                // the "(STR-001)" form.
                specsByModel.forEach { (model, spec) ->
                    spec.alternatePattern?.first?.toRegex()?.let { modelPattern ->
                        if (modelPattern.matches(alternateDeviceName)) {
                            // The inner apply's this is the matched copy, and the return leaves
                            // the function with it.
                            this.copy(model = model).apply { return this }
                        }
                    }
                }

                // Example: "BSC10 (STR-001)" fails the strict "^BSC[0-9]{2}II \\(STR-001\\)$" but
                // fits the loose "^BSC[0-9]{2}.*\\(STR-001\\)$", so it returns BSC10II marked
                // unofficially supported.
                specsByModel.forEach { (model, spec) ->
                    spec.alternatePattern?.second?.let { unofficialModelPattern ->
                        if (unofficialModelPattern.toRegex().matches(alternateDeviceName)) {
                            return this.copy(
                                model = model,
                                unofficiallySupported = true
                            )
                        }
                    }
                }

                // No alternate pattern matched, so the Unknown status is returned.
                return this
            }
        }

        /**
         * Unlike the other patterns, firmwarePattern is read with no null check on either the pair
         * or its strict half. Every spec must supply it, and every spec takes part in the strict
         * pass. firmwareName is non-null, so there is no early exit.
         */
        fun identifyByFirmwareName(
            firmwareName: String,
            specsByModel: Map<StarPrinterModel, ModelSpec>
        ): ModelStatus {
            return ModelStatus(
                model = StarPrinterModel.Unknown
            ).apply {
                // Example: "SM-T300Ver1" fits SM_T300. "SM-T300I2" fails the "Ver" requirement of
                // SM_T300 and fits SM_T300i, the next entry.
                specsByModel.forEach { (model, spec) ->
                    if (spec.firmwarePattern.first.toRegex()
                            .matches(firmwareName)
                    ) {
                        // The inner apply's this is the matched copy, and the return leaves the
                        // function with it.
                        this.copy(model = model).apply { return this }
                    }
                }

                // Running the loose pass second matters here. "TSP100IIIW" also fits TSP100IV's
                // loose "^TSP1[0-9]{2}.*", but the strict pass reaches TSP100IIIW first, so the
                // result is an officially supported TSP100IIIW.
                specsByModel.forEach { (model, spec) ->
                    spec.firmwarePattern.second?.let { unofficialModelPattern ->
                        if (unofficialModelPattern.toRegex().matches(firmwareName)) {
                            // The copy records the loosely matched model with
                            // unofficiallySupported set.
                            return this.copy(
                                model = model,
                                unofficiallySupported = true
                            )
                        }
                    }
                }

                // No firmware pattern matched, so the Unknown status is returned.
                return this
            }
        }

        /**
         * Uses peripheralPattern, which only TSP100IV_SK and TSP100IV carry. "TSP143IV SK" gives
         * TSP100IV_SK, "TSP143IV" gives TSP100IV, and "TSP143" gives an unofficially supported
         * TSP100IV.
         */
        fun identifyByPeripheralName(
            peripheralName: String,
            specsByModel: Map<StarPrinterModel, ModelSpec>
        ): ModelStatus {
            return ModelStatus(
                model = StarPrinterModel.Unknown
            ).apply {
                // A spec with no peripheralPattern is skipped in both passes.
                specsByModel.forEach { (model, spec) ->
                    spec.peripheralPattern?.first?.toRegex()?.let { modelPattern ->
                        if (modelPattern.matches(peripheralName)) {
                            // The inner apply's this is the matched copy, and the return leaves
                            // the function with it.
                            this.copy(model = model).apply { return this }
                        }
                    }
                }

                // Only the two TSP100IV entries have a loose half here, so every unofficial result
                // from this method is one of those two models.
                specsByModel.forEach { (model, spec) ->
                    spec.peripheralPattern?.second?.let { unofficialModelPattern ->
                        if (unofficialModelPattern.toRegex().matches(peripheralName)) {
                            return this.copy(
                                model = model,
                                unofficiallySupported = true
                            )
                        }
                    }
                }

                // No peripheral pattern matched, so the Unknown status is returned.
                return this
            }
        }

        /**
         * Insertion order is the match order when this map is passed in, so a narrower entry has
         * to come before a broader one, as TSP100IV_SK does before TSP100IV. Each pattern Pair
         * holds a strict half and a loose half; a null loose half drops that spec from the loose
         * pass. The name strings do not always equal the enum names, for example "TSP100IIU+".
         * modelNumbers affect matching only for entries with requiresModelNumber set, and CD5 is
         * the only such entry. Every printer prints on roll paper (hasRollPaper, which opening a
         * connection requires); the CD5 customer display and the mC-Connect drawer do not print.
         */
        private val specsByModel: LinkedHashMap<StarPrinterModel, ModelSpec> = linkedMapOf(
            StarPrinterModel.TSP100IV_SK to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "TSP100IV_SK",
                hasRollPaper = true,
                firmwarePattern = "^TSP1[0-9]{2}IV.*SK.*" to "^TSP1[0-9]{2}.*SK.*",
                alternatePattern = "^TSP1[0-9]{2}IV.*\\(STR-001\\)$" to "^TSP1[0-9]{2}.*\\(STR-001\\)$",
                peripheralPattern = "^TSP1[0-9]{2}IV.*SK.*" to "^TSP1[0-9]{2}.*SK.*",
                supportsInternalFont = true,
                minimumFirmwareVersion = "4.0.0",
                bluetoothPattern = "^TSP1[0-9]{2}IV.*SK.*" to "^TSP1[0-9]{2}.*SK.*",
                usbPattern = "^TSP1[0-9]{2}IV.*SK.*" to "^TSP1[0-9]{2}.*SK.*",
                modelNumbers = listOf(3),
                modelPattern = "^Star TSP1[0-9]{2}IV.*SK.*" to "^Star TSP1[0-9]{2}.*SK.*",
                supportsStarPRNTConversion = true,
                supportsUSBConnectivity = true,
                supportsLongPageMode = true,
                supportsAmpersandInName = true,
                capabilities = PrinterCapabilities(true, true, false)
            ),
            StarPrinterModel.TSP100IV to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "TSP100IV",
                hasRollPaper = true,
                firmwarePattern = "^TSP1[0-9]{2}IV.*" to "^TSP1[0-9]{2}.*",
                alternatePattern = "^TSP1[0-9]{2}IV.*\\(STR-001\\)$" to "^TSP1[0-9]{2}.*\\(STR-001\\)$",
                peripheralPattern = "^TSP1[0-9]{2}IV.*" to "^TSP1[0-9]{2}.*",
                supportsInternalFont = true,
                minimumFirmwareVersion = "4.0.0",
                bluetoothPattern = "^TSP1[0-9]{2}IV.*" to "^TSP1[0-9]{2}[^-]+.*",
                usbPattern = "^TSP1[0-9]{2}IV.*" to "^TSP1[0-9]{2}.*",
                modelNumbers = listOf(3),
                modelPattern = "^Star TSP1[0-9]{2}IV.*" to "^Star TSP1[0-9]{2}.*",
                supportsStarPRNTConversion = true,
                supportsUSBConnectivity = true,
                supportsLongPageMode = true,
                supportsAmpersandInName = true,
                capabilities = PrinterCapabilities(true, true, false)
            ),
            StarPrinterModel.TSP100IIIW to ModelSpec(
                emulation = StarPrinterEmulation.StarGraphic,
                name = "TSP100IIIW",
                hasRollPaper = true,
                firmwarePattern = "^TSP100IIIW.*" to null,
                alternatePattern = "^TSP1[0-9]{2}IIIW \\(STR_T-001\\)$" to null,
                capabilities = PrinterCapabilities(true, false, false)
            ),
            StarPrinterModel.TSP100IIILAN to ModelSpec(
                emulation = StarPrinterEmulation.StarGraphic,
                name = "TSP100IIILAN",
                hasRollPaper = true,
                firmwarePattern = "^TSP100IIILAN.*" to null,
                alternatePattern = "^TSP1[0-9]{2}IIILAN \\(STR_T-001\\)$" to null,
                capabilities = PrinterCapabilities(true, false, false)
            ),
            StarPrinterModel.TSP100LAN to ModelSpec(
                emulation = StarPrinterEmulation.StarGraphic,
                name = "TSP100LAN",
                hasRollPaper = true,
                firmwarePattern = "" to null,
                alternatePattern = "^TSP1[0-9]{2} \\(STR_T-001\\)$" to null
            ),
            StarPrinterModel.TSP100IIIBI to ModelSpec(
                emulation = StarPrinterEmulation.StarGraphic,
                name = "TSP100IIIBI",
                hasRollPaper = true,
                firmwarePattern = "^TSP100IIIB.*" to null,
                bluetoothPattern = "^TSP100-.*" to null,
                capabilities = PrinterCapabilities(true, false, false)
            ),
            StarPrinterModel.TSP100IIIU to ModelSpec(
                emulation = StarPrinterEmulation.StarGraphic,
                name = "TSP100IIIU",
                hasRollPaper = true,
                firmwarePattern = "^TSP100IIIU.*" to null,
                modelNumbers = listOf(3),
                modelPattern = "^Star TSP1[0-9]{2}IIIU" to null,
                supportsLongPageMode = true,
                capabilities = PrinterCapabilities(true, false, false)
            ),
            StarPrinterModel.TSP100IIU_Plus to ModelSpec(
                emulation = StarPrinterEmulation.StarGraphic,
                name = "TSP100IIU+",
                hasRollPaper = true,
                firmwarePattern = "^TSP100IIU\\+.*" to null,
                modelNumbers = listOf(3),
                modelPattern = "^Star TSP1[0-9]{2}IIU\\+" to null,
                capabilities = PrinterCapabilities(true, false, false)
            ),
            StarPrinterModel.TSP100ECO to ModelSpec(
                emulation = StarPrinterEmulation.StarGraphic,
                name = "TSP100ECO",
                hasRollPaper = true,
                firmwarePattern = "" to null,
                modelNumbers = listOf(3),
                modelPattern = "^Star TSP1[0-9]{2}ECO" to null,
                discontinued = true
            ),
            StarPrinterModel.mPOP to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "mPOP",
                hasRollPaper = true,
                firmwarePattern = "^POP[0-9]{2}.*" to null,
                bluetoothPattern = ".*mPOP.*-.*" to null,
                modelNumbers = listOf(23),
                modelPattern = "^mPOP.*" to null,
                supportsUSBConnectivity = true,
                supportsLongPageMode = true,
                capabilities = PrinterCapabilities(true, true, false)
            ),
            StarPrinterModel.mC_Print2 to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "mC_Print2",
                hasRollPaper = true,
                firmwarePattern = "^mC-Print2.*" to null,
                alternatePattern = "^MCP2[0-9].*\\(STR-001\\)$" to null,
                bluetoothPattern = "^mC-Print2.*-.*" to null,
                modelNumbers = listOf(73),
                modelPattern = "^mC-Print2.*" to null,
                supportsStarPRNTConversion = true,
                supportsUSBConnectivity = true,
                supportsLongPageMode = true,
                capabilities = PrinterCapabilities(true, true, false)
            ),
            StarPrinterModel.mC_Print3 to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "mC_Print3",
                hasRollPaper = true,
                firmwarePattern = "^mC-Print3.*" to null,
                alternatePattern = "^MCP3[0-9].*\\(STR-001\\)$" to null,
                bluetoothPattern = "^mC-Print3.*-.*" to null,
                modelNumbers = listOf(71),
                modelPattern = "^mC-Print3.*" to null,
                supportsStarPRNTConversion = true,
                supportsUSBConnectivity = true,
                supportsLongPageMode = true,
                capabilities = PrinterCapabilities(true, true, false)
            ),
            StarPrinterModel.mC_Label2 to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "mC_Label2",
                hasRollPaper = true,
                firmwarePattern = "^mC-Label2.*" to null,
                alternatePattern = "^MCL2[0-9].*\\(STR-001\\)$" to null,
                bluetoothPattern = "^mC-Label2.*-.*" to null,
                usbPattern = "^mC-Label2.*" to null,
                modelNumbers = listOf(29),
                modelPattern = "^mC-Label2.*" to null,
                looksLikeLabelPrinter = true,
                profileBuilderDefaultLabelPaperSize = 2000,
                supportsStarPRNTConversion = true,
                supportsUSBConnectivity = true,
                supportsLongPageMode = true,
                supportsZealIOVersion1 = true,
                supportsAmpersandInName = true,
                capabilities = PrinterCapabilities(true, true, false)
            ),
            StarPrinterModel.mC_Label3 to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "mC_Label3",
                hasRollPaper = true,
                firmwarePattern = "^mC-Label3.*" to null,
                alternatePattern = "^MCL3[0-9].*\\(STR-001\\)$" to null,
                bluetoothPattern = "^mC-Label3.*-.*" to null,
                modelNumbers = listOf(25),
                modelPattern = "^mC-Label3.*" to null,
                prefersPageLength = true,
                supportsStarPRNTConversion = true,
                supportsUSBConnectivity = true,
                supportsLongPageMode = true,
                supportsCutterPartialCutCheck = true,
                supportsZealIOVersion1 = true,
                supportsAmpersandInName = true,
                capabilities = PrinterCapabilities(true, true, true)
            ),
            StarPrinterModel.BSC10II to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "BSC10II",
                hasRollPaper = true,
                firmwarePattern = "^BSC[0-9]{2}IIVer.*" to "^BSC[0-9]{2}.*",
                alternatePattern = "^BSC[0-9]{2}II \\(STR-001\\)$" to "^BSC[0-9]{2}.*\\(STR-001\\)$",
                modelNumbers = listOf(27),
                modelPattern = "^BSC[0-9]{2}II$" to "^BSC[0-9]{2}.*",
                supportsStarPRNTConversion = true,
                supportsAmpersandInName = true,
                capabilities = PrinterCapabilities(true, true, false)
            ),
            StarPrinterModel.TSP650II to ModelSpec(
                emulation = StarPrinterEmulation.StarLine,
                name = "TSP650II",
                hasRollPaper = true,
                firmwarePattern = "^TSP650II.*" to null,
                alternatePattern = "^TSP65[0-9] \\(STR_T-001\\)$" to null,
                modelNumbers = listOf(1),
                modelPattern = "^TSP65[0-9] \\(STR.*\\).*" to null,
                discontinued = true
            ),
            StarPrinterModel.TSP700II to ModelSpec(
                emulation = StarPrinterEmulation.StarLine,
                name = "TSP700II",
                hasRollPaper = true,
                firmwarePattern = "^TSP700II.*" to null,
                alternatePattern = "^TSP7[0-9]{2}II \\(STR_T-001\\)$" to null,
                modelNumbers = listOf(1),
                modelPattern = "^TSP7[0-9]{2}II \\(STR.*\\).*" to null,
                discontinued = true
            ),
            StarPrinterModel.TSP800II to ModelSpec(
                emulation = StarPrinterEmulation.StarLine,
                name = "TSP800II",
                hasRollPaper = true,
                firmwarePattern = "^TSP800II.*" to null,
                alternatePattern = "^TSP8[0-9]{2}II \\(STR_T-001\\)$" to null,
                modelNumbers = listOf(1),
                modelPattern = "^TSP8[0-9]{2}II \\(STR.*\\).*" to null,
                discontinued = true
            ),
            StarPrinterModel.SP700 to ModelSpec(
                emulation = StarPrinterEmulation.StarDot,
                name = "SP700",
                hasRollPaper = true,
                firmwarePattern = "^S7.*" to null,
                alternatePattern = "^SP7[0-9]{2} \\(STR-001\\)$" to null,
                modelNumbers = listOf(1),
                modelPattern = "^SP7[0-9]{2}.*" to null,
                discontinued = true
            ),
            StarPrinterModel.SM_S210i to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "SM_S210i",
                hasRollPaper = true,
                firmwarePattern = "^SM-S21[0-9]I.*" to null
            ),
            StarPrinterModel.SM_T300 to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "SM_T300",
                hasRollPaper = true,
                firmwarePattern = "^SM-T30[0-9]Ver.*" to null
            ),
            StarPrinterModel.SM_T300i to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "SM_T300i",
                hasRollPaper = true,
                firmwarePattern = "^SM-T30[0-9]I.*" to null
            ),
            StarPrinterModel.SM_T400i to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "SM_T400i",
                hasRollPaper = true,
                firmwarePattern = "^SM-T40[0-9]I.*" to null
            ),
            StarPrinterModel.SM_L200 to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "SM_L200",
                hasRollPaper = true,
                firmwarePattern = "^SM-L20[0-9].*" to null,
                bluetoothPattern = "^STAR L20[0-9]-.*" to null
            ),
            StarPrinterModel.SM_L300 to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "SM_L300",
                hasRollPaper = true,
                firmwarePattern = "^SM-L30[0-9].*" to null,
                bluetoothPattern = "^STAR L30[0-9]-.*" to null
            ),
            StarPrinterModel.SK1_2xx to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "SK1_2XX",
                hasRollPaper = true,
                firmwarePattern = "^SK1-2[0-9]{2}.*" to null,
                modelNumbers = listOf(75),
                modelPattern = "^SK1-2[0-9]{2}.*" to null
            ),
            StarPrinterModel.SK1_3xx to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "SK1_3XX",
                hasRollPaper = true,
                firmwarePattern = "^SK1-3[0-9]{2}.*" to null,
                modelNumbers = listOf(77),
                modelPattern = "^SK1-3[0-9]{2}.*" to null
            ),
            StarPrinterModel.mC_Connect_Drawer to ModelSpec(
                emulation = StarPrinterEmulation.StarPRNT,
                name = "mC_Connect_Drawer",
                firmwarePattern = "^mC-ConnectDrawer.*" to null,
                alternatePattern = "^MCD[0-9]{2}.*\\(STR-001\\)$" to null,
                minimumFirmwareVersion = "4.0.1",
                usbPattern = "^MCD[0-9]{2}.*" to null,
                modelNumbers = listOf(4104),
                modelPattern = "^mC-Connect Drawer.*" to null,
                prefersPageLength = true,
                supportsStarPRNTConversion = true,
                supportsZealIOVersion1 = true,
                supportsAmpersandInName = true,
                capabilities = PrinterCapabilities(true, true, false)
            ),
            StarPrinterModel.CD5 to ModelSpec(
                emulation = StarPrinterEmulation.StarCD5,
                name = "CD5",
                firmwarePattern = "" to null,
                modelNumbers = listOf(4113, 4114, 4115, 4116, 4117, 4118, 4119, 4120),
                requiresModelNumber = true,
                modelPattern = "^Star Micronics USB Device.*" to null
            )
        )

        // Names that identifyByModelName never matches against the specs.
        private val knownDeviceNames = listOf("Star TSP143", "Star TSP113", "Star TSP143GT", "Star TSP113GT")
    }
}
