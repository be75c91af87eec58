/*
 * Binds the activity_ai_advisor_history layout, whose top view is a FrameLayout, to three typed
 * fields. inflate creates the tree, and bind checks that aiHistoryEmpty, aiHistoryList and toolbar
 * are all present before the private constructor stores them. A missing id ends bind with a
 * NullPointerException naming it.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.elrevan.R;

public final class ActivityAiAdvisorHistoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView aiHistoryEmpty;

  @NonNull
  public final RecyclerView aiHistoryList;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityAiAdvisorHistoryBinding(@NonNull FrameLayout rootView,
      @NonNull TextView aiHistoryEmpty, @NonNull RecyclerView aiHistoryList,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.aiHistoryEmpty = aiHistoryEmpty;
    this.aiHistoryList = aiHistoryList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiAdvisorHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiAdvisorHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the layout's top view itself. Attaching
    // to parent follows, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_ai_advisor_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiAdvisorHistoryBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Each break skips the return and falls through to the throw, with id left at the lookup that
    // failed.
    missingId: {
      id = R.id.ai_history_empty;
      TextView aiHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (aiHistoryEmpty == null) {
        break missingId;
      }

      id = R.id.ai_history_list;
      RecyclerView aiHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (aiHistoryList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The FrameLayout cast assumes the layout's top view has that type. Otherwise a
      // ClassCastException is thrown here.
      return new ActivityAiAdvisorHistoryBinding((FrameLayout) rootView, aiHistoryEmpty,
          aiHistoryList, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
