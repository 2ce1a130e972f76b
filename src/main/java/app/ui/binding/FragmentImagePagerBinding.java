/*
 * Gives typed references to the three children of the fragment_image_pager layout, an AdView, a
 * Toolbar and a MyViewPager, under a ConstraintLayout root. inflate builds the view tree and hands
 * its root to bind. bind looks up each child by id and returns a binding only when all three are
 * found; otherwise it throws with the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;
import org.veldeza.android.redditgallery.widget.MyViewPager;

public final class FragmentImagePagerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MyViewPager viewPager;

  private FragmentImagePagerBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull Toolbar toolbar, @NonNull MyViewPager viewPager) {
    this.rootView = rootView;
    this.adView = adView;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentImagePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout params while the returned view
    // stays the layout's own root rather than the parent. When attachToParent is true, parent must
    // be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_image_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImagePagerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.adView;
      AdView adView = (AdView) ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      MyViewPager viewPager = (MyViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all three children are found, so a root of
      // another type throws ClassCastException here rather than earlier.
      return new FragmentImagePagerBinding((ConstraintLayout) rootView, adView, toolbar,
          viewPager);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null. For a
    // missing toolbar the message ends with the full resource name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
