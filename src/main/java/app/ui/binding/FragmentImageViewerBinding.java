/*
 * Gives typed, final references to the twenty child views of the fragment_image_viewer layout
 * under a FrameLayout root. Among them are a PhotoView, a PlayerView, a progress bar with a
 * percentage text, a failure message block and a set of image buttons. inflate creates the tree
 * and passes its root to bind. bind finds each child by id in a fixed order and calls the private
 * constructor only when every one is present; otherwise it throws with the first missing id.
 * Callers reach the views through the public fields and the root through getRootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;

public final class FragmentImageViewerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar activityCircle;

  /**
   * Found under id deep_zoom. Several fields carry a suffix the id lacks, for example descText
   * from desc and moreButton from more, so search the layout by the id used in bind, not by the
   * field name.
   */
  @NonNull
  public final ImageButton deepZoomButton;

  @NonNull
  public final TextView descText;

  @NonNull
  public final ImageButton downloadButton;

  @NonNull
  public final ImageButton downvoteButton;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout flairLayout;

  @NonNull
  public final MaterialCardView flairCard;

  /**
   * bind casts the view with id image to PhotoView, so replacing it in the layout with a plain
   * ImageView makes bind throw ClassCastException.
   */
  @NonNull
  public final PhotoView image;

  /**
   * loadingFailedLayout (id loading_failed) and loadingFailedMsg (id loading_failed_msg) are
   * separate views, and bind requires both.
   */
  @NonNull
  public final LinearLayout loadingFailedLayout;

  @NonNull
  public final TextView loadingFailedMsg;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageButton openBrowserButton;

  @NonNull
  public final LinearLayout optionsLayout;

  /**
   * Comes from id percentTv. The neighbouring reloadView comes from id reload and is typed
   * ImageView, unlike the ImageButton fields.
   */
  @NonNull
  public final TextView percentText;

  /**
   * Must be a PlayerView from the ExoPlayer UI library in the layout, or the cast in bind fails.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ImageView reloadView;

  @NonNull
  public final ImageButton saveButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final ImageButton upvoteButton;

  private FragmentImageViewerBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar activityCircle, @NonNull ImageButton deepZoomButton,
      @NonNull TextView descText, @NonNull ImageButton downloadButton,
      @NonNull ImageButton downvoteButton, @NonNull FloatingActionButton fab,
      @NonNull LinearLayout flairLayout, @NonNull MaterialCardView flairCard,
      @NonNull PhotoView image, @NonNull LinearLayout loadingFailedLayout,
      @NonNull TextView loadingFailedMsg, @NonNull ImageButton moreButton,
      @NonNull ImageButton openBrowserButton, @NonNull LinearLayout optionsLayout,
      @NonNull TextView percentText, @NonNull PlayerView playerView,
      @NonNull ImageView reloadView, @NonNull ImageButton saveButton,
      @NonNull ImageButton shareButton, @NonNull ImageButton upvoteButton) {
    this.rootView = rootView;
    this.activityCircle = activityCircle;
    this.deepZoomButton = deepZoomButton;
    this.descText = descText;
    this.downloadButton = downloadButton;
    this.downvoteButton = downvoteButton;
    this.fab = fab;
    this.flairLayout = flairLayout;
    this.flairCard = flairCard;
    this.image = image;
    this.loadingFailedLayout = loadingFailedLayout;
    this.loadingFailedMsg = loadingFailedMsg;
    this.moreButton = moreButton;
    this.openBrowserButton = openBrowserButton;
    this.optionsLayout = optionsLayout;
    this.percentText = percentText;
    this.playerView = playerView;
    this.reloadView = reloadView;
    this.saveButton = saveButton;
    this.shareButton = shareButton;
    this.upvoteButton = upvoteButton;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given attachToParent false, so the result is the layout root itself. Manual
    // attachment follows, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageViewerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The lookups follow the ids in alphabetical order, so when several views are missing, the
    // error names the earliest one. For example, with both share and fab absent, it reports fab.
    missingId: {
      id = R.id.activity_circle;
      ProgressBar activityCircle = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (activityCircle == null) {
        break missingId;
      }

      id = R.id.deep_zoom;
      ImageButton deepZoomButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (deepZoomButton == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView descText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.download;
      ImageButton downloadButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.downvote;
      ImageButton downvoteButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (downvoteButton == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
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

      id = R.id.image;
      PhotoView image = (PhotoView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.loading_failed;
      LinearLayout loadingFailedLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingFailedLayout == null) {
        break missingId;
      }

      id = R.id.loading_failed_msg;
      TextView loadingFailedMsg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingFailedMsg == null) {
        break missingId;
      }

      id = R.id.more;
      ImageButton moreButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.open_browser;
      ImageButton openBrowserButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (openBrowserButton == null) {
        break missingId;
      }

      id = R.id.options;
      LinearLayout optionsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.percentTv;
      TextView percentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.reload;
      ImageView reloadView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (reloadView == null) {
        break missingId;
      }

      id = R.id.save;
      ImageButton saveButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton shareButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.upvote;
      ImageButton upvoteButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (upvoteButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all twenty children were found, so a mismatched
      // root type surfaces as ClassCastException here.
      return new FragmentImageViewerBinding((FrameLayout) rootView, activityCircle, deepZoomButton,
          descText, downloadButton, downvoteButton, fab, flairLayout, flairCard, image,
          loadingFailedLayout, loadingFailedMsg, moreButton, openBrowserButton, optionsLayout,
          percentText, playerView, reloadView, saveButton, shareButton, upvoteButton);
    }
    // id still holds the id of the failed lookup, and getResourceName turns it into the readable
    // name placed in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
