/*
 * Binds the dialog_loading_indicator layout to a typed field for its progress bar. inflate creates
 * the tree, optionally adds it to a parent, and passes it to bind. bind finds R.id.progressBar and
 * wraps it with the root ConstraintLayout, or throws, naming that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;

public final class LoadingIndicatorDialogBinding {
    public final ProgressBar progressBar;
    private final ConstraintLayout root;

    private LoadingIndicatorDialogBinding(ConstraintLayout constraintLayout, ProgressBar progressBar) {
        this.root = constraintLayout;
        this.progressBar = progressBar;
    }

    /**
     * There is a single required child, so every failure names R.id.progressBar. The cast to
     * ConstraintLayout runs only after that child is found.
     */
    public static LoadingIndicatorDialogBinding bind(View view) {
        int i = R.id.progressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progressBar);
        if (progressBar != null) {
            return new LoadingIndicatorDialogBinding((ConstraintLayout) view, progressBar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static LoadingIndicatorDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is never attached by the inflater itself. When z is true it is added to viewGroup
     * by hand, which must then not be null.
     */
    public static LoadingIndicatorDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.dialog_loading_indicator, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }
}
