/*
 * Gives typed references to the two children of the fragment_markdown_viewer layout, a TextView
 * and a ProgressBar, under a ConstraintLayout root. inflate creates the tree and passes its root
 * to bind. bind returns a binding only if both ids resolve, and otherwise throws with the missing
 * one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;

public final class FragmentMarkdownViewerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as TextView, so the layout may use any TextView subclass under id markdownView; the
   * cast in bind accepts subclasses.
   */
  @NonNull
  public final TextView markdownView;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentMarkdownViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView markdownView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.markdownView = markdownView;
    this.progressBar = progressBar;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentMarkdownViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since the root is added to it by hand
    // after inflation.
    View root = inflater.inflate(R.layout.fragment_markdown_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMarkdownViewerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // markdownView is looked up before progressBar, so when both are absent the error names
      // markdownView.
      id = R.id.markdownView;
      TextView markdownView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (markdownView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this cast runs only once both children are found.
      return new FragmentMarkdownViewerBinding((ConstraintLayout) rootView, markdownView,
          progressBar);
    }
    // id holds the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
