/*
 * Turns the activity_divination_history_detail layout into an object whose public final fields
 * point at its ten named child views. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each id under that root in a fixed order and calls the private
 * constructor only once every lookup has succeeded, so an instance never holds a null field.
 * Callers that already have the tree can call bind directly, and getRoot gives back the same root
 * view that was bound.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityDivinationHistoryDetailBinding implements ViewBinding {
  /**
   * The root as received by bind. It is cast to LinearLayout there, so a layout whose top element
   * is another view type fails with a ClassCastException at that cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout divinationDetailActions;

  @NonNull
  public final Button divinationDetailBtnDelete;

  @NonNull
  public final Button divinationDetailBtnInterpret;

  @NonNull
  public final TextView divinationDetailInterpret;

  @NonNull
  public final LinearLayout divinationDetailInterpretImages;

  @NonNull
  public final TextView divinationDetailMeta;

  @NonNull
  public final ProgressBar divinationDetailProgress;

  @NonNull
  public final TextView divinationDetailQuestion;

  @NonNull
  public final ScrollView divinationDetailScroll;

  @NonNull
  public final TextView divinationDetailToolbarBack;

  /**
   * Private, so bind is the only way in; it just stores the references it is given, in the same
   * order bind gathered them.
   */
  private ActivityDivinationHistoryDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout divinationDetailActions, @NonNull Button divinationDetailBtnDelete,
      @NonNull Button divinationDetailBtnInterpret, @NonNull TextView divinationDetailInterpret,
      @NonNull LinearLayout divinationDetailInterpretImages, @NonNull TextView divinationDetailMeta,
      @NonNull ProgressBar divinationDetailProgress, @NonNull TextView divinationDetailQuestion,
      @NonNull ScrollView divinationDetailScroll, @NonNull TextView divinationDetailToolbarBack) {
    this.rootView = rootView;
    this.divinationDetailActions = divinationDetailActions;
    this.divinationDetailBtnDelete = divinationDetailBtnDelete;
    this.divinationDetailBtnInterpret = divinationDetailBtnInterpret;
    this.divinationDetailInterpret = divinationDetailInterpret;
    this.divinationDetailInterpretImages = divinationDetailInterpretImages;
    this.divinationDetailMeta = divinationDetailMeta;
    this.divinationDetailProgress = divinationDetailProgress;
    this.divinationDetailQuestion = divinationDetailQuestion;
    this.divinationDetailScroll = divinationDetailScroll;
    this.divinationDetailToolbarBack = divinationDetailToolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attaching, so the inflated root
   * gets no parent-derived layout params.
   */
  @NonNull
  public static ActivityDivinationHistoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDivinationHistoryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With true, LayoutInflater would return parent instead of the inflated root, so false is
    // always passed and the attach is done by hand below. Passing parent still lets LayoutInflater
    // build layout params suited to it.
    View root = inflater.inflate(R.layout.activity_divination_history_detail, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDivinationHistoryDetailBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // The labelled block is a single exit for failures: the first lookup that returns null breaks
    // out with id still naming it, and the lines after the block build the error. Lookups run in
    // the alphabetical order of the ids, so if both divination_detail_meta and
    // divination_detail_question were absent, only meta would be reported.
    missingId: {
      id = R.id.divination_detail_actions;
      LinearLayout divinationDetailActions = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailActions == null) {
        break missingId;
      }

      id = R.id.divination_detail_btn_delete;
      Button divinationDetailBtnDelete = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailBtnDelete == null) {
        break missingId;
      }

      id = R.id.divination_detail_btn_interpret;
      Button divinationDetailBtnInterpret = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailBtnInterpret == null) {
        break missingId;
      }

      id = R.id.divination_detail_interpret;
      TextView divinationDetailInterpret = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailInterpret == null) {
        break missingId;
      }

      id = R.id.divination_detail_interpret_images;
      LinearLayout divinationDetailInterpretImages = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailInterpretImages == null) {
        break missingId;
      }

      id = R.id.divination_detail_meta;
      TextView divinationDetailMeta = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailMeta == null) {
        break missingId;
      }

      id = R.id.divination_detail_progress;
      ProgressBar divinationDetailProgress = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailProgress == null) {
        break missingId;
      }

      id = R.id.divination_detail_question;
      TextView divinationDetailQuestion = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailQuestion == null) {
        break missingId;
      }

      id = R.id.divination_detail_scroll;
      ScrollView divinationDetailScroll = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailScroll == null) {
        break missingId;
      }

      id = R.id.divination_detail_toolbar_back;
      TextView divinationDetailToolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (divinationDetailToolbarBack == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views.
      return new ActivityDivinationHistoryDetailBinding((LinearLayout) rootView,
          divinationDetailActions, divinationDetailBtnDelete, divinationDetailBtnInterpret,
          divinationDetailInterpret, divinationDetailInterpretImages, divinationDetailMeta,
          divinationDetailProgress, divinationDetailQuestion, divinationDetailScroll,
          divinationDetailToolbarBack);
    }
    // Turns the numeric id of the first missing view back into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, e.g. "com.elrevan:id/divination_detail_meta".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
