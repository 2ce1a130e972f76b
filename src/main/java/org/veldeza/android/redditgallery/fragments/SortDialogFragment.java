/*
 * Dialog that picks the sort order and links-from period for one subreddit, whose name arrives in
 * the "selected" argument. onCreateDialog inflates the binding, preselects both spinners from the
 * SortOrder stored in the injected DatabaseStore, and enables the links-from spinner only for sort
 * positions 4 and up. OK builds a new SortOrder from the spinner positions, upserts it under the
 * subreddit and sends a local "recreate" broadcast; Cancel does nothing. The binding lives from
 * onCreateDialog until onDestroyView.
 */
package org.veldeza.android.redditgallery.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.TuplesKt;

import app.ui.binding.SortAndLinkDialogBinding;

import app.database.DatabaseStore;

import app.download.AndroidExtensionsKt;

import app.reddit.model.SortOrder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.veldeza.android.redditgallery.R;
import org.veldeza.android.redditgallery.util.ErrorLogger;

public final class SortDialogFragment extends HiltBaseFragment2 {
  /**
   * Set in onCreateDialog and cleared in onDestroyView; it is null outside that window.
   */
  private SortAndLinkDialogBinding binding;

  public DatabaseStore db;

  public static final Companion Companion = new Companion(null);

  private static final String TAG;

  static {
    String simpleName = SortDialogFragment.class.getSimpleName();
    Intrinsics.checkNotNullExpressionValue(simpleName, "SortDialogFragment::class.java.simpleName");
    TAG = simpleName;
  }

  private final SortAndLinkDialogBinding getBinding() {
    SortAndLinkDialogBinding currentBinding = this.binding;
    // This throws NullPointerException when the binding is null, that is before onCreateDialog or
    // after onDestroyView.
    Intrinsics.checkNotNull(currentBinding);

    return currentBinding;
  }

  /**
   * Throws UninitializedPropertyAccessException when injection has not yet set db.
   */
  public final DatabaseStore getDb() {
    DatabaseStore databaseStore = this.db;
    if (databaseStore != null) {
      return databaseStore;
    }

    // This call throws, so the following return null is not reached.
    Intrinsics.throwUninitializedPropertyAccessException("db");
    return null;
  }

