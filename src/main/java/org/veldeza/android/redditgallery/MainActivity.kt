package org.veldeza.android.redditgallery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.core.os.bundleOf
import app.ui.binding.MainBinding
import javax.inject.Inject
import org.veldeza.android.redditgallery.fragments.MainFragment

/**
 * The launcher: shows a MainFragment listing in content_frame. The drawers of activity_main come
 * with a later issue.
 */
class MainActivity : BaseActivity(), MainFragment.SubredditListener {

    @Inject
    lateinit var biometricManager: BiometricManager

    private lateinit var binding: MainBinding

    /** subreddit_id (t5_...) of the listing's first post, as MainFragment reports it. */
    var currentSubredditId: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // After a configuration change the fragment manager restores the shown listing.
        if (savedInstanceState == null) {
            openFrontpage()
        }
    }

    private fun showListing(subreddit: String) {
        val fragment = MainFragment.newInstance().apply {
            arguments = bundleOf("subreddit" to subreddit, "is_temporary" to false, "slideshow" to false)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment, MainFragment.TAG)
            .commit()
    }

    fun openAll() = showListing("all")

    // reddit shows several subreddits as one listing when their names are joined with '+'.
    fun openFavorites() = showListing(repository.getFavorites().joinToString("+"))

    fun openFrontpage() = showListing(getString(R.string.my_front_page))

    fun openMySubreddits() = showListing(repository.getSubscribedSubreddits().joinToString("+"))

    fun openSaved() = showListing(getString(R.string.my_saved))

    fun showRateLimitError() {
        Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_LONG).show()
    }

    fun showConnectionError() {
        Toast.makeText(this, R.string.connection_timed_out, Toast.LENGTH_LONG).show()
    }

    override fun onSubredditChanged(subreddit: String) {
        currentSubredditId = subreddit
    }

    override fun onSettingsRequested(loggedIn: Boolean, settings: String) {
        startActivity(Intent(this, SettingsMainActivity::class.java).putExtra("category", settings))
    }
}
