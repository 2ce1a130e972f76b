/*
 * Binds the activity_settings layout to typed fields: an app bar, a fragment container and a
 * toolbar inside a root LinearLayout. inflate creates the tree and passes it to bind. bind finds
 * the required children in order and stores the root twice, as root and as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import org.veldeza.android.redditgallery.R;

public final class SettingsBinding {
    /**
     * Filled from R.id.appbar.
     */
    public final AppBarLayout appBar;
    /**
     * Not looked up by ID. It holds the same LinearLayout as root.
     */
    public final LinearLayout contentLayout;
    public final FragmentContainerView navFragment;
    private final LinearLayout root;
    public final MaterialToolbar toolbar;

    private SettingsBinding(LinearLayout linearLayout, AppBarLayout appBarLayout, FragmentContainerView fragmentContainerView, LinearLayout linearLayout2, MaterialToolbar materialToolbar) {
        this.root = linearLayout;
        this.appBar = appBarLayout;
        this.navFragment = fragmentContainerView;
        this.contentLayout = linearLayout2;
        this.toolbar = materialToolbar;
    }

    public static SettingsBinding bind(View view) {
        // The lookup order is appbar, navFragment, toolbar, and i follows each step. Example: with
        // appbar present and navFragment absent, the message names R.id.navFragment.
        int i = R.id.appbar;
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, R.id.appbar);
        if (appBarLayout != null) {
            i = R.id.navFragment;
            FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewBindings.findChildViewById(view, R.id.navFragment);
            if (fragmentContainerView != null) {
                // The root is cast after two lookups. A root that is not a LinearLayout fails with
                // ClassCastException before the toolbar lookup.
                LinearLayout linearLayout = (LinearLayout) view;
                i = R.id.toolbar;
                MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                if (materialToolbar != null) {
                    // The cast root fills both root and contentLayout.
                    return new SettingsBinding(linearLayout, appBarLayout, fragmentContainerView, linearLayout, materialToolbar);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static SettingsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is added to viewGroup only when z is true, which then needs a non-null viewGroup.
     */
    public static SettingsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_settings, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.root;
    }
}
