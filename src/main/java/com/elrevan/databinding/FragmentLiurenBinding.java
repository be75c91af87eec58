/*
 * Wraps the inflated fragment_liuren layout, whose root is a FrameLayout, and exposes a typed,
 * final field for each named view inside it, including one of the custom LiurenPalmView type. The
 * inflate overloads inflate the layout and delegate to bind. bind resolves the ids one after
 * another and calls the private constructor only once all of them have been found. A single
 * missing id aborts binding with an exception naming that id, so a caller never holds a partial
 * binding.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;
import com.elrevan.ui.liuren.LiurenPalmView;

/**
 * ViewBinding for {@code R.layout.fragment_liuren}.
 */
public final class FragmentLiurenBinding implements ViewBinding {
  /**
   * Private and returned through getRoot as a FrameLayout. bind casts its argument to this type,
   * so the layout's outermost element must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public view field is final and non-null. The constructor is reachable only from bind, and
   * bind returns early with an exception before construction if any lookup yields null.
   */
  @NonNull
  public final Button liurenBtnAiQuestion;

  @NonNull
  public final Button liurenBtnCalc;

  @NonNull
  public final Button liurenBtnDate;

  @NonNull
  public final Button liurenBtnHourDate;

  @NonNull
  public final Button liurenBtnHours;

  /**
   * Declared as TextView, so only TextView and View methods are available through this field
   * without a cast.
   */
  @NonNull
  public final TextView liurenBtnSkipRitual;

  @NonNull
  public final Button liurenBtnTime;

  @NonNull
  public final TextView liurenCalcFeedback;

  @NonNull
  public final TextView liurenCountdownNumber;

  @NonNull
  public final FrameLayout liurenCountdownOverlay;

  @NonNull
  public final TextView liurenCountdownSub;

  @NonNull
  public final TextView liurenCountdownTitle;

  @NonNull
  public final TextView liurenDailyLimitHint;

  @NonNull
  public final TextView liurenDateLabel;

  @NonNull
  public final TextView liurenHistoryLink;

  @NonNull
  public final TextView liurenHourDateLabel;

  @NonNull
  public final LinearLayout liurenHoursContainer;

  @NonNull
  public final TextView liurenIntroFoot;

  @NonNull
  public final TextView liurenIntroOriginBody;

  @NonNull
  public final TextView liurenIntroScopeBody;

  @NonNull
  public final TextView liurenMessage;

  /**
   * Declared with the LiurenPalmView class. The view inflated under liuren_palm_view must be that
   * class or a subclass, or the lookup in bind fails on its cast.
   */
  @NonNull
  public final LiurenPalmView liurenPalmView;

  @NonNull
  public final FrameLayout liurenPalmWrap;

  @NonNull
  public final EditText liurenQuestion;

  @NonNull
  public final TextView liurenQuota;

  @NonNull
  public final RadioButton liurenRbDay;

  @NonNull
  public final RadioButton liurenRbWeek;

  @NonNull
  public final LinearLayout liurenResultQuestionContainer;

  @NonNull
  public final RadioGroup liurenRgMode;

  @NonNull
  public final TextView liurenRitualBody;

  @NonNull
  public final TextView liurenTimeLabel;

