/*
 * Binds the item_ai_advisor_history layout for one row to final fields: a LinearLayout root and
 * five TextViews. inflate creates the row, optionally adds it to a parent, and passes it to bind.
 * bind looks up the five ids in a fixed order and returns a binding only when every one is found;
 * otherwise it throws a NullPointerException naming the first id that was absent.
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

public final class ItemAiAdvisorHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView histDelete;

  @NonNull
  public final TextView histPreview;

  @NonNull
  public final TextView histQuestion;

  @NonNull
  public final TextView histSubject;

  @NonNull
  public final TextView histTime;

  /**
   * Private, so bind is the only way to get an instance; it only stores views that bind has
   * already found.
   */
  private ItemAiAdvisorHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView histDelete, @NonNull TextView histPreview,
      @NonNull TextView histQuestion, @NonNull TextView histSubject, @NonNull TextView histTime) {
    this.rootView = rootView;
    this.histDelete = histDelete;
    this.histPreview = histPreview;
    this.histQuestion = histQuestion;
    this.histSubject = histSubject;
    this.histTime = histTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiAdvisorHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiAdvisorHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the row root rather than parent. When
    // attachToParent is true, parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.item_ai_advisor_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiAdvisorHistoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.hist_delete;
      TextView histDelete = ViewBindings.findChildViewById(rootView, id);
      if (histDelete == null) {
        break missingId;
      }

      id = R.id.hist_preview;
      TextView histPreview = ViewBindings.findChildViewById(rootView, id);
      if (histPreview == null) {
        break missingId;
      }

      id = R.id.hist_question;
      TextView histQuestion = ViewBindings.findChildViewById(rootView, id);
      if (histQuestion == null) {
        break missingId;
      }

      // Example: if only hist_subject is absent, three lookups succeed, this fourth one breaks out
      // with id set to R.id.hist_subject, and hist_time is never looked up.
      id = R.id.hist_subject;
      TextView histSubject = ViewBindings.findChildViewById(rootView, id);
      if (histSubject == null) {
        break missingId;
      }

      id = R.id.hist_time;
      TextView histTime = ViewBindings.findChildViewById(rootView, id);
      if (histTime == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ItemAiAdvisorHistoryBinding((LinearLayout) rootView, histDelete, histPreview,
          histQuestion, histSubject, histTime);
    }
    // For example, "com.elrevan:id/hist_delete" when the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
