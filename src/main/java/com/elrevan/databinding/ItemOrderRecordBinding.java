/*
 * Connects the item_order_record layout, whose root is a LinearLayout, to eight child fields: six
 * TextViews and two Buttons. inflate creates the tree and passes it to bind. bind looks up each
 * child by id in a fixed order and stops at the first one that is absent. A returned binding
 * therefore always has every field set, and the root is available through getRoot.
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

public final class ItemOrderRecordBinding implements ViewBinding {
  /**
   * Holds the same LinearLayout object that bind received, cast, and returns it unchanged from
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView orderItemAmount;

  /**
   * orderItemDelete and orderItemRepay are typed as Button, so the views with those ids must be
   * Buttons or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Button orderItemDelete;

  @NonNull
  public final TextView orderItemNo;

  @NonNull
  public final TextView orderItemQuantity;

  @NonNull
  public final Button orderItemRepay;

  @NonNull
  public final TextView orderItemStatus;

  @NonNull
  public final TextView orderItemTime;

  @NonNull
  public final TextView orderItemType;

  /**
   * Private, so a binding cannot exist with any view missing; bind is the only caller.
   */
  private ItemOrderRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView orderItemAmount,
      @NonNull Button orderItemDelete, @NonNull TextView orderItemNo,
      @NonNull TextView orderItemQuantity, @NonNull Button orderItemRepay,
      @NonNull TextView orderItemStatus, @NonNull TextView orderItemTime,
      @NonNull TextView orderItemType) {
    this.rootView = rootView;
    this.orderItemAmount = orderItemAmount;
    this.orderItemDelete = orderItemDelete;
    this.orderItemNo = orderItemNo;
    this.orderItemQuantity = orderItemQuantity;
    this.orderItemRepay = orderItemRepay;
    this.orderItemStatus = orderItemStatus;
    this.orderItemTime = orderItemTime;
    this.orderItemType = orderItemType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here while keeping attach false lets the root take layout params suited to
    // that parent, even if the caller never adds it.
    View root = inflater.inflate(R.layout.item_order_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Order of checks: amount, delete, no, quantity, repay, status, time, type. If delete and
      // type are both missing, only delete is reported.
      id = R.id.order_item_amount;
      TextView orderItemAmount = ViewBindings.findChildViewById(rootView, id);
      if (orderItemAmount == null) {
        break missingId;
      }

      id = R.id.order_item_delete;
      Button orderItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (orderItemDelete == null) {
        break missingId;
      }

      id = R.id.order_item_no;
      TextView orderItemNo = ViewBindings.findChildViewById(rootView, id);
      if (orderItemNo == null) {
        break missingId;
      }

      id = R.id.order_item_quantity;
      TextView orderItemQuantity = ViewBindings.findChildViewById(rootView, id);
      if (orderItemQuantity == null) {
        break missingId;
      }

      id = R.id.order_item_repay;
      Button orderItemRepay = ViewBindings.findChildViewById(rootView, id);
      if (orderItemRepay == null) {
        break missingId;
      }

      id = R.id.order_item_status;
      TextView orderItemStatus = ViewBindings.findChildViewById(rootView, id);
      if (orderItemStatus == null) {
        break missingId;
      }

      id = R.id.order_item_time;
      TextView orderItemTime = ViewBindings.findChildViewById(rootView, id);
      if (orderItemTime == null) {
        break missingId;
      }

      id = R.id.order_item_type;
      TextView orderItemType = ViewBindings.findChildViewById(rootView, id);
      if (orderItemType == null) {
        break missingId;
      }

      // Arguments are positional; five of them are TextViews, so a swapped pair would compile and
      // give two fields each other's views.
      return new ItemOrderRecordBinding((LinearLayout) rootView, orderItemAmount, orderItemDelete,
          orderItemNo, orderItemQuantity, orderItemRepay, orderItemStatus, orderItemTime,
          orderItemType);
    }
    // Example message: "Missing required view with ID: com.elrevan:id/order_item_repay".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
