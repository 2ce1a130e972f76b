/*
 * The shared state is position, which page selection updates and the menu and the slideshow step
 * read. adapter.pages caches the stored row count and changes only when json_loaded arrives. The
 * receiver lives from onCreate to onDestroy, which also cancels a pending slideshow step.
 */
package org.veldeza.android.redditgallery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.download.registerLocalReceiver
import app.download.sendLocalBroadcast
import app.download.unregisterLocalReceiver
import app.ui.binding.FragmentImagePagerBinding
import org.veldeza.android.redditgallery.fragments.AboutSubredditDialog
import org.veldeza.android.redditgallery.fragments.ImageViewFragment

/**
 * Pages through the posts the grid stored (is_temporary picks the store), one ImageViewFragment
 * each, starting at position. Paging tells the grid where the pager is; nearing the last page asks
 * it for more posts, which arrive with json_loaded.
 */
class ImagePagerActivity : BaseActivity() {

    private lateinit var binding: FragmentImagePagerBinding

    private lateinit var adapter: PageAdapter

    /**
     * Read from the intent before PageAdapter is built, since its pages initializer queries the
     * store with it.
     */
    private var isTemporary = false

    private var position = 0

    /**
     * Moves one page past position; on the last page ViewPager clamps the index, so the pager
     * stays put.
     */
    private val slideshowStep = Runnable { binding.viewPager.currentItem = position + 1 }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Recounts the stored posts; notifyDataSetChanged makes the pager read getCount again
            // and show the new pages.
            adapter.pages = repository.countPostData(isTemporary)
            adapter.notifyDataSetChanged()
            // Restarts the timer, so a slideshow held on the last page moves on once more posts
            // exist.
            nextSlide()
        }
    }

    private inner class PageAdapter :
            FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        var pages = repository.countPostData(isTemporary)

        override fun getCount() = pages

        /**
         * Each page builds a fresh fragment from the stored post at that index.
         */
        override fun getItem(position: Int) =
                ImageViewFragment.newInstance(repository.getPostData(position, isTemporary))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FragmentImagePagerBinding.inflate(LayoutInflater.from(this), null, false)
        setContentView(binding.getRootView())
        setSupportActionBar(binding.toolbar)

        isTemporary = intent.getBooleanExtra("is_temporary", false)
        position = intent.getIntExtra("position", 0)
        adapter = PageAdapter()
        binding.viewPager.adapter = adapter
        binding.viewPager.currentItem = position
        // Added after the start page is set, so that initial jump sends no broadcast.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(newPosition: Int) {
                // Compared before position is overwritten: moving from 4 to 3 sends
                // view_pager_scrolled_up, from 4 to 5 scrolled_down.
                val action = if (newPosition < position) "view_pager_scrolled_up" else "view_pager_scrolled_down"
                position = newPosition
                sendLocalBroadcast(Intent(action).putExtra("position", position).putExtra("is_temporary", isTemporary))
                // Three pages before the end the grid is asked for its next listing page.
                if (position >= adapter.count - 3) {
                    // With 20 pages, every selection of page 17 or later asks again until
                    // json_loaded raises the count.
                    sendLocalBroadcast(Intent("load_more_json").putExtra("is_temporary", isTemporary))
                }
                // The menu title names the shown post's subreddit, so it is rebuilt for the new
                // page.
                invalidateOptionsMenu()
                nextSlide()
            }
        })
        registerLocalReceiver(broadcastReceiver, IntentFilter("json_loaded"))
        // Starts the first timer; nextSlide returns at once unless the slideshow extra is set.
        nextSlide()
    }

    /** In a slideshow the next page comes after five seconds. */
    private fun nextSlide() {
        if (!intent.getBooleanExtra("slideshow", false)) return
        // Dropping a pending step first keeps one in flight, so repeated calls never skip pages.
        binding.viewPager.removeCallbacks(slideshowStep)
        binding.viewPager.postDelayed(slideshowStep, 5000)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Listings of many subreddits offer the about screen of the shown post's subreddit.
        if (intent.getBooleanExtra("showAboutMi", false) && position < adapter.count) {
            menu.add("r/" + repository.getPostData(position, isTemporary).subreddit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every selected item opens the about dialog for the shown post's subreddit.
        val data = repository.getPostData(position, isTemporary)
        AboutSubredditDialog.newInstance(data.subredditId, data.subreddit).showIn(supportFragmentManager)
        return true
    }

    override fun onDestroy() {
        // Cancels a pending step so it cannot page a destroyed activity.
        binding.viewPager.removeCallbacks(slideshowStep)
        unregisterLocalReceiver(broadcastReceiver)
        super.onDestroy()
    }
}
