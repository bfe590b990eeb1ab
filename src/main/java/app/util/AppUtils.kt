/*
 * Static helpers live in a companion object, and PrimaryStyle and SecondaryStyle implement the
 * abstract position and swipe methods; createBehavior picks which of the two to return. The media
 * helpers create capture files, turn URIs into paths, and read size, rotation and duration. They
 * feed listFolderMedia, and loadFolder sorts its items into one folder. The screen helpers combine
 * the real display height with the status and navigation bar heights. The AI posting methods first
 * require ConfigProvider to report initialization. uploadPendingLogs reads each log file's
 * metadata from prefs and hands it to uploadLogFile, which blocks until the upload finishes. The
 * only shared mutable state is hasPendingLogs and lastClickTime.
 */
package app.util

import ai.AiCallback
import ai.AiRequestCallback
import ai.AiResultListener
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentActivity
import codec.Digests
import com.blankj.utilcode.util.CloseUtils
import com.cocos.game.SUDdo
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import app.model.ConfigHolder
import device.RomBrands
import com.luck.picture.lib.entity.LocalMediaFolder as MediaFolder
import com.luck.picture.lib.entity.MediaExtraInfo as MediaInfo
import com.luck.picture.lib.entity.LocalMedia as MediaItem
import filter.MediaFileFilter
import game.GamePackage
import global.sud.hellopink.WebViewActivity
import com.blankj.utilcode.util.Utils as AppHolder
import com.blankj.utilcode.util.SPUtils as SpStore
import com.blankj.utilcode.util.ThreadUtils as ThreadHelper
import http.HttpCallback
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.net.URLConnection
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.X509EncodedKeySpec
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import keys.Base64Codec
import keys.KeyCache
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import language.LanguageListener
import locale.LocaleResultCallback
import logging.HttpLogInterceptor
import logging.RequestExtras
import com.luck.picture.lib.utils.DateUtils as FileNames
import com.luck.picture.lib.utils.FileDirMap as MediaDirs
import com.luck.picture.lib.utils.ValueOf as ValueUtils
import com.luck.picture.lib.utils.SdkVersionUtils
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.basic.PictureContentResolver
import net.HttpClients
import net.Ipv4PreferredDns
import net.LoggingEventListenerFactory
import net.RequestFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import app.prefs.PrefsStore as SpUtils
import app.config.ConfigProvider
import com.luck.picture.lib.config.SelectorProviders as SelectorProvider
import com.google.android.material.shape.MaterialShapeDrawable as ElevatedShapeDrawable
import shape.OutlinePath
import shape.PrimaryStyle
import shape.SecondaryStyle
import sorting.MediaComparator
import sse.SseCallback
import tasks.RetryLocaleTask
import tech.sud.logger.LogUtils

/**
 * Abstract base whose companion holds every helper. The instance methods are implemented by the
 * subclasses that createBehavior returns, and no companion helper calls them.
 */
abstract class AppUtils {
    companion object {
        /**
         * Cleared at the start of each uploadPendingLogs pass and set back to true only when an
         * upload in that pass fails. Entries that are skipped leave it false.
         */
        @JvmField
        var hasPendingLogs = true

        /**
         * Elapsed-realtime milliseconds of the last click that isRapidClick accepted. It is one
         * value shared by every caller, so clicks on different views throttle each other.
         */
        @JvmField
        var lastClickTime: Long = 0

        @JvmField
        var asyncEnabled = false

        /**
         * Log tag for JSON parse failures in both AI request methods.
         */
        private val AI_TAG = "SudAiManager"

        /**
         * Chooses a downsampling factor from the requested size alone, using the short/long ratio.
         * Near-square sizes (ratio above 0.5625) use fixed steps: 3000x4000 has ratio 0.75 and
         * long side 4000, which gives 2. Ratios in (0.5, 0.5625] divide the long side by 1280, so
         * 1080x1920 gives 1. Longer strips use ceil(long / (1280 / ratio)).
         */
        @JvmStatic
        fun calculateInSampleSize(
            mReqWidth: Int,
            mReqHeight: Int
        ): Int {
            var width = mReqWidth
            var height = mReqHeight
            // Odd sides are bumped up by one so the ratio is taken on even values; for example,
            // 1081 becomes 1082.
            if (width % 2 == 1) {
                width++
            }
            if (height % 2 == 1) {
                height++
            }
            val longSide = max(width, height)
            val shortSide = min(width, height)
            val scale = shortSide.toFloat() / longSide
            // A long side under 1664 keeps full size. Longer near-square sizes step to 2, then 4,
            // then long side / 1280.
            if (scale <= 1 && scale > 0.5625) {
                return if (longSide < 1664) {
                    1
                } else if (longSide < 4990) {
                    2
                } else if (longSide in 4991..10239) {
                    4
                } else {
                    longSide / 1280
                }
            } else if (scale <= 0.5625 && scale > 0.5) {
                val ssize = longSide / 1280
                // A long side below 1280 would give 0, so the factor is floored at 1.
                return if (ssize == 0) 1 else ssize
            }
            // Dividing 1280 by the ratio widens the allowance for elongated images. For ratio 0.25
            // and long side 8000: 1280 / 0.25 = 5120, and ceil(8000 / 5120) = 2.
            return ceil(longSide / (1280.0 / scale)).toInt()
        }

        /**
         * Always throws a RuntimeException that names the class and wraps the reflective cause.
         * Its return type is Unit, so a caller that needs a value must follow the call with its
         * own throw.
         */
        @JvmStatic
        fun throwModuleInstantiationError(
            parsedModuleClazz: Class<*>?,
            e: ReflectiveOperationException?
        ) {
            throw RuntimeException(
                "Unable to instantiate GlideModule implementation for " + parsedModuleClazz,
                e
            )
        }

        /**
         * Maps integer codes to ImageView scale types. Code 4 and every unlisted code fall back to
         * CENTER, so MATRIX is never returned.
         */
        @JvmStatic
        fun toScaleType(scaleType: Int): ImageView.ScaleType {
            return when (scaleType) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        /**
         * Builds the half-open range from start until end as a closed IntRange; for example, (2,
         * 5) gives 2..4. An end of Int.MIN_VALUE returns EMPTY, because end - 1 would wrap around
         * to Int.MAX_VALUE.
         */
        @JvmStatic
        fun rangeUntil(start: Int, end: Int): IntRange {
            return if (end <= Int.MIN_VALUE) {
                IntRange.EMPTY
            } else {
                IntRange(start, end - 1)
            }
        }

        /**
         * Returns the File for a new capture without creating the file; only its directory is
         * created. With no outputPath it targets DCIM/Camera when external storage is mounted,
         * otherwise the per-type directory from MediaDirs. Type 2 gets a VID_ name with .mp4, type
         * 3 an AUD_ name with .amr, and any other type an IMG_ name with the given suffix or .jpg.
         * A non-empty fileName is used verbatim, and suffix is then ignored.
         */
        @JvmStatic
        fun createMediaFile(
            context: Context,
            type: Int,
            fileName: String?,
            suffix: String?,
            outputPath: String?
        ): File {
            val mContext: Context = context.getApplicationContext()
            val folderFile: File
            val file: File
            if (TextUtils.isEmpty(outputPath)) {
                if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
                    folderFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    // Here folderFile is DCIM and file is its Camera subfolder; both are created
                    // further down if missing.
                    file = File(folderFile.absolutePath + File.separator + "Camera" + File.separator)
                } else {
                    val dirPath = MediaDirs.getFileDirPath(mContext, type)
                    folderFile = File(dirPath)
                    file = File(folderFile.absolutePath + File.separator)
                }
                if (!folderFile.exists()) {
                    folderFile.mkdirs()
                }
            } else {
                // outputPath names a directory, not the target file. It is created with mkdirs
                // below, and the file name is appended inside it.
                file = File(outputPath)
                // A path without a parent, such as a bare name, makes getParentFile return null,
                // and this line then throws.
                val parent: File = file.getParentFile()!!
                if (!parent.exists()) {
                    file.getParentFile()?.mkdirs()
                }
            }
            if (!file.exists()) {
                file.mkdirs()
            }
            // An empty or null fileName means a generated name from FileNames.getCreateFileName
            // with the type's prefix.
            val isCameraFileName: Boolean = TextUtils.isEmpty(fileName)
            if (type == 2) {
                val videoFileName: String? =
                    if (isCameraFileName) FileNames.getCreateFileName("VID_") + ".mp4" else fileName
                return File(file, videoFileName)
            } else if (type == 3) {
                // 生成音频名
                val audioFileName: String? =
                    if (isCameraFileName) FileNames.getCreateFileName("AUD_") + ".amr" else fileName
                return File(file, audioFileName)
            } else {
                // 生成图片名
                val postfix: String? = if (TextUtils.isEmpty(suffix)) ".jpg" else suffix
                val imageFileName: String? =
                    if (isCameraFileName) FileNames.getCreateFileName("IMG_") + postfix else fileName
                return File(file, imageFileName)
            }
        }

        /**
         * Returns a fresh style object. Both 0 and any value other than 1 give PrimaryStyle.
         */
        @JvmStatic
        fun createBehavior(style: Int): AppUtils {
            when (style) {
                0 -> return PrimaryStyle()
                1 -> return SecondaryStyle()
            }
            return PrimaryStyle()
        }

        /**
         * Copies input to output in 1 KB chunks and reports whether it succeeded. Reads go through
         * the buffered wrapper, while writes go straight to output1, which is flushed at the end.
         * Closing the buffered wrappers closes the streams they wrap, so both caller streams are
         * closed in every case and must not be reused. Any exception prints its trace and returns
         * false, possibly after a partial copy.
         */
        @JvmStatic
        fun copyStream(output: InputStream?, output1: OutputStream): Boolean {
            var suc = true
            var bufferedinput: BufferedInputStream? = null
            var bufferedoutput: BufferedOutputStream? = null
            try {
                bufferedinput = BufferedInputStream(output)
                bufferedoutput = BufferedOutputStream(output1)

                val buffer = ByteArray(1024)

                var count: Int

                // read returns -1 only at end of stream. count can be smaller than the buffer, so
                // only that many bytes are written.
                while ((bufferedinput.read(buffer).also { count = it }) != -1) {
                    output1.write(buffer, 0, count)
                }

                output1.flush()

            } catch (e: Exception) {
                e.printStackTrace()
                suc = false
            } finally {
                closeSilently(bufferedinput)
                closeSilently(bufferedoutput)
            }

            return suc
        }

        /**
         * Builds the Bundle form of a ContentResolver query. Below API 26 the Bundle stays empty.
         * From API 30 the limit clause is added as text; for example, limit 60 and offset 120 give
         * 60 offset 120.
         */
        @JvmStatic
        fun buildQueryArgs(
            selection: String?, selectionArgs: Array<String>?, limit: Int, offset: Int, order: String?
        ): Bundle {
            val sQueryArgs: Bundle = Bundle()
            if (Build.VERSION.SDK_INT >= 26) {
                sQueryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION, selection
                )
                sQueryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs
                )
                sQueryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER, order
                )

