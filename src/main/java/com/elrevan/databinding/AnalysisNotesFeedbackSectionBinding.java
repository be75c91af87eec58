/*
 * Binds the analysis_notes_feedback_section layout, collecting ten child views of mixed types
 * (Button, CheckBox, EditText, TextView, LinearLayout, RecyclerView) under one LinearLayout root.
 * The inflate overloads feed bind, which resolves the ten ids in a fixed order and stops at the
 * first absent one. The fields are final and set once in the private constructor, so a binding
 * refers to the views found when bind ran.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class AnalysisNotesFeedbackSectionBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type from View to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button analysisBtnSaveSummary;

  @NonNull
  public final CheckBox analysisFeedbackAllowPhone;

  @NonNull
  public final EditText analysisFeedbackComment;

  @NonNull
  public final TextView analysisFeedbackCommentLabel;

  @NonNull
  public final TextView analysisFeedbackDone;

  @NonNull
  public final TextView analysisFeedbackScoreLabel;

  /**
   * A LinearLayout child separate from rootView; bind finds it by its own id rather than reusing
   * the root.
   */
  @NonNull
  public final LinearLayout analysisFeedbackScores;

  @NonNull
  public final Button analysisFeedbackSubmit;

  @NonNull
  public final TextView analysisNotesAdd;

  /**
   * bind sets no adapter or layout manager on this RecyclerView; it only checks that the view
   * exists.
   */
  @NonNull
  public final RecyclerView analysisNotesList;

  /**
   * Takes the root first and then the ten children in the same order bind looks them up; this
   * argument list and the constructor call in bind must stay in step when a view is added or
   * removed.
   */
  private AnalysisNotesFeedbackSectionBinding(@NonNull LinearLayout rootView,
      @NonNull Button analysisBtnSaveSummary, @NonNull CheckBox analysisFeedbackAllowPhone,
      @NonNull EditText analysisFeedbackComment, @NonNull TextView analysisFeedbackCommentLabel,
      @NonNull TextView analysisFeedbackDone, @NonNull TextView analysisFeedbackScoreLabel,
      @NonNull LinearLayout analysisFeedbackScores, @NonNull Button analysisFeedbackSubmit,
      @NonNull TextView analysisNotesAdd, @NonNull RecyclerView analysisNotesList) {
    this.rootView = rootView;
    this.analysisBtnSaveSummary = analysisBtnSaveSummary;
    this.analysisFeedbackAllowPhone = analysisFeedbackAllowPhone;
    this.analysisFeedbackComment = analysisFeedbackComment;
    this.analysisFeedbackCommentLabel = analysisFeedbackCommentLabel;
    this.analysisFeedbackDone = analysisFeedbackDone;
    this.analysisFeedbackScoreLabel = analysisFeedbackScoreLabel;
    this.analysisFeedbackScores = analysisFeedbackScores;
    this.analysisFeedbackSubmit = analysisFeedbackSubmit;
    this.analysisNotesAdd = analysisNotesAdd;
    this.analysisNotesList = analysisNotesList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisNotesFeedbackSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisNotesFeedbackSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only guides layout params here; with attachToParent false a null parent is
    // accepted.
    View root = inflater.inflate(R.layout.analysis_notes_feedback_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisNotesFeedbackSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in the order listed, so when several ids are absent only the first is
    // reported; with both analysis_feedback_comment and analysis_notes_list missing, the block
    // breaks at the comment field and id holds R.id.analysis_feedback_comment.
    missingId: {
      id = R.id.analysis_btn_save_summary;
      Button analysisBtnSaveSummary = ViewBindings.findChildViewById(rootView, id);
      if (analysisBtnSaveSummary == null) {
        break missingId;
      }

      id = R.id.analysis_feedback_allow_phone;
      // findChildViewById is typed by the assignment target, so a view of another class under this
      // id fails with a ClassCastException at this line rather than reaching the
      // NullPointerException below.
      CheckBox analysisFeedbackAllowPhone = ViewBindings.findChildViewById(rootView, id);
      if (analysisFeedbackAllowPhone == null) {
        break missingId;
      }

      id = R.id.analysis_feedback_comment;
      EditText analysisFeedbackComment = ViewBindings.findChildViewById(rootView, id);
      if (analysisFeedbackComment == null) {
        break missingId;
      }

      id = R.id.analysis_feedback_comment_label;
      TextView analysisFeedbackCommentLabel = ViewBindings.findChildViewById(rootView, id);
      if (analysisFeedbackCommentLabel == null) {
        break missingId;
      }

      id = R.id.analysis_feedback_done;
      TextView analysisFeedbackDone = ViewBindings.findChildViewById(rootView, id);
      if (analysisFeedbackDone == null) {
        break missingId;
      }

      id = R.id.analysis_feedback_score_label;
      TextView analysisFeedbackScoreLabel = ViewBindings.findChildViewById(rootView, id);
      if (analysisFeedbackScoreLabel == null) {
        break missingId;
      }

      id = R.id.analysis_feedback_scores;
      LinearLayout analysisFeedbackScores = ViewBindings.findChildViewById(rootView, id);
      if (analysisFeedbackScores == null) {
        break missingId;
      }

      id = R.id.analysis_feedback_submit;
      Button analysisFeedbackSubmit = ViewBindings.findChildViewById(rootView, id);
      if (analysisFeedbackSubmit == null) {
        break missingId;
      }

      id = R.id.analysis_notes_add;
      TextView analysisNotesAdd = ViewBindings.findChildViewById(rootView, id);
      if (analysisNotesAdd == null) {
        break missingId;
      }

      id = R.id.analysis_notes_list;
      RecyclerView analysisNotesList = ViewBindings.findChildViewById(rootView, id);
      if (analysisNotesList == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after all ten children are found, so a root of
      // another type surfaces as a ClassCastException here.
      return new AnalysisNotesFeedbackSectionBinding((LinearLayout) rootView, analysisBtnSaveSummary,
          analysisFeedbackAllowPhone, analysisFeedbackComment, analysisFeedbackCommentLabel,
          analysisFeedbackDone, analysisFeedbackScoreLabel, analysisFeedbackScores,
          analysisFeedbackSubmit, analysisNotesAdd, analysisNotesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The missing id is reported by its full resource name, e.g.
    // "com.elrevan:id/analysis_notes_list", inside a NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
