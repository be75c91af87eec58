/*
 * Binds analysis_report_unlock_card, whose LinearLayout root carries a button and a hint TextView
 * that are found by id. The root also appears as the reportUnlockCard field, so bind does two
 * lookups, not three, and the binding holds the root under two names. inflate builds the view tree
 * and hands it to bind.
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

public final class AnalysisReportUnlockCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button reportUnlockBtn;

  /**
   * Same object as rootView; getRoot() and this field return one view.
   */
  @NonNull
  public final LinearLayout reportUnlockCard;

  @NonNull
  public final TextView reportUnlockHint;

  private AnalysisReportUnlockCardBinding(@NonNull LinearLayout rootView,
      @NonNull Button reportUnlockBtn, @NonNull LinearLayout reportUnlockCard,
      @NonNull TextView reportUnlockHint) {
    this.rootView = rootView;
    this.reportUnlockBtn = reportUnlockBtn;
    this.reportUnlockCard = reportUnlockCard;
    this.reportUnlockHint = reportUnlockHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisReportUnlockCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisReportUnlockCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.analysis_report_unlock_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisReportUnlockCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.report_unlock_btn;
      Button reportUnlockBtn = ViewBindings.findChildViewById(rootView, id);
      if (reportUnlockBtn == null) {
        break missingId;
      }

      // The root is the view used for this field, so no lookup or null check is made and id is
      // left unchanged; a failing hint lookup still reports report_unlock_hint because id is
      // reassigned just after.
      LinearLayout reportUnlockCard = (LinearLayout) rootView;

      id = R.id.report_unlock_hint;
      TextView reportUnlockHint = ViewBindings.findChildViewById(rootView, id);
      if (reportUnlockHint == null) {
        break missingId;
      }

      return new AnalysisReportUnlockCardBinding((LinearLayout) rootView, reportUnlockBtn,
          reportUnlockCard, reportUnlockHint);
    }
    // Reached only by a break, when id holds report_unlock_btn or report_unlock_hint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
