/*
 * Writes an Album's title into titleText for the list_item_album layout. setAlbum stores the
 * album, sets dirty bit 0x1 and requests a rebind. executeBindings later copies and clears the
 * flags under the object's lock. When bit 0x1 or 0x2 is set, it sets the title's text and
 * visibility from album.getTitle(). Only titleText depends on the album; the PhotoView and
 * ProgressBar are just mapped and handed to the base class.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.github.chrisbanes.photoview.PhotoView;

import app.reddit.model.Album;

import org.veldeza.android.redditgallery.R;

public class ListItemAlbumBindingImpl extends ListItemAlbumBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Tells mapBindings which slot each id-bearing view fills: image goes to slot 2 and
        // progressBar to slot 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ListItemAlbumBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 4: slot 0 is the root, slots 2 and 3 are found by id, and
        // slot 1, which is not in the id map, is the title view found through its binding tag.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ListItemAlbumBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (PhotoView) bindings[2]
            , (ProgressBar) bindings[3]
            );
        // Clears the tag that mapBindings used to locate the title view; the root's tag is cleared
        // the same way below.
        this.titleText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root so DataBindingUtil can later find it from the view.
        setRootTag(root);
        // Sets every flag so the first execution of executeBindings writes all bound values, even
        // before an album is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 is the "all dirty" flag; with 0x1 it falls inside the 0x3 mask that
            // executeBindings tests.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while a setAlbum or invalidateAll has not yet been followed by executeBindings,
            // since that method resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock. A setAlbum that lands during the pass
        // sets its bit afterwards and causes another pass, rather than being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Album album = this.album;
        java.lang.String albumTitle = null;
        int albumTitleVisibility = 0;
        boolean albumTitleIsNull = false;

        // For an album titled "Cats", the text becomes "Cats" and the view is VISIBLE. For a null
        // album or a null title, the text becomes "" and the view is GONE.
        if ((dirtyFlags & 0x3L) != 0) {
                    // read album.title
                    albumTitle = (album != null) ? album.getTitle() : null;
                    // read album.title == null
                    albumTitleIsNull = albumTitle == null;
            if((dirtyFlags & 0x3L) != 0) {
                if(albumTitleIsNull) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }

                    // read (album.title == null) ? (View.GONE) : (View.VISIBLE)
                    albumTitleVisibility = ((albumTitleIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        long dirtyFlagsFinal = dirtyFlags;
        java.lang.String albumTitleOrEmpty = null;
        if ((dirtyFlagsFinal & 0x3L) != 0) {
            if(albumTitleIsNull) {
                    // An empty string, not null, is written when the title is missing, so the text
                    // is cleared while the view is hidden.
                    albumTitleOrEmpty = "";
            }
            else {
                    albumTitleOrEmpty = albumTitle;
            }
        }
        if ((dirtyFlagsFinal & 0x3L) != 0) {
            // Text and visibility are written together, so they stay consistent after each pass.
            TextViewBindingAdapter.setText(this.titleText, albumTitleOrEmpty);
            this.titleText.setVisibility(albumTitleVisibility);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the album variable is handled; any other id returns false. A value that is not an
        // Album throws ClassCastException at the cast.
        if (BR.album == variableId) {
            setAlbum((Album) variable);
            return true;
        }
        return false;
    }

    // Album is not observable, so no field change reaches the binding.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setAlbum(@Nullable Album Album) {
        // Null is accepted, and the next pass then shows an empty, hidden title.
        this.album = Album;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding are told that album changed. requestRebind then schedules
        // executeBindings instead of running it immediately.
        notifyPropertyChanged(BR.album);
        super.requestRebind();
    }
}
