/*
 * Wraps an inflated ai advisor layout, whose root is a LinearLayout, in an object holding typed
 * references to fifteen of its child views. Either inflate overload inflates
 * R.layout.fragment_ai_advisor and hands the result to bind, and a caller can also call bind
 * directly on a view it has already inflated. bind looks up every view by id in a fixed order and
 * stops at the first one it cannot find, throwing rather than returning a partly filled binding.
 * Once built, the object does not change: every field is final, and getRoot returns the same root
 * view that was bound.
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
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class FragmentAiAdvisorBinding implements ViewBinding {
  /**
   * The root of the bound hierarchy is private and reachable only through getRoot, which returns
   * it typed as LinearLayout rather than plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aiAdvisorEmptyHint;

  @NonNull
  public final TextView aiAdvisorGoPaipan;

  @NonNull
  public final TextView aiAdvisorHistoryLink;

  @NonNull
  public final EditText aiAdvisorInput;

  @NonNull
  public final RecyclerView aiAdvisorMessages;

  @NonNull
  public final LinearLayout aiAdvisorQuickChips;

  @NonNull
  public final LinearLayout aiAdvisorQuickHeader;

  @NonNull
  public final LinearLayout aiAdvisorQuickSection;

  @NonNull
  public final TextView aiAdvisorQuickToggle;

  @NonNull
  public final TextView aiAdvisorQuota;

  @NonNull
  public final Button aiAdvisorSend;

  @NonNull
  public final TextView aiAdvisorSubjectBanner;

  @NonNull
  public final TextView aiAdvisorSubjectHint;

  @NonNull
  public final TextView aiAdvisorSubjectLabel;

  @NonNull
  public final AppCompatSpinner aiAdvisorSubjectSpinner;

  /**
   * The constructor is private, so instances come only from bind, which passes views it has
   * already checked are non-null; the constructor checks nothing itself.
   */
  private FragmentAiAdvisorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView aiAdvisorEmptyHint, @NonNull TextView aiAdvisorGoPaipan,
      @NonNull TextView aiAdvisorHistoryLink, @NonNull EditText aiAdvisorInput,
      @NonNull RecyclerView aiAdvisorMessages, @NonNull LinearLayout aiAdvisorQuickChips,
      @NonNull LinearLayout aiAdvisorQuickHeader, @NonNull LinearLayout aiAdvisorQuickSection,
      @NonNull TextView aiAdvisorQuickToggle, @NonNull TextView aiAdvisorQuota,
      @NonNull Button aiAdvisorSend, @NonNull TextView aiAdvisorSubjectBanner,
      @NonNull TextView aiAdvisorSubjectHint, @NonNull TextView aiAdvisorSubjectLabel,
      @NonNull AppCompatSpinner aiAdvisorSubjectSpinner) {
    this.rootView = rootView;
    this.aiAdvisorEmptyHint = aiAdvisorEmptyHint;
    this.aiAdvisorGoPaipan = aiAdvisorGoPaipan;
    this.aiAdvisorHistoryLink = aiAdvisorHistoryLink;
    this.aiAdvisorInput = aiAdvisorInput;
    this.aiAdvisorMessages = aiAdvisorMessages;
    this.aiAdvisorQuickChips = aiAdvisorQuickChips;
    this.aiAdvisorQuickHeader = aiAdvisorQuickHeader;
    this.aiAdvisorQuickSection = aiAdvisorQuickSection;
    this.aiAdvisorQuickToggle = aiAdvisorQuickToggle;
    this.aiAdvisorQuota = aiAdvisorQuota;
    this.aiAdvisorSend = aiAdvisorSend;
    this.aiAdvisorSubjectBanner = aiAdvisorSubjectBanner;
    this.aiAdvisorSubjectHint = aiAdvisorSubjectHint;
    this.aiAdvisorSubjectLabel = aiAdvisorSubjectLabel;
    this.aiAdvisorSubjectSpinner = aiAdvisorSubjectSpinner;
  }

  /**
   * Returns the stored root directly with no lookup, so repeated calls give the identical object.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This overload has no container, so the root gets no layout params from a parent and is never
   * attached.
   */
  @NonNull
  public static FragmentAiAdvisorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * view.
   */
  @NonNull
  public static FragmentAiAdvisorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // stays false so the call returns the layout's own root rather than parent, which is the view
    // bind needs.
    View root = inflater.inflate(R.layout.fragment_ai_advisor, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, keeps root as the value handed to bind while still
      // honouring attachToParent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from this layout. The root must be a LinearLayout, or the cast
   * during construction throws ClassCastException.
   */
  @NonNull
  public static FragmentAiAdvisorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labeled block lets any failed lookup jump past the return to the error path, with id
    // still holding the id that failed. Because lookups run in this fixed order, if both
    // ai_advisor_input and ai_advisor_send were absent, the exception would name ai_advisor_input,
    // the earlier one.
    missingId: {
      id = R.id.ai_advisor_empty_hint;
      // findChildViewById is generic, so assigning its result to a TextView inserts a cast. A view
      // with this id of an unrelated class throws ClassCastException instead of producing null.
      TextView aiAdvisorEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorEmptyHint == null) {
        break missingId;
      }

      id = R.id.ai_advisor_go_paipan;
      TextView aiAdvisorGoPaipan = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorGoPaipan == null) {
        break missingId;
      }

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
      RecyclerView aiAdvisorMessages = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorMessages == null) {
        break missingId;
      }

      id = R.id.ai_advisor_quick_chips;
      LinearLayout aiAdvisorQuickChips = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorQuickChips == null) {
        break missingId;
      }

      id = R.id.ai_advisor_quick_header;
      LinearLayout aiAdvisorQuickHeader = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorQuickHeader == null) {
        break missingId;
      }

      id = R.id.ai_advisor_quick_section;
      LinearLayout aiAdvisorQuickSection = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorQuickSection == null) {
        break missingId;
      }

      id = R.id.ai_advisor_quick_toggle;
      TextView aiAdvisorQuickToggle = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorQuickToggle == null) {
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

      id = R.id.ai_advisor_subject_banner;
      TextView aiAdvisorSubjectBanner = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorSubjectBanner == null) {
        break missingId;
      }

      id = R.id.ai_advisor_subject_hint;
      TextView aiAdvisorSubjectHint = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorSubjectHint == null) {
        break missingId;
      }

      id = R.id.ai_advisor_subject_label;
      TextView aiAdvisorSubjectLabel = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorSubjectLabel == null) {
        break missingId;
      }

      id = R.id.ai_advisor_subject_spinner;
      AppCompatSpinner aiAdvisorSubjectSpinner = ViewBindings.findChildViewById(rootView, id);
      if (aiAdvisorSubjectSpinner == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null views.
      return new FragmentAiAdvisorBinding((LinearLayout) rootView, aiAdvisorEmptyHint,
          aiAdvisorGoPaipan, aiAdvisorHistoryLink, aiAdvisorInput, aiAdvisorMessages,
          aiAdvisorQuickChips, aiAdvisorQuickHeader, aiAdvisorQuickSection, aiAdvisorQuickToggle,
          aiAdvisorQuota, aiAdvisorSend, aiAdvisorSubjectBanner, aiAdvisorSubjectHint,
          aiAdvisorSubjectLabel, aiAdvisorSubjectSpinner);
    }
    // If the failed id has no entry in these resources, getResourceName throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, of the form package:id/ai_advisor_quota, so the
    // absent view can be identified whichever lookup failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
