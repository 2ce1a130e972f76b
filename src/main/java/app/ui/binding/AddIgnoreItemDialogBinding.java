/*
 * Binds the dialog_add_ignore_item layout to typed fields for its text input and the layout that
 * holds it. inflate builds the view tree and passes it to bind. bind looks up each required child
 * by ID, then either returns a binding holding them and the root or throws, naming the first
 * missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.veldeza.android.redditgallery.R;

public final class AddIgnoreItemDialogBinding {
    public final TextInputEditText item;
    private final LinearLayout root;
    public final TextInputLayout textInputLayout;

    private AddIgnoreItemDialogBinding(LinearLayout linearLayout, TextInputEditText textInputEditText, TextInputLayout textInputLayout) {
        this.root = linearLayout;
        this.item = textInputEditText;
        this.textInputLayout = textInputLayout;
    }

    /**
     * i always holds the ID of the latest lookup, so a null result is reported under that view.
     * Example: if item is found but til is not, the message names R.id.til. A root that is not a
     * LinearLayout fails its cast only after both children are found.
     */
    public static AddIgnoreItemDialogBinding bind(View view) {
        int i = R.id.item;
        TextInputEditText textInputEditText = (TextInputEditText) ViewBindings.findChildViewById(view, R.id.item);
        if (textInputEditText != null) {
            i = R.id.til;
            TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(view, R.id.til);
            if (textInputLayout != null) {
                return new AddIgnoreItemDialogBinding((LinearLayout) view, textInputEditText, textInputLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static AddIgnoreItemDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is always inflated with attachToRoot false and is added to the parent by hand only
     * when z is true. If z is true, viewGroup must not be null, or addView fails.
     */
    public static AddIgnoreItemDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.dialog_add_ignore_item, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.root;
    }
}
