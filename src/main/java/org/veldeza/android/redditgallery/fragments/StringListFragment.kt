/*
 * A settings screen for viewing and editing the entries of one ignore list: adding, deleting,
 * reordering, importing and exporting them. The kind of list is chosen by the navigation argument
 * type. IgnoreListAdapter loads that list from db and shows it in a grid RecyclerView; after each
 * change it writes the whole list back through saveIgnoreList. ItemTouchCallback turns swipes into
 * removeItem and drags into moveItem, and both the add dialog and ImportClickListener feed
 * addItem, which drops duplicates. The adapter exists only after onViewCreated passes the type
 * check, and binding is usable only between onCreateView and onDestroyView.
 */
package org.veldeza.android.redditgallery.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AddIgnoreItemDialogBinding
import app.ui.binding.FragmentStringListBinding
import app.ui.binding.ImportStringListDialogBinding
import app.ui.binding.ListItemIgnoreItemBinding
import app.reddit.model.IgnoreItem
import org.veldeza.android.redditgallery.R
import org.veldeza.android.redditgallery.SettingsMainActivity

/**
 * Settings screen that edits a list of strings (ignore list entries).
 */
class StringListFragment : SettingsBaseFragment() {
    /**
     * type picks the list and is copied into every IgnoreItem created here, and -1 closes the
     * activity; subtitle is a string resource id shown on the toolbar.
     */
    private val listArgs: StringListFragmentArgs by navArgs()

    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding
        get() = _binding!!

    /**
     * Assigned in onViewCreated after the type check; ItemTouchCallback and ImportClickListener
     * reach it through their fragment reference.
     */
    private lateinit var ignoreListAdapter: IgnoreListAdapter

    private var _binding: FragmentStringListBinding? = null

    /**
     * Kept as a field so the row drag handles bound in onBindViewHolder can start drags through
     * it.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper

    /** @suppress */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStringListBinding.inflate(layoutInflater)

