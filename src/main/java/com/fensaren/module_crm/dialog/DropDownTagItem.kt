/*
 * Renders one row of a dropdown tag list: a 1 dp divider along the top, then the tag text and,
 * when selected, an icon pushed to the right edge. The caller owns the selection state and
 * receives taps through onClick, so the row keeps no state of its own.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

/**
 * The 38 dp height with zero content padding lets the divider and the text row fill the item
 * exactly, with no inner menu padding around them.
 */
@Composable
fun DropDownTagItem(selected: Boolean = false, selectText: String, onClick: () -> Unit) {
    DropdownMenuItem(
        onClick = { onClick() },
        modifier = Modifier.height(38.dp),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
        content = {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Every item draws this divider at its top, including the first one, inset 4 dp
                // from each side.
                CommonDivider(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .fillMaxWidth()
                        .height(1.dp),
                    color = AppColors2.dividerColor()
                )
                // weight(1f) gives the Row all the height left after the 1 dp divider, about 37
                // dp, so CenterVertically centers the text in that space.
                Row(
                    modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {

                    // maxLines = 1 keeps a long tag name on one line, and its color follows the
                    // selected flag.
                    Text(
                        text = selectText,
                        textAlign = TextAlign.Start,
                        maxLines = 1,
                        style = AppTypography.body().copy(
                            color = if (selected) AppColors2.selectedTextColor() else AppColors2.textColor()
                        )
                    )
                    if (selected) {
                        // This weighted spacer takes up the free width so the 22 dp icon sits at
                        // the row's end. When the row is not selected, neither the spacer nor the
                        // icon is added.
                        Box(modifier = Modifier.weight(1f))
                        Image(painter = painterResource(R.drawable.ic_tag_select),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp))
                    }
                }
            }
        }
    )
}
