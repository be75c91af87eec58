/*
 * Binds analysis_unlock_card: a LinearLayout root holding a Button and a hint TextView, with the
 * root itself also exposed as unlockCard. inflate builds the tree and calls bind. bind searches
 * for the button and the hint, reuses the root for the card field, and throws naming the id whose
 * search returned null.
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

public final class AnalysisUnlockCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button unlockBtn;

  /**
   * Refers to the root view, so changing this field's visibility or layout affects the whole view
   * returned by getRoot().
   */
  @NonNull
  public final LinearLayout unlockCard;

  @NonNull
  public final TextView unlockHint;

  private AnalysisUnlockCardBinding(@NonNull LinearLayout rootView, @NonNull Button unlockBtn,
      @NonNull LinearLayout unlockCard, @NonNull TextView unlockHint) {
    this.rootView = rootView;
    this.unlockBtn = unlockBtn;
    this.unlockCard = unlockCard;
    this.unlockHint = unlockHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisUnlockCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisUnlockCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.analysis_unlock_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisUnlockCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.unlock_btn;
      Button unlockBtn = ViewBindings.findChildViewById(rootView, id);
      if (unlockBtn == null) {
        break missingId;
      }

      // No search is made for this field because it reuses the root, and the cast here fails
      // before the hint is searched if the root is some other view type.
      LinearLayout unlockCard = (LinearLayout) rootView;

      id = R.id.unlock_hint;
      TextView unlockHint = ViewBindings.findChildViewById(rootView, id);
      if (unlockHint == null) {
        break missingId;
      }

      return new AnalysisUnlockCardBinding((LinearLayout) rootView, unlockBtn, unlockCard,
          unlockHint);
    }
    // id holds unlock_btn or unlock_hint, never unlock_card, since that one is not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
