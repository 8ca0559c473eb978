/*
 * Renders an hour-and-minute picker in Compose. TimePickerView places two PickerView steppers in
 * one rounded row with a colon between them. Each stepper reads and writes a MutableState<Int>
 * that the caller owns, so every accepted tap recomposes the picker and the caller sees the new
 * value. Each arrow shows its brand-blue icon only when a tap in that direction would be accepted.
 */
package accountlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.ext.clickableNoIndication

import com.fensaren.module_delivery.R

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Up adds step only while the sum stays strictly below max, and down subtracts only while the
 * result stays at or above min; an initial value outside that range is shown as is, not clamped.
 */
@Composable
fun PickerView(step:Int,value:MutableState<Int>,timeText:String,max:Int,min:Int = 0) {
    Row(horizontalArrangement = Arrangement.Start,verticalAlignment = Alignment.CenterVertically) {
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon choice repeats the click test. With step 5, max 60 and value 55, the sum is 60,
            // which is not below 60, so the grey icon shows and a tap does nothing.
            Image(
                painter = painterResource(id = if((value.value +step) < max)  R.drawable.ic_triangle_up_brand_blue else R.drawable.ic_triangle_up),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(12.dp)
                    .clickableNoIndication {
                        val v = value.value+step
                        if(max > v){
                            value.value = v
                        }
                    }
            )
            // Pads a single character with a leading zero, so 7 shows as "07" and 12 stays "12".
            Text(
                text = "${value.value}".let { if(it.length == 1) "0$it" else it },
                modifier = Modifier.padding(top = 12.dp),
                style = AppTypography.valueStyle().copy(AppColors.valueText)
            )

            Spacer(modifier = Modifier.size(12.dp))

            // With value 0, step 5 and min 0, the result is -5, which is below min, so the grey
            // icon shows and a tap is ignored.
            Image(
                painter = painterResource(id = if((value.value-step) >= min)  R.drawable.ic_triangle_down_brand_blue else R.drawable.ic_triangle_down),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(12.dp)
                    .clickableNoIndication {
                        val v = value.value-step
                        if(min <= v){
                            value.value = v
                        }
                    }

            )
        }
        // Unit label sits to the right of the stepper column in a white rounded chip.
        Text(
            text = timeText,
            modifier = Modifier.padding(16.dp,0.dp,0.dp,0.dp)
                .background(Color.White,shape = AppShapes.unitLabel())
                .padding(8.dp,2.dp),
            style = AppTypography.unitStyle().copy(AppColors.unitText)
        )
    }
}

@Composable
fun TimePickerView(modifier: Modifier = Modifier,hourTime: MutableState<Int>,minTime: MutableState<Int>) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(94.dp)
            .background(AppColors.pickerBackground, AppShapes.picker())
            .padding(0.dp, 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Hours run from 0 to 23 in steps of 1, because max 24 is exclusive.
        PickerView(1,hourTime, stringResource(id = R.string.hour_unit),24);
            Text(
                text = ":",
                modifier = Modifier.padding(24.dp, 0.dp),
                style = AppTypography.valueStyle().copy(AppColors.valueText)
            )
        // Minutes step by 5 below 60, so starting from 0 they reach 55 at most. A start value such
        // as 3 stays off that grid and steps through 8, 13 and so on, up to 58.
        PickerView(5,minTime, stringResource(id = R.string.min_unit),60);
    }

}
