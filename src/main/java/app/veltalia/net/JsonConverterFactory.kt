package app.veltalia.net

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Hands a response declared as String over as the raw body text (the platform's order lists and
 * details are passed on to the app's server as they came); every other type is left to the
 * converters added after this one.
 */
class JsonConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *>? =
        if (type == String::class.java) Converter<ResponseBody, String> { body -> body.use { it.string() } } else null
}
