/*
 * Builds the Compose screen for adding or editing a CDS entry: a title bar with back, an optional
 * delete and a save action, above a row that holds a fixed basic-info column and a scrollable
 * display-settings column. Each composable that calls viewModel() gets the CDSDetailViewModel
 * scoped to the same ViewModelStoreOwner, so switch states, image lists and actions all live in
 * that one model. Switches are MutableState objects owned by the model, and reading their values
 * here makes the picture sections appear or disappear on recomposition. Picking an image goes
 * through a GetContent launcher that passes the returned Uri to the model for upload, while
 * deleting removes the entry from the model's list by index.
 */
package cds.ui

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.ext.clickableWithClearFocus
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.calrilio.main.cds.CDSDetailViewModel
import theme.AppColors2
import theme.AppTypography
import tablet.hoxxes.ps.R
import ui.common.ActionButton
import ui.common.CommonDivider
import ui.common.switchButton
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

@Composable
fun CDSDetailView() {
   Column(Modifier.fillMaxSize()) {
       CDSTitleBar()
       // weight(1f, false) gives the row the height left under the title bar without forcing it to
       // fill that height, so it can be shorter when its content is short.
       Row (
           Modifier
               .fillMaxWidth()
               .weight(1f,false)
               .background(AppColors2.pageBackground())
               .padding(16.dp)
           , horizontalArrangement = Arrangement.Start
           , verticalAlignment = Alignment.Top
       ) {
           // Both columns use weight with fill = false, in the ratio 1:2, so the left column gets
           // at most one third of the row width and the right column at most two thirds.
           CDSLeftView()
           CDSRightView()
       }
   }
    // These dialogs sit outside the Column, so whatever layout hosts CDSDetailView places them
    // instead of the Column stacking them under the row.
    HalfScreenTipsDialog()
    ScreenImageTipsDialog()
}

@Composable
fun RowScope.CDSLeftView() {
    val model: CDSDetailViewModel = viewModel ()
    Column (
        Modifier
            .fillMaxHeight()
            .weight(1f,false)
            .background(Color.White)

        , verticalArrangement = Arrangement.Top
        , horizontalAlignment = Alignment.Start
    ){
        Text(
            modifier = Modifier.padding(start = 24.dp, top = 24.dp),
            text = stringResource(R.string.cds_basic_info)
            , style = AppTypography.sectionTitle().copy(color = AppColors2.textPrimary())
        )

        // Icon and text overlap in the Box, so the text's 24dp start padding clears the icon: 8dp
        // padding plus 16dp size ends exactly at 24dp.
        Box (
            Modifier.padding(top = 24.dp),
            contentAlignment = Alignment.CenterStart
        ){
            Image(
                painter = painterResource(R.drawable.ic_important),
                contentDescription = null,
                Modifier
                    .padding(start = 8.dp)
                    .size(16.dp)
            )
            Text(
                modifier = Modifier.padding(start = 24.dp),
                text = stringResource(R.string.cds_device_name)
                , style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }
  SelectScreenView()
    }
}

@Composable
fun RowScope.CDSRightView() {
    val model: CDSDetailViewModel = viewModel ()
    val context = LocalContext.current as Activity
    // The first start padding sits outside the white background and forms the 16dp gap between the
    // columns. The horizontal 24dp padding sits inside the background. Padding is applied before
    // verticalScroll, so it stays fixed while the content scrolls.
    Column (
        Modifier
        .padding(start = 16.dp)
        .fillMaxHeight()
        .weight(2f,false)
        .background(Color.White)
        .padding(horizontal = 24.dp)
        .verticalScroll(rememberScrollState())
        , verticalArrangement = Arrangement.Top
        , horizontalAlignment = Alignment.Start
    ){
        Text(
            modifier = Modifier.padding(top = 24.dp),
            text = stringResource(R.string.cds_display_setting)
            , style = AppTypography.sectionTitle().copy(color = AppColors2.textPrimary())
        )
        Spacer(modifier = Modifier.height(24.dp))
        CDSSwitchView(stringResource(R.string.cds_display_order_info
            ), model.getDisplayInfo())
        // Reading .value here subscribes this composable to the state, so toggling the order-info
        // switch adds or removes the member-info switch.
        if(model.getDisplayInfo().value){
            CommonDivider(
                Modifier.padding(top = 16.dp),
            color = AppColors2.dividerLight()
        )
            Spacer(Modifier.height(16.dp))
            // Each toggle of the member-info switch also calls model.clearState() after the switch
            // updates the state.
            CDSSwitchView(stringResource(R.string.cds_display_member_info
            ), model.getDisplayMemberInfo(), onCheckedChange = {
                model.clearState()
            })
        }
        // The left-picture section shows only while order info is on and member info is off. For
        // example, with both on, the section and its launcher leave the composition.
        if(!model.getDisplayMemberInfo().value && model.getDisplayInfo().value) {
            Spacer(Modifier.size(16.dp))
            CommonDivider(
                Modifier.padding(top = 16.dp),
                color = AppColors2.dividerLight()
            )
            Spacer(Modifier.size(16.dp))
            // This shadows the Activity-cast context above with the plain LocalContext value that
            // is handed to uploadImage.
            val context = LocalContext.current
            // The launcher is registered only while this conditional section is composed.
            // GetContent returns null when the user cancels, and uri?.let ignores that case.
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                uri?.let {
                    model.setImageUri(it)
                    // left = true is the only difference from the general picture launcher below,
                    // which passes false, so the model can tell which list an upload belongs to.
                    model.uploadImage(uri, context = context,left = true)
                }
            }
            // With maxCount = 1, the add tile disappears as soon as one left image exists and
            // comes back after it is deleted.
            ImageChooseView(
                model.getLeftImages(),
                maxCount = 1,
                title = stringResource(R.string.cds_left_picture),
                titleTip = stringResource(R.string.cds_left_picture_tip),
                bottomTip = stringResource(R.string.cds_left_picture_tip1),
                onDelete = {
                    model.getLeftImages().removeAt(it)
                },
                onAdd = {
                    launcher.launch("image/*")
                },
                onTip = {
                    model.setLoading(true)
                })
        }
        Spacer(Modifier.size(16.dp))
        CommonDivider(
            Modifier.padding(top = 16.dp),
            color = AppColors2.dividerLight()
        )
        Spacer(Modifier.size(16.dp))
        val context = LocalContext.current
        // A separate launcher for the general pictures, composed on every pass regardless of the
        // switches.
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let {
                model.setImageUri(it)
                model.uploadImage(uri, context = context, left = false)
            }
        }
        // The general list allows up to five images. The delete callback mutates the model's list
        // directly by the index reported from the grid.
        ImageChooseView(
            model.getImages(),
            maxCount = 5,
            title = stringResource(R.string.cds_picture),
            titleTip = stringResource(R.string.cds_picture_tip),
            bottomTip = stringResource(R.string.cds_picture_tip1),
            onDelete = {
                model.getImages().removeAt(it)
            },
            onAdd = {
                launcher.launch("image/*")
            }, onTip = {
                model.setBusy(true)
            })
    }
}

