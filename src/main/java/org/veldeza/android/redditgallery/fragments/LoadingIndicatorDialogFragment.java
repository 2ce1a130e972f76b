package org.veldeza.android.redditgallery.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.e_2;
import androidx.fragment.app.f0_2;
import androidx.fragment.app.w_2;

import app.ui.binding.h_2;

/**
 * Dialog that shows a loading layout; it keeps no saved state.
 */
public final class LoadingIndicatorDialogFragment extends e_2 {
    public static final Companion Companion = new Companion(null);
    private static final String TAG;

    static {
        // Used as the tag when the fragment is added in show().
        String simpleName = LoadingIndicatorDialogFragment.class.getSimpleName();
        nc.l_2.d(simpleName, "LoadingIndicatorDialogFr\u2026nt::class.java.simpleName");
        TAG = simpleName;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(nc.g_2 marker) {
            this();
        }

        public final LoadingIndicatorDialogFragment newInstance() {
            return new LoadingIndicatorDialogFragment();
        }
    }

    /**
     * Valid only between S0 and V0; binding is null outside that window.
     */
    private final h_2 getBinding() {
        h_2 currentBinding = binding;
        nc.l_2.b(currentBinding);
        return currentBinding;
    }

    private h_2 binding;

    @Override
    public View S0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog;
        nc.l_2.e(inflater, "inflater");
        // Must run before getBinding(), which is used below.
        binding = h_2.c(X());
        if ((dialog = s2()) != null) {
            Window dialogWindowFeature = dialog.getWindow();
            if (dialogWindowFeature != null) {
                // Feature 1 is requested before setContentView, since window features cannot be
                // requested after content is set.
                dialogWindowFeature.requestFeature(1);
            }
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow !=  null) {
                // Colour 0 is fully transparent, so only the layout itself is drawn.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.setContentView(getBinding().b());
        }
        ConstraintLayout b = getBinding().b();
        nc.l_2.d(b, "binding.root");
        return b;
    }

    @Override
    public void V0() {
        // Released so the destroyed view hierarchy is not kept alive; getBinding() must not be
        // called after this.
        binding =  null;
        super.V0();
    }

    @Override
    public void k1(Bundle outState) {
        // Saves nothing, so the dialog keeps no state across recreation.
        nc.l_2.e(outState, "outState");
    }

    @Override
    public void p2() {
        try {
            // Any Throwable from the dismiss step is passed to ge.d_2.k and not thrown to the
            // caller.
            super.p2();
        } catch (Throwable e) {
            ge.d_2.k(e);
        }
    }

    /**
     * Adds the dialog through a transaction instead of the standard show method, so an
     * IllegalStateException can be caught.
     */
    public final void show(w_2 manager) {
        nc.l_2.e(manager, "manager");
        try {
            f0_2 transaction = manager.o();
            nc.l_2.d(transaction, "beginTransaction()");
            transaction.c(0, this, TAG);
            // An IllegalStateException from this commit is caught and passed to ve.a_2 and
            // ge.d_2.k.
            transaction.j();
        } catch (IllegalStateException e) {
            ve.a_2.a.b(e);
            ge.d_2.k(e);
        }
    }
}
