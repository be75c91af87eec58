/*
 * Connects the item_divination_history layout, a CardView root with three TextView children, to
 * final fields. inflate builds the tree, optionally adds it to a parent, and hands it to bind.
 * bind either returns a binding with all three children set or throws for the first one it cannot
 * find.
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

/** 问卜历史记录列表项 */
public final class ItemDivinationHistoryBinding implements ViewBinding {
  /**
   * Set only from the cast in bind, so it is the same object that was passed to bind.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView divinationHistoryItemName;

  @NonNull
  public final TextView divinationHistoryItemPreview;

  @NonNull
  public final TextView divinationHistoryItemTime;

  /**
   * Only bind calls this, and only after every lookup returned non-null.
   */
  private ItemDivinationHistoryBinding(@NonNull CardView rootView,
      @NonNull TextView divinationHistoryItemName,
      @NonNull TextView divinationHistoryItemPreview,
      @NonNull TextView divinationHistoryItemTime) {
    this.rootView = rootView;
    this.divinationHistoryItemName = divinationHistoryItemName;
    this.divinationHistoryItemPreview = divinationHistoryItemPreview;
    this.divinationHistoryItemTime = divinationHistoryItemTime;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDivinationHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout params declared on the root have nothing to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDivinationHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView yields the same tree as attaching
    // during inflation, but this call then returns the new root rather than the parent.
    View root = inflater.inflate(R.layout.item_divination_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDivinationHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in the order name, preview, time. If both name and time are missing, only name
      // is reported because the first break ends the block.
      id = R.id.divination_history_item_name;
      TextView divinationHistoryItemName = ViewBindings.findChildViewById(rootView, id);
      if (divinationHistoryItemName == null) {
        break missingId;
      }

      id = R.id.divination_history_item_preview;
      TextView divinationHistoryItemPreview = ViewBindings.findChildViewById(rootView, id);
      if (divinationHistoryItemPreview == null) {
        break missingId;
      }

      id = R.id.divination_history_item_time;
      TextView divinationHistoryItemTime = ViewBindings.findChildViewById(rootView, id);
      if (divinationHistoryItemTime == null) {
        break missingId;
      }

      return new ItemDivinationHistoryBinding((CardView) rootView, divinationHistoryItemName,
          divinationHistoryItemPreview, divinationHistoryItemTime);
    }
    // getResourceName gives "package:type/entry", for example
    // "com.elrevan:id/divination_history_item_time" when the time view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
