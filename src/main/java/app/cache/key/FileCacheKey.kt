/*
 * Builds Coil cache keys for files from their path, optionally suffixed with the last-modified
 * time.
 */
package app.cache.key

import java.io.File
import coil.request.Options

internal class FileCacheKey(
    private val addLastModifiedToKey: Boolean,
) : CacheKeyGenerator<File> {
    override fun generateKey(data: File, options: Options): String {
        // With the flag on, a file at /data/a.png modified at 12345 gets the key
        // "/data/a.png:12345", so a rewritten file produces a new key and is not served from the
        // old entry.
        return if (addLastModifiedToKey) {
            data.path + ':' + data.lastModified()
        } else {
            data.path
        }
    }
}