        return binding.rootView
    }

    /** @suppress */
    override fun onDestroyView() {
        // Drops the view hierarchy reference so binding throws rather than touching a destroyed
        // view.
        _binding = null

        super.onDestroyView()
    }

    /** @suppress */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner at RESUMED, so the menu items are present only while this
        // view is resumed. Every selection is reported as unhandled, because the function returns
        // false.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.string_list, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    // The home item finishes the whole activity, while the toolbar navigation
                    // click set below only pops this destination.
                    android.R.id.home -> {
                        requireActivity().finish()
                    }
                    R.id.import_string_list -> {
                        showImportDialog()
                    }
                    R.id.export_string_list -> {
                        exportStringList()
                    }
                }

                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // -1 means no list was chosen, so the screen closes before an adapter is built for a
        // nonexistent type.
        if (listArgs.type == -1) {
            requireActivity().finish()
            return
        }

        ignoreListAdapter = IgnoreListAdapter(listArgs.type)

        binding.recyclerView.apply {
            setHasFixedSize(true)
            adapter = ignoreListAdapter
            // The column count comes from a resource that can differ by configuration;
            // onConfigurationChanged reads it again.
            layoutManager =
                GridLayoutManager(context, resources.getInteger(R.integer.col_ignore_list))
            itemAnimator = DefaultItemAnimator()
        }

        // Dragging is allowed in all four directions because rows sit in a grid, and a horizontal
        // swipe either way deletes the row.
        itemTouchHelper = ItemTouchHelper(ItemTouchCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    or ItemTouchHelper.START or ItemTouchHelper.END,
            ItemTouchHelper.START or ItemTouchHelper.END,
            this
        ))
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)

        binding.fab.setOnClickListener(object : View.OnClickListener {
            private fun showHintDialog() {
                val b = AddIgnoreItemDialogBinding.inflate(LayoutInflater.from(requireContext()))

                // hint depends on the kind of list being edited
                when (listArgs.type) {
                    // Any type outside 0 to 4 leaves the layout's own hint in place.
                    0 -> {
                        b.textInputLayout.hint = getString(R.string.ignore_list_domain_hint)
                    }
                    1 -> {
                        b.textInputLayout.hint = getString(R.string.ignore_list_subreddit_hint)
                    }
                    2 -> {
                        b.textInputLayout.hint = getString(R.string.ignore_list_title_hint)
                    }
                    3 -> {
                        b.textInputLayout.hint = getString(R.string.ignore_list_flair_hint)
                    }
                    4 -> {
                        b.textInputLayout.hint = getString(R.string.ignore_list_nsfw_exceptions_hint)
                    }
                }

                val editText = b.item
                focusAndShowKeyboard(editText)

                AlertDialog.Builder(requireContext())
                    .setView(b.root)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        val itemText = b.item.text.toString().trim()

                        // Input that is blank after trimming just closes the dialog without adding
                        // anything.
                        if (itemText.isEmpty()) {
                            return@setPositiveButton
                        }

                        val item = IgnoreItem(
                            type = listArgs.type,
                            item = itemText
                        )
                        ignoreListAdapter.addItem(item)
                    }
                    .create()
                    .apply {
                        ownerActivity = requireActivity()
                        show()
                    }
            }

            private fun focusAndShowKeyboard(view: View) {
                // If the field cannot take focus, the keyboard is not requested at all.
                if (view.requestFocus()) {
                    val imm = requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Deferred through the view's message queue instead of being called at once.
                    view.post {
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }

            override fun onClick(view: View) {
                showHintDialog()
            }
        })

        (requireActivity() as SettingsMainActivity).toolbar.apply {
            subtitle = getString(listArgs.subtitle)
            setNavigationOnClickListener {
                findNavController().popBackStack()
            }
        }
    }

    /** @suppress */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // A new layout manager is the way the column count resource is re-read after, for example,
        // a rotation that the activity handles itself.
        binding.recyclerView
            .layoutManager = GridLayoutManager(requireContext(), resources
            .getInteger(R.integer.col_ignore_list))
    }

    private fun showImportDialog() {
        val b = ImportStringListDialogBinding.inflate(LayoutInflater
            .from(requireContext()))

        AlertDialog.Builder(b.root.context)
            .setView(b.root)
            .setPositiveButton(R.string.import_string_list, ImportClickListener(b, this))
            .create()
            .apply {
                ownerActivity = requireActivity()
                show()
            }
    }

    private fun exportStringList() {
        // Shares the list as newline-separated plain text, which the import dialog can split back
        // into the same entries.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, ignoreListAdapter.getItemsAsText())
        startActivity(Intent.createChooser(intent, null))
    }

    private class ItemTouchCallback(dragDirs: Int,
                                    swipeDirs: Int,
                                    private val fragment: StringListFragment)
        : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
        /** @suppress */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // A holder that is being laid out or removed has no adapter position, and its swipe is
            // then ignored.
            val position  = viewHolder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            fragment.ignoreListAdapter.removeItem(position)
        }

        /** @suppress */
        override fun onMove(recyclerView: RecyclerView,
                            viewHolder: RecyclerView.ViewHolder,
                            target: RecyclerView.ViewHolder): Boolean {
            // Each call moves the row one step, from the dragged holder's position to the
            // target's, so a long drag reaches the adapter as a series of moves.
            val fromPosition = viewHolder.bindingAdapterPosition
            if (fromPosition == RecyclerView.NO_POSITION) {
                return true
            }
            val toPosition = target.bindingAdapterPosition
            if (toPosition == RecyclerView.NO_POSITION) {
                return true
            }
            fragment.ignoreListAdapter.moveItem(fromPosition, toPosition)
            return true
        }
    }

    private class ImportClickListener(private val binding: ImportStringListDialogBinding,
                                      private val fragment: StringListFragment)
        : DialogInterface.OnClickListener {
        /** @suppress */
        override fun onClick(dialog: DialogInterface, which: Int) {
            importItems(binding.item.text.toString())
        }

        private fun importItems(items: String?) {
            if (items == null) {
                return
            }
            // Input that is empty or only whitespace adds nothing.
            val trimmedItems = items.trim()
            if (trimmedItems.isEmpty()) {
                return
            }
            // Each line becomes one item, trimmed as the add dialog trims it, blank lines are
            // skipped, and addItem skips any item already present; for example "a\nb\na" adds a
            // and b.
            val list = trimmedItems.split("\n".toRegex()).toTypedArray()
            for (s in list) {
                val text = s.trim()
                if (text.isEmpty()) continue
                val item = IgnoreItem(
                    type = fragment.listArgs.type,
                    item = text
                )
                fragment.ignoreListAdapter.addItem(item)
            }
        }
    }

    /**
     * An inner class, so it uses the fragment's binding, db, itemTouchHelper and ignoreListAdapter
     * directly.
     */
    private inner class IgnoreListAdapter(type: Int)
        : RecyclerView.Adapter<IgnoreItemViewHolder>() {
        /**
         * Holds only the most recently inflated row binding; each view holder keeps its own.
         */
        private lateinit var adapterBinding: ListItemIgnoreItemBinding

        init {
            // Stable ids come from getItemId, so the animator tracks rows by IgnoreItem.id.
            setHasStableIds(true)
        }

        /**
         * Loaded when the adapter is created and reloaded after each add, so that new items carry
         * their row ids; every change is written back through db.
         */
        private var ignoreItemList = db.getIgnoreItems(type)

        fun addItem(item: IgnoreItem) {
            // The duplicate check relies on IgnoreItem's equality, so an entry already in the list
            // is not added or saved again.
            if (ignoreItemList.contains(item)) {
                return
            }
            ignoreItemList.add(item)

            // New items always go at the end: with three items, the new one lands at index 3, and
            // the list scrolls to it.
            ignoreListAdapter.notifyItemInserted(ignoreItemList.size - 1)
            binding.recyclerView.smoothScrollToPosition(ignoreItemList.size - 1)

            saveIgnoreList()
            // The reload replaces the list object, so later removes and moves operate on the
            // stored copies.
            ignoreItemList = db.getIgnoreItems(item.type)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: IgnoreItemViewHolder, position: Int) {
            // Touching the handle starts a drag at once without a long press, and returning false
            // lets the touch continue to other handlers.
            holder.binding.dragHandle.setOnTouchListener { _, _ ->
                itemTouchHelper.startDrag(holder)
                false
            }

            holder.bindItem(ignoreItemList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): IgnoreItemViewHolder {
            adapterBinding = ListItemIgnoreItemBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)

            return IgnoreItemViewHolder(adapterBinding)
        }

        fun removeItem(position: Int) {
            // The row is removed from the screen, then from the database, and the rest are
            // renumbered; removing index 1 from [a, b, c] leaves a at 0 and c at 1.
            val item = ignoreItemList.removeAt(position)
            ignoreListAdapter.notifyItemRemoved(position)

            db.removeIgnoreItem(item)

            saveIgnoreList()
        }

        override fun getItemCount(): Int = ignoreItemList.size

        override fun getItemId(position: Int): Long {
            return ignoreItemList[position].id
        }

        fun moveItem(fromPosition: Int, toPosition: Int) {
            // After the move, saveIgnoreList renumbers every position so the stored order follows
            // the list.
            ignoreItemList.add(toPosition, ignoreItemList.removeAt(fromPosition))
            // For example, moving from 0 to 2 turns [a, b, c] into [b, c, a], and only that one
            // row is animated.
            ignoreListAdapter.notifyItemMoved(fromPosition, toPosition)
            saveIgnoreList()
        }

        fun getItemsAsText(): String {
            val builder = StringBuilder()
            for (item in ignoreItemList) {
                builder.append(item.item)
                builder.append("\n")
            }
            // The trim drops the final newline, and also any spaces at the very start or end. An
            // empty list gives an empty string.
            return builder.toString().trim()
        }

        private fun saveIgnoreList() {
            for (i in ignoreItemList.indices) {
                // Each item's stored position is set to its current index before the whole list is
                // saved, so the database order matches what is shown.
                ignoreItemList[i].position = i
            }
            db.saveIgnoreItems(ignoreItemList)
        }
    }

    /**
     * Holds the row's binding; bindItem sets only the text, while the drag listener is attached in
     * onBindViewHolder.
     */
    private class IgnoreItemViewHolder(val binding: ListItemIgnoreItemBinding)
        : RecyclerView.ViewHolder(binding.rootView) {
        fun bindItem(ignoreItem: IgnoreItem) {
            binding.itemText.text = ignoreItem.item
        }
    }
}
