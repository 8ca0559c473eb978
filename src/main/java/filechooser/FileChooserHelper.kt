/*
 * Holds the state of one web page file request: the WebView callback, its chooser params, the
 * camera capture and which action to take. launchChooser stores the callback, then opens the file
 * picker or the camera, or shows a sheet, according to pendingAction. The host must forward
 * onActivityResult and onRequestPermissionsResult; these hand Uris or null to the callback and
 * then call reset. A camera launch first checks permission, and if it is missing, the result of
 * the request either resumes the camera or cancels.
 */
package filechooser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.web.bridge.packResponseData
import com.blankj.utilcode.util.ToastUtils
import camera.CameraCapture

class FileChooserHelper{
     var fileChooserParams: WebChromeClient.FileChooserParams? = null
     var cameraCapture: CameraCapture? = null
     var filePathCallback: ValueCallback<Array<Uri>>? = null
     var permissionCallback: ((response: Any) -> Unit)? = null
     var frontCamera = false

    /**
     * Read by launchChooser as "file", "camera" or "file_camera"; reset sets it back to
     * "file_camera".
     */
    var pendingAction: String = "file_camera" // 默认

    fun hasCameraPermission(activity: Activity): Boolean {
        return PermissionHolder.cameraPermissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * With keepPathCallback true, the pending callback first receives null; with false, it is
     * dropped without being called.
     */
    fun reset(keepPathCallback: Boolean = false) {
        if (keepPathCallback) filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        fileChooserParams = null
        cameraCapture = null
        frontCamera = false
        pendingAction = "file_camera" // 重置默认
    }

    /**
     * 启动文件选择
     * @param onShowSheet 显示 ActionSheet
     */
    fun launchChooser(
        activity: Activity,
        fragment: Fragment?,
        onShowSheet: () -> Unit,
        callback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    ): Boolean {
        storeCallback(callback, params)
        // Any other value opens nothing, yet the callback stays stored.
        when (pendingAction) {
            "file" -> {
                // 仅启动文件选择器
                launchFilePicker(activity, fragment)
            }
            "camera" -> {
                // 仅启动相机
                launchCamera(activity, fragment)
            }
            "file_camera" -> {
                // 显示 ActionSheet 让用户选择
                onShowSheet()
            }
        }
        return true
    }

    fun storeCallback(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // 如果之前有 pending callback，取消它
        this.filePathCallback?.apply {
            // A callback that is still waiting is answered with null before the new one replaces
            // it.
            onReceiveValue(null)
            this@FileChooserHelper.filePathCallback = null // 确保释放
        }
        this.filePathCallback = filePathCallback // 存
        this.fileChooserParams = fileChooserParams
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A non-OK result, under either request code, cancels with null before the state is
        // cleared.
        if (resultCode != Activity.RESULT_OK) {
            filePathCallback?.onReceiveValue(null)
            reset()
            return
        }

        when (requestCode) {
            FILE_REQUEST_CODE -> {
                // parseResult turns the returned intent into the Uri array that the page receives.
                filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
                reset()
            }
            CAMERA_REQUEST_CODE -> {
                // Passes the single photo Uri held by the capture that launchCamera started.
                cameraCapture?.photoUri?.let { uri ->
                    filePathCallback?.onReceiveValue(arrayOf(uri))
                }
                reset()
            }
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        fragment: Fragment?,
        requestCode: Int
    ) {
        if (requestCode == PERMISSION_REQ_CODE) {
            val granted = hasCameraPermission(activity)
            val permissionResult = if (granted) {
                packResponseData()
            } else {
                packResponseData(10001)
            }
            // A grant sends packResponseData() and a denial sends packResponseData(10001).
            permissionCallback?.invoke(permissionResult)
            // When no permissionCallback is set but a chooser callback is waiting, a grant goes on
            // to the camera and a denial answers the callback with null.
            if (permissionCallback == null && filePathCallback != null) {
                if (granted) {
                    launchCamera(activity, fragment)
                } else {
                    reset(true)
                }
            }
            if (!granted) {
                ToastUtils.showLong("Permissions not granted by the user.", 0)
            }
            // Cleared after each result, so a later result goes only to the chooser path unless a
            // new callback is set.
            permissionCallback = null
        }
    }

    fun launchFilePicker(activity: Activity, fragment: Fragment?) {
        try {
            val intent = fileChooserParams?.createIntent()
            // With no params there is no intent, so nothing opens and the callback stays stored.
            if(intent == null) return
            if (fragment != null) {
                fragment.startActivityForResult(intent, FILE_REQUEST_CODE)
            } else {
                activity.startActivityForResult(intent, FILE_REQUEST_CODE)
            }
        } catch (e: ActivityNotFoundException) {
            // No app can handle the intent, so the page receives null and the callback is dropped.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
            ToastUtils.showLong("Cannot Open File Chooser")
        }
    }

    fun launchCamera(activity: Activity, fragment: Fragment?) {
        // Without permission, the request's result returns to onRequestPermissionsResult under
        // PERMISSION_REQ_CODE, which calls this method again once permission is granted.
        if (hasCameraPermission(activity)) {
            cameraCapture = CameraCapture(activity, fragment, frontCamera = frontCamera).also {
                it.launch()
            }
        } else {
            if (fragment != null) {
                fragment.requestPermissions(PermissionHolder.cameraPermissions, PERMISSION_REQ_CODE)
            } else {
                ActivityCompat.requestPermissions(activity, PermissionHolder.cameraPermissions, PERMISSION_REQ_CODE)
            }
        }
    }

    companion object{
        /**
         * These codes tell the results apart in onActivityResult and onRequestPermissionsResult.
         */
        const val PERMISSION_REQ_CODE = 2433
        const val FILE_REQUEST_CODE = 2177
        const val CAMERA_REQUEST_CODE = 2178//拍照相关
    }
}
