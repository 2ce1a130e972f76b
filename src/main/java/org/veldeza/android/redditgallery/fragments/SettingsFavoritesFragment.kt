/*
 * Runs the favorites settings screen. It shows the chosen favorite button as a summary, enables
 * the edit entry only when favorites exist, and handles the edit, export and import entries.
 * Export shares the stored favorites as newline-separated plain text through a chooser. Import
 * takes pasted text from a dialog in ImportClickListener and merges new lowercase entries into db.
 * It then sets the sort mode to manual, refreshes the edit entry and broadcasts
 * "favorites_updated".
 */
package org.veldeza.android.redditgallery.fragments

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import app.download.logNonFatal
import app.download.navigateIfCurrentDestination
import app.download.sendFragmentLocalBroadcast
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.veldeza.android.redditgallery.R
import org.veldeza.android.redditgallery.SettingsMainActivity

class SettingsFavoritesFragment : SettingsBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.pref_favorites)
        // If the first summary update throws, the error is logged and the update is tried once
        // more 1000 ms later on the fragment's lifecycle scope.
        try {
            updateFavoriteButtonSummary()
        } catch (e: Exception) {
            lifecycleScope.launch {
                logNonFatal(e)
                delay(1000L)
                updateFavoriteButtonSummary()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the edit entry reflects favorites that were added or removed
        // while this screen was not in front.
        updateEditPreference()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as SettingsMainActivity).toolbar.run {
            setSubtitle(getString(R.string.pref_title_favorites))
            setNavigationOnClickListener {
                findNavController().navigateUp()
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        super.onSharedPreferenceChanged(sharedPreferences, key)

        when (key) {
            "favorite_button" -> updateFavoriteButtonSummary()
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            "edit" -> navigateToEdit()
            "export" -> exportFavorites()
            "import" -> importFavorites()
        }

        // Calling the superclass afterwards keeps the default handling for every preference,
        // including the three handled above.
        return super.onPreferenceTreeClick(preference)
    }

    private fun navigateToEdit() {
        val action = SettingsFavoritesFragmentDirections.actionToSettingsFavoriteListFragment()
        navigateIfCurrentDestination(action, R.id.settingsFavoritesFragment)
    }

    private fun exportFavorites() {
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT,
                buildString {
                    // Every favorite is followed by a newline, so n items give n lines and an
                    // empty list gives empty text.
                    db.getFavorites().forEach {
                        append(it)
                        append("\n")
                    }
                }
            )
        }.also {
            startActivity(Intent.createChooser(it, null))
        }
    }

    private fun importFavorites() {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_import_string_list, null, false)
        AlertDialog.Builder(requireActivity())
            .setView(view)
            .setPositiveButton(R.string.import_string_list, ImportClickListener(view, this))
            .show()
    }

    private fun updateEditPreference() {
        try {
            findPreference<Preference>("edit")?.run {
                // Enabled only while at least one favorite is stored.
                isEnabled = db.getFavorites().size != 0
            }
        } catch (e: Exception) {
            logNonFatal(e)
        }
    }

    private fun updateFavoriteButtonSummary() {
        val cat = resources.getStringArray(R.array.favorite_button)
        val favoriteButton = prefs.getString("favorite_button", "p")
        findPreference<Preference>("favorite_button")?.run {
            // A stored value of "p", which is also the default, selects the first label in the
            // array; any other value selects the second.
            summary = if (favoriteButton == "p") cat.first() else cat[1]
        }
    }

    private class ImportClickListener(
        private val view: View,
        private val fragment: SettingsFavoritesFragment,
    ) : DialogInterface.OnClickListener {

        private fun importFavoriteStrings(s: String?) {
            // Text that is null or made only of characters at or below space is ignored, and
            // nothing is saved or broadcast.
            if (s == null || s.trim { it <= ' ' }.isEmpty()) {
                return
            }
            val favorites = fragment.db.getFavorites()

            // Lines that start with "!" before trimming are skipped. Other lines are trimmed and
            // lowercased, so "  Pics " becomes "pics". Each is added only if it is not already
            // present, which also drops repeats within the same paste.
            s.trim { it <= ' ' }.split("\n".toRegex()).toTypedArray().forEach { s ->
                if (!s.startsWith("!")) {
                    val sub = s.trim { it <= ' ' }.lowercase(Locale.ROOT)
                    if (sub.isNotEmpty() && !favorites.contains(sub)) {
                        favorites.add(sub)
                    }
                }
            }

            // New entries are appended after the existing ones, and the sort type is then set to 1
            // (manual).
            fragment.db.replaceFavorites(favorites)

            fragment.prefs.edit {
                putInt("favorite_sort_type", 1)
            }

            fragment.updateEditPreference()
            fragment.sendFragmentLocalBroadcast(Intent("favorites_updated"))
            fragment.showShortToast(R.string.imported)
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            // Reads the dialog's EditText when the positive button is pressed.
            importFavoriteStrings(view.findViewById<EditText>(R.id.item).text.toString())
        }
    }

    companion object {

        private val TAG = SettingsFavoritesFragment::class.java.simpleName
    }
}
