/*
 * Empty final class with no members, so it declares nothing.
 */
package org.veldeza.android.redditgallery.fragments;

public final class FragmentsModule {
}
