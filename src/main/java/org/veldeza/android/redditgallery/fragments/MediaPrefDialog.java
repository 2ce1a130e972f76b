/*
 * Dialog that asks whether to enable thumbnails. OK calls RedditApi.setMediaEnabled with a
 * MediaPrefDialogCallback, which later broadcasts the status code; Cancel only writes
 * thumbnail_asked=true to the injected SharedPreferences. prefs and api must be set by injection
 * before a button is pressed, because their getters throw when unset. show adds the fragment under
 * its class-name tag and logs an IllegalStateException instead of letting it escape, and
 * onSaveInstanceState writes nothing.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.download.AndroidExtensionsKt;
import app.download.RedditApi;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.veldeza.android.redditgallery.R;
import org.veldeza.android.redditgallery.util.ErrorLogger;

public final class MediaPrefDialog extends HiltComponentFragment {
  
  public SharedPreferences prefs;

  public RedditApi api;

  public static final Companion Companion = new Companion(null);

  /**
   * Holds the simple class name and is used as the fragment tag in show.
   */
  private static final String TAG;

  static {
    String simpleName = MediaPrefDialog.class.getSimpleName();
    Intrinsics.checkNotNullExpressionValue(simpleName, "MediaPrefDialog::class.java.simpleName");
    TAG = simpleName;
  }

  public final RedditApi getApi() {
    RedditApi redditApi = this.api;
    if (redditApi != null) {
      return redditApi;
    }

    // This call throws, so the following return null is not reached.
    Intrinsics.throwUninitializedPropertyAccessException("api");
    return null;
  }

  public final SharedPreferences getPrefs() {
    SharedPreferences sharedPreferences = this.prefs;
    if (sharedPreferences != null) {
      return sharedPreferences;
    }

    Intrinsics.throwUninitializedPropertyAccessException("prefs");
    return null;
  }

  public final void show(FragmentManager fragmentManager) {
    Intrinsics.checkNotNullParameter(fragmentManager, "manager");
    try {
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "beginTransaction()");
      // Container id 0 adds the fragment without placing it in a view container, so its window
      // comes from onCreateDialog.
      fragmentTransaction.add(0, this, TAG);
      fragmentTransaction.commit();
    } catch (IllegalStateException ise) {
      ErrorLogger.report(ise);
      AndroidExtensionsKt.logNonFatal(ise);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    // The superclass method is not called and nothing is put into the bundle.
    Intrinsics.checkNotNullParameter(bundle, "outState");

  }

  @Override // androidx.fragment.app.DialogFragment
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MediaPrefDialog fragment = this;
    AlertDialog dialog = new AlertDialog.Builder(requireContext())
        .setTitle(R.string.enable_thumbnails_title)
        .setMessage(R.string.enable_thumbnails_msg)
        .setPositiveButton(R.string.enable, (di, i) -> {
          Intrinsics.checkNotNullParameter(fragment, "this$0");
          // The callback is built at click time, while the fragment still has a context to take
          // the application context from.
          fragment.getApi().setMediaEnabled(new MediaPrefDialogCallback(fragment));
        })
        .setNegativeButton(R.string.cancel, (di, i) -> {
          Intrinsics.checkNotNullParameter(fragment, "this$0");
          SharedPreferences prefs = fragment.getPrefs();
          SharedPreferences.Editor editor = prefs.edit();
          Intrinsics.checkNotNullExpressionValue(editor, "editor");
          // apply saves asynchronously; Cancel changes no media setting, it only records that the
          // question was answered.
          editor.putBoolean("thumbnail_asked", true);
          editor.apply();
        })
        .create();
    Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireContext()\u2026  }\n            .create()");

    return dialog;
  }

  public static final class Companion {
    private Companion() {}

    public final MediaPrefDialog newInstance() {
      return new MediaPrefDialog();
    }

    /**
     * Marker-taking constructor that only delegates to the private one; the static Companion field
     * is built through it.
     */
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