  public final void show(FragmentManager fragmentManager) {
    Intrinsics.checkNotNullParameter(fragmentManager, "manager");
    try {
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "beginTransaction()");
      // Container id 0 adds the fragment with no view container, so its window comes from
      // onCreateDialog.
      fragmentTransaction.add(0, this, TAG);
      fragmentTransaction.commit();
    } catch (IllegalStateException ise) {
      ErrorLogger.report(ise);
      AndroidExtensionsKt.logNonFatal(ise);
    }
  }

  @Override
  public void onDestroyView() {
    // The binding is dropped before the superclass tears down the view, so the fragment keeps no
    // reference to destroyed views.
    this.binding = null;
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    // The superclass method is not called and nothing is put into the bundle.
    Intrinsics.checkNotNullParameter(bundle, "outState");

  }

  @Override // androidx.fragment.app.DialogFragment
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    binding = SortAndLinkDialogBinding.inflate(getLayoutInflater());

    Spinner linksFrom = getBinding().linksFrom;
    Intrinsics.checkNotNullExpressionValue(linksFrom, "binding.linksFrom");
    // The listener is attached before the preselection below, so the chosen sort position also
    // sets whether the links-from spinner is enabled.
    getBinding().sortBy.setOnItemSelectedListener(new LinksFromSelectionListener(linksFrom));
    // requireArguments throws when no arguments were set; newInstance stores "selected", and the
    // next line throws if it is missing.
    String selectedSubreddit = requireArguments().getString("selected");
    Intrinsics.checkNotNull(selectedSubreddit);

    String[] sortByValues = getResources().getStringArray(R.array.sorting_values);
    Intrinsics.checkNotNullExpressionValue(sortByValues, "resources.getStringArray(R.array.sorting_values)");

    String[] linksFromValues = getResources().getStringArray(R.array.links_from_values);
    Intrinsics.checkNotNullExpressionValue(linksFromValues, "resources.getStringArray\u2026.array.links_from_values)");

    SortOrder sortOrder = getDb().getSortOrder(selectedSubreddit);

    int sortByCount = sortByValues.length;
    // Linear search over the sort values: the first exact match selects its position, and with no
    // match the spinner keeps the selection it already has.
    for (int sortByPosition = 0; sortByPosition < sortByCount; ++sortByPosition) {
      String sortByValue = sortByValues[sortByPosition];
      if (Intrinsics.areEqual(sortByValue, sortOrder.getSortBy())) {
        getBinding().sortBy.setSelection(sortByPosition);
        break;
      }
    }

    int linksFromCount = linksFromValues.length;
    for (int linksFromPosition = 0; linksFromPosition < linksFromCount; ++linksFromPosition) {
      String value = linksFromValues[linksFromPosition];
      Intrinsics.checkNotNullExpressionValue(value, "linksFromValues[i]");
      // ignoreCase is false, so this is the same case-sensitive exact match as the sort loop.
      if (StringsKt.equals(value, sortOrder.getLinksFrom(), false)) {
        getBinding().linksFrom.setSelection(linksFromPosition);
        break;
      }
    }

    SortDialogFragment fragment = this;
    AlertDialog dialog = new AlertDialog.Builder(requireContext())
        .setView(getBinding().getRoot())
        .setTitle(R.string.sort_and_links)
        .setPositiveButton(android.R.string.ok, (di, which) -> {
          Intrinsics.checkNotNullParameter(fragment, "this$0");
          Intrinsics.checkNotNullParameter(sortByValues, "$sortByValues");
          Intrinsics.checkNotNullParameter(linksFromValues, "$linksFromValues");
          Intrinsics.checkNotNullParameter(selectedSubreddit, "$selectedSubreddit");

          // Positions 0 to 5 map to the sortByValues entry at the same index; for example position
          // 2 stores sortByValues[2]. Any other position matches no case, and the new SortOrder
          // keeps whatever sortBy it was built with.
          int index = fragment.getBinding().sortBy.getSelectedItemPosition();
          SortOrder pickedSortOrder = new SortOrder();
          switch (index) {
            case 1:
              String sortBy1 = sortByValues[1];
              Intrinsics.checkNotNullExpressionValue(sortBy1, "sortByValues[1]");
              pickedSortOrder.setSortBy(sortBy1);
              break;
            case 2:
              String sortBy2 = sortByValues[2];
              Intrinsics.checkNotNullExpressionValue(sortBy2, "sortByValues[2]");
              pickedSortOrder.setSortBy(sortBy2);
              break;
            case 3:
              String sortBy3 = sortByValues[3];
              Intrinsics.checkNotNullExpressionValue(sortBy3, "sortByValues[3]");
              pickedSortOrder.setSortBy(sortBy3);
              break;
            case 4:
              String sortBy4 = sortByValues[4];
              Intrinsics.checkNotNullExpressionValue(sortBy4, "sortByValues[4]");
              pickedSortOrder.setSortBy(sortBy4);
              break;
            case 5:
              String sortBy5 = sortByValues[5];
              Intrinsics.checkNotNullExpressionValue(sortBy5, "sortByValues[5]");
              pickedSortOrder.setSortBy(sortBy5);
              break;
            case 0:
              String sortBy0 = sortByValues[0];
              Intrinsics.checkNotNullExpressionValue(sortBy0, "sortByValues[0]");
              pickedSortOrder.setSortBy(sortBy0);
              break;
          }
          // Links-from is read only for sort positions 4 and up, matching when the listener
          // enables that spinner. For example, at position 3 the stored value is "all" whatever
          // the links-from spinner shows.
          if (index >= 4) {
            int linksFromIndex = fragment.getBinding().linksFrom.getSelectedItemPosition();
            // Positions 0 to 5 map to the linksFromValues entry at the same index; another
            // position leaves links-from as the new SortOrder built it.
            switch (linksFromIndex) {
              case 1:
                String linksFrom1 = linksFromValues[1];
                Intrinsics.checkNotNullExpressionValue(linksFrom1, "linksFromValues[1]");
                pickedSortOrder.setLinksFrom(linksFrom1);
                break;
              case 2:
                String linksFrom2 = linksFromValues[2];
                Intrinsics.checkNotNullExpressionValue(linksFrom2, "linksFromValues[2]");
                pickedSortOrder.setLinksFrom(linksFrom2);
                break;
              case 3:
                String linksFrom3 = linksFromValues[3];
                Intrinsics.checkNotNullExpressionValue(linksFrom3, "linksFromValues[3]");
                pickedSortOrder.setLinksFrom(linksFrom3);
                break;
              case 4:
                String linksFrom4 = linksFromValues[4];
                Intrinsics.checkNotNullExpressionValue(linksFrom4, "linksFromValues[4]");
                pickedSortOrder.setLinksFrom(linksFrom4);
                break;
              case 5:
                String linksFrom5 = linksFromValues[5];
                Intrinsics.checkNotNullExpressionValue(linksFrom5, "linksFromValues[5]");
                pickedSortOrder.setLinksFrom(linksFrom5);
                break;
              case 0:
                String linksFrom0 = linksFromValues[0];
                Intrinsics.checkNotNullExpressionValue(linksFrom0, "linksFromValues[0]");
                pickedSortOrder.setLinksFrom(linksFrom0);
                break;
            }
          } else {
            pickedSortOrder.setLinksFrom("all");
          }
          // The sort order is stored before the broadcast, so receivers of "recreate" can read the
          // new value.
          fragment.getDb().upsertSortOrder(selectedSubreddit, pickedSortOrder);

          Intent intent = new Intent("recreate");
          AndroidExtensionsKt.sendFragmentLocalBroadcast(fragment, intent);
        })
        .setNegativeButton(R.string.cancel, null)
        .create();
    Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireContext()\u2026ll)\n            .create()");

    return dialog;
  }

  /**
   * Keeps the links-from spinner's enabled state tied to the sort spinner's position.
   */
  private static final class LinksFromSelectionListener implements AdapterView.OnItemSelectedListener {
    private final Spinner linksFromSpinner;

    public LinksFromSelectionListener(Spinner spinner) {
      Intrinsics.checkNotNullParameter(spinner, "linksFromSpinner");
      this.linksFromSpinner = spinner;
    }

    /**
     * Positions 4 and up enable the spinner and lower ones disable it; for example position 4
     * enables it and position 3 disables it.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
      // The view is null while the spinner has not been laid out yet (setSelection before show).
      linksFromSpinner.setEnabled(position >= 4);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
      // With no sort selection the links-from spinner is disabled.
      linksFromSpinner.setEnabled(false);
    }
  }

  public static final class Companion {
    private Companion() {}

    /**
     * The subreddit is stored under "selected", the key onCreateDialog reads back.
     */
    public final SortDialogFragment newInstance(String selectedSubreddit) {
      Intrinsics.checkNotNullParameter(selectedSubreddit, "selectedSubreddit");
      SortDialogFragment fragment = new SortDialogFragment();
      // bundleOf builds a Bundle with one String entry from the key and value pair.
      Bundle args = BundleKt.bundleOf(TuplesKt.to("selected", selectedSubreddit));
      fragment.setArguments(args);
      return fragment;
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
