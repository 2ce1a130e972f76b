/*
 * Installs as a coroutine context element that catches exceptions a coroutine leaves unhandled and
 * passes each one to logNonFatal, so it is logged rather than crashing the app.
 */
package org.veldeza.android.redditgallery.fragments

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import app.download.logNonFatal

internal class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(coroutineContext: CoroutineContext, throwable: Throwable) {
        logNonFatal(throwable)
    }
}
