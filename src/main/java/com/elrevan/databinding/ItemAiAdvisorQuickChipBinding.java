/*
 * Wraps the item_ai_advisor_quick_chip layout, whose root is itself a TextView. The binding
 * therefore holds no child views and performs no id lookups.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elrevan.R;

public final class ItemAiAdvisorQuickChipBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemAiAdvisorQuickChipBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiAdvisorQuickChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiAdvisorQuickChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ai_advisor_quick_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiAdvisorQuickChipBinding bind(@NonNull View rootView) {
    // This is the only check bind makes: with no children to find, a null root is rejected
    // explicitly here instead of failing at a lookup.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a TextView.
    return new ItemAiAdvisorQuickChipBinding((TextView) rootView);
  }
}
