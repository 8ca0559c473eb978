package pager.fling

import com.google.accompanist.pager.PagerState

/**
 * A [PagerStateContainer] holding a [PagerState].
 */
class PagerStateHolder(val state: PagerState) : PagerStateContainer
