/*
 * Binds the item_balance_ledger_row layout, with a LinearLayout root and three TextViews, to final
 * fields. inflate creates the row and passes its root to bind. bind looks up ledger_item_delta,
 * ledger_item_meta and ledger_item_summary in that order and builds the binding only if all three
 * are present; otherwise it throws a NullPointerException with the full resource name of the first
 * one absent.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ItemBalanceLedgerRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ledgerItemDelta;

  @NonNull
  public final TextView ledgerItemMeta;

  @NonNull
  public final TextView ledgerItemSummary;

  private ItemBalanceLedgerRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView ledgerItemDelta, @NonNull TextView ledgerItemMeta,
      @NonNull TextView ledgerItemSummary) {
    this.rootView = rootView;
    this.ledgerItemDelta = ledgerItemDelta;
    this.ledgerItemMeta = ledgerItemMeta;
    this.ledgerItemSummary = ledgerItemSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBalanceLedgerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBalanceLedgerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the row root rather than parent. When
    // attachToParent is true, parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.item_balance_ledger_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBalanceLedgerRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // Example: if meta and summary are both absent, delta is found, the second lookup breaks out,
    // and summary is never searched, so only meta is reported.
    missingId: {
      id = R.id.ledger_item_delta;
      TextView ledgerItemDelta = ViewBindings.findChildViewById(rootView, id);
      if (ledgerItemDelta == null) {
        break missingId;
      }

      id = R.id.ledger_item_meta;
      TextView ledgerItemMeta = ViewBindings.findChildViewById(rootView, id);
      if (ledgerItemMeta == null) {
        break missingId;
      }

      id = R.id.ledger_item_summary;
      TextView ledgerItemSummary = ViewBindings.findChildViewById(rootView, id);
      if (ledgerItemSummary == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ItemBalanceLedgerRowBinding((LinearLayout) rootView, ledgerItemDelta, ledgerItemMeta,
          ledgerItemSummary);
    }
    // For example, "com.elrevan:id/ledger_item_meta" when only meta is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
