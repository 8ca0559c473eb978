/*
 * Shows a list of strings as items of a dropdown menu attached to an exposed dropdown box, and
 * reports the position of a tapped item through onClick. Each item's text colour shows one of
 * three states: the selected colour for selectedIndex, the highlight colour for lastSelectedIndex,
 * and the normal text colour otherwise.
 */
package app.orderlist.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

/**
 * Indices passed to onClick and compared with selectedIndex and lastSelectedIndex are positions in
 * filterStringArray; a null index matches no item.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.FilterDropDownStringView(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    filterStringArray: List<String>,
    onClick: (Int) -> Unit,
    selectedIndex: Int? = null,
    lastSelectedIndex: Int? = null,
) {
    // Whether the menu is shown, and what happens on dismissal, is left entirely to the caller.
    CommonDropdownMenu(expanded = expanded, onDismissRequest = onDismissRequest) {
        filterStringArray.forEachIndexed { index, title ->
            DropdownMenuItem(
                onClick = {
                    if(lastSelectedIndex==null || lastSelectedIndex!=index){
                        // Reached only when the tapped index differs from lastSelectedIndex, so
                        // tapping the item at lastSelectedIndex does not call onClick.
                        onClick(index)
                    }
                },
                modifier = Modifier
                    .exposedDropdownSize()
                    .height(40.dp).background(Color.White),
                contentPadding = PaddingValues(horizontal = 0.dp)
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp)
                        .weight(weight = 1f)
                        .padding(horizontal = 10.dp), contentAlignment = Alignment.CenterStart) {
                        Text(
                            text = title, style = AppTypography.bodyStyle().copy(
                                color =
                                if(selectedIndex==null || selectedIndex!=index){
                                    // selectedIndex wins over lastSelectedIndex: with both set to
                                    // 2, item 2 gets the selected colour; with selectedIndex null
                                    // and lastSelectedIndex 2, item 2 gets the highlight colour
                                    // and every other item the text colour.
                                    if(lastSelectedIndex==null || lastSelectedIndex!=index){AppColors2.textColor()}else{AppColors2.highlightColor()}
                                }else{
                                    AppColors2.selectedColor()
                                }), textAlign = TextAlign.Start
                        )
                    }
                    // A divider is drawn under every item, including the last one.
                    CommonDivider(modifier = Modifier.fillMaxWidth().height(1.dp), color = AppColors2.dividerColor())
                }
            }
        }
    }
}
