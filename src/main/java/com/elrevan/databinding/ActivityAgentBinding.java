/*
 * Binds the activity_agent layout to typed fields. inflate builds the view tree from
 * R.layout.activity_agent and passes it to bind, which looks up each required view by id and hands
 * them to the private constructor, the only way an instance is made. After a successful bind,
 * every public field is set once and is non-null. If an id is absent, bind stops at the first
 * missing one and throws a NullPointerException naming it rather than returning a partial binding.
 * The toolbar_back include is exposed as its own ToolbarBackBinding, not as a raw view.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

/**
 * Holds one reference per looked-up view. The fields are public and final, so callers read them
 * directly and cannot reassign them after bind.
 */
public final class ActivityAgentBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each view field is typed as its lookup in bind declares it. Because findChildViewById is
   * generic, a view of a different class under that id fails with a ClassCastException at the
   * assignment in bind.
   */
  @NonNull
  public final Button agentBtnCopyInvite;

  @NonNull
  public final Button agentBtnCopyInviteCode;

  @NonNull
  public final Button agentBtnShareInvite;

  @NonNull
  public final Button agentBtnStatsRefresh;

  @NonNull
  public final Button agentBtnSubmit;

  @NonNull
  public final TextView agentError;

  @NonNull
  public final EditText agentEtNote;

  @NonNull
  public final EditText agentEtPhone;

  @NonNull
  public final EditText agentEtRealName;

  @NonNull
  public final LinearLayout agentInviteActions;

  @NonNull
  public final ProgressBar agentLoading;

  @NonNull
  public final ScrollView agentScroll;

  @NonNull
  public final LinearLayout agentSectionApply;

  @NonNull
  public final LinearLayout agentSectionProfile;

  @NonNull
  public final LinearLayout agentSectionStats;

  @NonNull
  public final LinearLayout agentSectionSummary;

  @NonNull
  public final EditText agentStatsEnd;

  @NonNull
  public final EditText agentStatsStart;

  @NonNull
  public final TextView agentTvApplyStatus;

  @NonNull
  public final TextView agentTvInviteCode;

  @NonNull
  public final TextView agentTvProfile;

  @NonNull
  public final TextView agentTvStatsBody;

  @NonNull
  public final TextView agentTvSummary;

  /**
   * Holds the binding of the included toolbar_back layout, not a View. It is built in bind from
   * the view found under R.id.toolbar_back.
   */
  @NonNull
  public final ToolbarBackBinding toolbarBack;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The constructor only assigns fields and performs no lookups or checks of its own.
   */
  private ActivityAgentBinding(@NonNull LinearLayout rootView, @NonNull Button agentBtnCopyInvite,
      @NonNull Button agentBtnCopyInviteCode, @NonNull Button agentBtnShareInvite,
      @NonNull Button agentBtnStatsRefresh, @NonNull Button agentBtnSubmit,
      @NonNull TextView agentError, @NonNull EditText agentEtNote, @NonNull EditText agentEtPhone,
      @NonNull EditText agentEtRealName, @NonNull LinearLayout agentInviteActions,
      @NonNull ProgressBar agentLoading, @NonNull ScrollView agentScroll,
      @NonNull LinearLayout agentSectionApply, @NonNull LinearLayout agentSectionProfile,
      @NonNull LinearLayout agentSectionStats, @NonNull LinearLayout agentSectionSummary,
      @NonNull EditText agentStatsEnd, @NonNull EditText agentStatsStart,
      @NonNull TextView agentTvApplyStatus, @NonNull TextView agentTvInviteCode,
      @NonNull TextView agentTvProfile, @NonNull TextView agentTvStatsBody,
      @NonNull TextView agentTvSummary, @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.agentBtnCopyInvite = agentBtnCopyInvite;
    this.agentBtnCopyInviteCode = agentBtnCopyInviteCode;
    this.agentBtnShareInvite = agentBtnShareInvite;
    this.agentBtnStatsRefresh = agentBtnStatsRefresh;
    this.agentBtnSubmit = agentBtnSubmit;
    this.agentError = agentError;
    this.agentEtNote = agentEtNote;
    this.agentEtPhone = agentEtPhone;
    this.agentEtRealName = agentEtRealName;
    this.agentInviteActions = agentInviteActions;
    this.agentLoading = agentLoading;
    this.agentScroll = agentScroll;
    this.agentSectionApply = agentSectionApply;
    this.agentSectionProfile = agentSectionProfile;
    this.agentSectionStats = agentSectionStats;
    this.agentSectionSummary = agentSectionSummary;
    this.agentStatsEnd = agentStatsEnd;
    this.agentStatsStart = agentStatsStart;
    this.agentTvApplyStatus = agentTvApplyStatus;
    this.agentTvInviteCode = agentTvInviteCode;
    this.agentTvProfile = agentTvProfile;
    this.agentTvStatsBody = agentTvStatsBody;
    this.agentTvSummary = agentTvSummary;
    this.toolbarBack = toolbarBack;
  }

  /**
   * Returns the same root object that bind received. For inflate, that is the freshly inflated top
   * view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for a detached tree: with no parent, the root gets no layout params from a parent and
   * is not added anywhere.
   */
  @NonNull
  public static ActivityAgentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because it is dereferenced
   * to add the view.
   */
  @NonNull
  public static ActivityAgentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater returns the layout's own top view (with
    // parent-derived layout params when a parent is given) instead of returning the parent.
    // Attaching is done by hand just after.
    View root = inflater.inflate(R.layout.activity_agent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching. If an id is missing, the exception is thrown with the view
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on any tree built from this layout, not only one made by inflate. Lookups run in a fixed
   * order and the first absent id ends the search, so only that id is reported even when several
   * are missing.
   */
  @NonNull
  public static ActivityAgentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Labeled block: each failed lookup breaks out to the throw below. Only falling through to the
    // return skips that throw.
    missingId: {
      // Each lookup searches the views under rootView and returns null when none has the id.
      id = R.id.agent_btn_copy_invite;
      Button agentBtnCopyInvite = ViewBindings.findChildViewById(rootView, id);
      if (agentBtnCopyInvite == null) {
        break missingId;
      }

      id = R.id.agent_btn_copy_invite_code;
      Button agentBtnCopyInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (agentBtnCopyInviteCode == null) {
        break missingId;
      }

      id = R.id.agent_btn_share_invite;
      Button agentBtnShareInvite = ViewBindings.findChildViewById(rootView, id);
      if (agentBtnShareInvite == null) {
        break missingId;
      }

      id = R.id.agent_btn_stats_refresh;
      Button agentBtnStatsRefresh = ViewBindings.findChildViewById(rootView, id);
      if (agentBtnStatsRefresh == null) {
        break missingId;
      }

      id = R.id.agent_btn_submit;
      Button agentBtnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (agentBtnSubmit == null) {
        break missingId;
      }

      id = R.id.agent_error;
      TextView agentError = ViewBindings.findChildViewById(rootView, id);
      if (agentError == null) {
        break missingId;
      }

      id = R.id.agent_et_note;
      EditText agentEtNote = ViewBindings.findChildViewById(rootView, id);
      if (agentEtNote == null) {
        break missingId;
      }

      id = R.id.agent_et_phone;
      EditText agentEtPhone = ViewBindings.findChildViewById(rootView, id);
      if (agentEtPhone == null) {
        break missingId;
      }

      id = R.id.agent_et_real_name;
      EditText agentEtRealName = ViewBindings.findChildViewById(rootView, id);
      if (agentEtRealName == null) {
        break missingId;
      }

      id = R.id.agent_invite_actions;
      LinearLayout agentInviteActions = ViewBindings.findChildViewById(rootView, id);
      if (agentInviteActions == null) {
        break missingId;
      }

      id = R.id.agent_loading;
      ProgressBar agentLoading = ViewBindings.findChildViewById(rootView, id);
      if (agentLoading == null) {
        break missingId;
      }

      id = R.id.agent_scroll;
      ScrollView agentScroll = ViewBindings.findChildViewById(rootView, id);
      if (agentScroll == null) {
        break missingId;
      }

      id = R.id.agent_section_apply;
      LinearLayout agentSectionApply = ViewBindings.findChildViewById(rootView, id);
      if (agentSectionApply == null) {
        break missingId;
      }

      id = R.id.agent_section_profile;
      LinearLayout agentSectionProfile = ViewBindings.findChildViewById(rootView, id);
      if (agentSectionProfile == null) {
        break missingId;
      }

      id = R.id.agent_section_stats;
      LinearLayout agentSectionStats = ViewBindings.findChildViewById(rootView, id);
      if (agentSectionStats == null) {
        break missingId;
      }

      id = R.id.agent_section_summary;
      LinearLayout agentSectionSummary = ViewBindings.findChildViewById(rootView, id);
      if (agentSectionSummary == null) {
        break missingId;
      }

      id = R.id.agent_stats_end;
      EditText agentStatsEnd = ViewBindings.findChildViewById(rootView, id);
      if (agentStatsEnd == null) {
        break missingId;
      }

      id = R.id.agent_stats_start;
      EditText agentStatsStart = ViewBindings.findChildViewById(rootView, id);
      if (agentStatsStart == null) {
        break missingId;
      }

      id = R.id.agent_tv_apply_status;
      TextView agentTvApplyStatus = ViewBindings.findChildViewById(rootView, id);
      if (agentTvApplyStatus == null) {
        break missingId;
      }

      id = R.id.agent_tv_invite_code;
      TextView agentTvInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (agentTvInviteCode == null) {
        break missingId;
      }

      id = R.id.agent_tv_profile;
      TextView agentTvProfile = ViewBindings.findChildViewById(rootView, id);
      if (agentTvProfile == null) {
        break missingId;
      }

      id = R.id.agent_tv_stats_body;
      TextView agentTvStatsBody = ViewBindings.findChildViewById(rootView, id);
      if (agentTvStatsBody == null) {
        break missingId;
      }

      id = R.id.agent_tv_summary;
      TextView agentTvSummary = ViewBindings.findChildViewById(rootView, id);
      if (agentTvSummary == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      // Typed as a plain View because it is handed on to its own binding class rather than stored
      // directly.
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      // Built only after the include's view is known to exist, and before the constructor, so the
      // constructor always receives a ready binding.
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      // The cast assumes the layout's top view is a LinearLayout. Any other root type throws a
      // ClassCastException here, after all lookups have succeeded.
      return new ActivityAgentBinding((LinearLayout) rootView, agentBtnCopyInvite,
          agentBtnCopyInviteCode, agentBtnShareInvite, agentBtnStatsRefresh, agentBtnSubmit,
          agentError, agentEtNote, agentEtPhone, agentEtRealName, agentInviteActions, agentLoading,
          agentScroll, agentSectionApply, agentSectionProfile, agentSectionStats,
          agentSectionSummary, agentStatsEnd, agentStatsStart, agentTvApplyStatus, agentTvInviteCode,
          agentTvProfile, agentTvStatsBody, agentTvSummary, binding_toolbarBack);
    }
    // Reached only through a break, so id holds the first missing view's id. getResourceName turns
    // it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, keeping the @NonNull result. For example, if agent_scroll
    // is absent, the message ends in id/agent_scroll.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
