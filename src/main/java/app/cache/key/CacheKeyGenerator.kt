/*
 * Contract for turning a piece of data plus Coil request options into a cache key string.
 */
package app.cache.key

import coil.request.Options

interface CacheKeyGenerator<T> {
    fun generateKey(data: T, options: Options): String
}
