package app.download

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File

/**
 * This is an extension function to handle setting the system bar margins on views properly
 *
 * @param left Whether the left margin needs to be set or not
 * @param top Whether the top margin needs to be set or not
 * @param right Whether the right margin needs to be set or not
 * @param bottom Whether the bottom margin needs to be set or not
 */
fun View.applySystemBarMargins(left: Boolean = false,
                               top: Boolean = false,
                               right: Boolean = false,
                               bottom: Boolean = false) {
    ViewCompat.setOnApplyWindowInsetsListener(this, {
                    view: View,
                    insets: WindowInsetsCompat ->

        applyInsetMargins(left, top, right, bottom, view, insets)
    })
}

/**
 * The returned insets are not consumed, so child views still receive them.
 */
private fun applyInsetMargins(left: Boolean, top: Boolean, right: Boolean, bottom: Boolean, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    // Get the layout params for the view
    val lparams: ViewGroup.LayoutParams = view.layoutParams

    // If the view has MarginLayoutParams, update the leftMargin, topMargin, rightMargin, and bottomMargin if
    // that margin should be updated
    if (lparams is ViewGroup.MarginLayoutParams) {
        // Only system bar insets are used; display cutout and IME insets are ignored here.
        val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        // Sides not requested keep the margin the layout declared on that side.
        lparams.setMargins(if (left) systemBars.left else lparams.leftMargin, if (top) systemBars.top else lparams.topMargin, if (right) systemBars.right else lparams.rightMargin,
            if (bottom) systemBars.bottom else lparams.bottomMargin)
    }

    // Set the view's layout params
    view.setLayoutParams(lparams)

    // Return the insets
    return insets
}

fun String.toSpanned(): Spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

// Extension property for getting the album cache directory path
val Fragment.albumCacheDir: File get() {
    // With no attached context the parent is null and the path becomes relative to the process
    // working directory.
    val directory = File(context?.cacheDir, "album")

    if (directory.exists()) {
        return directory
    }

    // The mkdirs result is ignored, so the returned directory may still not exist if creation
    // fails.
    directory.mkdirs()

    return directory
}

// Extension property for getting the gfycat cache directory path
val Fragment.gfycatCacheDir: File get() {
    val directory = File(context?.cacheDir, "gfycat")

    if (directory.exists()) {
        return directory
    }

    directory.mkdirs()

    return directory
}

// Extension property for getting the oembed cache directory path
val Fragment.oembedCacheDir: File get() {
    val directory = File(context?.cacheDir, "oembed")

    if (directory.exists()) {
        return directory
    }

    directory.mkdirs()

    return directory
}

/**
 * Navigating only when the current destination matches guards against a second tap firing after
 * navigation already left this fragment, which would throw. A null fragmentId only matches when
 * there is no current destination.
 */
inline fun Fragment.navigateIfCurrentDestination(directions: NavDirections, @IdRes fragmentId: Int?) {
    val navController: NavController = findNavController()

    // Check if the current destination of the nav controller is equal to the fragment id
    if (navController.currentDestination?.id == fragmentId) {
        navController.navigate(directions)
    }
}

fun Activity.registerLocalReceiver(broadcastReceiver: BroadcastReceiver?, intentFilter: IntentFilter) {
    // A null receiver is ignored so callers need not check before registering.
    if (broadcastReceiver == null) {
        return
    }

    LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter)
}

fun Fragment.registerFragmentLocalReceiver(broadcastReceiver: BroadcastReceiver?, intentFilter: IntentFilter) {
    if (broadcastReceiver == null) {
        return
    }

    // A detached fragment has no context, so registration is silently skipped.
    context?.let { context: Context ->
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter)
    }
}

fun Activity.sendLocalBroadcast(intent: Intent) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}

fun Fragment.sendFragmentLocalBroadcast(intent: Intent) {
    context?.let { context: Context ->
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}

/**
 * A null context from a detached fragment reaches the Intent constructor here.
 */
fun Fragment.startActivityFromFragment(clazz: Class<*>) = startActivity(Intent(context, clazz))

fun Activity.unregisterLocalReceiver(broadcastReceiver: BroadcastReceiver?) {
    if (broadcastReceiver == null) {
        return
    }

    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
}

fun Fragment.unregisterFragmentLocalReceiver(broadcastReceiver: BroadcastReceiver?) {
    if (broadcastReceiver == null) {
        return
    }

    // When detached the receiver stays registered, since there is no context to unregister with.
    context?.let { context: Context ->
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
    }
}

fun logNonFatal(throwable: Throwable?) {
    // A null throwable is dropped instead of being recorded.
    throwable?.let { _: Throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
}

val currentTimeMillis: Long get() = System.currentTimeMillis()
