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

/**
 * Dialog that lets the user choose the sort order and the "links from" range for one subreddit,
 * then stores the choice.
 */
public final class SortDialogFragment extends HiltBaseFragment2 {
  private SortAndLinkDialogBinding binding;

  public DatabaseStore db;

  public static final Companion Companion = new Companion(null);

  private static final String TAG;

  static {
    String simpleName = SortDialogFragment.class.getSimpleName();
    Intrinsics.checkNotNullExpressionValue(simpleName, "SortDialogFragment::class.java.simpleName");
    TAG = simpleName;
  }

  /**
   * Valid only between onCreateDialog and onDestroyView; the binding is null outside that span, so
   * the check fails.
   */
  private final SortAndLinkDialogBinding getBinding() {
    SortAndLinkDialogBinding _binding = this.binding;
    Intrinsics.checkNotNull(_binding);

    return _binding;
  }

  /**
   * Fails through Intrinsics.p when injection has not yet set db.
   */
  public final DatabaseStore getDb() {
    DatabaseStore databaseStore = this.db;
    if (databaseStore != null) {
      return databaseStore;
    }

    Intrinsics.throwUninitializedPropertyAccessException("db");
    return null;
  }

  /**
   * Adds the dialog with container id 0, so it is not placed in any view. If the state is already
   * saved, the IllegalStateException is logged as non-fatal and nothing is shown.
   */
  public final void show(FragmentManager fragmentManager) {
    Intrinsics.checkNotNullParameter(fragmentManager, "manager");
    try {
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "beginTransaction()");
      fragmentTransaction.add(0, this, TAG);
      fragmentTransaction.commit();
    } catch (IllegalStateException ise) {
      ErrorLogger.report(ise);
      AndroidExtensionsKt.logNonFatal(ise);
    }
  }

  @Override
  public void onDestroyView() {
    // Drops the binding so the view hierarchy is not held after the view is destroyed.
    this.binding = null;
    super.onDestroyView();
  }

  /**
   * Saves nothing and does not call super.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    Intrinsics.checkNotNullParameter(bundle, "outState");

  }

  @Override // androidx.fragment.app.DialogFragment
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    binding = SortAndLinkDialogBinding.inflate(getLayoutInflater());

    Spinner linksFrom = getBinding().linksFrom;
    Intrinsics.checkNotNullExpressionValue(linksFrom, "binding.linksFrom");
    // The listener enables the links-from spinner only for the sort positions that use it (index 4
    // and up).
    getBinding().sortBy.setOnItemSelectedListener(new LinksFromSelectionListener(linksFrom));
    // "selected" is always put there by newInstance; the call fails when the dialog is created
    // without it.
    String selectedSubreddit = requireArguments().getString("selected");
    Intrinsics.checkNotNull(selectedSubreddit);

    String[] sortByValues = getResources().getStringArray(R.array.sorting_values);
    Intrinsics.checkNotNullExpressionValue(sortByValues, "resources.getStringArray(R.array.sorting_values)");

    String[] linksFromValues = getResources().getStringArray(R.array.links_from_values);
    Intrinsics.checkNotNullExpressionValue(linksFromValues, "resources.getStringArray\u2026.array.links_from_values)");

    SortOrder sortOrder = getDb().getSortOrder(selectedSubreddit);

    // Preselects the stored sort value; if nothing matches, the spinner keeps its default
    // position.
    int length9 = sortByValues.length;
    for (int i9 = 0; i9 < length9; ++i9) {
      String _sortOrder = sortByValues[i9];
      if (Intrinsics.areEqual(_sortOrder, sortOrder.getSortBy())) {
        getBinding().sortBy.setSelection(i9);
        break;
      }
    }

    int length10 = linksFromValues.length;
    for (int i10 = 0; i10 < length10; ++i10) {
      String value = linksFromValues[i10];
      Intrinsics.checkNotNullExpressionValue(value, "linksFromValues[i]");
      // The stored links-from value is compared using the library's string helper, with default
      // flags.
      if (StringsKt.equals(value, sortOrder.getLinksFrom(), false)) {
        getBinding().linksFrom.setSelection(i10);
        break;
      }
    }

    SortDialogFragment fragment = this;
    AlertDialog dialog = new AlertDialog.Builder(requireContext())
        .setView(getBinding().getRoot())
        .setTitle(R.string.sort_and_links)
        .setPositiveButton(17039370, (di, which) -> {
          Intrinsics.checkNotNullParameter(fragment, "this$0");
          Intrinsics.checkNotNullParameter(sortByValues, "$sortByValues");
          Intrinsics.checkNotNullParameter(linksFromValues, "$linksFromValues");
          Intrinsics.checkNotNullParameter(selectedSubreddit, "$selectedSubreddit");

          int index = fragment.getBinding().sortBy.getSelectedItemPosition();
          // Starts from SortOrder defaults; the switch overwrites sortBy for positions 0 to 5.
          SortOrder sortOrder2 = new SortOrder();
          switch (index) {
            case 1:
              String value = sortByValues[1];
              Intrinsics.checkNotNullExpressionValue(value, "sortByValues[1]");
              sortOrder2.setSortBy(value);
              break;
            case 2:
              String value2 = sortByValues[2];
              Intrinsics.checkNotNullExpressionValue(value2, "sortByValues[2]");
              sortOrder2.setSortBy(value2);
              break;
            case 3:
              String value3 = sortByValues[3];
              Intrinsics.checkNotNullExpressionValue(value3, "sortByValues[3]");
              sortOrder2.setSortBy(value3);
              break;
            case 4:
              String value4 = sortByValues[4];
              Intrinsics.checkNotNullExpressionValue(value4, "sortByValues[4]");
              sortOrder2.setSortBy(value4);
              break;
            case 5:
              String value5 = sortByValues[5];
              Intrinsics.checkNotNullExpressionValue(value5, "sortByValues[5]");
              sortOrder2.setSortBy(value5);
              break;
            case 0:
              String value6 = sortByValues[0];
              Intrinsics.checkNotNullExpressionValue(value6, "sortByValues[0]");
              sortOrder2.setSortBy(value6);
              break;
          }
          // The links-from choice is kept only for sort positions 4 and above, which matches when
          // the spinner is enabled. Lower positions always store "all".
          if (index >= 4) {
            int index2 = fragment.getBinding().linksFrom.getSelectedItemPosition();
            switch (index2) {
              case 1:
                String value7 = linksFromValues[1];
                Intrinsics.checkNotNullExpressionValue(value7, "linksFromValues[1]");
                sortOrder2.setLinksFrom(value7);
                break;
              case 2:
                String value8 = linksFromValues[2];
                Intrinsics.checkNotNullExpressionValue(value8, "linksFromValues[2]");
                sortOrder2.setLinksFrom(value8);
                break;
              case 3:
                String value9 = linksFromValues[3];
                Intrinsics.checkNotNullExpressionValue(value9, "linksFromValues[3]");
                sortOrder2.setLinksFrom(value9);
                break;
              case 4:
                String value10 = linksFromValues[4];
                Intrinsics.checkNotNullExpressionValue(value10, "linksFromValues[4]");
                sortOrder2.setLinksFrom(value10);
                break;
              case 5:
                String value11 = linksFromValues[5];
                Intrinsics.checkNotNullExpressionValue(value11, "linksFromValues[5]");
                sortOrder2.setLinksFrom(value11);
                break;
              case 0:
                String value12 = linksFromValues[0];
                Intrinsics.checkNotNullExpressionValue(value12, "linksFromValues[0]");
                sortOrder2.setLinksFrom(value12);
                break;
            }
          } else {
            sortOrder2.setLinksFrom("all");
          }
          // Writes the choice for this subreddit, then broadcasts "recreate" so listeners can
          // reload.
          fragment.getDb().upsertSortOrder(selectedSubreddit, sortOrder2);

          Intent intent = new Intent("recreate");
          AndroidExtensionsKt.sendFragmentLocalBroadcast(fragment, intent);
        })
        .setNegativeButton(R.string.cancel, null)
        .create();
    Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireContext()\u2026ll)\n            .create()");

    return dialog;
  }

  /**
   * Keeps the links-from spinner disabled unless the selected sort position is 4 or higher, or
   * when nothing is selected.
   */
  private static final class LinksFromSelectionListener implements AdapterView.OnItemSelectedListener {
    private final Spinner linksFromSpinner;

    public LinksFromSelectionListener(Spinner spinner) {
      Intrinsics.checkNotNullParameter(spinner, "linksFromSpinner");
      this.linksFromSpinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
      // The view is null while the spinner has not been laid out yet (setSelection before show).
      linksFromSpinner.setEnabled(position >= 4);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
      linksFromSpinner.setEnabled(false);
    }
  }

  public static final class Companion {
    private Companion() {}

    /**
     * The subreddit name goes into the "selected" argument that onCreateDialog reads back.
     */
    public final SortDialogFragment newInstance(String selectedSubreddit) {
      Intrinsics.checkNotNullParameter(selectedSubreddit, "selectedSubreddit");
      SortDialogFragment fragment = new SortDialogFragment();
      Bundle args = BundleKt.bundleOf(TuplesKt.to("selected", selectedSubreddit));
      fragment.setArguments(args);
      return fragment;
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
