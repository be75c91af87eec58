/*
 * Inflates activity_ai_advisor_history_detail and keeps typed references to its four text views,
 * its delete button and its MaterialToolbar. Both inflate overloads end in bind, which looks up
 * each required view by id under the root. If one cannot be found, bind throws a
 * NullPointerException naming the first such id; otherwise it hands all of them to the private
 * constructor. bind can also be called on a view already inflated from this layout, and the final
 * fields keep the views found at bind time.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.elrevan.R;

public final class ActivityAiAdvisorHistoryDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so a root of another class fails
   * there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailAnswer;

  @NonNull
  public final Button detailDelete;

  @NonNull
  public final TextView detailQuestion;

  @NonNull
  public final TextView detailSubject;

  @NonNull
  public final TextView detailTime;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null.
   */
  private ActivityAiAdvisorHistoryDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView detailAnswer, @NonNull Button detailDelete,
      @NonNull TextView detailQuestion, @NonNull TextView detailSubject,
      @NonNull TextView detailTime, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.detailAnswer = detailAnswer;
    this.detailDelete = detailDelete;
    this.detailQuestion = detailQuestion;
    this.detailSubject = detailSubject;
    this.detailTime = detailTime;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiAdvisorHistoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiAdvisorHistoryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params at this step, and attaching happens separately
    // below. attachToParent true needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_ai_advisor_history_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiAdvisorHistoryDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.detail_answer;
      // The local's declared type fixes the generic return, so a view of another class under this
      // id throws ClassCastException instead of the missing-view error.
      TextView detailAnswer = ViewBindings.findChildViewById(rootView, id);
      if (detailAnswer == null) {
        break missingId;
      }

      id = R.id.detail_delete;
      Button detailDelete = ViewBindings.findChildViewById(rootView, id);
      if (detailDelete == null) {
        break missingId;
      }

      id = R.id.detail_question;
      TextView detailQuestion = ViewBindings.findChildViewById(rootView, id);
      if (detailQuestion == null) {
        break missingId;
      }

      id = R.id.detail_subject;
      TextView detailSubject = ViewBindings.findChildViewById(rootView, id);
      if (detailSubject == null) {
        break missingId;
      }

      id = R.id.detail_time;
      TextView detailTime = ViewBindings.findChildViewById(rootView, id);
      if (detailTime == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityAiAdvisorHistoryDetailBinding((LinearLayout) rootView, detailAnswer,
          detailDelete, detailQuestion, detailSubject, detailTime, toolbar);
    }
    // Reached only through a break, with id holding the first failed lookup. If detail_answer
    // exists but detail_delete does not, the message ends in id/detail_delete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
