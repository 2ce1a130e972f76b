/*
 * Binds the dialog_sort_and_link layout to typed fields for its two spinners inside a root
 * LinearLayout. inflate creates the tree and passes it to bind. bind finds links_from and then
 * sort_by, or throws, naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;

public final class SortAndLinkDialogBinding {
    public final Spinner linksFrom;
    private final LinearLayout root;
    public final Spinner sortBy;

    /**
     * Both parameters are Spinners, so the order matters: the first is links_from and the second
     * is sort_by. Swapping them would compile but fill the wrong fields.
     */
    private SortAndLinkDialogBinding(LinearLayout linearLayout, Spinner spinner, Spinner spinner2) {
        this.root = linearLayout;
        this.linksFrom = spinner;
        this.sortBy = spinner2;
    }

    /**
     * Example: if links_from is found but sort_by is not, i holds R.id.sort_by and the exception
     * names it. The root cast runs only after both spinners are found.
     */
    public static SortAndLinkDialogBinding bind(View view) {
        int i = R.id.links_from;
        Spinner spinner = (Spinner) ViewBindings.findChildViewById(view, R.id.links_from);
        if (spinner != null) {
            i = R.id.sort_by;
            Spinner spinner2 = (Spinner) ViewBindings.findChildViewById(view, R.id.sort_by);
            if (spinner2 != null) {
                return new SortAndLinkDialogBinding((LinearLayout) view, spinner, spinner2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static SortAndLinkDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is added to viewGroup only when z is true, which then needs a non-null viewGroup.
     */
    public static SortAndLinkDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.dialog_sort_and_link, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.root;
    }
}
