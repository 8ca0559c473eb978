/*
 * Lists the permissions that camera launches check and request: just CAMERA.
 */
package filechooser

import android.Manifest

object PermissionHolder {
     val cameraPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)
}