/**
 * Draws the label on the left and the switch on the right through SpaceBetween. The MutableState
 * is passed through so switchButton can write the new value, and onCheckedChange defaults to a
 * no-op.
 */
@Composable
fun CDSSwitchView(name:String, switchValue:MutableState<Boolean>,
                  onCheckedChange:(Boolean)->Unit = {}) {
    Row(
        Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ){
        Text(name
            , style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )
        switchButton(switchValue, onCheckedChange = onCheckedChange)
    }
}

@Composable
fun CDSTitleBar() {
    val model: CDSDetailViewModel = viewModel ()
    // The cast requires the hosting context to be an Activity; any other context makes it throw
    // ClassCastException.
    val context = LocalContext.current as Activity
    Box(
        Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The whole back row, arrow and title, is one tap target that finishes the Activity
        // without a ripple.
        Row(
            Modifier
                .fillMaxHeight()
                .clickableNoIndication { context.finish() },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_common_arrow_back),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Text(
                text = stringResource(R.string.cds_add),
                modifier = Modifier.padding(start = 8.dp),
                style = AppTypography.pageTitle().copy(color = AppColors2.textPrimary())
            )
        }

        // The action buttons are pinned to the vertical centre of the right edge of the 60dp bar.
        Row(
            Modifier.align(Alignment.CenterEnd), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The delete button appears only when getMode() returns 1; in every other mode only
            // save is shown.
            if(model.getMode() == 1){
                SecondaryActionButton(
                    Modifier
                        .padding(end = 12.dp)
                        .width(150.dp),
                    text = stringResource(R.string.common_delete),
                    onClick = {
                        model.deleteCDS(context)
                    },
                    size = ButtonSize.Medium
                )
            }
            PrimaryActionButton(
                Modifier
                    .width(150.dp),
                text = stringResource(R.string.common_save),
                onClick = {
                    model.addCDS(context)
                }, size = ButtonSize.Medium
            )
        }
    }
    // The divider sits outside the Box, so it is emitted below the bar into the caller's Column.
    CommonDivider(
        Modifier.fillMaxWidth(),
        color = AppColors2.divider()
    )
}

/**
 * Draws a header row with a help icon, a four-column grid of chosen images followed by an add
 * tile, and a bottom hint. The caller owns the list and handles every callback.
 */
@Composable
fun ImageChooseView(
    imageList:List<String>, maxCount: Int = 5,
    title:String, titleTip:String, bottomTip:String,
    onDelete:(Int)->Unit, onAdd:()->Unit, onTip:()->Unit
){
    Row (Modifier, Arrangement.Start,
        Alignment.CenterVertically){
        Text(text = title, style = AppTypography.body().copy(color = AppColors2.textPrimary()))
        Text(modifier = Modifier.padding(start = 4.dp),
            text = titleTip, style = AppTypography.caption().copy(color = AppColors2.textHint()))
        // Tapping the help icon only calls onTip. Each caller decides what that does, such as
        // setLoading or setBusy on the model.
        Image(modifier = Modifier.padding(start = 8.dp)
            .size(20.dp).clickableNoIndication {
                onTip()
            },contentDescription = null, painter =  painterResource(R.drawable.cds_picture_help))
    }
    // The grid height is held between 84dp and 180dp, with four fixed columns and 12dp gaps. For
    // example, four images plus the add tile make five cells, which wrap into a second row.
    LazyVerticalGrid(
        modifier = Modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .heightIn(min = 84.dp, max = 180.dp)
            .clickableWithClearFocus{},
        columns = GridCells.Fixed(4),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 显示已选择的图片
        imageList.forEachIndexed { index, imageName ->
            item {
                // The index is captured per item so that a delete on this tile reports its
                // position in imageList to onDelete.
                with(ImageGridItem(imageName, onDelete, index)) { ItemContent() }
            }
        }

        // 添加图片按钮（如果未达到最大数量）
        if (imageList.size < maxCount) {
            // The add tile is shown only while imageList.size < maxCount. For example, with
            // maxCount 5 and 5 images, the grid holds just the five image tiles.
            item {
                with(AddPictureGridItem(onAdd)) { PlaceholderContent() }
            }
        }

    }
    Text(modifier = Modifier.padding(top = 8.dp), text = bottomTip, style = AppTypography.caption().copy(color = AppColors2.textHint()))
}
