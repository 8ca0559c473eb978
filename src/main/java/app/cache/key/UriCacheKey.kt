/*
 * Builds Coil cache keys for URIs; only android.resource URIs get the current night-mode bits
 * appended, so day and night variants are cached apart.
 */
package app.cache.key

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options
import android.content.res.Configuration

internal class UriCacheKey : CacheKeyGenerator<Uri> {
    override fun generateKey(data: Uri, options: Options): String {
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, giving a suffix of
            // -32 in night mode and -16 in day mode.
            data.toString() + '-' + (options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        } else {
            data.toString()
        }
    }
}
