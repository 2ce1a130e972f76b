package org.veldeza.android.redditgallery

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import app.ui.binding.SettingsBinding

/**
 * Hosts the settings navigation graph in navFragment; the settings fragments title its toolbar.
 */
class SettingsMainActivity : BaseActivity() {

    /**
     * Set in onCreate; reading toolbar before then throws.
     */
    private lateinit var binding: SettingsBinding

    /**
     * Exposed so each settings fragment can set the title, subtitle and navigation click on the
     * one shared toolbar.
     */
    val toolbar: Toolbar
        get() = binding.toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // The toolbar becomes the action bar before the graph is set, so the start screen finds it
        // in place.
        setSupportActionBar(binding.toolbar)

        // The start screen takes its arguments (category, start_oauth2activity) from the intent. The
        // graph is set here rather than in the layout: setting the same graph again ignores the
        // arguments. After a recreation it restores the saved back stack instead.
        (supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment).navController
            .setGraph(R.xml.settings_navigation, intent.extras)
    }
}
