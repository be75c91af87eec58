/*
 * Binds the activity_ai_advisor layout. inflate builds the tree and passes it to bind, which looks
 * up seven required views by id and hands them to the private constructor. Any absent id makes
 * bind throw a NullPointerException naming that id, so a returned binding always has every field
 * set.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.elrevan.R;

public final class ActivityAiAdvisorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aiAdvisorHistoryLink;

  @NonNull
  public final EditText aiAdvisorInput;

  @NonNull
  public final RecyclerView aiAdvisorMessages;

  @NonNull
  public final ChipGroup aiAdvisorQuickChips;

  @NonNull
  public final TextView aiAdvisorQuota;

  @NonNull
  public final Button aiAdvisorSend;

  /**
   * Looked up under R.id.toolbar, the same id the history layout's binding uses. Each binding
   * finds the toolbar within its own tree.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityAiAdvisorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView aiAdvisorHistoryLink, @NonNull EditText aiAdvisorInput,
      @NonNull RecyclerView aiAdvisorMessages, @NonNull ChipGroup aiAdvisorQuickChips,
      @NonNull TextView aiAdvisorQuota, @NonNull Button aiAdvisorSend,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.aiAdvisorHistoryLink = aiAdvisorHistoryLink;
    this.aiAdvisorInput = aiAdvisorInput;
    this.aiAdvisorMessages = aiAdvisorMessages;
    this.aiAdvisorQuickChips = aiAdvisorQuickChips;
    this.aiAdvisorQuota = aiAdvisorQuota;
    this.aiAdvisorSend = aiAdvisorSend;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiAdvisorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiAdvisorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The view is attached separately so that root stays
    // the layout's own top view.
    View root = inflater.inflate(R.layout.activity_ai_advisor, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run from aiAdvisorHistoryLink to toolbar. The first absent view stops bind, so the
   * views after it are not checked.
   */
  @NonNull
  public static ActivityAiAdvisorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ai_advisor_history_link;
      TextView aiAdvisorHistoryLink = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorHistoryLink == null) {
        break missingId;
      }

      id = R.id.ai_advisor_input;
      EditText aiAdvisorInput = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorInput == null) {
        break missingId;
      }

      id = R.id.ai_advisor_messages;
      // Library widget types such as RecyclerView and ChipGroup come back through the same generic
      // lookup. A view of another class under this id throws a ClassCastException at this
      // assignment.
      RecyclerView aiAdvisorMessages = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorMessages == null) {
        break missingId;
      }

      id = R.id.ai_advisor_quick_chips;
      ChipGroup aiAdvisorQuickChips = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorQuickChips == null) {
        break missingId;
      }

      id = R.id.ai_advisor_quota;
      TextView aiAdvisorQuota = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorQuota == null) {
        break missingId;
      }

      id = R.id.ai_advisor_send;
      Button aiAdvisorSend = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorSend == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting rootView assumes the layout's top view is a LinearLayout, matching getRoot's
      // return type.
      return new ActivityAiAdvisorBinding((LinearLayout) rootView, aiAdvisorHistoryLink,
          aiAdvisorInput, aiAdvisorMessages, aiAdvisorQuickChips, aiAdvisorQuota, aiAdvisorSend,
          toolbar);
    }
    // Reached only through a break, with id still holding the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
