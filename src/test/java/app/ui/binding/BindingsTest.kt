/*
 * Inflates each generated layout binding inside a Robolectric AppCompatActivity themed with
 * AppTheme. It uses reflection to check that every public instance field of every binding holds a
 * view, then checks the grid cell's square measurement and the album item's data binding. The
 * activity and inflater are built once per test instance. The fragment factory is replaced before
 * any inflation, so the layout that declares a NavHostFragment gets an empty Fragment instead.
 */
package app.ui.binding

import android.app.Application
import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import app.reddit.model.Album
import java.lang.reflect.Modifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.veldeza.android.redditgallery.R

// a plain application: the bindings need no app graph
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BindingsTest {

    /**
     * The theme is set before create(), so views inflated later resolve their attributes against
     * AppTheme.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.create().get()
    private val inflater = activity.layoutInflater

    @Test
    fun everyBindingInflatesItsLayoutAndBindsEachView() {
        // activity_settings hosts the settings graph; a plain fragment stands in for the host here
        activity.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            // Only the NavHostFragment class name is replaced; every other fragment class is
            // created as usual.
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == NavHostFragment::class.java.name) Fragment()
                else super.instantiate(classLoader, className)
        }
        // Kept in its own variable because its root is measured after the field check.
        val grid = GridItemBinding.inflate(inflater)
        val bindings = listOf(
            AddIgnoreItemDialogBinding.inflate(inflater),
            DialogAboutSubredditBinding.inflate(inflater),
            FragmentImagePagerBinding.inflate(inflater, null, false),
            FragmentImageViewerBinding.inflate(inflater, null, false),
            FragmentMainBinding.inflate(inflater, null, false),
            FragmentMarkdownViewerBinding.inflate(inflater, null, false),
            FragmentStringListBinding.inflate(inflater),
            GalleryBinding.inflate(inflater),
            grid,
            ImportStringListDialogBinding.inflate(inflater),
            ListItemAlbumBinding.inflate(inflater, null, false),
            ListItemFavoriteBinding.inflate(inflater, null, false),
            ListItemIgnoreItemBinding.inflate(inflater, null, false),
            LoadingIndicatorDialogBinding.inflate(inflater),
            MainBinding.inflate(inflater),
            OAuth2Binding.inflate(inflater),
            SettingsBinding.inflate(inflater),
            SortAndLinkDialogBinding.inflate(inflater),
        )
        for (binding in bindings) {
            // Class.fields lists public fields only, inherited ones included; static fields are
            // dropped so that only view references remain.
            val views = binding.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) }
            for (field in views) {
                // The cast throws if a public field is not a View, and a null value fails with a
                // message naming the binding class and field.
                assertNotNull("${binding.javaClass.simpleName}.${field.name}", field.get(binding) as View?)
            }
        }

        // a grid cell is as tall as it is wide
        grid.root.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // A width of exactly 300 with an unconstrained height yields a measured height of 300.
        assertEquals(300, grid.root.measuredHeight)
    }

    @Test
    fun albumBindingShowsTheTitleAndHidesAMissingOne() {
        // Inflated without a parent, as a list adapter would do before attaching it.
        val binding = ListItemAlbumBinding.inflate(inflater, null, false)

        binding.setAlbum(Album("p1", "Sunset", "https://i.redd.it/a.jpg", "https://i.redd.it/t.jpg"))
        // Applies the bound expressions now rather than on the next frame, so the text can be read
        // straight away.
        binding.executePendingBindings()
        assertEquals("Sunset", binding.titleText.text.toString())
        assertEquals(View.VISIBLE, binding.titleText.visibility)

        // Same album with a null title, bound over the previous state.
        binding.setAlbum(Album("p1", null, "https://i.redd.it/b.jpg", "https://i.redd.it/t.jpg"))
        binding.executePendingBindings()
        // The title text is cleared, not left as "Sunset", and the view is removed from layout.
        assertEquals("", binding.titleText.text.toString())
        assertEquals(View.GONE, binding.titleText.visibility)
    }
}
