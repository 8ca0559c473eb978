/*
 * Cycles through welcome images in a full-screen horizontal pager. TimerView fires its callback
 * every 20 seconds, and that callback moves the shared page index forward. The effect keyed on
 * that index then animates the pager to it. TimerView draws nothing and only drives this timing.
 */
package com.fensaren.module_common.ui.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.delay

@OptIn(ExperimentalPagerApi::class)
@Composable
internal fun Screen2Pager(welcomeList: List<String>) {
    val pagerState = rememberPagerState(initialPage = 0)
    val timerCount = remember {
        mutableStateOf(0)
    }
    // Restarting on each new index cancels any scroll still animating; the first run targets page
    // 0, where the pager already is.
    LaunchedEffect(key1 = timerCount.value) {

        pagerState.animateScrollToPage(timerCount.value)
    }
    HorizontalPager(
        count = welcomeList.size,
        modifier = Modifier.fillMaxSize(),
        state = pagerState

    ) {
        val painter = rememberAsyncImagePainter(welcomeList[it])
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
    TimerView {
        // Wraps from the last page, or from past it when the list has shrunk, to 0. With one image
        // the index stays 0, so the effect is not re-triggered.
        if (timerCount.value >= welcomeList.size - 1) {
            timerCount.value = 0
        } else {
            timerCount.value += 1
        }
    }
}

@Composable
internal fun TimerView(onTimer:()->Unit) {
    val timerCount = remember {
        mutableStateOf(20)
    }
    // Lets the running loop call the newest onTimer without restarting the countdown.
    val currentOnTimer = rememberUpdatedState(onTimer)
    //倒计时
    LaunchedEffect(key1 = timerCount) {
        //启动协程
        delay(1000)
        // The effect key is the remembered State object, whose identity never changes, so this
        // loop starts once and lasts until TimerView leaves composition.
        while (true) {
            timerCount.value -= 1
            // From 20, twenty one-second decrements reach 0, so the callback fires 20 seconds
            // after start and again every 20 seconds after each reset.
            if (timerCount.value == 0) {
                currentOnTimer.value()
                timerCount.value = 20
            }
            delay(1000)
        }
    }
}
