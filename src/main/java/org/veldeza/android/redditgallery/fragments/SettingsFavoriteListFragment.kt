/*
 * Shows the stored favorites as an editable grid, where rows can be dragged to reorder and swiped
 * sideways to delete. All changes act on an in-memory list that is loaded from db when the adapter
 * is created. DragSwipeCallback passes gestures to FavoriteListAdapter, which changes the list and
 * notifies the RecyclerView. Each row's drag handle starts drags through the shared
 * itemTouchHelper. The options menu sets the "favorite_sort_type" preference to 0 (alphabetical)
 * or 1 (manual), and any drag also sets it to 1. Changes are written back to db only in onPause,
 * followed by a "favorites_updated" local broadcast.
 */
package org.veldeza.android.redditgallery.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FragmentStringListBinding
import app.ui.binding.ListItemFavoriteBinding
import app.download.sendFragmentLocalBroadcast
import org.veldeza.android.redditgallery.R
import org.veldeza.android.redditgallery.SettingsMainActivity

class SettingsFavoriteListFragment : SettingsBaseFragment() {

    /**
     * Initialized in onViewCreated and later used by onPause and DragSwipeCallback, so it must be
     * set before either of them runs.
     */
    private lateinit var adapter: FavoriteListAdapter

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentStringListBinding? = null

    private val binding
        get() = _binding!!

    private lateinit var itemTouchHelper: ItemTouchHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStringListBinding.inflate(inflater, container, false)

        return binding.rootView
    }

    override fun onDestroyView() {
        _binding = null

        super.onDestroyView()
    }

    override fun onPause() {
        // Saving here stores the edits whenever the fragment leaves the foreground, and the
        // broadcast then tells listeners to reload the favorites.
        adapter.saveFavorites()
        sendFragmentLocalBroadcast(Intent("favorites_updated"))

        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered against the view lifecycle at RESUMED, so the menu is added on resume and
        // removed once the view leaves that state.
        requireActivity().addMenuProvider(object : MenuProvider {
            @SuppressLint("NotifyDataSetChanged")
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    android.R.id.home -> findNavController().popBackStack()
                    R.id.sort_alphabetical -> {
                        prefs.edit {
                            putInt("favorite_sort_type", 0)
                        }
                        adapter.sortAlphabetically()
                        // Invalidating makes onCreateMenu run again, so the checked item matches
                        // the newly stored preference.
                        requireActivity().invalidateOptionsMenu()
                    }

                    R.id.sort_manual -> {
                        prefs.edit {
                            putInt("favorite_sort_type", 1)
                        }
                        // Manual mode keeps the list in its current order, so the rows are only
                        // rebound and nothing is resorted.
                        adapter.notifyDataSetChanged()
                        requireActivity().invalidateOptionsMenu()
                    }
                }

                return false
            }

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.settings_favorite_list, menu)

                // A stored or default value of 0 checks alphabetical; any other value checks
                // manual.
                if (prefs.getInt("favorite_sort_type", 0) == 0) {
                    menu.findItem(R.id.sort_alphabetical).isChecked = true
                    menu.findItem(R.id.sort_manual).isChecked = false
                } else {
                    menu.findItem(R.id.sort_alphabetical).isChecked = false
                    menu.findItem(R.id.sort_manual).isChecked = true
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // The adapter's drag handles call startDrag on this helper, so it must exist before any
        // rows are created.
        itemTouchHelper = ItemTouchHelper(DragSwipeCallback(this)).apply {
            attachToRecyclerView(binding.recyclerView)
        }

        adapter = FavoriteListAdapter()
        binding.recyclerView.run {
            adapter = this@SettingsFavoriteListFragment.adapter
            layoutManager = GridLayoutManager(
                this@SettingsFavoriteListFragment.context,
                this@SettingsFavoriteListFragment.resources.getInteger(R.integer.col_ignore_list)
            )
        }

        (requireActivity() as SettingsMainActivity).toolbar.run {
            setSubtitle(getString(R.string.favorites_edit))
            setNavigationOnClickListener {
                findNavController().navigateUp()
            }
        }
    }

    /**
     * Drags work in all four directions; swipes work only horizontally, and a swipe either way
     * deletes the row.
     */
    private class DragSwipeCallback(
        private val fragment: SettingsFavoriteListFragment,
    ) : ItemTouchHelper.SimpleCallback(
        /* dragDirs = */
        ItemTouchHelper.START or ItemTouchHelper.END or ItemTouchHelper.UP or ItemTouchHelper.DOWN,
        /* swipeDirs = */
        ItemTouchHelper.START or ItemTouchHelper.END
    ) {
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = viewHolder.bindingAdapterPosition
            // NO_POSITION means the holder has no current adapter position, so the swipe is
            // ignored and the list is left unchanged.
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            fragment.adapter.removeItem(position)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            // When either position is unknown, this returns true without moving anything, so the
            // list stays untouched.
            if (from == RecyclerView.NO_POSITION) {
                return true
            }
            val to = target.bindingAdapterPosition
            if (to == RecyclerView.NO_POSITION) {
                return true
            }

            fragment.adapter.moveItem(from, to)
            // A manual reorder implies manual sort mode, so the preference is switched to 1.
            fragment.prefs.edit {
                putInt("favorite_sort_type", 1)
            }
            // update the checked item
            fragment.requireActivity().invalidateOptionsMenu()

            return true
        }
    }

    private inner class FavoriteListAdapter : RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * A working copy loaded once for each adapter instance; db sees changes only when
         * saveFavorites runs.
         */
        private val favoriteList = db.getFavorites()

        private var _binding: ListItemFavoriteBinding? = null

        private val binding
            get() = _binding!!

        init {
            // Each row's stable id comes from the hashCode of its string.
            setHasStableIds(true)
        }

        override fun getItemCount(): Int = favoriteList.size

        override fun getItemId(position: Int): Long = favoriteList[position].hashCode().toLong()

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(favoriteList[position])
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            _binding = ListItemFavoriteBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            return ItemViewHolder(binding).also { holder ->
                binding.dragHandle.setOnTouchListener { _, _ ->
                    itemTouchHelper.startDrag(holder)
                    false
                }
            }
        }

        override fun onViewRecycled(holder: ItemViewHolder) {
            _binding = null

            super.onViewRecycled(holder)
        }

        fun removeItem(position: Int) {
            favoriteList.removeAt(position).also {
                favoriteList.remove(it)
            }

            notifyItemRemoved(position)
        }

        fun saveFavorites() {
            // Replaces the whole stored list with the current contents in their current order.
            db.replaceFavorites(favoriteList)
        }

        @SuppressLint("NotifyDataSetChanged")
        fun sortAlphabetically() {
            // Uses natural String order, which is case-sensitive.
            favoriteList.sortBy { it }
            notifyDataSetChanged()
        }

        fun moveItem(from: Int, to: Int) {
            // Removing and then inserting shifts the items in between. For example, [a, b, c] with
            // from 0 and to 2 becomes [b, c] and then [b, c, a].
            favoriteList.add(to, favoriteList.removeAt(from))
            notifyItemMoved(from, to)
        }
    }

    private class ItemViewHolder(
        private val binding: ListItemFavoriteBinding
    ) : RecyclerView.ViewHolder(binding.rootView) {
        fun bind(item: String) {
            binding.itemText.text = item
        }
    }
}