  /**
   * Only bind calls this, after every view has been found. The argument order must match the field
   * list, because several parameters share a type and a swap would still compile.
   */
  private FragmentLiurenBinding(@NonNull FrameLayout rootView,
      @NonNull Button liurenBtnAiQuestion, @NonNull Button liurenBtnCalc,
      @NonNull Button liurenBtnDate, @NonNull Button liurenBtnHourDate,
      @NonNull Button liurenBtnHours, @NonNull TextView liurenBtnSkipRitual,
      @NonNull Button liurenBtnTime, @NonNull TextView liurenCalcFeedback,
      @NonNull TextView liurenCountdownNumber, @NonNull FrameLayout liurenCountdownOverlay,
      @NonNull TextView liurenCountdownSub, @NonNull TextView liurenCountdownTitle,
      @NonNull TextView liurenDailyLimitHint, @NonNull TextView liurenDateLabel,
      @NonNull TextView liurenHistoryLink, @NonNull TextView liurenHourDateLabel,
      @NonNull LinearLayout liurenHoursContainer, @NonNull TextView liurenIntroFoot,
      @NonNull TextView liurenIntroOriginBody, @NonNull TextView liurenIntroScopeBody,
      @NonNull TextView liurenMessage, @NonNull LiurenPalmView liurenPalmView,
      @NonNull FrameLayout liurenPalmWrap, @NonNull EditText liurenQuestion,
      @NonNull TextView liurenQuota, @NonNull RadioButton liurenRbDay,
      @NonNull RadioButton liurenRbWeek, @NonNull LinearLayout liurenResultQuestionContainer,
      @NonNull RadioGroup liurenRgMode, @NonNull TextView liurenRitualBody,
      @NonNull TextView liurenTimeLabel) {
    // Each assignment copies a reference. The binding holds the same view objects that live in the
    // hierarchy, so changes made through these fields show on screen.
    this.rootView = rootView;
    this.liurenBtnAiQuestion = liurenBtnAiQuestion;
    this.liurenBtnCalc = liurenBtnCalc;
    this.liurenBtnDate = liurenBtnDate;
    this.liurenBtnHourDate = liurenBtnHourDate;
    this.liurenBtnHours = liurenBtnHours;
    this.liurenBtnSkipRitual = liurenBtnSkipRitual;
    this.liurenBtnTime = liurenBtnTime;
    this.liurenCalcFeedback = liurenCalcFeedback;
    this.liurenCountdownNumber = liurenCountdownNumber;
    this.liurenCountdownOverlay = liurenCountdownOverlay;
    this.liurenCountdownSub = liurenCountdownSub;
    this.liurenCountdownTitle = liurenCountdownTitle;
    this.liurenDailyLimitHint = liurenDailyLimitHint;
    this.liurenDateLabel = liurenDateLabel;
    this.liurenHistoryLink = liurenHistoryLink;
    this.liurenHourDateLabel = liurenHourDateLabel;
    this.liurenHoursContainer = liurenHoursContainer;
    this.liurenIntroFoot = liurenIntroFoot;
    this.liurenIntroOriginBody = liurenIntroOriginBody;
    this.liurenIntroScopeBody = liurenIntroScopeBody;
    this.liurenMessage = liurenMessage;
    this.liurenPalmView = liurenPalmView;
    this.liurenPalmWrap = liurenPalmWrap;
    this.liurenQuestion = liurenQuestion;
    this.liurenQuota = liurenQuota;
    this.liurenRbDay = liurenRbDay;
    this.liurenRbWeek = liurenRbWeek;
    this.liurenResultQuestionContainer = liurenResultQuestionContainer;
    this.liurenRgMode = liurenRgMode;
    this.liurenRitualBody = liurenRitualBody;
    this.liurenTimeLabel = liurenTimeLabel;
  }

