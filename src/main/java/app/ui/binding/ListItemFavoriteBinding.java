/*
 * Gives typed references to a drag-handle ImageView and a TextView in the list_item_favorite
 * layout under a ConstraintLayout root. inflate creates the tree and passes its root to bind. bind
 * either finds both children by id and builds the binding or throws with the id it could not find.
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

public final class ListItemFavoriteBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  /**
   * Found under id item; the field name adds the Text suffix.
   */
  @NonNull
  public final TextView itemText;

  private ListItemFavoriteBinding(@NonNull ConstraintLayout rootView,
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
  public static ListItemFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. When attachToParent is true, parent must be non-null,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.list_item_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFavoriteBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // drag_handle is checked first, so with both views absent the message names drag_handle.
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

      // The root is cast to ConstraintLayout only after both children are found; another root type
      // throws ClassCastException.
      return new ListItemFavoriteBinding((ConstraintLayout) rootView, dragHandle, itemText);
    }
    // id holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
