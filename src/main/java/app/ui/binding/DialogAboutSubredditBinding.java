/*
 * Binds the dialog_about_subreddit layout to typed fields: a banner, an icon and its card, three
 * text views, three check boxes and a scroll view. inflate builds the tree without attaching it,
 * adds it to a parent if asked, and passes it to bind. bind resolves all ten children in a fixed
 * order and throws at the first one that is absent. getRoot returns the ConstraintLayout cast from
 * the view that was bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.veldeza.android.redditgallery.R;

public final class DialogAboutSubredditBinding {
    public final ImageView banner;
    public final CheckBox deepZoomCheckbox;
    public final TextView description;
    /**
     * Filled from R.id.display_name, not from an ID named title.
     */
    public final TextView title;
    public final ImageView icon;
    /**
     * Filled from R.id.icon_card_view.
     */
    public final MaterialCardView iconContainer;
    public final CheckBox ignoreCheckbox;
    private final ConstraintLayout root;
    public final NestedScrollView scrollView;
    /**
     * Filled from R.id.show_flairs, and it is the third check box after deepZoomCheckbox and
     * ignoreCheckbox.
     */
    public final CheckBox showFlairs;
    public final TextView subscriberCount;

    /**
     * The parameter order does not match the field order. It follows the order of the lookups in
     * bind. A new view must go into this signature and into the call in bind at the same position,
     * or two views of the same type could swap fields without any error.
     */
    private DialogAboutSubredditBinding(ConstraintLayout constraintLayout, ImageView imageView, CheckBox checkBox, TextView textView, TextView textView2, ImageView imageView2, MaterialCardView materialCardView, CheckBox checkBox2, NestedScrollView nestedScrollView, CheckBox checkBox3, TextView textView3) {
        this.root = constraintLayout;
        this.banner = imageView;
        this.deepZoomCheckbox = checkBox;
        this.description = textView;
        this.title = textView2;
        this.icon = imageView2;
        this.iconContainer = materialCardView;
        this.ignoreCheckbox = checkBox2;
        this.scrollView = nestedScrollView;
        this.showFlairs = checkBox3;
        this.subscriberCount = textView3;
    }

    /**
     * The nested checks run in the same order as the constructor arguments and stop at the first
     * null, so lookups after a missing view never run. Example: banner, deep_zoom_checkbox and
     * description are found, but display_name is not. i was last set to R.id.display_name, so the
     * exception carries that resource name.
     */
    public static DialogAboutSubredditBinding bind(View view) {
        int i = R.id.banner;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.banner);
        if (imageView != null) {
            i = R.id.deep_zoom_checkbox;
            CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(view, R.id.deep_zoom_checkbox);
            if (checkBox != null) {
                i = R.id.description;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.description);
                if (textView != null) {
                    i = R.id.display_name;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.display_name);
                    if (textView2 != null) {
                        i = R.id.icon;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.icon);
                        if (imageView2 != null) {
                            i = R.id.icon_card_view;
                            MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(view, R.id.icon_card_view);
                            if (materialCardView != null) {
                                i = R.id.ignore_checkbox;
                                CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(view, R.id.ignore_checkbox);
                                if (checkBox2 != null) {
                                    i = R.id.scrollView;
                                    NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.scrollView);
                                    if (nestedScrollView != null) {
                                        i = R.id.show_flairs;
                                        CheckBox checkBox3 = (CheckBox) ViewBindings.findChildViewById(view, R.id.show_flairs);
                                        if (checkBox3 != null) {
                                            i = R.id.subscriber_count;
                                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.subscriber_count);
                                            if (textView3 != null) {
                                                // The root is cast only here, after every child has
                                                // been found. A root that is not a ConstraintLayout
                                                // therefore fails with ClassCastException, not with
                                                // the missing-view exception.
                                                return new DialogAboutSubredditBinding((ConstraintLayout) view, imageView, checkBox, textView, textView2, imageView2, materialCardView, checkBox2, nestedScrollView, checkBox3, textView3);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName runs only on failure and turns the int ID into a readable name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static DialogAboutSubredditBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is inflated against viewGroup for layout parameters but is never attached by the
     * inflater. z true with a null viewGroup fails at addView.
     */
    public static DialogAboutSubredditBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.dialog_about_subreddit, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }
}
