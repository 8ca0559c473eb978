/*
 * Converts a data-URI style Base64 image string into a bitmap on a background thread and passes it
 * to ImageUtils for PNG output; the work is tied to the ViewModel's scope and is cancelled with
 * it.
 */
package com.fensaren.project_common.view_model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageViewModel : ViewModel() {


    // Decodes the Base64 payload after the data-URI prefix and hands the bitmap to ImageUtils as PNG
    fun saveImage(base64Image: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The input must contain a comma, because the Base64 text is taken as the second
                // comma-separated piece; without one, or with malformed Base64, nothing is saved.
                val pureBase64Encoded = base64Image.split(",").getOrNull(1) ?: return@withContext
                val decodedBytes = try {
                    Base64.decode(pureBase64Encoded, Base64.DEFAULT)
                } catch (e: IllegalArgumentException) {
                    return@withContext
                }
                // BitmapFactory returns null when the bytes are not a decodable image, and that
                // null goes straight to ImageUtils.
                val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

                ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG)

            }
        }
    }
}