                if (Build.VERSION.SDK_INT >= 30) {
                    sQueryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "$limit offset $offset")
                }
            }
            return sQueryArgs
        }

        /**
         * Deletes only content URIs, through the ContentResolver. Plain file paths and empty
         * strings are ignored. Any exception, including a permission refusal, is printed and
         * swallowed.
         */
        @JvmStatic
        fun deleteMedia(context: Context, localMedia: String?) {
            try {
                if (!TextUtils.isEmpty(localMedia) && PictureMimeType.isContent(
                        localMedia!!
                    )
                ) {
                    context.contentResolver.delete(Uri.parse(localMedia), null, null)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
         * 26 dp at density 2.75 gives 71.5 + 0.5, which truncates to 72.
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int {
            val resources: Resources = context.applicationContext.resources
            val metrics: DisplayMetrics = resources.displayMetrics
            return (dp * metrics.density + 0.5f).toInt()
        }

        /**
         * The case-insensitive compare takes two steps. Equal uppercase forms match; failing that,
         * the lowercase forms of those uppercase forms are compared. This catches letters whose
         * uppercase forms differ but fold to the same lowercase.
         */
        @JvmStatic
        fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            if (first == second) return true
            if (!ignoreCase) return false
            val upperFirst: Char = first.uppercaseChar()
            val upperSecond: Char = second.uppercaseChar()
            return upperFirst == upperSecond || upperFirst.lowercaseChar() == upperSecond.lowercaseChar()
        }

        /**
         * Null-aware equality. The same reference, including two nulls, is true, and exactly one
         * null is false. A length mismatch returns false before the content compare.
         */
        @JvmStatic
        fun stringEquals(
            first: String?,
            second: String?
        ): Boolean {
            if (first === second) return true
            if (first == null || second == null) return false
            return if (first.length != second.length) false else first == second
        }

        /**
         * Formats a byte count with decimal units (1000, not 1024) and two decimals, dropping them
         * when they are zero. 2000 formats as 2.00, which rounds to itself, giving 2KB; 1536000
         * gives 1.54MB; 512 gives 512 with no unit. Rounding happens after the unit is chosen, so
         * 999999 bytes gives 1000KB. Negative input throws IllegalArgumentException.
         */
        @JvmStatic
        fun formatFileSize(byteSize: Long): String {
            require(byteSize >= 0) { "byteSize shouldn't be less than zero!" }
            var value: Double
            var unit: String

            if (byteSize < 1000) {
                value = byteSize.toDouble()
                unit = ""
            } else if (byteSize < 1000 * 1000) {
                value = byteSize / 1000.0
                unit = "KB"
            } else if (byteSize < 1000 * 1000 * 1000) {
                value = byteSize / (1000.0 * 1000.0)
                unit = "MB"
            } else {
                value = byteSize / (1000.0 * 1000.0 * 1000.0)
                unit = "GB"
            }

            // A fixed Chinese locale keeps the decimal separator a dot whatever the device locale,
            // so the text stays in one form for the integral check below.
            val formatSize: String = String.format(Locale("zh"), "%.2f", value)

            // If rounding the parsed value gives back the same number, the fraction was .00 and
            // the integer text is used instead.
            var result: String =
                if (Math.round(ValueUtils.toDouble(formatSize)) - ValueUtils.toDouble(formatSize) == 0.0) {
                    Math.round(ValueUtils.toDouble(formatSize)).toString()
                } else {
                    formatSize
                }

            result = result.plus(unit)

            return result
        }

        /**
         * 获取音频信息
         */
        @JvmStatic
        fun getAudioInfo(context: Context, path: String?): MediaInfo {
            // Fills only the duration, in milliseconds as the retriever reports it; width and
            // height keep their MediaInfo defaults. An empty path returns the empty result, and
            // any read failure leaves the defaults instead of throwing.
            val result: MediaInfo = MediaInfo()
            if (TextUtils.isEmpty(path)) {
                return result
            }
            val retriever = MediaMetadataRetriever()
            try {
                if (PictureMimeType.isContent(path)) {
                    // content uri
                    retriever.setDataSource(context, Uri.parse(path))
                } else {
                    // host file path
                    retriever.setDataSource(path)
                }

                result.duration =
                    ValueUtils.toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    // Release has its own try, so a failure there cannot replace the result
                    // already gathered.
                    retriever.release()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }

        /**
         * Returns the _data column of the first row, or an empty string when the query gives no
         * cursor or no rows; the stored value itself may be null. A missing column raises
         * IllegalArgumentException, which is logged and also yields the empty string. Other
         * exceptions propagate, including the one from a null uri. The cursor is closed in all
         * cases.
         */
        @JvmStatic
        fun getDataColumn(
            context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?
        ): String? {
            var cursor: Cursor? = null

            val column: String = MediaStore.Images.Media.DATA
            val projection: Array<String> = arrayOf(column)

            try {
                cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index: Int = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } catch (iae: java.lang.IllegalArgumentException) {
                Locale.getDefault()
                Log.i(
                    "PictureFileUtils",
                    "getDataColumn: _data - [" + iae.message + "]"
                )
            } finally {
                cursor?.close()
            }
            return ""
        }

        /**
         * Reads only the image header to get the pixel dimensions. An empty path returns the empty
         * result, and a file that cannot be opened leaves the MediaInfo defaults.
         */
        @JvmStatic
        fun getImageSize(context: Context, path: String?): MediaInfo {
            val result: MediaInfo = MediaInfo()
            if (TextUtils.isEmpty(path)) {
                return result
            }
            var inputStream: InputStream? = null
            try {
                val options = BitmapFactory.Options()

                // In bounds-only mode the decoder allocates no bitmap and returns null, but it
                // still sets outWidth and outHeight. Both are -1 when the data cannot be decoded.
                options.inJustDecodeBounds = true

                inputStream = if (PictureMimeType.isContent(path)) {
                    PictureContentResolver.openInputStream(context, Uri.parse(path))
                } else {
                    FileInputStream(path)
                }

                BitmapFactory.decodeStream(inputStream, null, options)

                result.width = options.outWidth
                result.height = options.outHeight

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                closeSilently(inputStream)
            }

            return result
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        fun getLocale(configuration: Configuration): Locale {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.locales.get(0)
            } else {
                configuration.locale
            }
        }

        /**
         * 根据路径获取媒体类型
         * 通过URLConnection获取文件的mime类型
         */
        @JvmStatic
        fun getMimeType(path: String?): String {
            // Looks up the MIME type from the lowercased extension, then from the file name
            // through URLConnection's name map, and otherwise defaults to image/jpeg. For example,
            // clip.MP4 becomes mp4 and maps to video/mp4. An unknown type therefore comes back as
            // image/jpeg, never empty.
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(path)
            var mimeType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))

            if (TextUtils.isEmpty(mimeType)) {
                val targetmedia = File(path)
                mimeType = URLConnection.getFileNameMap().getContentTypeFor(targetmedia.name)
            }

            if (TextUtils.isEmpty(mimeType)) {
                return "image/jpeg"
            } else {
                return mimeType!!
            }
        }

        /**
         * Turns a URI into a filesystem path. External-storage documents join the part after the
         * colon to a root, downloads are queried by numeric id, and media documents are queried by
         * _id in the image, video or audio collection. Other content URIs use the _data column,
         * and file URIs return their path. Anything unmatched, including non-primary storage
         * volumes, returns an empty string.
         */
        @JvmStatic
        fun getFilePathFromUri(context: Context, uri: Uri): String? {
            val mContext = context.applicationContext
            if (DocumentsContract.isDocumentUri(mContext, uri)) {
                if ("com.android.externalstorage.documents" == uri.authority) {
                    val docId: String = DocumentsContract.getDocumentId(uri)
                    // An id such as primary:DCIM/a.jpg splits into the volume and the relative
                    // path. An id with nothing after the colon leaves one element, and split[1]
                    // then throws.
                    val split: Array<String> = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type: String = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        // From Android 10 the relative path is joined to the app's own Pictures
                        // directory instead of the storage root.
                        if (SdkVersionUtils.isQ()) {
                            return mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                                .toString() + "/" + split[1]
                        }
                        return Environment.getExternalStorageDirectory()
                            .toString() + "/" + split[1]
                    }
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    // The download document id is parsed as a number and appended to the public
                    // downloads URI for the _data query.
                    val id: String = DocumentsContract.getDocumentId(uri)
                    val contentUri: Uri =
                        ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            ValueUtils.toLong(id)
                        )
                    return getDataColumn(mContext, contentUri, null, null)
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    val docId: String = DocumentsContract.getDocumentId(uri)
                    val split: Array<String> = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type: String = split[0]
                    var contentUri: Uri? = null
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    // A document id such as image:42 supplies its number after the colon as the
                    // _id selection argument.
                    val selection: String? = "_id=?"
                    val selectionArgs: Array<String> = arrayOf(split[1])
                    return getDataColumn(mContext, contentUri, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // For this authority the last path segment is returned directly, with no query.
                if ("com.google.android.apps.photos.content" == uri.authority) {
                    return uri.lastPathSegment
                }
                return getDataColumn(mContext, uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
            return ""
        }

        // Rank of the given element widths among all width combinations.
        @JvmStatic
        fun countPartitions(
            values: IntArray, maxList: Int,
            mustUseThemAll: Boolean
        ): Int {
            // Walks every element except the last. For each smaller width i the current element
            // could have had, it adds the number of ways the rest of the total can be shared among
            // the later elements. Example with a large maxList and mustUseThemAll false: [1, 2]
            // gives 0. [2, 1] tries i = 1, finds binomial(1, 0) = 1 way, and gives 1.
            var value: Int = 0
            for (se in values) value += se
            val size: Int = values.size
            val lastIndex: Int = size - 1
            var count: Int = 0
            var separator: Int = 0
            var partition: Int = 0
            // value starts as the sum of all widths and drops by each element's width afterwards,
            // so it always totals the current element and those to its right.
            while (partition < lastIndex) {
                // Bit partition is set on entry and cleared after the first tried width. It
                // survives only when the element's width is 1 and the loop never runs, so a
                // nonzero separator means an earlier width-1 element, or that i is 1.
                val separatorIncrement: Int = 1 shl partition
                separator = separator or separatorIncrement
                var i: Int = 1
                while (i < values[partition]) {
                    val remaining: Int = value - i
                    val rest: Int = size - partition
                    val slots: Int = rest - 2
                    // rest counts the current element and the ones after it. binomial(remaining -
                    // 1, rest - 2) is the number of ways to split what is left among the rest - 1
                    // later elements, each at least 1.
                    var count1: Int = binomial(remaining - 1, slots)
                    // Applies when mustUseThemAll is set, separator is zero and the remaining
                    // total is at least twice the later-element count. In that case it subtracts
                    // binomial(remaining - rest, slots) compositions.
                    if (mustUseThemAll && separator == 0) {
                        val sides: Int = rest - 1
                        // remove the number of partitions having the next vertical
                        // side too big
                        if (remaining - sides >= sides) count1 -= binomial(remaining - rest, slots)
                    }
                    // With more than one later element, it sums binomial(remaining - j - 1, rest -
                    // 3) for each first later width j above maxList. That sum is multiplied by the
                    // later-element count and removed. With one later element, that single
                    // composition is dropped when remaining exceeds maxList.
                    if (rest - 1 > 1) {
                        var skipped: Int = 0
                        var j: Int = remaining - slots
                        while (j > maxList) {
                            skipped += binomial(remaining - j - 1, rest - 3)
                            --j
                        }
                        count1 -= (lastIndex - partition) * skipped
                    } else if (remaining > maxList) count1--
                    count += count1
                    ++i
                    separator = separator and separatorIncrement.inv() // remove the separator
                }
                // For widths of at least 1, i now equals the element's width, so value totals only
                // the elements to the right.
                value -= i
                partition++
            }
            return count
        }

        @JvmStatic
        fun buildMediaUri(id: Long, mimeType: String?): String {
            var contentUri: Uri = if (PictureMimeType.isHasImage(mimeType)) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if (PictureMimeType.isHasVideo(mimeType)) {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if (PictureMimeType.isHasAudio(mimeType)) {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Files.getContentUri("external")
            }
            return ContentUris.withAppendedId(contentUri, id).toString()
        }

        /**
         * Full display height in pixels from getRealSize, including any system-bar area; it
         * changes with rotation.
         */
        @JvmStatic
        fun getScreenHeight(context: Context): Int {
            val mContext = context.applicationContext
            val wm: WindowManager =
                mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            wm.defaultDisplay.getRealSize(point)
            return point.y
        }

        /**
         * Parses a stored package description JSON into a GamePackage. The fields mgId, version,
         * url, fNameMd5, fTotalSize and lastUseTimestamp are required. Any missing or mistyped one
         * makes the whole parse return null. engine is optional and defaults to 0. Null or empty
         * input returns null before parsing.
         */
        @JvmStatic
        fun parseModelConfig(modelConfigStr: String?): GamePackage? {
            if (null == modelConfigStr) {
                return null
            }

            if (modelConfigStr.isEmpty()) {
                return null
            }

            try {
                val jsonObject = JSONObject(modelConfigStr)
                val modelInfo = GamePackage()

                val modelId = jsonObject.getLong("mgId")
                modelInfo.mgId = modelId
                modelInfo.mgIdText = "" + modelId
                modelInfo.version = jsonObject.getString("version")
                modelInfo.url = jsonObject.getString("url")
                modelInfo.fileNameMd5 = jsonObject.getString("fNameMd5")
                modelInfo.totalSize = jsonObject.getInt("fTotalSize")
                modelInfo.lastUseTimestamp = jsonObject.getLong("lastUseTimestamp")
                modelInfo.engine = jsonObject.optInt("engine")
                return modelInfo

            } catch (ignore: JSONException) {
                return null
            }
        }

        /**
         * Full display width in pixels from getRealSize; it swaps with getScreenHeight when the
         * device rotates.
         */
        @JvmStatic
        fun getScreenWidth(context: Context): Int {
            val mContext = context.applicationContext
            val wm: WindowManager =
                mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            wm.defaultDisplay.getRealSize(point)
            return point.x
        }

        /**
         * Writes an encrypted copy of sourcePath to decPath and returns decPath, or null after
         * logging any failure. The header is a 4-byte big-endian ciphertext length followed by the
         * ciphertext. A new key comes from a digest of a random UUID on every call, so two runs on
         * the same file produce different output. Recovering the key requires the private key
         * matching the embedded public key.
         */
        @JvmStatic
        fun encryptFile(
            sourcePath: File, decPath: File
        ): File? {
            var fis: FileInputStream? = null
            var dos: DataOutputStream? = null
            try {
                fis = FileInputStream(sourcePath)
                dos = DataOutputStream(FileOutputStream(decPath.absolutePath))

                val uuidKey = UUID.randomUUID().toString()

                val hashKey = Digests.digest(uuidKey)
                // The key bytes are the UTF-8 bytes of the digest's text form, so the key length
                // is the length of that text.
                val originKey = hashKey.toByteArray(StandardCharsets.UTF_8)

                val keyCache = KeyCache.cache

                // The Base64 text decodes to an X.509 public key encoding, which the spec and
                // factory below turn into an RSA key.
                val publicKey =
                    Base64Codec.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA84624QluMte2OQf27WRmq4q3nVjVCQX0o+2lZm3ktKHG2PZf5AjxjZiCuNjqfWSo1gJDsyJZC4FSubhhjDSXrPcJRKS6lXt5DKuhABWWqgkUhcJX3/loigHG4Abyi/+b0NkKPaqTbJ64j9jylyXvO6fj1TMmOw+5zJ/6rV0FMVHosyTUX0zTCt6T5OooGiSt+wCvxlj1IT6vqJ4k8EyM6zYhPzQMK7xZniUyYfdl4OeS9NMT1wW62scuEQ5y2VVeHxFSeauGw9CaQLMIjZl2yj87N8gEtsRj5+hQWmG2kEQOZMv9jRwLGpsH0JoBdJwiThf0fYdB3T1jtgL5eyUnewIDAQAB")

                val spec = X509EncodedKeySpec(publicKey)
                val factory = KeyFactory.getInstance("RSA")

                val keyPublic = factory.generatePublic(spec)

                var encodedData: ByteArray? = null

                // If the key were empty, encodedData would stay null and the length write below
                // would throw, ending in the catch and a null return.
                if (originKey != null && originKey.isNotEmpty()) {

                    // PKCS#1 v1.5 padding makes the ciphertext exactly the modulus length in
                    // bytes. The key must be at least 11 bytes shorter than the modulus.
                    val cipher = Cipher.getInstance("RSA/None/PKCS1Padding")

                    cipher.init(Cipher.ENCRYPT_MODE, keyPublic)

                    encodedData = cipher.doFinal(originKey)
                }

                // The RSA-encrypted key is written first, then the file XOR-ed with the plain key
                dos.writeInt(encodedData!!.size)

                dos.write(encodedData)

                val encodeChar = originKey

                val length = encodeChar.size

                val fileByte = ByteArray(10 * 1024)

                var num = 0

                var byteRead: Int
                // num carries across loop iterations, so the key keeps cycling over buffer
                // boundaries. Byte k of the file is XOR-ed with key[k mod key length]; with a
                // 32-byte key, for example, the 33rd byte uses key[0].
                while (fis.read(fileByte).also { byteRead = it } > 0) {
                    for (i in 0..<byteRead) {
                        fileByte[i] = (fileByte[i].toInt() xor encodeChar[num].toInt()).toByte()
                        num++
                        num %= length
                    }
                    dos.write(fileByte, 0, byteRead)
                }
                return decPath
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.file(
                    "ReportCLogUtils",
                    "encryptFile error:" + LogUtils.getErrorInfo(e)
                )
                return null
            } finally {
                CloseUtils.closeIOQuietly(fis)
                CloseUtils.closeIOQuietly(dos)
            }
        }

        /**
         * Real screen height minus the status bar, and minus the navigation bar as well when
         * hasNavigationBar finds one. For example, 2400 - (96 + 126) = 2178. A non-Activity
         * context never counts a navigation bar.
         */
        @JvmStatic
        fun getNavigationBarOffset(context: Context): Int {
            val screenHeight = getScreenHeight(context)
            val statusBarHeight = if ((hasNavigationBar(context))) getStatusBarHeight(
                context
            ) + getNavigationBarHeight(context) else getStatusBarHeight(context)
            return screenHeight - statusBarHeight
        }

        /**
         * Returns the first of the primary and secondary ABIs that is one of the four listed
         * values. Anything else, including null, falls back to arm64-v8a.
         */
        @JvmStatic
        fun getSupportedAbi(): String {
            var abi: String? = Build.CPU_ABI
            if (abi != null) {
                if ("armeabi-v7a" == abi || "arm64-v8a" == abi || "x86" == abi || "x86_64" == abi) {
                    return abi
                }
            }

            abi = Build.CPU_ABI2
            if (abi != null) {
                if ("armeabi-v7a" == abi || "arm64-v8a" == abi || "x86" == abi || "x86_64" == abi) {
                    return abi
                }
            }

            return "arm64-v8a"
        }

        /**
         * Builds the result string handed to listeners. org.json's put removes a key whose value
         * is null, so a null requestId or message leaves that field out instead of writing null.
         */
        @JvmStatic
        fun buildResultJson(retCode: Int, requestId: String?, retMsg: String?): String {
            val resultJson = JSONObject()
            try {
                resultJson.put("request_id", requestId)
                resultJson.put("ret_code", retCode)
                resultJson.put("ret_msg", retMsg)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return resultJson.toString()
        }

        /**
         * Returns the framework status bar height in pixels, with a 26 dp fallback. The same
         * resource id is read through both the app and the system Resources. When the app's value
         * is larger, as when the app runs at a higher density than the system, it is converted
         * back by the density ratio.
         */
        @JvmStatic
        fun getStatusBarHeight(context: Context): Int {
            var statusBarHeight = 0
            val system = Resources.getSystem()
            val resourceId = system.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                try {
                    val contextHeight = context.resources.getDimensionPixelSize(resourceId)
                    statusBarHeight = system.getDimensionPixelSize(resourceId)
                    // Example: 24 dp is 84 px at app density 3.5 and 66 px at system density 2.75.
                    // Since 66 < 84, fn = 84 × 2.75 / 3.5 = 66, rounded half away from zero.
                    if (statusBarHeight < contextHeight) {
                        val currDensity = context.resources.displayMetrics.density
                        val fn = contextHeight * system.displayMetrics.density / currDensity
                        statusBarHeight = (if (fn >= 0.0f) fn + 0.5f else fn - 0.5f).toInt()
                    }
                } catch (e: Exception) {
                    // On any failure the system value is read again, without the density
                    // adjustment.
                    val fallbackSystem = Resources.getSystem()
                    statusBarHeight =
                        fallbackSystem.getDimensionPixelSize(
                            fallbackSystem.getIdentifier("status_bar_height", "dimen", "android")
                        )
                }
            } else {
                statusBarHeight = 0
            }

            // Zero covers both a missing resource and one sized 0; either becomes 26 dp converted
            // at the app's density.
            if (statusBarHeight == 0) {
                statusBarHeight = dpToPx(context, 26.0f)
            }
            return statusBarHeight
        }

        /**
         * Ignores only IOException from close, and a null argument is a no-op. Other exceptions
         * propagate, unlike closeSilently, which ignores every Exception.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ignored: IOException) {
            }
        }

        /**
         * 获得视频信息
         */
        @JvmStatic
        fun getVideoInfo(context: Context, path: String?): MediaInfo {
            // Reads a video's upright size, raw rotation and duration in milliseconds. For
            // example, a 1920x1080 stream tagged 90 reports width 1080 and height 1920.
            // orientation keeps the rotation text and is null when the tag is absent. An empty
            // path or any read failure leaves the MediaInfo defaults, and the retriever is
            // released either way.
            val result: MediaInfo = MediaInfo()
            if (TextUtils.isEmpty(path)) {
                return result
            }

            val retriever = MediaMetadataRetriever()
            try {
                if (PictureMimeType.isContent(path)) {
                    // content uri
                    retriever.setDataSource(context, Uri.parse(path))
                } else {
                    // host file path
                    retriever.setDataSource(path)
                }

                val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                if (TextUtils.equals("90", rotation) || TextUtils.equals("270", rotation)) {
                    // rotated video: width and height are swapped
                    result.height = ValueUtils.toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    result.width = ValueUtils.toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                } else {
                    result.width = ValueUtils.toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    result.height = ValueUtils.toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                }

                result.orientation = rotation
                result.duration =
                    ValueUtils.toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    retriever.release()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }

        /**
         * Recursively marks files under coreLibsDir read-only and logs each result; directories
         * keep their own permissions. Entries ending in .prof and directories ending in oat are
         * skipped entirely, so their contents stay writable. makeWritable reverses the effect.
         */
        @JvmStatic
        fun setCoreFilesReadOnly(coreLibsDir: File) {
            val fileList = coreLibsDir.listFiles()
            // isEmpty() yields null when the listing failed, so != false is true for both a null
            // and an empty array.
            if (fileList?.isEmpty() != false) {
                return
            }
            for (file in fileList) {
                if (file == null) {
                    continue
                }
                val fileName = file.name
                if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".prof") && !(file.isDirectory && fileName.endsWith(
                        "oat"
                    ))
                ) {
                    if (file.isDirectory) {
                        setCoreFilesReadOnly(file)
                    } else {
                        LogUtils.file("SudRuntimeUtils", "setCoreFileReadOnly:" + file.setReadOnly())
                    }
                }
            }
        }

        /**
         * Undoes setCoreFilesReadOnly for a package folder: every file below it becomes writable
         * again (Android 14 leaves a read-only package that can be neither updated nor removed).
         */
        @JvmStatic
        fun makeWritable(dir: File) {
            // Unlike setCoreFilesReadOnly it skips nothing, so .prof files and oat directories are
            // visited too. A directory that cannot be listed is left unchanged.
            val fileList = dir.listFiles() ?: return
            for (file in fileList) {
                if (file.isDirectory) {
                    makeWritable(file)
                } else {
                    LogUtils.file("SudRuntimeUtils", "setFileWritable:" + file.setWritable(true))
                }
            }
        }

        /**
         * 判断当前Activity是否已销毁或正在销毁。
         *
         * @param activity 要检查的Activity实例。
         * @return 如果activity为null或activity正在销毁或已销毁，返回true；否则返回false。
         */
        @JvmStatic
        fun isActivityDestroyed(activity: Activity?): Boolean {
            // 如果activity为null，也视为已销毁
            if (activity == null) {
                return true
            }

            return (activity.isFinishing() || activity.isDestroyed())
        }

        /**
         * Logs format and msg simply joined; format is not used as a pattern. For example, (size:,
         * 3) logs size:3.
         */
        @JvmStatic
        fun logMessage(format: String, msg: String?, tag: String?) {
            LogUtils.file(tag, format + msg)
        }

        /**
         * Posts the JSON body to the configured SSE URL and reports to a weakly held listener.
         * Without ConfigProvider initialized it reports -10103, and without a non-empty SSE URL it
         * reports -1. Both early errors reach the listener synchronously as buildResultJson
         * strings. Otherwise the call is enqueued, and results arrive through AiRequestCallback
         * inside SseCallback.
         */
        @JvmStatic
        fun postAiRequest(json: String?, result: AiResultListener?) {
            var requestId: String? = null
            var event: String?

            try {
                // optString gives an empty string for a missing key. Unparseable input, including
                // null, leaves requestId and event null instead.
                val rootJsonObject = JSONObject(json)
                requestId = rootJsonObject.optString("request_id")
                event = rootJsonObject.optString("event")
            } catch (e: Exception) {
                LogUtils.file(AI_TAG, LogUtils.getErrorInfo(e))
                event = null
            }

            // Only a weak reference is kept. If nothing else holds the listener it may be
            // collected, and its results are then dropped silently.
            val resultWR: WeakReference<AiResultListener?> = WeakReference(result)

            val callbackOnMainThreadResult = AiRequestCallback(resultWR, requestId, event)

            // 先检查依赖configUtils是否已初始化
            if (!ConfigProvider.state.initialized) {
                val preResult = resultWR.get()
                preResult?.onResult(
                    buildResultJson(
                        -10103,
                        requestId, "Please call initSDK first successfully"
                    )
                )
                return
            }

            val modelConfig = ConfigProvider.loadedConfig
            val configHolder = modelConfig?.value as ConfigHolder?
            val modelApiCfg = configHolder?.modelApiCfg
            // model api 下发的sse服务url
            val sseUrl: String? = modelApiCfg?.sseUrl as String?
            // 若为空的异常情况处理
            if (sseUrl.isNullOrEmpty()) {
                val preResult = resultWR.get()
                preResult?.onResult(
                    buildResultJson(
                        -1,
                        requestId, "model_api_cfg sse url is null"
                    )
                )
                return
            }

            // Content-Type
            val requestBody = json!!.toRequestBody("application/json; charset=utf-8".toMediaType())
            // Each request gets a fresh id, made from a digest of a random UUID.
            val builder = RequestFactory.newBuilder(
                Digests.digest(
                    UUID.randomUUID()
                        .toString()
                ),
                RequestExtras(),
                null
            )
                .url(sseUrl)
                .post(requestBody)
            builder.addHeader("sud_log_level_key", "sud_log_level_value_headers")
            HttpClients.addCommonHeaders(builder)
            val sseRequest = builder.build()

            // enqueue returns at once; the call runs on OkHttp's dispatcher threads and reports
            // through SseCallback.
            HttpClients.client.newCall(sseRequest).enqueue(SseCallback(4, callbackOnMainThreadResult))
        }

        /**
         * 点击之间间隔限制
         */
        @JvmStatic
        fun isRapidClick(): Boolean {
            // Returns true when less than 600 ms have passed since the last accepted click. A
            // rejected click does not move the timestamp. Example: with a click accepted at 10000,
            // one at 10400 is rapid, and one at 10650 is accepted and becomes the new reference.
            val currentTime: Long = SystemClock.elapsedRealtime()
            if ((currentTime - lastClickTime) < 600) {
                return true
            }
            lastClickTime = currentTime
            return false
        }

        @JvmStatic
        fun postAiRequestWithCallback(body: String?, callback: AiCallback?) {
            // Parses and checks exactly as postAiRequest does, but posts to the model API's normal
            // AI URL. Early errors go to AiRequestCallback.onFailure as a code and message. Only
            // the common headers are added, and the callback is wrapped in HttpCallback instead of
            // SseCallback.
            var requestId: String? = null
            var event: String?
            try {
                val rootJsonObject = JSONObject(body)
                requestId = rootJsonObject.optString("request_id")
                event = rootJsonObject.optString("event")
            } catch (e: Exception) {
                LogUtils.file(AI_TAG, LogUtils.getErrorInfo(e))
                event = null
            }

            val callbackWR: WeakReference<AiCallback?> = WeakReference(callback)
            val sseCallback = AiRequestCallback(callbackWR, requestId, event)

            // 先检查依赖configUtils是否已初始化
            if (!ConfigProvider.state.initialized) {
                sseCallback.onFailure(
                    -10103,
                    "Please call initSDK first successfully"
                )
                return
            }

            val modelConfig = ConfigProvider.loadedConfig
            val configHolder = modelConfig?.value as ConfigHolder?
            val modelApiCfg = configHolder?.modelApiCfg
            // model api 下发的ai_normal服务url
            val url: String? = modelApiCfg?.aiNormalUrl as String?
            // 若为空的异常情况处理
            if (url.isNullOrEmpty()) {
                sseCallback.onFailure(
                    -1,
                    "model_api_cfg ai_normal url is null"
                )
                return
            }

            val requestBody = body!!.toRequestBody("application/json; charset=utf-8".toMediaType())
            val builder = RequestFactory.newBuilder(
                Digests.digest(
                    UUID.randomUUID()
                        .toString()
                ), RequestExtras(), null
            )
                .url(url)
                .post(requestBody)
            HttpClients.addCommonHeaders(builder)
            val sseRequest = builder.build()

            val call = HttpClients.client.newCall(sseRequest)

            call.enqueue(HttpCallback(4, sseCallback))
        }

        /**
         * True only when both sides are positive and the height is more than three times the
         * width. For example, 400x1300 is extreme and 400x1200 is not.
         */
        @JvmStatic
        fun isExtremeRatio(w: Int, h: Int): Boolean {
            return w > 0 && h > 0 && (h > w * 3)
        }

        /**
         * The caller's builder is mutated, so repeated calls log the growing accumulated text, not
         * just the newest message.
         */
        @JvmStatic
        fun appendAndLog(builder1: StringBuilder, message: String?, tag: String?) {
            builder1.append(message)
            LogUtils.file(tag, builder1.toString())
        }

        /**
         * Decides from the live view tree whether a navigation bar is showing; any non-Activity
         * context returns false. It looks for a visible direct child of the decor view whose
         * resource entry name is navigationBarBackground. When one is found, devices whose brand
         * or manufacturer contains the first RomBrands entry consult a global setting below API
         * 29. Otherwise the bar counts only if the decor's UI flags do not hide navigation.
         */
        @JvmStatic
        fun hasNavigationBar(context: Context): Boolean {
            var result = false
            if (context is Activity) {

                val activity = context
                val viewGroup = activity.window.decorView as ViewGroup
                var i = 0
                val count = viewGroup.childCount
                while (i < count) {
                    val view = viewGroup.getChildAt(i)
                    val id = view.id
                    if (id != View.NO_ID) {
                        var resourceEntryName = ""
                        // An id that does not resolve to a name leaves the name empty, so that
                        // child is skipped.
                        try {
                            resourceEntryName = activity.resources.getResourceEntryName(id)
                        } catch (ignore: Exception) {
                        }
                        val newInstance: Boolean = "navigationBarBackground" == resourceEntryName
                        val isVisibility = view.visibility == View.VISIBLE
                        if (newInstance && isVisibility) {
                            result = true
                            break
                        }
                    }
                    ++i
                }
                if (result) {
                    var brand = "unknown"
                    try {
                        val MODEL = Build.BRAND
                        if (!TextUtils.isEmpty(MODEL)) {
                            brand = MODEL.lowercase(Locale.getDefault())
                        }
                    } catch (t: Throwable) {
                        brand = "unknown"
                    }
                    var manufacturer = "unknown"
                    try {
                        val MODEL = Build.MANUFACTURER
                        if (!TextUtils.isEmpty(MODEL)) {
                            manufacturer = MODEL.lowercase(Locale.getDefault())
                        }
                    } catch (ignore: Throwable) {
                    }
                    val emulatorManufactureArray = RomBrands.brands
                    val isEmulator = brand.contains(emulatorManufactureArray[0])
                        || manufacturer.contains(emulatorManufactureArray[0])
                    if (isEmulator && Build.VERSION.SDK_INT < 29) {
                        try {
                            // Returns true when the setting reads 0. A missing setting throws, is
                            // ignored, and the flag check below decides instead.
                            return Settings.Global.getInt(activity.contentResolver, "navigationbar_hide_bar_enabled") == 0
                        } catch (ignore: Exception) {
                        }
                    }
                    // The bar counts as shown only when SYSTEM_UI_FLAG_HIDE_NAVIGATION is clear on
                    // the decor view.
                    result = viewGroup.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
                }
            }
            return result
        }

        /**
         * Navigation bar height in pixels, or 0 when hasNavigationBar finds none. Portrait and
         * landscape read different framework dimens. The same density correction as in
         * getStatusBarHeight applies, and a missing resource gives 0.
         */
        private fun getNavigationBarHeight(context: Context): Int {
            var resourceId: Int
            val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            var height = 0
            if (hasNavigationBar(context)) {
                val key =
                    if (isPortrait) "navigation_bar_height" else "navigation_bar_height_landscape"
                try {
                    resourceId = Resources.getSystem().getIdentifier(key, "dimen", "android")
                    if (resourceId > 0) {
                        val orgHeight1 = context.resources.getDimensionPixelSize(resourceId)
                        height = Resources.getSystem().getDimensionPixelSize(resourceId)
                        if (height < orgHeight1) {
                            val currDensity = context.resources.displayMetrics.density
                            val fn = orgHeight1 * Resources.getSystem().displayMetrics.density / currDensity
                            height = (if (fn >= 0.0f) fn + 0.5f else fn - 0.5f).toInt()
                        }
                    } else {
                        height = 0
                    }

                } catch (ignore: Resources.NotFoundException) {
                    height = 0
                }
            }
            return height
        }

        /**
         * Uploads one log file and returns true only for a 2xx response. It blocks on execute, so
         * it must run off the main thread. A dedicated client is built for each call. The
         * multipart form carries the file, app_id and mg_id, with null ids replaced by empty
         * strings first. The request is signed with an HMAC header, and url must be non-null.
         */
        @JvmStatic
        fun uploadLogFile(
            url: String?, requestId: String?,
            compressedFile: File, appId: String?, mgId: String?
        ): Boolean {
            var requestId = requestId
            var appId = appId
            var mgId = mgId

            if (requestId == null) {
                requestId = ""
            }

            if (appId == null) {
                appId = ""
            }

            if (mgId == null) {
                mgId = ""
            }

            // 创建日志拦截器
            val interceptor = HttpLogInterceptor()
            interceptor.level = 3
            interceptor.logger.tag = "UploadHttpLoggingInterceptor"

            // 添加 EventListener
            val eventListener = LoggingEventListenerFactory()
            eventListener.tag = "UploadLoggingEventListener"

            // Connect timeout 15 s, read and write 30 s. These settings apply only to this upload
            // client, not the shared one.
            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.connectTimeout(15, TimeUnit.SECONDS)
            okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)
            okHttpClientBuilder.addInterceptor(interceptor)
            okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
            okHttpClientBuilder.eventListenerFactory(eventListener)
            okHttpClientBuilder.dns(Ipv4PreferredDns("UploadLoggingIpv4PreferredDns"))
            val okHttpClient = okHttpClientBuilder.build()

            // The file is streamed from disk when the request body is written, not read into
            // memory here.
            val fileRequestBody = compressedFile.asRequestBody("application/octet-stream".toMediaType())

            val requestBody =
                MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", compressedFile.name, fileRequestBody)
                    .addFormDataPart("app_id", appId)
                    .addFormDataPart("mg_id", mgId).build()

            val requestBuilder = RequestFactory.newBuilder(requestId, RequestExtras(), null)
            val sdkKey = ConfigProvider.sdkKey
            val timestamp = 2.toString()
            val token = ConfigProvider.token()
            // The signed text is whatever SUDdo.SUDdo returns for the requestId&appId&timestamp
            // builder, the & separator and the token.
            val fileTokenMessageId = SUDdo.SUDdo(
                StringBuilder().append(requestId).append("&").append(appId).append("&").append(timestamp),
                "&",
                token
            )

            // 使用 HmacSHA1 算法生成签名
            val privateKey = ConfigProvider.signKey
            var signatureBytes: ByteArray?
            try {
                // HMAC-SHA1 keyed with the UTF-8 bytes of ConfigProvider.signKey over that text.
                // The 20-byte result is hex-encoded for the header.
                val mac = Mac.getInstance("HmacSHA1")
                val secretKeySpec =
                    SecretKeySpec(privateKey.toByteArray(StandardCharsets.UTF_8), "HmacSHA1")
                mac.init(secretKeySpec)
                signatureBytes = mac.doFinal(fileTokenMessageId.toByteArray(StandardCharsets.UTF_8))
            } catch (e: Exception) {
                e.printStackTrace()
                signatureBytes = null
            }
            val hexSignature = Digests.toHex(signatureBytes, false)

            val request =
                requestBuilder
                    .addHeader("sud-sdk-signature", hexSignature)
                    .url(url!!)
                    .post(requestBody)
                    .build()
            // execute blocks until a response arrives or a timeout fires. Any IO error is logged
            // and returns false.
            try {
                // 执行请求
                val response = okHttpClient.newCall(request).execute()
                // 输出响应内容
                if (response.isSuccessful) {
                    // string() reads the whole body and closes it.
                    LogUtils.file(
                        "ReportCLogUtils",
                        "upload response:" + (if (response.body != null) response.body!!.string() else null)
                    )
                    return true
                }
                return false
            } catch (e: Exception) {
                LogUtils.file(
                    "ReportCLogUtils",
                    LogUtils.getErrorInfo(e)
                )
                return false
            }
        }

        /**
         * Uploads each file in logRoot whose metadata is still in the log prefs file. The file
         * name is the key of a JSON entry with appId, mgId, requestId and filePath, and filePath
         * is what gets uploaded. Entries lacking requestId or appId are removed along with their
         * file. Entries with no filePath, a missing or empty target, or no upload URL are skipped
         * and kept. Uploads run one after another on the calling thread.
         */
        @JvmStatic
        fun uploadPendingLogs(logRoot: File?) {
            if (logRoot == null) return
            val children = logRoot.listFiles()
            // An empty or unlistable folder clears the whole prefs file and ends the pass with
            // nothing pending.
            if (children == null || children.isEmpty()) {
                SpUtils.of("TechSudMGPCLog.sp").prefs.edit().clear()
                    .apply()
                hasPendingLogs = false
                return
            }
            // Reset before the loop; only a failed upload sets it again.
            hasPendingLogs = false
            for (file in children) {
                val logName = file.name
                val logStr = SpUtils.of("TechSudMGPCLog.sp")
                    .prefs.getString(logName, "")
                var appId: String? = null
                var mgId: Long = 0L
                var requestId: String? = null
                var filePath: String? = null
                try {
                    // A missing entry reads as an empty string, which JSONObject rejects. The
                    // fields then stay null, and the entry is treated as bad data below.
                    val jsonObject = JSONObject(logStr)
                    appId = jsonObject.optString("appId")
                    // optLong gives 0 when the key is absent, so such logs upload with mg_id 0.
                    mgId = jsonObject.optLong("mgId")
                    requestId = jsonObject.optString("requestId")
                    filePath = jsonObject.optString("filePath")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(
                        appId
                    )
                ) {
                    // 脏数据
                    SpUtils.of("TechSudMGPCLog.sp")
                        .remove(logName)
                    file.delete()
                    continue
                }
                if (TextUtils.isEmpty(filePath)) {
                    continue
                }
                val postFile = File(filePath)
                // A missing or zero-length target is skipped without touching its prefs entry, so
                // it is looked at again on the next pass.
                if (!postFile.exists() || postFile.length() <= 0) {
                    continue
                }
                var url: String? = null
                // The upload URL is read again from the loaded config for every file.
                val configHelper = ConfigProvider.loadedConfig
                if (configHelper != null) {
                    val config = configHelper.value as ConfigHolder?
                    if (config != null) {
                        val apiCfg = config.logReportCfg
                        if (apiCfg != null) {
                            url = apiCfg.uploadUrl as String?
                        }
                    }
                }
                if (TextUtils.isEmpty(url)) continue
                val result = uploadLogFile(
                    url, requestId, postFile, appId, "$mgId"
                )
                if (result) {
                    postFile.delete()
                    SpUtils.of("TechSudMGPCLog.sp")
                        .remove(requestId)
                } else {
                    hasPendingLogs = true
                }
            }
        }

        /**
         * Appends one element in a fixed order of checks. transform wins when given. null and any
         * CharSequence go in as text, with null written as the letters null. A Char is appended as
         * a character, and anything else through toString.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            if (transform != null) {
                builder.append(transform(element))
                return
            }
            if (element == null || element is CharSequence) {
                builder.append(element as CharSequence?)
                return
            }
            if (element is Char) {
                builder.append(element)
                return
            }
            builder.append(element.toString())
        }

        /**
         * Builds selector items for the files directly inside folderPath that pass
         * MediaFileFilter; the listing is not recursive. It returns null for an empty path and an
         * empty list when the folder is missing or cannot be listed. Every kept file is opened to
         * read its dimensions or duration, so each file costs one read.
         */
        @JvmStatic
        fun listFolderMedia(context: Context, folderPath: String?): ArrayList<MediaItem>? {
            if (TextUtils.isEmpty(folderPath)) {
                return null
            }
            val list = ArrayList<MediaItem>()
            val folder = File(folderPath)
            if (folder.exists()) {
                val files = folder.listFiles(MediaFileFilter())
                if (files != null) {
                    val config = SelectorProvider.getInstance().selectorConfig
                    // MD5 is requested once per folder; if it is unavailable, ids fall back to
                    // modification times below.
                    val digest: MessageDigest? = try {
                        MessageDigest.getInstance("MD5")
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                        null
                    }
                    for (child in files) {
                        val mimeType = getMimeType(child.absolutePath)
                        val chooseMode = config.chooseMode
                        // Modes 1, 2 and 3 keep only images, videos or audio respectively. Each is
                        // further limited to queryOnlyList when that list is non-empty, and any
                        // other mode keeps every type.
                        if (chooseMode == 1) {
                            if (!PictureMimeType.isHasImage(mimeType)) {
                                continue
                            }
                            val imageTypes = config.queryOnlyList
                            if (imageTypes != null && imageTypes.size > 0 && !config.queryOnlyList.contains(mimeType)) {
                                continue
                            }
                        } else if (chooseMode == 2) {
                            if (!PictureMimeType.isHasVideo(mimeType)) {
                                continue
                            }
                            val videoTypes = config.queryOnlyList
                            if (videoTypes != null && videoTypes.size > 0 && !config.queryOnlyList.contains(mimeType)) {
                                continue
                            }
                        } else if (chooseMode == 3) {
                            if (!PictureMimeType.isHasAudio(mimeType)) {
                                continue
                            }
                            val audioTypes = config.queryOnlyList
                            if (audioTypes != null && audioTypes.size > 0 && !config.queryOnlyList.contains(mimeType)) {
                                continue
                            }
                        }
                        // GIFs are dropped unless the config allows them, whatever the mode.
                        if (!config.isGif && PictureMimeType.isHasGif(mimeType)) {
                            continue
                        }
                        var absolutePath: String? = child.absolutePath
                        val length = child.length()
                        // Empty files are skipped before any metadata is read.
                        if (length <= 0L) {
                            continue
                        }
                        // id from the MD5 of the path, or the modification time when MD5 is unavailable
                        val id: Long = if (digest != null) {
                            // digest() resets the MessageDigest, so the shared instance hashes
                            // each path independently. toLong keeps the low 64 bits of the 128-bit
                            // hash, which can be negative.
                            digest.update(absolutePath!!.toByteArray())
                            BigInteger(1, digest.digest()).toLong()
                        } else {
                            child.lastModified() / 1000L
                        }
                        // Every item from one folder gets a bucket id from the folder name's hash
                        // code, so two folders with the same name share it.
                        val bucketId = ValueUtils.toLong(folder.name.hashCode())
                        val dateAdded = child.lastModified() / 1000L
                        val duration: Long
                        val width: Int
                        val height: Int
                        if (PictureMimeType.isHasVideo(mimeType)) {
                            val info = getVideoInfo(context, absolutePath)
                            width = info.width
                            height = info.height
                            duration = info.duration
                        } else if (PictureMimeType.isHasAudio(mimeType)) {
                            val info = getAudioInfo(context, absolutePath)
                            width = info.width
                            height = info.height
                            duration = info.duration
                        } else {
                            val info = getImageSize(context, absolutePath)
                            width = info.width
                            height = info.height
                            duration = 0L
                        }
                        // Images are always kept. Video and audio are kept only when a non-zero
                        // duration was read, so unreadable media drops out.
                        if (!PictureMimeType.isHasVideo(mimeType) && !PictureMimeType.isHasAudio(mimeType) || duration != 0L) {
                            val media = MediaItem()
                            media.bucketId = -1L
                            media.id = id
                            media.path = absolutePath
                            media.realPath = absolutePath
                            media.fileName = child.name
                            media.parentFolderName = folder.name
                            media.duration = duration
                            media.chooseModel = config.chooseMode
                            media.mimeType = mimeType
                            media.width = width
                            media.height = height
                            media.size = length
                            media.bucketId = bucketId
                            media.dateAddedTime = dateAdded
                            // sandboxPath holds the path only from Android 10; earlier versions
                            // get null.
                            if (!SdkVersionUtils.isQ()) {
                                absolutePath = null
                            }
                            media.sandboxPath = absolutePath
                            list.add(media)
                        }
                    }
                }
            }
            return list
        }

        /**
         * Tints the button's icon. The drawable is wrapped and mutated so the tint does not spread
         * to other users of the same drawable. A stateful tint is resolved once, against the
         * layout's state followed by the button's state, and stored as a single-color list. It
         * therefore has to be recomputed with refreshIconDrawableState when those states change.
         * mode, when given, sets the blend mode.
         */
        @JvmStatic
        fun applyIconTint(
            layout: TextInputLayout,
            button: CheckableImageButton,
            tintList: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var drawable: Drawable? = button.drawable
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable).mutate()
                if (tintList != null && tintList.isStateful) {
                    val layoutState = layout.drawableState
                    val buttonState = button.drawableState
                    val length = layoutState.size
                    // The merged array holds the layout's states first, then the button's, so
                    // getColorForState sees both at once.
                    val mergedState = Arrays.copyOf(layoutState, layoutState.size + buttonState.size)
                    System.arraycopy(buttonState, 0, mergedState, length, buttonState.size)
                    DrawableCompat.setTintList(
                        drawable,
                        ColorStateList.valueOf(tintList.getColorForState(mergedState, tintList.defaultColor))
                    )
                } else {
                    DrawableCompat.setTintList(drawable, tintList)
                }
                if (mode != null) {
                    DrawableCompat.setTintMode(drawable, mode)
                }
            }
            // setImageDrawable runs only when wrapping produced a different object from the one
            // the button already holds.
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        /**
         * Wraps listFolderMedia's result in a single folder, or returns null when the path is
         * empty or nothing qualifies. Items are sorted with MediaComparator(1), and the first item
         * after sorting supplies the folder's cover path, MIME type and bucket id.
         */
        @JvmStatic
        fun loadFolder(context: Context, folderPath: String?): MediaFolder? {
            val list = listFolderMedia(context, folderPath)
            if (list != null && list.size > 0) {
                Collections.sort(list, MediaComparator(1))
                val first = list[0]
                val folder = MediaFolder()
                folder.folderName = first.parentFolderName
                folder.firstImagePath = first.path
                folder.firstMimeType = first.mimeType
                folder.bucketId = first.bucketId
                folder.folderTotalNum = list.size
                folder.data = list
                return folder
            }
            return null
        }

        /**
         * Saves the language choice, then applies it. null stores the follow-system marker and
         * applies the system's current locale. Otherwise the stored value is language$country, for
         * example zh$CN. The true argument commits the write synchronously before the update
         * starts, and the listener hears the outcome through LocaleResultCallback.
         */
        @JvmStatic
        fun applyLanguage(locale: Locale?, listener: LanguageListener?) {
            if (locale == null) {
                SpStore.getInstance("Utils").put("KEY_LOCALE", "VALUE_FOLLOW_SYSTEM", true)
            } else {
                SpStore.getInstance("Utils").put("KEY_LOCALE", locale.language + "\$" + locale.country, true)
            }
            updateLocale(
                locale ?: getLocale(Resources.getSystem().configuration),
                0,
                LocaleResultCallback(listener)
            )
        }

        /**
         * Opens WebViewActivity with the url extra and an empty title extra.
         */
        @JvmStatic
        fun openWebView(context: Context, url: String?) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", "")
            context.startActivity(intent)
        }

        /**
         * True unless the context is, or directly wraps, a finishing or destroyed Activity. Only
         * one wrapper level is unwrapped. An application context, a service context or null counts
         * as alive.
         */
        @JvmStatic
        fun isContextAlive(context: Context?): Boolean {
            val destroyed: Boolean
            if (context !is Activity) {
                if (context !is ContextWrapper) {
                    return true
                }
                if (context.baseContext !is Activity) {
                    return true
                }
                destroyed = isActivityDestroyed(context.baseContext as Activity)
            } else {
                destroyed = isActivityDestroyed(context)
            }
            return !destroyed
        }

        /**
         * Above API 23 returns a FileProvider content URI whose authority is the package name plus
         * a fixed suffix. That provider must be declared and must cover the file's directory, or
         * getUriForFile throws IllegalArgumentException. On API 23 and below a plain file URI is
         * returned.
         */
        @JvmStatic
        fun getFileUri(context: Context, file: File): Uri {
            val authority = context.packageName + ".luckProvider"
            if (Build.VERSION.SDK_INT > 23) {
                return FileProvider.getUriForFile(context, authority, file)
            }
            return Uri.fromFile(file)
        }

        /**
         * Loads className and builds it with its no-argument constructor. A missing class throws
         * IllegalArgumentException. Each reflective failure goes through
         * throwModuleInstantiationError; the NullPointerException after it only gives the catch
         * branch the Nothing type the expression needs. When construction succeeds, a
         * RuntimeException naming the instance is thrown, so the method never returns normally.
         */
        @JvmStatic
        fun parseModule(className: String?) {
            val clazz: Class<*> = try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                throw IllegalArgumentException("Unable to find GlideModule implementation", e)
            }
            val module: Any = try {
                clazz.getDeclaredConstructor().newInstance()
            } catch (e: InstantiationException) {
                throwModuleInstantiationError(clazz, e)
                throw NullPointerException()
            } catch (e: IllegalAccessException) {
                throwModuleInstantiationError(clazz, e)
                throw NullPointerException()
            } catch (e: NoSuchMethodException) {
                throwModuleInstantiationError(clazz, e)
                throw NullPointerException()
            } catch (e: InvocationTargetException) {
                throwModuleInstantiationError(clazz, e)
                throw NullPointerException()
            }
            throw RuntimeException("Expected instanceof GlideModule, but found: " + module)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        fun updateLocale(locale: Locale, retryCount: Int, callback: LocaleResultCallback) {
            // Writes locale into the app Resources configuration, then compares it with the locale
            // read before this write. A call that changes language or country therefore never
            // succeeds by itself. It schedules RetryLocaleTask on the UI thread while retryCount
            // is below 20, and success is reported by a later call that finds the locale already
            // in place. At 20 the failure is logged and reported as false.
            val resources = AppHolder.getApp().resources
            val configuration = resources.configuration
            val oldLocale = getLocale(configuration)
            configuration.setLocale(locale)
            AppHolder.getApp().resources.updateConfiguration(configuration, resources.displayMetrics)
            // stringEquals treats two nulls as equal, so locales without a country still match.
            if (stringEquals(locale.language, oldLocale.language) && stringEquals(locale.country, oldLocale.country)) {
                callback.onResult(true)
                return
            }
            // retry until the app resources report the new locale
            if (retryCount < 20) {
                // 16 ms is about one frame at 60 Hz.
                ThreadHelper.runOnUiThreadDelayed(RetryLocaleTask(locale, retryCount, callback, 4), 16L)
                return
            }
            Log.e("LanguageUtils", "appLocal didn't update.")
            callback.onResult(false)
        }

        /**
         * Throws IllegalArgumentException with message when condition is false; note that the
         * message comes first in the argument order.
         */
        @JvmStatic
        fun checkArgument(message: String?, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        /**
         * Converts the EXIF Orientation tag to clockwise degrees: 3 gives 180, 6 gives 90 and 8
         * gives 270. Normal, mirrored and missing values give 0, as does any error, including a
         * null file path. For content URIs the opened stream is closed afterwards.
         */
        @JvmStatic
        fun readOrientation(context: Context, path: String?): Int {
            var stream: InputStream? = null
            try {
                val exif: ExifInterface
                if (PictureMimeType.isContent(path)) {
                    val input = PictureContentResolver.openInputStream(context, Uri.parse(path))
                    stream = input
                    exif = ExifInterface(input)
                } else {
                    exif = ExifInterface(path!!)
                }
                val orientation = exif.getAttributeInt("Orientation", 1)
                return when (orientation) {
                    3 -> 180
                    6 -> 90
                    8 -> 270
                    else -> 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            } finally {
                closeSilently(stream)
            }
        }

        @JvmStatic
        fun canShowFragment(activity: FragmentActivity?, tag: String?): Boolean {
            // A null activity counts as destroyed, so the && stops before the !! is reached.
            // Otherwise showing is allowed only when no fragment already holds tag.
            return !isActivityDestroyed(activity) && activity!!.supportFragmentManager.findFragmentByTag(tag) == null
        }

        /**
         * Re-resolves a stateful tint after the layout or button changed state, since
         * applyIconTint stored a single color. Nothing happens without a drawable, or when the
         * tint is null or stateless. A newly wrapped, mutated drawable is set each time.
         */
        @JvmStatic
        fun refreshIconDrawableState(
            layout: TextInputLayout,
            button: CheckableImageButton,
            tintList: ColorStateList?
        ) {
            val drawable = button.drawable
            if (button.drawable != null && tintList != null && tintList.isStateful) {
                val layoutState = layout.drawableState
                val buttonState = button.drawableState
                val length = layoutState.size
                val mergedState = Arrays.copyOf(layoutState, layoutState.size + buttonState.size)
                System.arraycopy(buttonState, 0, mergedState, length, buttonState.size)
                val color = tintList.getColorForState(mergedState, tintList.defaultColor)
                val wrapped = DrawableCompat.wrap(drawable!!).mutate()
                DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color))
                button.setImageDrawable(wrapped)
            }
        }

        @JvmStatic
        fun checkArgumentNotNull(value: Any?) {
            // This resolves to the two-argument checkNotNull in this companion, because the
            // standard library's version takes a lambda. A null value throws NullPointerException
            // with the fixed message.
            checkNotNull(value, "Argument must not be null")
        }

        /**
         * Animates rotation over 250 ms at constant speed: flip true goes from 0 to 180 degrees,
         * false from 180 to 0. The start angle is fixed rather than read from the view, so a view
         * not already at it jumps first.
         */
        @JvmStatic
        fun rotateArrow(view: ImageView, flip: Boolean) {
            var from = 180.0f
            var to = 0.0f
            if (flip) {
                from = 0.0f
                to = 180.0f
            }
            val animator = ObjectAnimator.ofFloat(view, "rotation", from, to)
            animator.setDuration(250L)
            animator.interpolator = LinearInterpolator()
            animator.start()
        }

        @JvmStatic
        fun checkNotNull(value: Any?, message: String?) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Compresses bitmap as JPEG at quality 60 into stream and closes the caller's stream.
         * Exceptions are printed rather than thrown, so a failed save shows only in the log.
         */
        @JvmStatic
        fun saveBitmap(bitmap: Bitmap, stream: FileOutputStream) {
            var outputStream: ByteArrayOutputStream? = null
            try {
                outputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)
                stream.write(outputStream.toByteArray())
                stream.flush()
                stream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                closeSilently(stream)
                closeSilently(outputStream)
            }
        }

        /**
         * Accepts radix 2 through 36 inclusive. For example, 16 passes, while 1 or 37 throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun checkRadix(radix: Int) {
            val range: IntProgression = IntRange(2, 36)
            if (2 > radix || radix > range.last) {
                throw IllegalArgumentException(
                    "radix " + radix + " was not in valid range " + IntRange(2, 36)
                )
            }
        }

        /**
         * Sets the icon button's interaction flags from its listeners. It is focusable when it has
         * a click listener or listener is non-null, and clickable and pressable only with a click
         * listener. It is important for accessibility (1) only when focusable, else not important
         * (2). listener itself is never attached here.
         */
        @JvmStatic
        fun updateIconClickability(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            val hasOnClickListeners = ViewCompat.hasOnClickListeners(button)
            val longClickable = listener != null
            val focusable = hasOnClickListeners || longClickable
            button.setFocusable(focusable)
            button.setClickable(hasOnClickListeners)
            button.setPressable(hasOnClickListeners)
            button.setLongClickable(longClickable)
            ViewCompat.setImportantForAccessibility(button, if (focusable) 1 else 2)
        }

        /**
         * Requires strictly increasing zoom levels, so equal values also throw. For example, (1,
         * 1.75, 3) passes and (1, 1, 3) fails the first check.
         */
        @JvmStatic
        fun checkZoomLevels(minZoom: Float, midZoom: Float, maxZoom: Float) {
            if (minZoom >= midZoom) {
                throw IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value")
            }
            if (midZoom >= maxZoom) {
                throw IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value")
            }
        }

        /**
         * Applies only when the drawable shows an elevation overlay. It sums the elevation of
         * every ancestor that is a View, stopping at the first parent that is not, and stores the
         * total only if it changed.
         */
        @JvmStatic
        fun setParentAbsoluteElevation(view: View, drawable: ElevatedShapeDrawable) {
            if (drawable.isElevationOverlayEnabled) {
                var parent: ViewParent? = view.parent
                var elevation = 0.0f
                // sum the elevation of all ancestor views
                while (parent is View) {
                    elevation += ViewCompat.getElevation(parent)
                    parent = (parent as View).parent
                }
                if (drawable.parentAbsoluteElevation != elevation) {
                    drawable.parentAbsoluteElevation = elevation
                }
            }
        }

        /**
         * Ignores every Exception from close; a null argument is a no-op.
         */
        @JvmStatic
        fun closeSilently(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignored: Exception) {
                }
            }
        }

        /**
         * Computes n choose r in Int arithmetic. It multiplies from n down past the larger of r
         * and n - r, and divides by 1, 2, and so on up to the smaller. Interleaving the divisions
         * keeps each one exact. Example (5, 2): the denominators become 2 and 3, giving 5 / 1 = 5,
         * then 5 × 4 / 2 = 10. Intermediate products must fit in an Int.
         */
        @JvmStatic
        fun binomial(n: Int, r: Int): Int {
            var num = n
            var maxDenom = r
            var minDenom = num - maxDenom
            if (minDenom > maxDenom) {
                val tmp = minDenom
                minDenom = maxDenom
                maxDenom = tmp
            }
            var value = 1
            var j = 1
            while (num > maxDenom) {
                value *= num
                if (j <= minDenom) {
                    value /= j
                    j++
                }
                num--
            }
            while (j <= minDenom) {
                value /= j
                j++
            }
            return value
        }

        /**
         * Re-steps a range. The bounds stay and the step takes the range's direction, and the last
         * element becomes one the step reaches. For example, 1..10 by 3 gives 1, 4, 7, 10, while
         * 1..9 by 3 ends at 7. A step of 0 or less throws IllegalArgumentException.
         */
        @JvmStatic
        fun withStep(range: IntRange, step: Int): IntProgression {
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            return IntProgression.fromClosedRange(range.first, range.last, if (range.step > 0) step else -step)
        }
    }

    abstract fun updateMarginParams(params: ViewGroup.MarginLayoutParams, start: Int, end: Int)

    abstract fun buildCornerPath(path: OutlinePath, start: Float, end: Float)

    abstract fun getStartPosition(): Int

    abstract fun getEndPosition(): Int

    abstract fun getMinPosition(): Int

    abstract fun getMaxPosition(): Int

    abstract fun getViewPosition(view: View): Int

    abstract fun getParentPosition(parent: CoordinatorLayout): Int

    abstract fun getEdgePosition(): Int

    abstract fun isMovingOutward(velocity: Float): Boolean

    abstract fun isNearEdge(view: View): Boolean

    abstract fun isSwipeSignificant(velocityX: Float, velocityY: Float): Boolean

    abstract fun getMargin(params: ViewGroup.MarginLayoutParams): Int

    abstract fun calculateOffset(position: Int): Float

    abstract fun shouldHide(view: View, velocity: Float): Boolean
}
