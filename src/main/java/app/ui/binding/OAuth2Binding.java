/*
 * Binds the activity_oauth2 layout to typed fields for its progress bar, its text view and its
 * WebView. inflate creates the tree and passes it to bind. bind finds the three children in order
 * and wraps them with the root ConstraintLayout, or throws, naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;

public final class OAuth2Binding {
    /**
     * Filled from R.id.progress.
     */
    public final ProgressBar progressBar;
    private final ConstraintLayout root;
    /**
     * Filled from R.id.textView2.
     */
    public final TextView textView;
    public final WebView webView;

    private OAuth2Binding(ConstraintLayout constraintLayout, ProgressBar progressBar, TextView textView, WebView webView) {
        this.root = constraintLayout;
        this.progressBar = progressBar;
        this.textView = textView;
        this.webView = webView;
    }

    /**
     * The lookup order is progress, textView2, webView. Example: if progress is found but
     * textView2 is not, the exception names R.id.textView2 and the WebView is never looked up. The
     * root cast runs only after all three are present.
     */
    public static OAuth2Binding bind(View view) {
        int i = R.id.progress;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress);
        if (progressBar != null) {
            i = R.id.textView2;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.textView2);
            if (textView != null) {
                i = R.id.webView;
                WebView webView = (WebView) ViewBindings.findChildViewById(view, R.id.webView);
                if (webView != null) {
                    return new OAuth2Binding((ConstraintLayout) view, progressBar, textView, webView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static OAuth2Binding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater never attaches the view. It is added to viewGroup only when z is true, and that
     * needs a non-null viewGroup.
     */
    public static OAuth2Binding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_oauth2, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }
}
