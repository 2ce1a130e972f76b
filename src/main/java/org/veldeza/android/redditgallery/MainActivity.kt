package org.veldeza.android.redditgallery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.core.os.bundleOf
import app.download.ACTION_GET_MULTIS
import app.download.ACTION_SUBSCRIBER
import app.download.KEY_SUBSCRIBED
import app.download.registerLocalReceiver
import app.download.sendLocalBroadcast
import app.download.unregisterLocalReceiver
import app.ui.binding.MainBinding
import java.util.Locale
import javax.inject.Inject
import org.veldeza.android.redditgallery.fragments.MainFragment
import org.veldeza.android.redditgallery.fragments.SortDialogFragment

/**
 * The launcher: shows a MainFragment listing in content_frame. The left drawer lists the favorites,
 * the right one the subscribed subreddits and multis; the buttons act on the shown subreddit.
 */
class MainActivity : BaseActivity(), MainFragment.SubredditListener {

    @Inject
    lateinit var biometricManager: BiometricManager

    private lateinit var binding: MainBinding

    /**
     * Lazy because the ArrayAdapter constructor needs a working Context, which this activity only
     * has by onCreate.
     */
    private val favorites by lazy { ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) }

    private val subscribed by lazy { ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) }

    /** The "subreddit" argument of the listing in content_frame. */
    private val shownSubreddit: String
        get() = supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireArguments().getString("subreddit")!!

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // RedditApi sends a null list when a fetch failed: the lists shown are kept then.
            when (intent.action) {
                "recreate" -> showListing(shownSubreddit)
                "favorites_updated" -> favorites.run { clear(); addAll(repository.getFavorites()) }
                // Stored first so that openMySubreddits sees the new list. clear() also drops the
                // multis, which arrive afterwards.
                ACTION_SUBSCRIBER -> intent.getStringArrayListExtra(KEY_SUBSCRIBED)?.let {
                    repository.saveSubscribedSubreddits(it)
                    subscribed.run { clear(); addAll(it) }
                }
                // Multis ("!name:sr1+sr2") always follow the subscriptions; they are listed, not stored.
                ACTION_GET_MULTIS -> intent.getStringArrayListExtra(KEY_SUBSCRIBED)?.let(subscribed::addAll)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        favorites.addAll(repository.getFavorites())
        subscribed.addAll(repository.getSubscribedSubreddits())
        // A tapped entry opens as the listing; a multi opens the subreddits after its ':'.
        listOf(binding.leftListView to favorites, binding.rightDrawerListView to subscribed).forEach { (list, entries) ->
            list.adapter = entries
            // substringAfter returns the whole string when there is no ':'. So "pics" stays
            // "pics", and "!name:sr1+sr2" opens "sr1+sr2".
            list.setOnItemClickListener { _, _, position, _ ->
                showListing(entries.getItem(position)!!.substringAfter(':'))
                binding.drawerLayout.closeDrawers()
            }
        }
        binding.settings.setOnClickListener { startActivity(Intent(this, SettingsMainActivity::class.java)) }
        binding.sortAndLinks.setOnClickListener {
            // As SortDialogFragment.Companion.newInstance does (Kotlin can't reach the Java Companion field).
            SortDialogFragment().apply { arguments = bundleOf("selected" to shownSubreddit) }.show(supportFragmentManager)
        }
        binding.syncBtn.setOnClickListener { redditApi.fetchSubscriptions() }
        binding.favoriteSub.setOnClickListener {
            // Favorites are stored lowercased (DatabaseStore.getFavorites).
            val subreddit = shownSubreddit.lowercase(Locale.ROOT)
            // remove returns false when the name is absent, so one tap adds it and the next
            // removes it.
            val list = repository.getFavorites()
            if (!list.remove(subreddit)) list.add(subreddit)
            repository.replaceFavorites(list)
            // This activity's own receiver picks this up and refills the left drawer.
            sendLocalBroadcast(Intent("favorites_updated"))
        }
        // Paired with the unregister in onDestroy.
        registerLocalReceiver(receiver, IntentFilter().apply {
            listOf("recreate", "favorites_updated", ACTION_SUBSCRIBER, ACTION_GET_MULTIS).forEach(::addAction)
        })

        // After a configuration change the fragment manager restores the shown listing.
        if (savedInstanceState == null) {
            openFrontpage()
        }
    }

    override fun onDestroy() {
        unregisterLocalReceiver(receiver)
        super.onDestroy()
    }

    /**
     * replace drops the previous listing and uses no back stack, so Back leaves the activity.
     */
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

    /**
     * The shown subreddit comes from this string resource.
     */
    fun openFrontpage() = showListing(getString(R.string.my_front_page))

    fun openMySubreddits() = showListing(repository.getSubscribedSubreddits().joinToString("+"))

    fun openSaved() = showListing(getString(R.string.my_saved))

    fun showRateLimitError() {
        Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_LONG).show()
    }

    fun showConnectionError() {
        Toast.makeText(this, R.string.connection_timed_out, Toast.LENGTH_LONG).show()
    }

    // Nothing here needs the subreddit_id that MainFragment reports.
    override fun onSubredditChanged(subreddit: String) {}

    /**
     * loggedIn is not passed on; settings names the category the settings screen opens.
     */
    override fun onSettingsRequested(loggedIn: Boolean, settings: String) {
        startActivity(Intent(this, SettingsMainActivity::class.java).putExtra("category", settings))
    }
}