  /**
   * The covariant FrameLayout return type spares callers a cast when they need the root as a
   * FrameLayout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to the three-argument form with no parent and no attach. The root's layout params
   * are therefore not derived from any container.
   */
  @NonNull
  public static FragmentLiurenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView, so parent is required whenever
   * attaching is asked for.
   */
  @NonNull
  public static FragmentLiurenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. It then returns the layout's own root rather than
    // the parent, and the root is still given layout params built from parent when one is
    // supplied.
    View root = inflater.inflate(R.layout.fragment_liuren, parent, false);
    // Attaching happens before bind, so if a view is missing, the root has already been added to
    // parent when the exception is thrown.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs all view lookups. These overloads only decide how the root view is obtained
    // and whether it is attached.
    return bind(root);
  }

  /**
   * Can also be called on a root view obtained some other way, for example one inflated elsewhere
   * from this layout. The ids are checked in alphabetical order of name, so if liuren_quota and
   * liuren_time_label were both missing, the break occurs at liuren_quota and only that name
   * reaches the message.
   */
  @NonNull
  public static FragmentLiurenBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The id is written before each lookup, so the value read after the labeled block is always
      // the id whose lookup returned null.
      id = R.id.liuren_btn_ai_question;
      // findChildViewById returns a generic View subtype that is cast to Button here. A different
      // widget class under this id throws ClassCastException instead of producing the missing-view
      // message.
      Button liurenBtnAiQuestion = ViewBindings.findChildViewById(rootView, id);
      if (liurenBtnAiQuestion == null) {
        break missingId;
      }

      id = R.id.liuren_btn_calc;
      Button liurenBtnCalc = ViewBindings.findChildViewById(rootView, id);
      if (liurenBtnCalc == null) {
        break missingId;
      }

      id = R.id.liuren_btn_date;
      Button liurenBtnDate = ViewBindings.findChildViewById(rootView, id);
      if (liurenBtnDate == null) {
        break missingId;
      }

      id = R.id.liuren_btn_hour_date;
      Button liurenBtnHourDate = ViewBindings.findChildViewById(rootView, id);
      if (liurenBtnHourDate == null) {
        break missingId;
      }

      id = R.id.liuren_btn_hours;
      Button liurenBtnHours = ViewBindings.findChildViewById(rootView, id);
      if (liurenBtnHours == null) {
        break missingId;
      }

      id = R.id.liuren_btn_skip_ritual;
      TextView liurenBtnSkipRitual = ViewBindings.findChildViewById(rootView, id);
      if (liurenBtnSkipRitual == null) {
        break missingId;
      }

      id = R.id.liuren_btn_time;
      Button liurenBtnTime = ViewBindings.findChildViewById(rootView, id);
      if (liurenBtnTime == null) {
        break missingId;
      }

      id = R.id.liuren_calc_feedback;
      TextView liurenCalcFeedback = ViewBindings.findChildViewById(rootView, id);
      if (liurenCalcFeedback == null) {
        break missingId;
      }

      id = R.id.liuren_countdown_number;
      TextView liurenCountdownNumber = ViewBindings.findChildViewById(rootView, id);
      if (liurenCountdownNumber == null) {
        break missingId;
      }

      id = R.id.liuren_countdown_overlay;
      FrameLayout liurenCountdownOverlay = ViewBindings.findChildViewById(rootView, id);
      if (liurenCountdownOverlay == null) {
        break missingId;
      }

      id = R.id.liuren_countdown_sub;
      TextView liurenCountdownSub = ViewBindings.findChildViewById(rootView, id);
      if (liurenCountdownSub == null) {
        break missingId;
      }

      id = R.id.liuren_countdown_title;
      TextView liurenCountdownTitle = ViewBindings.findChildViewById(rootView, id);
      if (liurenCountdownTitle == null) {
        break missingId;
      }

      id = R.id.liuren_daily_limit_hint;
      TextView liurenDailyLimitHint = ViewBindings.findChildViewById(rootView, id);
      if (liurenDailyLimitHint == null) {
        break missingId;
      }

      id = R.id.liuren_date_label;
      TextView liurenDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (liurenDateLabel == null) {
        break missingId;
      }

      id = R.id.liuren_history_link;
      TextView liurenHistoryLink = ViewBindings.findChildViewById(rootView, id);
      if (liurenHistoryLink == null) {
        break missingId;
      }

      id = R.id.liuren_hour_date_label;
      TextView liurenHourDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (liurenHourDateLabel == null) {
        break missingId;
      }

      id = R.id.liuren_hours_container;
      LinearLayout liurenHoursContainer = ViewBindings.findChildViewById(rootView, id);
      if (liurenHoursContainer == null) {
        break missingId;
      }

      id = R.id.liuren_intro_foot;
      TextView liurenIntroFoot = ViewBindings.findChildViewById(rootView, id);
      if (liurenIntroFoot == null) {
        break missingId;
      }

      id = R.id.liuren_intro_origin_body;
      TextView liurenIntroOriginBody = ViewBindings.findChildViewById(rootView, id);
      if (liurenIntroOriginBody == null) {
        break missingId;
      }

      id = R.id.liuren_intro_scope_body;
      TextView liurenIntroScopeBody = ViewBindings.findChildViewById(rootView, id);
      if (liurenIntroScopeBody == null) {
        break missingId;
      }

      id = R.id.liuren_message;
      TextView liurenMessage = ViewBindings.findChildViewById(rootView, id);
      if (liurenMessage == null) {
        break missingId;
      }

      id = R.id.liuren_palm_view;
      // Resolved like every other view. The custom class matters only for the cast on assignment.
      LiurenPalmView liurenPalmView = ViewBindings.findChildViewById(rootView, id);
      if (liurenPalmView == null) {
        break missingId;
      }

      id = R.id.liuren_palm_wrap;
      FrameLayout liurenPalmWrap = ViewBindings.findChildViewById(rootView, id);
      if (liurenPalmWrap == null) {
        break missingId;
      }

      id = R.id.liuren_question;
      EditText liurenQuestion = ViewBindings.findChildViewById(rootView, id);
      if (liurenQuestion == null) {
        break missingId;
      }

      id = R.id.liuren_quota;
      TextView liurenQuota = ViewBindings.findChildViewById(rootView, id);
      if (liurenQuota == null) {
        break missingId;
      }

      id = R.id.liuren_rb_day;
      RadioButton liurenRbDay = ViewBindings.findChildViewById(rootView, id);
      if (liurenRbDay == null) {
        break missingId;
      }

      id = R.id.liuren_rb_week;
      RadioButton liurenRbWeek = ViewBindings.findChildViewById(rootView, id);
      if (liurenRbWeek == null) {
        break missingId;
      }

      id = R.id.liuren_result_question_container;
      // Both LinearLayout fields, liurenHoursContainer and this one, are bound only as references,
      // and nothing here adds children to them.
      LinearLayout liurenResultQuestionContainer = ViewBindings.findChildViewById(rootView, id);
      if (liurenResultQuestionContainer == null) {
        break missingId;
      }

      id = R.id.liuren_rg_mode;
      RadioGroup liurenRgMode = ViewBindings.findChildViewById(rootView, id);
      if (liurenRgMode == null) {
        break missingId;
      }

      id = R.id.liuren_ritual_body;
      TextView liurenRitualBody = ViewBindings.findChildViewById(rootView, id);
      if (liurenRitualBody == null) {
        break missingId;
      }

      id = R.id.liuren_time_label;
      TextView liurenTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (liurenTimeLabel == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. The cast requires the root to be a FrameLayout and
      // throws ClassCastException otherwise.
      return new FragmentLiurenBinding((FrameLayout) rootView, liurenBtnAiQuestion, liurenBtnCalc,
          liurenBtnDate, liurenBtnHourDate, liurenBtnHours, liurenBtnSkipRitual, liurenBtnTime,
          liurenCalcFeedback, liurenCountdownNumber, liurenCountdownOverlay, liurenCountdownSub,
          liurenCountdownTitle, liurenDailyLimitHint, liurenDateLabel, liurenHistoryLink,
          liurenHourDateLabel, liurenHoursContainer, liurenIntroFoot, liurenIntroOriginBody,
          liurenIntroScopeBody, liurenMessage, liurenPalmView, liurenPalmWrap, liurenQuestion,
          liurenQuota, liurenRbDay, liurenRbWeek, liurenResultQuestionContainer, liurenRgMode,
          liurenRitualBody, liurenTimeLabel);
    }
    // getResourceName gives the full package:id/entry name for the failing id rather than its bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown NullPointerException carries that resource name, so a layout edit that drops or
    // renames an id fails at bind time and names the id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
