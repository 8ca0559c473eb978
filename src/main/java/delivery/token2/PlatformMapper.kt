/*
 * Maps a platform name string back to its Platform constant, with the String.platform extension as
 * shorthand.
 */
package delivery.token2

import com.fensaren.data.delivery.common.constant.Platform

object PlatformMapper {
/**
 * Matching is exact and case-sensitive; any other name, including an empty one, yields
 * Platform.default_.
 */
fun fromName(value: String): Platform = when (value) {
    Platform.getir.name -> Platform.getir
    Platform.trendyol.name -> Platform.trendyol
    Platform.shopeefood.name -> Platform.shopeefood
    Platform.veltalia.name -> Platform.veltalia
    Platform.dralarel.name -> Platform.dralarel
    Platform.ubereats.name -> Platform.ubereats
    else -> Platform.default_
}
}

/** The platform this name stands for, as [PlatformMapper.fromName] maps it. */
val String.platform: Platform
    get() = PlatformMapper.fromName(this)
