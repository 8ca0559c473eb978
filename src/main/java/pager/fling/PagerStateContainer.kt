package pager.fling

import androidx.compose.runtime.Stable

/**
 * Marker for holders that give access to a [com.google.accompanist.pager.PagerState].
 */
@Stable
interface PagerStateContainer
