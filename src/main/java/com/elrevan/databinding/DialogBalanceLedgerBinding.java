/*
 * Binds dialog_balance_ledger, whose LinearLayout root holds a LinearLayout container, a close
 * Button and a TextView header close view. The inflate overloads create the tree and call bind,
 * which resolves the three children in that order and throws for the first absent one. The two
 * close views are bound as separate fields, so listeners set on one do not reach the other.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class DialogBalanceLedgerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind only checks that ledger_container exists; whatever it holds is left to the caller.
   */
  @NonNull
  public final LinearLayout ledgerContainer;

  @NonNull
  public final Button ledgerDialogBtnClose;

  @NonNull
  public final TextView ledgerDialogHeaderClose;

  private DialogBalanceLedgerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout ledgerContainer, @NonNull Button ledgerDialogBtnClose,
      @NonNull TextView ledgerDialogHeaderClose) {
    this.rootView = rootView;
    this.ledgerContainer = ledgerContainer;
    this.ledgerDialogBtnClose = ledgerDialogBtnClose;
    this.ledgerDialogHeaderClose = ledgerDialogHeaderClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBalanceLedgerBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent guides layout params and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBalanceLedgerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_balance_ledger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBalanceLedgerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With both ledger_container and ledger_dialog_btn_close missing, the block breaks at the
    // first search and id is left at R.id.ledger_container, so only that name is reported.
    missingId: {
      id = R.id.ledger_container;
      LinearLayout ledgerContainer = ViewBindings.findChildViewById(rootView, id);
      if (ledgerContainer == null) {
        break missingId;
      }

      id = R.id.ledger_dialog_btn_close;
      Button ledgerDialogBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (ledgerDialogBtnClose == null) {
        break missingId;
      }

      id = R.id.ledger_dialog_header_close;
      TextView ledgerDialogHeaderClose = ViewBindings.findChildViewById(rootView, id);
      if (ledgerDialogHeaderClose == null) {
        break missingId;
      }

      // Reached only when all three searches returned views; the root is cast to LinearLayout
      // here.
      return new DialogBalanceLedgerBinding((LinearLayout) rootView, ledgerContainer,
          ledgerDialogBtnClose, ledgerDialogHeaderClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException naming, e.g.,
    // "com.elrevan:id/ledger_dialog_header_close".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
