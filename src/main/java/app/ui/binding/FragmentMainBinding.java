/*
 * Gives typed references to the nine child views of the fragment_main layout under a
 * CoordinatorLayout root. They are a progress bar, an app bar, a SpeedDialView, two status
 * ImageViews, a progress FrameLayout, a CenteringRecyclerView, a SwipeRefreshLayout and a toolbar.
 * inflate creates the tree and passes its root to bind. bind finds each child by id and either
 * builds the binding or throws with the first missing id. The root is returned by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;
import org.veldeza.android.redditgallery.widget.CenteringRecyclerView;

public final class FragmentMainBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar activityCircle;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Here fab is a SpeedDialView, while other bindings in this package use the same id fab for a
   * FloatingActionButton. The widget type behind an id therefore depends on the layout.
   */
  @NonNull
  public final SpeedDialView fab;

  /**
   * Filled from the constructor parameter noConnectionView; underHeavyLoad is filled the same way
   * from underHeavyLoadView. Their ids are no_connection and under_heavy_load.
   */
  @NonNull
  public final ImageView noConnection;

  /**
   * Found under id progress, not progressLayout, and typed as FrameLayout, separate from the
   * activityCircle ProgressBar.
   */
  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final CenteringRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView underHeavyLoad;

  /**
   * Only bind calls this, and only with views that all passed the null checks.
   */
  private FragmentMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar activityCircle, @NonNull AppBarLayout appBar,
      @NonNull SpeedDialView fab, @NonNull ImageView noConnectionView,
      @NonNull FrameLayout progressLayout, @NonNull CenteringRecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar,
      @NonNull ImageView underHeavyLoadView) {
    this.rootView = rootView;
    this.activityCircle = activityCircle;
    this.appBar = appBar;
    this.fab = fab;
    this.noConnection = noConnectionView;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.underHeavyLoad = underHeavyLoadView;
  }

  /**
   * Named getRoot, while most sibling bindings name the same accessor getRootView, so callers must
   * use the name of this class.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the layout root. When attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in alphabetical order of the ids. If both toolbar and appbar are absent, the
    // message names appbar, because it is checked first.
    missingId: {
      id = R.id.activity_circle;
      ProgressBar activityCircle = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (activityCircle == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.fab;
      SpeedDialView fab = (SpeedDialView) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.no_connection;
      ImageView noConnectionView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (noConnectionView == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progressLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // The cast requires a CenteringRecyclerView. A plain RecyclerView under this id makes bind
      // throw ClassCastException rather than the missing-view exception.
      id = R.id.recyclerView;
      CenteringRecyclerView recyclerView = (CenteringRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.under_heavy_load;
      ImageView underHeavyLoadView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (underHeavyLoadView == null) {
        break missingId;
      }

      // The cast of the root to CoordinatorLayout happens only now, after all nine children are
      // found.
      return new FragmentMainBinding((CoordinatorLayout) rootView, activityCircle, appBar, fab,
          noConnectionView, progressLayout, recyclerView, swipeRefreshLayout, toolbar,
          underHeavyLoadView);
    }
    // id holds the failed lookup's id, which is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
