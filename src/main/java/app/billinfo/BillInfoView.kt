/*
 * Lays out a 430 dp wide, full-height panel with BillInfoTopView at the top and a white area
 * holding BillInfoHorizontalPager beneath it. The outer Box and Column both align their content to
 * the top start.
 */
package app.billinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BillInfoView() {
    Box(
        modifier = Modifier
            .width(430.dp)
            .fillMaxHeight(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BillInfoTopView()
            // This column comes after the top view in the parent Column, so fillMaxSize takes the
            // height left below it. The white background therefore covers everything from the top
            // view's bottom edge to the panel's bottom.
            Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
                BillInfoHorizontalPager()
            }
        }
    }
}
