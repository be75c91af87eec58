/*
 * Connects the item_chart layout, whose root is a CardView, to six TextView fields so callers can
 * reach its children without their own lookups. Both inflate overloads build the view tree and
 * pass it to bind. bind searches for each child in a fixed order and either returns a fully filled
 * binding or throws an exception that names the first absent id.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

/** 命盘列表项 */
public final class ItemChartBinding implements ViewBinding {
  /**
   * bind casts the passed view to CardView, so a layout whose root has another type fails there
   * with ClassCastException rather than with the missing-id message.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView itemChartDefaultBadge;

  @NonNull
  public final TextView itemChartDelete;

  @NonNull
  public final TextView itemChartSetDefault;

  @NonNull
  public final TextView itemChartSubLine1;

  @NonNull
  public final TextView itemChartSubLine2;

  @NonNull
  public final TextView itemChartTitle;

  /**
   * Private, so every instance comes from bind after all six lookups succeeded; that is what keeps
   * each public field non-null.
   */
  private ItemChartBinding(@NonNull CardView rootView,
      @NonNull TextView itemChartDefaultBadge, @NonNull TextView itemChartDelete,
      @NonNull TextView itemChartSetDefault, @NonNull TextView itemChartSubLine1,
      @NonNull TextView itemChartSubLine2, @NonNull TextView itemChartTitle) {
    this.rootView = rootView;
    this.itemChartDefaultBadge = itemChartDefaultBadge;
    this.itemChartDelete = itemChartDelete;
    this.itemChartSetDefault = itemChartSetDefault;
    this.itemChartSubLine1 = itemChartSubLine1;
    this.itemChartSubLine2 = itemChartSubLine2;
    this.itemChartTitle = itemChartTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChartBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root is created without layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so parent only supplies layout params and the explicit addView
    // below does the attaching; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Example: if item_chart_delete is absent, the badge lookup succeeds, id becomes
      // R.id.item_chart_delete, the break skips the return, and the message ends in
      // "id/item_chart_delete".
      id = R.id.item_chart_default_badge;
      TextView itemChartDefaultBadge = ViewBindings.findChildViewById(rootView, id);
      if (itemChartDefaultBadge == null) {
        break missingId;
      }

      id = R.id.item_chart_delete;
      TextView itemChartDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemChartDelete == null) {
        break missingId;
      }

      id = R.id.item_chart_set_default;
      TextView itemChartSetDefault = ViewBindings.findChildViewById(rootView, id);
      if (itemChartSetDefault == null) {
        break missingId;
      }

      id = R.id.item_chart_sub_line1;
      TextView itemChartSubLine1 = ViewBindings.findChildViewById(rootView, id);
      if (itemChartSubLine1 == null) {
        break missingId;
      }

      id = R.id.item_chart_sub_line2;
      TextView itemChartSubLine2 = ViewBindings.findChildViewById(rootView, id);
      if (itemChartSubLine2 == null) {
        break missingId;
      }

      id = R.id.item_chart_title;
      TextView itemChartTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemChartTitle == null) {
        break missingId;
      }

      return new ItemChartBinding((CardView) rootView, itemChartDefaultBadge, itemChartDelete,
          itemChartSetDefault, itemChartSubLine1, itemChartSubLine2, itemChartTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
