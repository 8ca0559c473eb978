package app.cache.key

import android.content.ContentResolver
import android.net.Uri
import request.Options
import util.ConfigurationUtils

internal class UriCacheKey : CacheKeyGenerator<Uri> {
    override fun generateKey(data: Uri, options: Options): String {
        // Resource URIs resolve per configuration, so the configuration key is appended to keep
        // the variants apart.
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            data.toString() + '-' + ConfigurationUtils.toKey(options.context.resources.configuration)
        } else {
            data.toString()
        }
    }
}
