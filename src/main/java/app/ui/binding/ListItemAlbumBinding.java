/*
 * Declares the data binding for the list_item_album layout. It holds a title TextView, a PhotoView
 * and a ProgressBar, plus the album variable written by setAlbum. The inflate methods go through
 * ViewDataBinding.inflateInternal, which builds the concrete binding for the layout.
 * ListItemAlbumBindingImpl is the class in this package that implements setAlbum.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;

import app.reddit.model.Album;

import org.veldeza.android.redditgallery.R;

public abstract class ListItemAlbumBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final PhotoView imageView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Holds the value last passed to setAlbum. It stays null until then, and the implementing class
   * reads it when it writes the title.
   */
  protected Album album;

  /**
   * ListItemAlbumBindingImpl passes 0 for _localFieldCount.
   */
  protected ListItemAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, PhotoView imageView, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.imageView = imageView;
    this.progressBar = progressBar;
  }

  public abstract void setAlbum(@Nullable Album album);

  @NonNull
  public static ListItemAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component set through DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListItemAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates list_item_album and returns the binding for it. The cast holds as
    // long as that binding is a ListItemAlbumBinding.
    return (ListItemAlbumBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_album,
        root, attachToRoot, component);
  }
}
