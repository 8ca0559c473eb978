package app.ui.sheet

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import filechooser.FileChooserHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tablet.hoxxes.ps.R

/**
 * The sheet that a web page's file chooser opens when it may take either a photo or a file
 * (FileChooserHelper's "file_camera" action): each choice hides the sheet and starts the camera
 * or the file picker through [FileChooserHelper]; Cancel answers the page's chooser with nothing.
 */
object BottomSheetHost {

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun render(
        activity: Activity,
        fragment: Fragment?,
        fileChooser: FileChooserHelper,
        sheetState: ModalBottomSheetState,
        coroutineScope: CoroutineScope,
    ) {
        Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            SheetItem(stringResource(R.string.file_chooser_camera)) {
                coroutineScope.launch { sheetState.hide() }
                fileChooser.launchCamera(activity, fragment)
            }
            SheetItem(stringResource(R.string.file_chooser_file)) {
                coroutineScope.launch { sheetState.hide() }
                fileChooser.launchFilePicker(activity, fragment)
            }
            SheetItem(stringResource(R.string.common_cancel)) {
                coroutineScope.launch { sheetState.hide() }
                fileChooser.reset(true)
            }
        }
    }

    @Composable
    private fun SheetItem(text: String, onClick: () -> Unit) {
        Text(
            text = text,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 16.dp),
        )
    }
}
