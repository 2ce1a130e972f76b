package org.veldeza.android.redditgallery

/**
 * The application. HiltInjectedApplication builds the app's one DaggerAppComponent.
 */
class App : HiltInjectedApplication()
