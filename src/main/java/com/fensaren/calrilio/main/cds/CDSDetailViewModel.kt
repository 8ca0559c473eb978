/*
 * Holds the editable state of one CDS entry as Compose state and saves or removes that entry.
 * loadCDS fills the state from a CDSModel and lists the available displays. The screen then edits
 * the state through the setters, and uploadImage adds uploaded image strings to the left or main
 * list. addCDS copies the state into the model, sends it to the server, then updates CDSManager,
 * emits an AppEventHub event and finishes the activity. deleteCDS removes the entry from
 * CDSManager and emits its event without any server call.
 */
package com.fensaren.calrilio.main.cds

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.hardware.display.DisplayManager
import android.net.Uri
import android.provider.MediaStore
import android.view.Display
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import event.AppEventHub
import app.ext.emitAndAwait
import com.fensaren.data.cds.CDSManager
import com.blankj.utilcode.util.Utils
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.repository.CDSRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.calrilio.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CDSDetailViewModel(
    private val shopRepository: ShopRepository,
    private val cdsRepository: CDSRepository,
) : ViewModel() {
    /**
     * addCDS reads this value to decide whether the duplicate-display check runs and whether the
     * add or the update event is emitted.
     */
    private var mode = mutableStateOf(0); // 0 new 1update
    private var cdsModel = mutableStateOf(CDSModel())
    private var deviceName = mutableStateOf("")
    private var connectMethod = mutableStateOf("")
    private var port = mutableStateOf("")
    private var displayInfo = mutableStateOf(true)
    private var displayMemberInfo = mutableStateOf(true)
    /**
     * images and leftImages hold the strings returned by successful uploads. addCDS copies both
     * lists into the model, replacing what it held before.
     */
    private var images = mutableStateListOf<String>()
    private var leftImages = mutableStateListOf<String>()
    /**
     * loadCDS fills this list with every display from DisplayManager except the first one.
     */
    private var displays = mutableStateListOf<Display>()
    /**
     * The value -1 means no display is selected. addCDS saves nothing while the index is outside
     * displays.
     */
    private var selectDisplayIndex = mutableStateOf(-1)
    /**
     * This is a plain field, not Compose state, so changing it does not trigger recomposition. It
     * is set on the calling thread before the coroutine starts.
     */
    private var leftMode = false
    private var loading = mutableStateOf(false)
    private var busy = mutableStateOf(false)
    fun setSelectDisplayIndex(s:Int) {
        selectDisplayIndex.value = s
    }

//信息
    fun setMode(m :Int){
        mode.value  = m
    }
    fun setLoading(b:Boolean) {
        loading.value = b
    }

    fun setBusy(b :Boolean) {
        busy.value = b
    }
    fun clearState() {

    }

    /**
     * A null URI does nothing. A failed upload is ignored, because only onSuccess is handled, so
     * the lists change only when the upload succeeds.
     */
    fun  uploadImage(imageUri: Uri?, context: Context,left:Boolean) {
        // The target list for the upload result follows the left flag passed to this call.
        leftMode = left
        viewModelScope.launch(Dispatchers.IO) {
            imageUri?.let { uri ->
                val resolver = context.contentResolver
                // The resolved path is used only as a gate: the upload goes ahead only for file
                // URIs or for content URIs whose query returns a row. The uploaded data comes from
                // the cache copy.
                val path = resolvePath(uri, resolver)
                if (!path.isNullOrEmpty()) {
                    val file = copyUriToCache(uri, context)
                    if(file != null) {
                        val upload = cdsRepository.uploadImage(file)
                        upload.onSuccess { model ->
                            if(left) {
                                getLeftImages().add(model)
                            }else {
                                getImages().add(model)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Any exception while opening or copying is printed and gives null, so uploadImage skips the
     * upload.
     */
    private fun  copyUriToCache(imageUri: Uri,context: Context): File? {
        var tempFile : File
        try {
            val inputStream = context.contentResolver.openInputStream(imageUri)
            // Every call writes the same file name inside its own cache folder, so concurrent
            // uploads keep separate temp copies.
            val dir = File(context.cacheDir, java.util.UUID.randomUUID().toString()).also { it.mkdirs() }
            tempFile = File(dir, "uploaded_image.jpg")
            inputStream?.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
            return tempFile;
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

//cds

    fun  addCDS(activity: Activity) {
        viewModelScope.launch {
            // An empty device name makes the save return without a message.
            if(getDeviceName().length <= 0) {
                return@launch
            }
            // The search finds the first cached entry with the same displayId. For example, if the
            // cache holds ids [3, 7] and the selected display has id 7, repeat becomes 1.
            var index = getSelectDisplayIndex();
            var loadCache = CDSManager.getCDSList()
            var repeat = -1;
            if(index >= 0 && index < getDisplays().size) {
                var display = getDisplays()[index]
                for(i in loadCache.indices) {
                    if(display.displayId == loadCache[i].displayId) {
                        repeat = i
                        break
                    }
                }
                // The duplicate check applies only in mode 0. In mode 1 a display already in
                // CDSManager is allowed through.
                if(getMode() == 0 && repeat >= 0) {
                    ToastUtil.showPlainRes(R.string.cds_repeat_device)
                    return@launch
                }
                // These lines change the CDSModel object held in cdsModel in place. The model's
                // deviceName is taken from the selected display, not from the deviceName state.
                getCdsModel().displayId = display.displayId;
                getCdsModel().deviceName = display.name
                getCdsModel().displayInfo = getDisplayInfo().value
                getCdsModel().displayMemberInfo = getDisplayMemberInfo().value
                getCdsModel().images.clear()
                getCdsModel().images.addAll(getImages())
                getCdsModel().leftImages.clear()
                getCdsModel().leftImages.addAll(getLeftImages())
                // Availability is recorded as the display's validity at the moment of saving.
                getCdsModel().isAvaliable = display.isValid
                // CDSManager and the event change only after the server call succeeds. On failure
                // the screen stays open and a network error is shown.
                val result = cdsRepository.updateCDSSetting(ShopUtil.getShopId(shopRepository), getCdsModel())
                if (result.isSuccess) {
                    CDSManager.updateCDSModal(getCdsModel())
                    val flow = AppEventHub.eventFlow
                    if (getMode() == 0) {
                        flow.emitAndAwait(EventModel("cds_event_add"))
                    } else {
                        flow.emitAndAwait(EventModel("cds_event_update"))
                    }
                    activity.finish()
                }
                // A Kotlin Result is either a success or a failure, so this branch and the success
                // branch never both run.
                if (result.exceptionOrNull() != null) {
                    ToastUtil.showNetworkError()
                }
            }
        }
    }

    /**
     * The entry is removed only from CDSManager. No repository call is made before the delete
     * event is emitted.
     */
    fun  deleteCDS(activity: Activity) {
        viewModelScope.launch {
            CDSManager.removeCDSModal(getCdsModel())
            val flow = AppEventHub.eventFlow
            flow.emitAndAwait(EventModel("cds_event_delete"))
            activity.finish()
        }
    }

    fun getCdsModel(): CDSModel {
        return cdsModel.value
    }

    fun setCdsModel(data: CDSModel) {
        cdsModel.value = data;
    }
    private var imageUri  = MutableLiveData<Uri?>()
    fun setImageUri(uri: Uri?) {
        imageUri.value = uri
    }


    fun getDeviceName(): String {
        return deviceName.value
    }

    fun setDeviceName(name : String) {
        deviceName.value = name
    }

    fun setConnectMethod(method: String) {
        connectMethod.value = method
    }

    fun setPort(p: String) {
        port.value = p
    }
    fun getDisplayInfo(): MutableState<Boolean> {
        return displayInfo
    }
    fun getDisplayMemberInfo():MutableState<Boolean> {
        return displayMemberInfo
    }
    fun getImages(): SnapshotStateList<String> {
        return images
    }

     fun getLeftImages(): SnapshotStateList<String> {
        return leftImages
    }

    fun getDisplays(): SnapshotStateList<Display> {
        return displays
    }
    fun getSelectDisplayIndex() :Int {
        return selectDisplayIndex.value
    }
    fun getMode(): Int {
        return mode.value
    }
    /**
     * loadCDS appends to images, leftImages and displays without clearing them first.
     */
    fun loadCDS(m :Int, model :CDSModel) {
        setMode(m)
        setCdsModel(model)
        setDeviceName(model.deviceName)
        setConnectMethod(model.connectMethod)
        setPort(model.port)
        displayInfo.value  = model.displayInfo
        displayMemberInfo.value = model.displayMemberInfo
        images.addAll(model.images)
        leftImages.addAll(model.leftImages)
        val displayManager = Utils.getApp().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // With fewer than two displays, displays stays empty and no index can be selected. For
        // example, if the displays have ids [0, 2, 5], the list becomes [2, 5].
        if (displayManager.displays.size >= 2) {
            for (i in 1..displayManager.displays.size - 1) {
                displays.add(displayManager.displays[i])
            }
        }
        // The loop does not break, so the last matching display sets the index. In the example
        // above, a model displayId of 5 gives index 1. With no match, the index keeps its earlier
        // value, which is -1 on first load.
        for(i in displays.indices) {
            if(model.displayId == displays[i].displayId) {
                setSelectDisplayIndex(i)
            }
        }
    }

    fun  isLeftMode(): Boolean {
        return leftMode
    }

    fun  isLoading(): Boolean {
        return loading.value
    }

    fun  isBusy(): Boolean {
        return busy.value
    }

    // Returns the file path for file URIs, or the MediaStore image URI for content URIs.
    private fun resolvePath(uri: Uri, contentResolver: ContentResolver): String? {
        return when (uri.scheme) {
            "file" -> uri.path
            ContentResolver.SCHEME_CONTENT -> {
                val statement = arrayOf(MediaStore.Images.Media._ID)
                // A query that throws is treated as no cursor, so the method returns null instead
                // of failing.
                val cursor = try {
                    contentResolver.query(uri, statement, null, null, null)
                } catch (e: Exception) {
                    null
                }
                // A null cursor or an empty result gives null. Otherwise the first row's _ID is
                // appended to the external images URI and returned as a string.
                cursor?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                        val id = cursor.getLong(index)
                        ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                        ).toString()
                    } else {
                        null
                    }
                }
            }

            else -> null
        }
    }
}
