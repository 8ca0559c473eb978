package region

import java.util.Locale

/**
 * The country of the signed-in shop (ISO 3166 code such as "US"), set at sign-in from the user's
 * country; until then the device's country. Network and locale choices depend on it.
 */
object CountryCodeProvider {

    @Volatile
    private var countryCode: String? = null

    /** The shop's country code, upper case. */
    @JvmStatic
    fun getCountryCode(): String =
        countryCode ?: Locale.getDefault().country.uppercase(Locale.ROOT).ifEmpty { "US" }

    @JvmStatic
    fun setCountryCode(code: String?) {
        countryCode = code?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }
    }

    /** Whether the shop is in mainland China, which uses the China endpoints. */
    @JvmStatic
    fun isChina(): Boolean = getCountryCode() == "CN"

    /** The device's language code, such as "en". */
    @JvmStatic
    val language: String
        get() = Locale.getDefault().language
}
