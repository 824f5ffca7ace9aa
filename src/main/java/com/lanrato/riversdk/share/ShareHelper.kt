/*
 * Turns an image given as Base64 text or as a URL into a content Uri and hands it to a
 * ShareCallback. shareImage uses the Base64 string when one is present; otherwise it asks Glide to
 * load the URL, and ImageTarget reports that result when Glide calls back. Both paths write the
 * bitmap as a JPEG into the same file under filesDir and wrap it with FileProvider, using the
 * authority from AuthorityResolver. The callback receives null when there is no input, when the
 * Base64 path throws, or when the load fails or is cleared before it finishes.
 */
package com.lanrato.riversdk.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.util.AuthorityResolver
import java.io.File
import java.io.FileOutputStream

/**
 * 分享图片助手，封装图片解码与 URI 构造逻辑
 */
internal object ShareHelper {

    const val TAG = "ShareExt"

    /**
     * 构造用于分享的图片 Uri
     *
     * @param activity 当前 Activity
     * @param imageBase64Str Base64 编码的图片（优先级高）
     * @param imageUrl 图片 URL 地址（Base64 为空时使用）
     * @param callback 回调，返回图片 Uri，失败时为 null
     */
    fun shareImage(
        activity: Activity,
        imageBase64Str: String?,
        imageUrl: String?,
        callback:ShareCallback
    ) {
        val dialog = SDKProgressDialog(activity)
        // With neither source given, the callback gets null at once and no dialog is shown.
        if (imageBase64Str.isNullOrEmpty() && imageUrl.isNullOrEmpty()) {
            callback.onFinish(null)
            return
        }

        dialog.showDialog()
        try {
            // decodeBase64ToUri returns null only for a null or empty string and otherwise returns
            // a Uri or throws, so the URL is tried only when no Base64 text was passed.
            val uri: Uri? = decodeBase64ToUri(activity, imageBase64Str)
            if (uri != null) {
                callback.onFinish(uri)
            } else {
                shareImageFromUrl(activity, imageUrl, callback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "constructUri error: ${e.message}")
            callback.onFinish(null)
        } finally {
            // Runs on every exit path, including after a caught exception.
            dialog.hideDialog()
        }
    }

    private fun decodeBase64ToUri(context: Context, imageBase64Str: String?): Uri? {
        LogHelper.i(TAG, "imageBase64Str: $imageBase64Str")
        if (imageBase64Str.isNullOrEmpty()) return null
        // Only the exact "data:image/png;base64," prefix is removed. Base64.decode throws
        // IllegalArgumentException on malformed input, and shareImage catches it.
        val bytes = Base64.decode(imageBase64Str.replace("data:image/png;base64,", ""), Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        return saveBitmapToUri(context, bitmap)
    }

    private fun shareImageFromUrl(context: Context, imageUrl: String?, callback: ShareCallback) {
        Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .into(ImageTarget(context, callback))
    }

    private fun saveBitmapToUri(context: Context, bitmap: Bitmap): Uri {
        // The fixed name image.jpg means each share overwrites the file written by the previous
        // one.
        val imgPath = File(context.filesDir, "image.jpg")
        // JPEG at quality 100; use closes the stream even if compress throws.
        FileOutputStream(imgPath).use { out: FileOutputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        }
        LogHelper.i(TAG, "imgPath: ${imgPath.absolutePath}")
        // getUriForFile throws IllegalArgumentException when the authority does not match a
        // configured FileProvider covering this file.
        return FileProvider.getUriForFile(context, AuthorityResolver.getAuthority(context), imgPath)
    }

    // region internal

    private class ImageTarget(
        private val context: Context,
        private val callback: ShareCallback
    ) : CustomTarget<Bitmap>() {

        /**
         * Set once a result has been delivered; onLoadCleared checks it so the callback does not
         * get a second result.
         */
        private var finished = false

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // If saving throws, finished is not set and this method calls no callback.
            val imageUri = saveBitmapToUri(context, resource)
            LogHelper.i(TAG, "imgUrlToUri: $imageUri")
            finished = true
            callback.onFinish(imageUri)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            finished = true
            callback.onFinish(null)
        }

        /**
         * Glide calls this when the target is cleared, which can happen after onResourceReady or
         * onLoadFailed. The callback gets null here only if it got no result before.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            if (!finished) callback.onFinish(null)
        }
    }

    // endregion internal

    interface ShareCallback {
        /**
         * @param imgUrl 图片保存后的 Uri，失败时为 null
         */
        fun onFinish(imgUrl: Uri?)
    }
}
