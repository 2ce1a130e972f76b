/*
 * Binds the activity_gallery screen layout to typed fields for its floating action button, its
 * list and its toolbar. inflate creates the view tree, optionally adds it to a parent, and passes
 * it to bind. bind checks the three children in order and builds the binding around the root
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.veldeza.android.redditgallery.R;

public final class GalleryBinding {
    public final FloatingActionButton fab;
    public final RecyclerView recyclerView;
    private final ConstraintLayout root;
    public final Toolbar toolbar;

    private GalleryBinding(ConstraintLayout constraintLayout, FloatingActionButton floatingActionButton, RecyclerView recyclerView, Toolbar toolbar) {
        this.root = constraintLayout;
        this.fab = floatingActionButton;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    /**
     * The lookups go fab, then recyclerView, then toolbar. i follows each step, so the exception
     * names the first ID that is not found. Example: with fab present and recyclerView absent, the
     * message names R.id.recyclerView and toolbar is never looked up. The root cast happens only
     * after all three are found.
     */
    public static GalleryBinding bind(View view) {
        int i = R.id.fab;
        FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.fab);
        if (floatingActionButton != null) {
            i = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recyclerView);
            if (recyclerView != null) {
                i = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                if (toolbar != null) {
                    return new GalleryBinding((ConstraintLayout) view, floatingActionButton, recyclerView, toolbar);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static GalleryBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * attachToRoot is always false in the inflate call, so adding the view to a parent happens
     * only through the explicit addView when z is true. That path needs a non-null viewGroup.
     */
    public static GalleryBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_gallery, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }
}
