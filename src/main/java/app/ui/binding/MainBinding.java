/*
 * Binds the activity_main layout to typed fields. The root is a DrawerLayout holding a button row,
 * a fragment container, three list views, a header text and seven image buttons. inflate creates
 * the tree and passes it to bind. bind looks up fourteen children in a fixed order and throws at
 * the first one that is missing. The root appears twice in the result, as root and as
 * drawerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import org.veldeza.android.redditgallery.R;

public final class MainBinding {
    /**
     * Filled from R.id.buttons, the first view bind looks up.
     */
    public final LinearLayout buttons;
    public final FragmentContainerView contentFrame;
    /**
     * Holds the same DrawerLayout object as root. bind passes the cast view for both.
     */
    public final DrawerLayout drawerLayout;
    public final ImageButton favoriteSub;
    public final ImageButton find;
    /**
     * Filled from R.id.interstial_ad, spelled that way in the layout ID.
     */
    public final ImageButton interstitialAd;
    public final TextView leftHeader;
    public final ListView leftListView;
    /**
     * Filled from R.id.picker, the second of three ListView fields.
     */
    public final ListView picker;
    public final ImageButton randomSub;
    private final DrawerLayout root;
    /**
     * Filled from R.id.right_drawer. rightDrawerListView is a separate lookup, not taken from
     * inside this layout object.
     */
    public final LinearLayout rightDrawer;
    public final ListView rightDrawerListView;
    public final ImageButton settings;
    public final ImageButton sortAndLinks;
    public final ImageButton syncBtn;

    /**
     * The first and fourth parameters receive the same root. The other arguments follow the lookup
     * order in bind, which is alphabetical by ID. A new view must go into this signature and into
     * the call in bind at the matching position. Many arguments share a type, so a misplaced one
     * compiles but fills the wrong field.
     */
    private MainBinding(DrawerLayout drawerLayout, LinearLayout linearLayout, FragmentContainerView fragmentContainerView, DrawerLayout drawerLayout2, ImageButton imageButton, ImageButton imageButton2, ImageButton imageButton3, TextView textView, ListView listView, ListView listView2, ImageButton imageButton4, LinearLayout linearLayout2, ListView listView3, ImageButton imageButton5, ImageButton imageButton6, ImageButton imageButton7) {
        this.root = drawerLayout;
        this.buttons = linearLayout;
        this.contentFrame = fragmentContainerView;
        this.drawerLayout = drawerLayout2;
        this.favoriteSub = imageButton;
        this.find = imageButton2;
        this.interstitialAd = imageButton3;
        this.leftHeader = textView;
        this.leftListView = listView;
        this.picker = listView2;
        this.randomSub = imageButton4;
        this.rightDrawer = linearLayout2;
        this.rightDrawerListView = listView3;
        this.settings = imageButton5;
        this.sortAndLinks = imageButton6;
        this.syncBtn = imageButton7;
    }

    /**
     * i is reset before each lookup, so the exception names the first missing ID. Example: with
     * buttons, content_frame, favorite_sub and find present but interstial_ad absent, the message
     * names R.id.interstial_ad and no later lookups run.
     */
    public static MainBinding bind(View view) {
        int i = R.id.buttons;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.buttons);
        if (linearLayout != null) {
            i = R.id.content_frame;
            FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewBindings.findChildViewById(view, R.id.content_frame);
            if (fragmentContainerView != null) {
                // The root is cast here, after only two lookups. A root that is not a DrawerLayout
                // fails with ClassCastException before favorite_sub is checked.
                DrawerLayout drawerLayout = (DrawerLayout) view;
                i = R.id.favorite_sub;
                ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.favorite_sub);
                if (imageButton != null) {
                    i = R.id.find;
                    ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, R.id.find);
                    if (imageButton2 != null) {
                        i = R.id.interstial_ad;
                        ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(view, R.id.interstial_ad);
                        if (imageButton3 != null) {
                            i = R.id.left_header;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.left_header);
                            if (textView != null) {
                                i = R.id.left_list_view;
                                ListView listView = (ListView) ViewBindings.findChildViewById(view, R.id.left_list_view);
                                if (listView != null) {
                                    i = R.id.picker;
                                    ListView listView2 = (ListView) ViewBindings.findChildViewById(view, R.id.picker);
                                    if (listView2 != null) {
                                        i = R.id.random_sub;
                                        ImageButton imageButton4 = (ImageButton) ViewBindings.findChildViewById(view, R.id.random_sub);
                                        if (imageButton4 != null) {
                                            i = R.id.right_drawer;
                                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.right_drawer);
                                            if (linearLayout2 != null) {
                                                i = R.id.right_drawer_list_view;
                                                ListView listView3 = (ListView) ViewBindings.findChildViewById(view, R.id.right_drawer_list_view);
                                                if (listView3 != null) {
                                                    i = R.id.settings;
                                                    ImageButton imageButton5 = (ImageButton) ViewBindings.findChildViewById(view, R.id.settings);
                                                    if (imageButton5 != null) {
                                                        i = R.id.sort_and_links;
                                                        ImageButton imageButton6 = (ImageButton) ViewBindings.findChildViewById(view, R.id.sort_and_links);
                                                        if (imageButton6 != null) {
                                                            i = R.id.syncBtn;
                                                            ImageButton imageButton7 = (ImageButton) ViewBindings.findChildViewById(view, R.id.syncBtn);
                                                            if (imageButton7 != null) {
                                                                // drawerLayout is passed twice, once as root and
                                                                // once as the drawerLayout field.
                                                                return new MainBinding(drawerLayout, linearLayout, fragmentContainerView, drawerLayout, imageButton, imageButton2, imageButton3, textView, listView, listView2, imageButton4, linearLayout2, listView3, imageButton5, imageButton6, imageButton7);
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
                    }
                }
            }
        }
        // Reached when any lookup returns null. i then holds the ID of that lookup, and
        // getResourceName turns it into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static MainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is inflated with attachToRoot false and added to viewGroup only when z is true.
     * That path needs a non-null viewGroup, and the single-argument inflate never attaches.
     */
    public static MainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public DrawerLayout getRoot() {
        return this.root;
    }
}
