/*
 * Binds the dialog_import_string_list layout, a ScrollView holding one EditText, to a typed field.
 * inflate creates the tree and passes it to bind, which finds the EditText by R.id.item or throws,
 * naming that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;

public final class ImportStringListDialogBinding {
    public final EditText item;
    private final ScrollView root;

    private ImportStringListDialogBinding(ScrollView scrollView, EditText editText) {
        this.root = scrollView;
        this.item = editText;
    }

    /**
     * There is only one lookup, so a failure always names R.id.item. The root must be a
     * ScrollView, or the cast fails after the EditText is found.
     */
    public static ImportStringListDialogBinding bind(View view) {
        int i = R.id.item;
        EditText editText = (EditText) ViewBindings.findChildViewById(view, R.id.item);
        if (editText != null) {
            return new ImportStringListDialogBinding((ScrollView) view, editText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static ImportStringListDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is used only for layout parameters. The view is added to it only when z is true,
     * which then needs a non-null viewGroup.
     */
    public static ImportStringListDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.dialog_import_string_list, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ScrollView getRoot() {
        return this.root;
    }
}
