/*
 * Supplies a fixed list of address state options, each pairing a two-digit code with a display
 * name. Two extension checks on InvoiceFormState compare single fields against fixed strings.
 */
package app.invoice

import com.fensaren.data.crm.model.AddressStateOptionModel

/**
 * Codes run from "01" to "17" in list order, so each entry's code is its zero-based index plus
 * one. For example, index 9 holds "10", Selangor.
 */
val states = listOf(
    AddressStateOptionModel("01", "Johor"),
    AddressStateOptionModel("02", "Kedah"),
    AddressStateOptionModel("03", "Kelantan"),
    AddressStateOptionModel("04", "Melaka"),
    AddressStateOptionModel("05", "Negeri Sembilan"),
    AddressStateOptionModel("06", "Pahang"),
    AddressStateOptionModel("07", "Pulau Pinang"),
    AddressStateOptionModel("08", "Perak"),
    AddressStateOptionModel("09", "Perlis"),
    AddressStateOptionModel("10", "Selangor"),
    AddressStateOptionModel("11", "Terengganu"),
    AddressStateOptionModel("12", "Sabah"),
    AddressStateOptionModel("13", "Sarawak"),
    AddressStateOptionModel("14", "Wilayah Persekutuan Kuala Lumpur"),
    AddressStateOptionModel("15", "Wilayah Persekutuan Labuan"),
    AddressStateOptionModel("16", "Wilayah Persekutuan Putrajaya"),
    AddressStateOptionModel("17", "Not Applicable"),
)

/**
 * Both checks are exact string comparisons, so any other value, including an empty field, counts
 * as present. A blank eInvoiceCode therefore makes hasEInvoiceCode return true.
 */
fun InvoiceFormState.hasEInvoiceCode() = eInvoiceCode.value != "EI00000000010"
fun InvoiceFormState.hasTaxNumber() = taxNumber.value != "000000000000"
