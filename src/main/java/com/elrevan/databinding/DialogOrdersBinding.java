/*
 * Binds the dialog_orders layout to a container LinearLayout and a close text under a LinearLayout
 * root. inflate creates the tree and bind finds the two children by ID, or throws naming the first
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

public final class DialogOrdersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Exposed as a LinearLayout, so callers get ViewGroup methods such as addView and removeAllViews
   * on it. bind does not look at its children.
   */
  @NonNull
  public final LinearLayout ordersContainer;

  @NonNull
  public final TextView ordersDialogClose;

  /**
   * Private, so only bind builds instances, after checking both children.
   */
  private DialogOrdersBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout ordersContainer, @NonNull TextView ordersDialogClose) {
    this.rootView = rootView;
    this.ordersContainer = ordersContainer;
    this.ordersDialogClose = ordersDialogClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards only on request. A true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOrdersBinding bind(@NonNull View rootView) {
    int id;
    // orders_container is checked first, so when both views are missing the message names it.
    missingId: {
      id = R.id.orders_container;
      LinearLayout ordersContainer = ViewBindings.findChildViewById(rootView, id);
      if (ordersContainer == null) {
        break missingId;
      }

      id = R.id.orders_dialog_close;
      TextView ordersDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (ordersDialogClose == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout.
      return new DialogOrdersBinding((LinearLayout) rootView, ordersContainer, ordersDialogClose);
    }
    // Turns the ID left in id into a package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
