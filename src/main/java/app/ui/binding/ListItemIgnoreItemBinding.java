/*
 * Gives typed references to a drag-handle ImageView and a TextView in the list_item_ignore_item
 * layout under a ConstraintLayout root. inflate builds the tree and hands its root to bind. bind
 * either resolves both ids and builds the binding or throws, naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;

public final class ListItemIgnoreItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  /**
   * Bound from id item. The child ids match those of the favorite list row, but this class is tied
   * to the list_item_ignore_item layout.
   */
  @NonNull
  public final TextView itemText;

  private ListItemIgnoreItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dragHandle, @NonNull TextView itemText) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.itemText = itemText;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ListItemIgnoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since the root is added to it by hand after
    // inflation.
    View root = inflater.inflate(R.layout.list_item_ignore_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemIgnoreItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The drag handle is looked up before the text, so when both are missing, drag_handle is the
      // one reported.
      id = R.id.drag_handle;
      ImageView dragHandle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.item;
      TextView itemText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last and throws ClassCastException for any other root
      // type.
      return new ListItemIgnoreItemBinding((ConstraintLayout) rootView, dragHandle, itemText);
    }
    // id is left at the failed lookup's id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
