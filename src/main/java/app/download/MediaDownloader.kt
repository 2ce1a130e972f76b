/*
 * Fetches remote content over OkHttp and writes it to content URIs or files, or parses it as JSON
 * or UTF-8 text. It also offers helpers for building file names, writing streams and strings to
 * disk, deleting URIs or files and checking connectivity. Each network method returns an RxJava
 * Single whose callable runs only on subscription, on the io scheduler, and follows one path:
 * build a request, pick a progress-reporting client when a listener is given, execute it, reject
 * non-success responses, then consume the body inside use. buildFileName relies on
 * sanitizeFileName and the companion's INVALID_FILE_CHARS table.
 */
package app.download

import android.content.Context
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.URLUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.reactivex.Single
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.StringReader
import java.io.UnsupportedEncodingException
import java.io.Writer
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import io.reactivex.schedulers.Schedulers
import org.veldeza.android.redditgallery.util.ErrorLogger
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * okHttpClient serves every request made without a listener; context supplies the content
 * resolver, the media scanner and the connectivity service.
 */
class MediaDownloader(private val okHttpClient: OkHttpClient, private val context: Context) {

    /**
     * Produces digit-only stamps of fourteen characters: year, month, day, hour, minute and second
     * with no separators.
     */
    private val timestampFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)

    /**
     * Emits the same uri once the body has been copied into it; HTTP and I/O failures arrive as
     * onError rather than being thrown to the caller.
     */
    fun downloadToUri(url: String, uri: Uri, listener: ProgressResponseBody.ProgressListener? = null)
            : Single<Uri> {

        return Single.fromCallable<Uri> {

            val response = if (listener != null) {
                // Separate client that wraps the body to report download progress
                val progressClient = OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val originalResponse = chain.proceed(chain.request())
                            originalResponse.newBuilder()
                                .body(ProgressResponseBody(originalResponse.body!!, listener))
                                .build()
                        }
                        .build()

                val request = Request.Builder()
                        .url(url).build()

                // execute blocks until the headers arrive, which is acceptable because the
                // callable runs on an io thread.
                FirebasePerfOkHttpClient.execute(progressClient.newCall(request))
            } else {
                val request = Request.Builder()
                        .url(url).build()

                FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))
            }

            // isSuccessful covers codes 200 to 299; for example a 404 closes the response to free
            // the connection and fails the Single with DownloadException(url, 404).
            if (!response.isSuccessful) {
                response.close()
                throw DownloadException(url, response.code)
            }

            // The use blocks close the body and both streams even when the copy throws; the copy
            // moves data in 16 KiB chunks.
            response.body!!.use { responseBody ->
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    responseBody.byteStream().use { input ->
                        input.copyTo(outputStream, 16 * 1024)
                    }
                }

                // The scan is requested only after the output stream has been closed, so the media
                // index sees the finished content.
                MediaScannerConnection.scanFile(context, arrayOf(uri.toString()), null, null)
            }

            uri
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Same request and error handling as downloadToUri, but the body goes to f through
     * writeStreamToFile with scanning turned off, and f is emitted.
     */
    fun downloadToFile(url: String, f: File, listener: ProgressResponseBody.ProgressListener? = null)
            : Single<File> {

        return Single.fromCallable<File> {

            val response = if (listener != null) {
                val progressClient = OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val originalResponse = chain.proceed(chain.request())
                            originalResponse.newBuilder()
                                .body(ProgressResponseBody(originalResponse.body!!, listener))
                                .build()
                        }
                        .build()

                val request = Request.Builder()
                        .url(url).build()

                FirebasePerfOkHttpClient.execute(progressClient.newCall(request))
            } else {
                val request = Request.Builder()
                        .url(url).build()

                FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))
            }

            if (!response.isSuccessful) {
                response.close()
                throw DownloadException(url, response.code)
            }

            // writeStreamToFile does not close its input, so this use is what releases the body
            // and its connection.
            response.body!!.use { responseBody ->
                writeStreamToFile(responseBody.byteStream(), f, false)
            }

            f
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Reads and parses the whole file on subscription; a top-level value that is not an object
     * fails the cast with ClassCastException, delivered as onError.
     */
    fun readJsonFile(file: File?): Single<JsonObject> {
        return Single.fromCallable<JsonObject> {
            FileReader(file).use { reader ->
                JsonParser.parseReader(reader) as JsonObject
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Unlike the other fetch methods, a non-success status does not fail the Single; it is
     * reported inside the emitted object instead.
     */
    fun fetchJson(url: String, headers: Map<String, String>? = null,
                  listener: ProgressResponseBody.ProgressListener? = null): Single<JsonObject> {

        return Single.fromCallable {
            val requestBuilder = Request.Builder()
            // A null map adds no headers; addHeader appends, so a name already present gains a
            // second value rather than being replaced.
            headers?.forEach { entry ->
                requestBuilder.addHeader(entry.key, entry.value)
            }
            requestBuilder.url(url)

            val response = if (listener != null) {
                val progressClient = OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val originalResponse = chain.proceed(chain.request())
                            originalResponse.newBuilder()
                                .body(ProgressResponseBody(originalResponse.body!!, listener))
                                .build()
                        }
                        .build()

                FirebasePerfOkHttpClient.execute(progressClient.newCall(requestBuilder.build()))
            } else {
                FirebasePerfOkHttpClient.execute(okHttpClient.newCall(requestBuilder.build()))
            }

            if (response.isSuccessful) {
                // The reader is built without a charset, so it decodes with the platform default.
                response.body!!.use { responseBody ->
                    InputStreamReader(responseBody.byteStream()).use { reader ->
                        JsonParser.parseReader(reader) as JsonObject
                    }
                }
            } else {
                // Failed requests yield an object carrying only the HTTP status code
                response.close()
                // For example a 503 yields {"error":503}, so callers must check for the error key
                // before reading other fields.
                val obj = JsonObject()
                obj.addProperty("error", response.code)
                obj
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Emits the entire body decoded as UTF-8; on failure the status is logged before the Single
     * fails with DownloadException.
     */
    fun fetchText(url: String, listener: ProgressResponseBody.ProgressListener? = null)
            : Single<String> {

        return Single.fromCallable {
            val response = if (listener != null) {
                val progressClient = OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val originalResponse = chain.proceed(chain.request())
                            originalResponse.newBuilder()
                                .body(ProgressResponseBody(originalResponse.body!!, listener))
                                .build()
                        }
                        .build()

                val request = Request.Builder()
                        .url(url).build()

                FirebasePerfOkHttpClient.execute(progressClient.newCall(request))
            } else {
                val request = Request.Builder()
                        .url(url).build()

                FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))
            }

            if (!response.isSuccessful) {
                // Only the response summary is logged; the body is closed unread on failure.
                ErrorLogger.log(response.toString())
                response.close()
                throw DownloadException(url, response.code)
            }

            response.body!!.use { responseBody ->
                BufferedReader(InputStreamReader(responseBody.byteStream(), Charsets.UTF_8), 8 * 1024)
                        .use { reader ->
                            reader.readText()
                        }
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Returns a copy of the same length in which every character found in INVALID_FILE_CHARS
     * becomes '_'; for example "a/b:c" becomes "a_b_c", and an empty name stays empty.
     */
    private fun sanitizeFileName(name: String): String {
        val chars = name.toCharArray()

        for (x in 0 until chars.size) {
            for (invalidChar in INVALID_FILE_CHARS) {
                if (chars[x] == invalidChar) {
                    chars[x] = '_'
                    // One match is enough to replace the character, so the remaining table entries
                    // are not checked.
                    break
                }
            }
        }

        return String(chars)
    }

    /**
     * True only when a Wi-Fi network entry exists and reports connected, whether or not it is the
     * active network.
     */
    fun isWifiConnected(): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Checks the currently active network of any type; no active network yields false.
     */
    fun isNetworkConnected(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }

    /**
     * Overwrites f from the start, since FileOutputStream opens without append; the caller keeps
     * ownership of input and must close it.
     */
    fun writeStreamToFile(input: InputStream?, f: File, scanFile: Boolean) {

        // A null input throws IllegalArgumentException before the file is opened, so f is left
        // untouched.
        requireNotNull(input) { "input cannot be null" }

        var inputStream = input

        // Streams without mark support are wrapped in a BufferedInputStream before copying.
        if (!inputStream.markSupported()) {
            inputStream = BufferedInputStream(inputStream)
        }

        var output: OutputStream? = null
        try {
            output = BufferedOutputStream(FileOutputStream(f))
            inputStream.copyTo(output, 1024)
        } finally {
            if (output != null) {
                try {
                    output.close()
                } catch (e: IOException) {
                    logNonFatal(e)
                }

            }

            // The scan is requested even when the copy failed, because it sits in the finally
            // block.
            if (scanFile) {
                MediaScannerConnection.scanFile(context, arrayOf(f.toString()), null, null)
            }
        }
    }

    /**
     * Replaces the file's contents with data through a 1 KiB copy loop; a failure while closing
     * the writer is logged and swallowed.
     */
    fun writeStringToFile(data: String?, file: File?) {
        var writer: Writer? = null

        try {
            val inputStream = StringReader(data)
            writer = FileWriter(file)
            inputStream.copyTo(writer, 1024)
        } finally {
            if (writer != null) {
                try {
                    writer.close()
                } catch (e: IOException) {
                    logNonFatal(e)
                }

            }
        }
    }

    fun timestamp(): String {
        return timestampFormat.format(Date(currentTimeMillis))
    }

    /**
     * Returns -1 for a null uri, 0 when the resolver throws (the exception is logged), and
     * otherwise the number of rows the resolver reports deleted.
     */
    fun deleteUri(uri: Uri?): Long {
        if (uri == null) return -1

        var deletedRows: Long = 0

        try {
            deletedRows = context.contentResolver.delete(uri, null, null).toLong()
        } catch (e: Exception) {
            logNonFatal(e)
        }

        return deletedRows
    }

    /**
     * Returns the number of bytes freed, or 0 when file is null or delete() returns false.
     */
    fun deleteFile(file: File?): Long {
        if (file == null) return 0

        var deletedBytes: Long = 0

        // The size must be read before deleting, afterwards it is always 0
        val length = file.length()
        if (file.delete()) {
            deletedBytes = length
        }

        return deletedBytes
    }

    /**
     * Builds a name by sanitizing, optionally replacing '%', truncating to maxLength and turning
     * dots into '_'; for example "my.pic:v2" becomes "my_pic_v2".
     */
    fun buildFileName(title: String, maxLength: Int = 200,
                      replacePercent: Boolean = false): String {

        // maxLength values above 200 are rejected, so the default is also the largest allowed.
        if (maxLength > 200) throw IllegalArgumentException("must be less than 240")

        var sanitizedName = sanitizeFileName(title)
                .let { if (replacePercent) it.replace('%', '_') else it }

        // Nothing usable left after sanitizing: fall back to the URL-encoded title
        if (sanitizedName.isEmpty()) {
            try {
                sanitizedName = URLEncoder.encode(title, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                logNonFatal(e)
            }
        }

        // Truncation happens before the dot replacement, which keeps the length, so the result
        // never exceeds maxLength characters.
        if (sanitizedName.length > maxLength) {
            sanitizedName = sanitizedName.substring(0, maxLength)
        }

        return sanitizedName.replace(".", "_")
    }

    /**
     * Takes the extension, including its dot, from the file name URLUtil guesses; for example a
     * URL ending in photo.jpg gives ".jpg".
     */
    fun guessExtension(url: String?, fallbackExtension: String?): String {
        var extension = fallbackExtension

        val guessedName = URLUtil.guessFileName(url, null, "image/*")
        if (guessedName != null && guessedName.isNotEmpty()) {
            extension = guessedName.substring(guessedName.lastIndexOf("."))
        }

        // A null fallback and the ".bin" and ".gifv" results all map to ".mp4"; any other guessed
        // extension replaces the fallback.
        return if (extension == null || extension == ".bin" || extension == ".gifv") {
            ".mp4"
        } else {
            extension
        }
    }

    /**
     * Carries the HTTP status code for callers; url is stored privately and not passed to the
     * Exception message.
     */
    class DownloadException(private val url: String,
                            val statusCode: Int): Exception()

    companion object {

        /**
         * Characters that sanitizeFileName replaces with '_': path separators, quote, wildcard and
         * redirection characters, newline and '%'.
         */
        private val INVALID_FILE_CHARS = charArrayOf(':', '/', '?', '\"', '<', '>', '*', '|', '\\', '\n', '%')
    }
}
