/*
 * Shows a loading indicator as a dialog. show() adds it to a FragmentManager under a fixed tag,
 * onCreateView inflates the view binding and removes the dialog's title and window background, and
 * dismiss() closes it. The binding exists only while the view does and is dropped in
 * onDestroyView. An IllegalStateException from show() and any Throwable from dismiss() are logged
 * rather than thrown, so both calls return normally.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.download.AndroidExtensionsKt;
import app.ui.binding.LoadingIndicatorDialogBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.veldeza.android.redditgallery.util.ErrorLogger;

public final class LoadingIndicatorDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * The class's simple name, used as the fragment tag when show() adds the dialog.
     */
    private static final String TAG;

    static {
        String simpleName = LoadingIndicatorDialogFragment.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "LoadingIndicatorDialogFr\u2026nt::class.java.simpleName");
        TAG = simpleName;
    }

    /**
     * Holder for the factory method; newInstance returns a new fragment with no arguments each
     * time.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this only forwards to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final LoadingIndicatorDialogFragment newInstance() {
            return new LoadingIndicatorDialogFragment();
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView; binding is null outside that window.
     */
    private final LoadingIndicatorDialogBinding getBinding() {
        LoadingIndicatorDialogBinding currentBinding = binding;
        Intrinsics.checkNotNull(currentBinding);
        return currentBinding;
    }

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so the fragment holds no views after
     * they are destroyed.
     */
    private LoadingIndicatorDialogBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog;
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflates with getLayoutInflater() rather than the inflater argument, and with no parent,
        // so the root's layout params do not come from a container.
        binding = LoadingIndicatorDialogBinding.inflate(getLayoutInflater());
        // getDialog() is null when the fragment is not shown as a dialog, and then all window
        // setup is skipped.
        if ((dialog = getDialog()) != null) {
            Window dialogWindowFeature = dialog.getWindow();
            if (dialogWindowFeature != null) {
                // No title is requested before DialogFragment sets the returned view as the
                // content, since window features cannot be requested after content is set.
                dialogWindowFeature.requestFeature(Window.FEATURE_NO_TITLE);
            }
            // The window is fetched a second time instead of reusing the earlier local; each null
            // check skips only its own step.
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow !=  null) {
                // A transparent background, so only the layout itself is drawn.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // getBinding() cannot fail here, since binding was assigned a non-null value just above.
        ConstraintLayout b = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(b, "binding.root");
        return b;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView(), so a later getBinding() throws instead of handing
        // out destroyed views.
        binding =  null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only checks outState for null: nothing is written, and the superclass method is not
        // called.
        Intrinsics.checkNotNullParameter(outState, "outState");
    }

    @Override
    public void dismiss() {
        try {
            // Any Throwable from the dismiss step is logged as non-fatal and not thrown to the
            // caller.
            super.dismiss();
        } catch (Throwable e) {
            // The throwable goes to logNonFatal and is not rethrown, so the caller returns
            // normally whether or not the dialog was actually dismissed.
            AndroidExtensionsKt.logNonFatal(e);
        }
    }

    /**
     * The manager passed in becomes the host; commit() schedules the add rather than running it at
     * once.
     */
    public final void show(FragmentManager manager) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction()");
            // Container id 0 adds the fragment without putting its view into any container, so the
            // DialogFragment shows it in its own dialog window; TAG lets it be looked up by tag
            // later.
            transaction.add(0, this, TAG);
            // An IllegalStateException from this commit is caught, reported and logged as
            // non-fatal.
            transaction.commit();
        } catch (IllegalStateException e) {
            // Reported and logged as non-fatal; the fragment is not added, and show() returns
            // normally either way.
            ErrorLogger.report(e);
            AndroidExtensionsKt.logNonFatal(e);
        }
    }
}
