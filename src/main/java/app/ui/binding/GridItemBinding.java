/*
 * Gives typed references to the four children of the grid_item layout, a description TextView, a
 * flair LinearLayout, a flair MaterialCardView and an ImageView, under a SquareFrameLayout root.
 * The one-argument inflate delegates to the three-argument form, which creates the tree and passes
 * its root to bind. bind either finds every child by id and builds the binding or throws with the
 * first missing id. The root is returned by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;
import org.veldeza.android.redditgallery.widget.SquareFrameLayout;

public final class GridItemBinding {
  @NonNull
  private final SquareFrameLayout rootView;

  @NonNull
  public final TextView descText;

  /**
   * flairLayout (id flair) and flairCard (id flair_card) are distinct views, and bind requires
   * both.
   */
  @NonNull
  public final LinearLayout flairLayout;

  @NonNull
  public final MaterialCardView flairCard;

  @NonNull
  public final ImageView imageView;

  /**
   * Only bind calls this private constructor, after every lookup succeeded.
   */
  private GridItemBinding(@NonNull SquareFrameLayout rootView, @NonNull TextView descText,
      @NonNull LinearLayout flairLayout, @NonNull MaterialCardView flairCard,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.descText = descText;
    this.flairLayout = flairLayout;
    this.flairCard = flairCard;
    this.imageView = imageView;
  }

  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since the root is added to it by hand.
    View root = inflater.inflate(R.layout.grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The lookup order is desc, flair, flair_card, imageView. With both flair and imageView
      // absent, the message names flair.
      id = R.id.desc;
      TextView descText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.flair;
      LinearLayout flairLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (flairLayout == null) {
        break missingId;
      }

      id = R.id.flair_card;
      MaterialCardView flairCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (flairCard == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // A root that is not a SquareFrameLayout throws ClassCastException here, after the children
      // were found.
      return new GridItemBinding((SquareFrameLayout) rootView, descText, flairLayout, flairCard,
          imageView);
    }
    // id holds the failed lookup's id, turned into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
