/*
 * Starts a camera capture intent that writes the photo to a cache file shared through a
 * FileProvider URI. The result goes to the fragment when one is given, otherwise to the activity,
 * under request code 2178. photoUri is set before the intent starts, so the caller can read it
 * once the result arrives.
 */
package camera

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

class CameraCapture(
    private val activity: Activity,
    private val fragment: Fragment?,
    private val frontCamera: Boolean,
) {
    var photoUri: Uri? = null
        private set
    private var tempFile: File? = null

    fun launch() {
        activity.runOnUiThread { this.launchCamera() }
    }

    private fun launchCamera() {
        // The same file name is used on every launch, so each capture replaces the previous one.
        this.tempFile = File("${activity.cacheDir}/take_picture_temp.jpg")

        photoUri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            tempFile!!
        )

        Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            if (frontCamera) {
                putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT)
                putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
            }
        }.also {
           fragment?.startActivityForResult(it, 2178)?: activity.startActivityForResult(it,2178)
        }
    }
}
