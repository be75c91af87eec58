/*
 * Binds the item_bundled_book layout, with a LinearLayout root and two TextViews, to final fields.
 * inflate creates the layout and passes its root to bind. bind looks up item_bundled_book_sub and
 * then item_bundled_book_title, and builds the binding only if both exist; otherwise it throws a
 * NullPointerException naming the first one absent.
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

public final class ItemBundledBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemBundledBookSub;

  @NonNull
  public final TextView itemBundledBookTitle;

  private ItemBundledBookBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemBundledBookSub, @NonNull TextView itemBundledBookTitle) {
    this.rootView = rootView;
    this.itemBundledBookSub = itemBundledBookSub;
    this.itemBundledBookTitle = itemBundledBookTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBundledBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBundledBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_bundled_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBundledBookBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      // Example: if item_bundled_book_sub is absent, this first lookup breaks out at once, the
      // title lookup never runs, and the message names the sub id.
      id = R.id.item_bundled_book_sub;
      TextView itemBundledBookSub = ViewBindings.findChildViewById(rootView, id);
      if (itemBundledBookSub == null) {
        break missingId;
      }

      id = R.id.item_bundled_book_title;
      TextView itemBundledBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemBundledBookTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, or it throws ClassCastException.
      return new ItemBundledBookBinding((LinearLayout) rootView, itemBundledBookSub,
          itemBundledBookTitle);
    }
    // The name has the form "com.elrevan:id/item_bundled_book_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
