/*
 * Binds the analysis screen's layout to typed fields so callers reach each view by field rather
 * than by id lookup. A caller gets an instance from one of the two inflate methods or from bind on
 * a view that already exists. inflate builds the view tree from R.layout.activity_analysis,
 * attaches it to a parent only if asked, and then calls bind. bind finds every required view below
 * the root, in a fixed order, and passes them all to the private constructor. If any lookup
 * returns null, bind throws instead, and the message carries the resource name of the first
 * missing id.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

/**
 * Holds the root view and every looked-up child as final references, so the fields never change
 * after construction. Instances come only from bind, because the constructor is private.
 * Implementing ViewBinding lets generic code ask any binding for its root through getRoot.
 */
public final class ActivityAnalysisBinding implements ViewBinding {
  /**
   * The layout's top-level view, typed as LinearLayout because bind casts the root it is given to
   * that class; getRoot returns this reference.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Three TextViews whose names end in Decadal, Overall and Yearly; that suffix pattern recurs
   * across many groups below, and each suffix has its own copy of the label, status, message,
   * progress and loading views.
   */
  @NonNull
  public final TextView analysisAiLabelDecadal;

  @NonNull
  public final TextView analysisAiLabelOverall;

  @NonNull
  public final TextView analysisAiLabelYearly;

  /**
   * Reanalyze buttons come in the same three suffixes; the overall suffix also gets the
   * save-summary and start buttons declared just below.
   */
  @NonNull
  public final Button analysisBtnReanalyzeDecadal;

  @NonNull
  public final Button analysisBtnReanalyzeOverall;

  @NonNull
  public final Button analysisBtnReanalyzeYearly;

  @NonNull
  public final Button analysisBtnSaveSummaryOverall;

  @NonNull
  public final Button analysisBtnStartOverall;

  /**
   * One LinearLayout for each of six names (Daily, Decadal, Hourly, Monthly, Overall, Yearly); the
   * same six names appear again on the tab TextViews further down.
   */
  @NonNull
  public final LinearLayout analysisContentDaily;

  @NonNull
  public final LinearLayout analysisContentDecadal;

  @NonNull
  public final LinearLayout analysisContentHourly;

  @NonNull
  public final LinearLayout analysisContentMonthly;

  @NonNull
  public final LinearLayout analysisContentOverall;

  @NonNull
  public final LinearLayout analysisContentYearly;

  /**
   * The only Spinner in the decadal group; the yearly group has two (start and end), declared
   * later.
   */
  @NonNull
  public final Spinner analysisDecadalSpinner;

  @NonNull
  public final TextView analysisGuideText;

  /**
   * Loading-row containers for the decadal, overall and yearly suffixes; each pairs by name with a
   * ProgressBar and a status TextView of the same suffix.
   */
  @NonNull
  public final LinearLayout analysisLoadingRowDecadal;

  @NonNull
  public final LinearLayout analysisLoadingRowOverall;

  @NonNull
  public final LinearLayout analysisLoadingRowYearly;

  /**
   * Message TextViews for the three suffixes, held apart from the status TextViews so each can be
   * updated on its own.
   */
  @NonNull
  public final TextView analysisMessageDecadal;

  @NonNull
  public final TextView analysisMessageOverall;

  @NonNull
  public final TextView analysisMessageYearly;

  @NonNull
  public final TextView analysisNotice;

  /**
   * Views whose names start with analysisOverall: an action bar, an empty hint, a sample banner
   * with its close button, a sections container and a view-sample TextView.
   */
  @NonNull
  public final LinearLayout analysisOverallActionBar;

  @NonNull
  public final TextView analysisOverallEmptyHint;

  /**
   * The banner is a LinearLayout while its close control is a Button and its view-sample trigger
   * is a TextView, so callers must use the matching widget class for each.
   */
  @NonNull
  public final LinearLayout analysisOverallSampleBanner;

  @NonNull
  public final Button analysisOverallSampleClose;

  /**
   * A LinearLayout that holds overall content; it is a separate view from analysisContentOverall,
   * which is found under a different id.
   */
  @NonNull
  public final LinearLayout analysisOverallSectionsContainer;

  @NonNull
  public final TextView analysisOverallViewSample;

  /**
   * ProgressBars for the decadal, overall and yearly suffixes, typed as ProgressBar so callers can
   * use its API without casting.
   */
  @NonNull
  public final ProgressBar analysisProgressDecadal;

  @NonNull
  public final ProgressBar analysisProgressOverall;

  @NonNull
  public final ProgressBar analysisProgressYearly;

  /**
   * Result hint and result label TextViews exist only for the decadal and yearly suffixes; the
   * overall suffix has none.
   */
  @NonNull
  public final TextView analysisResultHintDecadal;

  @NonNull
  public final TextView analysisResultHintYearly;

  @NonNull
  public final TextView analysisResultLabelDecadal;

  @NonNull
  public final TextView analysisResultLabelYearly;

  /**
   * Not a raw view but a nested binding; bind builds it from the view found under
   * R.id.analysis_section_overall, so callers reach that section's children through this object.
   */
  @NonNull
  public final AnalysisNotesFeedbackSectionBinding analysisSectionOverall;

  /**
   * Status TextViews for the three suffixes; bind looks them up right after the nested
   * overall-section binding.
   */
  @NonNull
  public final TextView analysisStatusDecadal;

  @NonNull
  public final TextView analysisStatusOverall;

  @NonNull
  public final TextView analysisStatusYearly;

  @NonNull
  public final TextView analysisSubtitleText;

  /**
   * Six tab TextViews with the same six names as the content LinearLayouts above.
   */
  @NonNull
  public final TextView analysisTabDaily;

  @NonNull
  public final TextView analysisTabDecadal;

  @NonNull
  public final TextView analysisTabHourly;

  @NonNull
  public final TextView analysisTabMonthly;

  @NonNull
  public final TextView analysisTabOverall;

  @NonNull
  public final TextView analysisTabYearly;

  /**
   * The tips arrow TextView, tips container and tips header LinearLayout, looked up as three
   * separate ids.
   */
  @NonNull
  public final TextView analysisTipsArrow;

  @NonNull
  public final LinearLayout analysisTipsContainer;

  @NonNull
  public final LinearLayout analysisTipsHeader;

  @NonNull
  public final TextView analysisTitleText;

  /**
   * Two Spinners for the yearly group, end before start in declaration order because the fields
   * follow alphabetical order.
   */
  @NonNull
  public final Spinner analysisYearlyEnd;

  @NonNull
  public final Spinner analysisYearlyStart;

  /**
   * Views whose names start with decadal and no analysis prefix: an action bar, a blocks container
   * and an empty hint.
   */
  @NonNull
  public final LinearLayout decadalActionBar;

  @NonNull
  public final LinearLayout decadalBlocksContainer;

  @NonNull
  public final TextView decadalEmptyHint;

  /**
   * Views for the daily flow: year, month and day Spinners, a query Button, a list LinearLayout,
   * and loading and error TextViews.
   */
  @NonNull
  public final Spinner flowDailyDaySpinner;

  @NonNull
  public final TextView flowDailyError;

  /**
   * A TextView that only the daily flow group has; the hourly and monthly groups have no
   * counterpart.
   */
  @NonNull
  public final TextView flowDailyInauspiciousTip;

  @NonNull
  public final LinearLayout flowDailyList;

  @NonNull
  public final TextView flowDailyLoading;

  @NonNull
  public final Spinner flowDailyMonthSpinner;

  @NonNull
  public final Button flowDailyQueryBtn;

  @NonNull
  public final Spinner flowDailyYearSpinner;

  /**
   * The hourly flow group repeats the daily group's Spinners, query Button, list, loading and
   * error views, but has no tip TextView.
   */
  @NonNull
  public final Spinner flowHourlyDaySpinner;

  @NonNull
  public final TextView flowHourlyError;

  @NonNull
  public final LinearLayout flowHourlyList;

  @NonNull
  public final TextView flowHourlyLoading;

  @NonNull
  public final Spinner flowHourlyMonthSpinner;

  @NonNull
  public final Button flowHourlyQueryBtn;

  @NonNull
  public final Spinner flowHourlyYearSpinner;

  /**
   * The monthly flow group has only a year Spinner, inside a year-row LinearLayout, and no query
   * Button.
   */
  @NonNull
  public final TextView flowMonthlyError;

  @NonNull
  public final LinearLayout flowMonthlyList;

  @NonNull
  public final TextView flowMonthlyLoading;

  @NonNull
  public final LinearLayout flowMonthlyYearRow;

  @NonNull
  public final Spinner flowMonthlyYearSpinner;

  /**
   * Two report-mode TextViews inside the reportModeSeg LinearLayout declared below; all three are
   * found by their own ids.
   */
  @NonNull
  public final TextView reportModePersonality;

  @NonNull
  public final TextView reportModePrediction;

  @NonNull
  public final LinearLayout reportModeSeg;

  /**
   * A nested binding, like analysisSectionOverall, built by ToolbarBackBinding.bind from the view
   * under R.id.toolbar_back.
   */
  @NonNull
  public final ToolbarBackBinding toolbarBack;

  /**
   * Views whose names start with yearly: an action bar, a blocks container and an empty hint,
   * matching the decadal trio above.
   */
  @NonNull
  public final LinearLayout yearlyActionBar;

  @NonNull
  public final LinearLayout yearlyBlocksContainer;

  @NonNull
  public final TextView yearlyEmptyHint;

  /**
   * Private, so the only way in is through bind, which has already checked every argument for
   * null. Parameters come in the same order as the fields, and that is the alphabetical order bind
   * uses for its lookups; adding a view means adding it in all four places at the same spot.
   */
  private ActivityAnalysisBinding(@NonNull LinearLayout rootView,
      @NonNull TextView analysisAiLabelDecadal, @NonNull TextView analysisAiLabelOverall,
      @NonNull TextView analysisAiLabelYearly, @NonNull Button analysisBtnReanalyzeDecadal,
      @NonNull Button analysisBtnReanalyzeOverall, @NonNull Button analysisBtnReanalyzeYearly,
      @NonNull Button analysisBtnSaveSummaryOverall, @NonNull Button analysisBtnStartOverall,
      @NonNull LinearLayout analysisContentDaily, @NonNull LinearLayout analysisContentDecadal,
      @NonNull LinearLayout analysisContentHourly, @NonNull LinearLayout analysisContentMonthly,
      @NonNull LinearLayout analysisContentOverall, @NonNull LinearLayout analysisContentYearly,
      @NonNull Spinner analysisDecadalSpinner, @NonNull TextView analysisGuideText,
      @NonNull LinearLayout analysisLoadingRowDecadal,
      @NonNull LinearLayout analysisLoadingRowOverall,
      @NonNull LinearLayout analysisLoadingRowYearly, @NonNull TextView analysisMessageDecadal,
      @NonNull TextView analysisMessageOverall, @NonNull TextView analysisMessageYearly,
      @NonNull TextView analysisNotice, @NonNull LinearLayout analysisOverallActionBar,
      @NonNull TextView analysisOverallEmptyHint,
      @NonNull LinearLayout analysisOverallSampleBanner,
      @NonNull Button analysisOverallSampleClose,
      @NonNull LinearLayout analysisOverallSectionsContainer,
      @NonNull TextView analysisOverallViewSample, @NonNull ProgressBar analysisProgressDecadal,
      @NonNull ProgressBar analysisProgressOverall, @NonNull ProgressBar analysisProgressYearly,
      @NonNull TextView analysisResultHintDecadal, @NonNull TextView analysisResultHintYearly,
      @NonNull TextView analysisResultLabelDecadal, @NonNull TextView analysisResultLabelYearly,
      @NonNull AnalysisNotesFeedbackSectionBinding analysisSectionOverall,
      @NonNull TextView analysisStatusDecadal, @NonNull TextView analysisStatusOverall,
      @NonNull TextView analysisStatusYearly, @NonNull TextView analysisSubtitleText,
      @NonNull TextView analysisTabDaily, @NonNull TextView analysisTabDecadal,
      @NonNull TextView analysisTabHourly, @NonNull TextView analysisTabMonthly,
      @NonNull TextView analysisTabOverall, @NonNull TextView analysisTabYearly,
      @NonNull TextView analysisTipsArrow, @NonNull LinearLayout analysisTipsContainer,
      @NonNull LinearLayout analysisTipsHeader, @NonNull TextView analysisTitleText,
      @NonNull Spinner analysisYearlyEnd, @NonNull Spinner analysisYearlyStart,
      @NonNull LinearLayout decadalActionBar, @NonNull LinearLayout decadalBlocksContainer,
      @NonNull TextView decadalEmptyHint, @NonNull Spinner flowDailyDaySpinner,
      @NonNull TextView flowDailyError, @NonNull TextView flowDailyInauspiciousTip,
      @NonNull LinearLayout flowDailyList, @NonNull TextView flowDailyLoading,
      @NonNull Spinner flowDailyMonthSpinner, @NonNull Button flowDailyQueryBtn,
      @NonNull Spinner flowDailyYearSpinner, @NonNull Spinner flowHourlyDaySpinner,
      @NonNull TextView flowHourlyError, @NonNull LinearLayout flowHourlyList,
      @NonNull TextView flowHourlyLoading, @NonNull Spinner flowHourlyMonthSpinner,
      @NonNull Button flowHourlyQueryBtn, @NonNull Spinner flowHourlyYearSpinner,
      @NonNull TextView flowMonthlyError, @NonNull LinearLayout flowMonthlyList,
      @NonNull TextView flowMonthlyLoading, @NonNull LinearLayout flowMonthlyYearRow,
      @NonNull Spinner flowMonthlyYearSpinner, @NonNull TextView reportModePersonality,
      @NonNull TextView reportModePrediction, @NonNull LinearLayout reportModeSeg,
      @NonNull ToolbarBackBinding toolbarBack, @NonNull LinearLayout yearlyActionBar,
      @NonNull LinearLayout yearlyBlocksContainer, @NonNull TextView yearlyEmptyHint) {
    // The root is stored first, but it was not looked up; bind passes the view it was given, cast
    // to LinearLayout.
    this.rootView = rootView;
    this.analysisAiLabelDecadal = analysisAiLabelDecadal;
    this.analysisAiLabelOverall = analysisAiLabelOverall;
    this.analysisAiLabelYearly = analysisAiLabelYearly;
    this.analysisBtnReanalyzeDecadal = analysisBtnReanalyzeDecadal;
    this.analysisBtnReanalyzeOverall = analysisBtnReanalyzeOverall;
    this.analysisBtnReanalyzeYearly = analysisBtnReanalyzeYearly;
    this.analysisBtnSaveSummaryOverall = analysisBtnSaveSummaryOverall;
    this.analysisBtnStartOverall = analysisBtnStartOverall;
    this.analysisContentDaily = analysisContentDaily;
    this.analysisContentDecadal = analysisContentDecadal;
    this.analysisContentHourly = analysisContentHourly;
    this.analysisContentMonthly = analysisContentMonthly;
    this.analysisContentOverall = analysisContentOverall;
    this.analysisContentYearly = analysisContentYearly;
    this.analysisDecadalSpinner = analysisDecadalSpinner;
    this.analysisGuideText = analysisGuideText;
    this.analysisLoadingRowDecadal = analysisLoadingRowDecadal;
    this.analysisLoadingRowOverall = analysisLoadingRowOverall;
    this.analysisLoadingRowYearly = analysisLoadingRowYearly;
    this.analysisMessageDecadal = analysisMessageDecadal;
    this.analysisMessageOverall = analysisMessageOverall;
    this.analysisMessageYearly = analysisMessageYearly;
    this.analysisNotice = analysisNotice;
    this.analysisOverallActionBar = analysisOverallActionBar;
    this.analysisOverallEmptyHint = analysisOverallEmptyHint;
    this.analysisOverallSampleBanner = analysisOverallSampleBanner;
    this.analysisOverallSampleClose = analysisOverallSampleClose;
    this.analysisOverallSectionsContainer = analysisOverallSectionsContainer;
    this.analysisOverallViewSample = analysisOverallViewSample;
    this.analysisProgressDecadal = analysisProgressDecadal;
    this.analysisProgressOverall = analysisProgressOverall;
    this.analysisProgressYearly = analysisProgressYearly;
    this.analysisResultHintDecadal = analysisResultHintDecadal;
    this.analysisResultHintYearly = analysisResultHintYearly;
    this.analysisResultLabelDecadal = analysisResultLabelDecadal;
    this.analysisResultLabelYearly = analysisResultLabelYearly;
    // Stores the nested binding object, not the View that bind found; that View is reachable only
    // through the nested binding.
    this.analysisSectionOverall = analysisSectionOverall;
    this.analysisStatusDecadal = analysisStatusDecadal;
    this.analysisStatusOverall = analysisStatusOverall;
    this.analysisStatusYearly = analysisStatusYearly;
    this.analysisSubtitleText = analysisSubtitleText;
    this.analysisTabDaily = analysisTabDaily;
    this.analysisTabDecadal = analysisTabDecadal;
    this.analysisTabHourly = analysisTabHourly;
    this.analysisTabMonthly = analysisTabMonthly;
    this.analysisTabOverall = analysisTabOverall;
    this.analysisTabYearly = analysisTabYearly;
    this.analysisTipsArrow = analysisTipsArrow;
    this.analysisTipsContainer = analysisTipsContainer;
    this.analysisTipsHeader = analysisTipsHeader;
    this.analysisTitleText = analysisTitleText;
    this.analysisYearlyEnd = analysisYearlyEnd;
    this.analysisYearlyStart = analysisYearlyStart;
    this.decadalActionBar = decadalActionBar;
    this.decadalBlocksContainer = decadalBlocksContainer;
    this.decadalEmptyHint = decadalEmptyHint;
    this.flowDailyDaySpinner = flowDailyDaySpinner;
    this.flowDailyError = flowDailyError;
    this.flowDailyInauspiciousTip = flowDailyInauspiciousTip;
    this.flowDailyList = flowDailyList;
    this.flowDailyLoading = flowDailyLoading;
    this.flowDailyMonthSpinner = flowDailyMonthSpinner;
    this.flowDailyQueryBtn = flowDailyQueryBtn;
    this.flowDailyYearSpinner = flowDailyYearSpinner;
    this.flowHourlyDaySpinner = flowHourlyDaySpinner;
    this.flowHourlyError = flowHourlyError;
    this.flowHourlyList = flowHourlyList;
    this.flowHourlyLoading = flowHourlyLoading;
    this.flowHourlyMonthSpinner = flowHourlyMonthSpinner;
    this.flowHourlyQueryBtn = flowHourlyQueryBtn;
    this.flowHourlyYearSpinner = flowHourlyYearSpinner;
    this.flowMonthlyError = flowMonthlyError;
    this.flowMonthlyList = flowMonthlyList;
    this.flowMonthlyLoading = flowMonthlyLoading;
    this.flowMonthlyYearRow = flowMonthlyYearRow;
    this.flowMonthlyYearSpinner = flowMonthlyYearSpinner;
    this.reportModePersonality = reportModePersonality;
    this.reportModePrediction = reportModePrediction;
    this.reportModeSeg = reportModeSeg;
    // Stores the second nested binding; as with the overall section, the toolbar's own View is not
    // kept in a field here.
    this.toolbarBack = toolbarBack;
    this.yearlyActionBar = yearlyActionBar;
    this.yearlyBlocksContainer = yearlyBlocksContainer;
    this.yearlyEmptyHint = yearlyEmptyHint;
  }

  /**
   * Returns the same LinearLayout on every call; it is what an activity would pass to
   * setContentView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. Without a parent, the root's layout parameters from
   * the XML are not turned into LayoutParams, so a caller adding the root to a container later may
   * find its width and height replaced by the container's defaults.
   */
  @NonNull
  public static ActivityAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is non-null it supplies LayoutParams for the root even if attachToParent is false.
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ActivityAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment and adds the view by hand below. With true,
    // LayoutInflater would return the parent instead of the layout root, and bind needs the layout
    // root.
    View root = inflater.inflate(R.layout.activity_analysis, parent, false);
    // Attaching before bind means the views are already in the parent's tree when the lookups run.
    // A failed lookup still throws afterward, leaving the root added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so any missing view throws from bind, not from inflate.
    return bind(root);
  }

  /**
   * Works on any root, not only one from inflate, but that root must be a LinearLayout. Every
   * required child must also be present beneath it with the declared widget class; otherwise the
   * cast fails or a lookup returns null.
   */
  @NonNull
  public static ActivityAnalysisBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still held in `id`.
    int id;
    // The labeled block lets each failed check jump straight past the constructor call to the
    // throw below. Normal completion never reaches the throw, because the block ends with a
    // return.
    missingId: {
      // id is set before each lookup so that, when the break happens, it still names the view that
      // failed. Example: if analysis_ai_label_decadal is absent, the first check breaks and the
      // error names that id.
      id = R.id.analysis_ai_label_decadal;
      // findChildViewById returns a generic T, and the cast to TextView happens at this
      // assignment. A view of another class under this id throws ClassCastException here, not the
      // NullPointerException below.
      TextView analysisAiLabelDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisAiLabelDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_ai_label_overall;
      TextView analysisAiLabelOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisAiLabelOverall == null) {
        break missingId;
      }

      id = R.id.analysis_ai_label_yearly;
      TextView analysisAiLabelYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisAiLabelYearly == null) {
        break missingId;
      }

      id = R.id.analysis_btn_reanalyze_decadal;
      Button analysisBtnReanalyzeDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisBtnReanalyzeDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_btn_reanalyze_overall;
      Button analysisBtnReanalyzeOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisBtnReanalyzeOverall == null) {
        break missingId;
      }

      id = R.id.analysis_btn_reanalyze_yearly;
      Button analysisBtnReanalyzeYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisBtnReanalyzeYearly == null) {
        break missingId;
      }

      id = R.id.analysis_btn_save_summary_overall;
      Button analysisBtnSaveSummaryOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisBtnSaveSummaryOverall == null) {
        break missingId;
      }

      id = R.id.analysis_btn_start_overall;
      Button analysisBtnStartOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisBtnStartOverall == null) {
        break missingId;
      }

      id = R.id.analysis_content_daily;
      LinearLayout analysisContentDaily = ViewBindings.findChildViewById(rootView, id);
      if (analysisContentDaily == null) {
        break missingId;
      }

      id = R.id.analysis_content_decadal;
      LinearLayout analysisContentDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisContentDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_content_hourly;
      LinearLayout analysisContentHourly = ViewBindings.findChildViewById(rootView, id);
      if (analysisContentHourly == null) {
        break missingId;
      }

      id = R.id.analysis_content_monthly;
      LinearLayout analysisContentMonthly = ViewBindings.findChildViewById(rootView, id);
      if (analysisContentMonthly == null) {
        break missingId;
      }

      id = R.id.analysis_content_overall;
      LinearLayout analysisContentOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisContentOverall == null) {
        break missingId;
      }

      id = R.id.analysis_content_yearly;
      LinearLayout analysisContentYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisContentYearly == null) {
        break missingId;
      }

      id = R.id.analysis_decadal_spinner;
      Spinner analysisDecadalSpinner = ViewBindings.findChildViewById(rootView, id);
      if (analysisDecadalSpinner == null) {
        break missingId;
      }

      id = R.id.analysis_guide_text;
      TextView analysisGuideText = ViewBindings.findChildViewById(rootView, id);
      if (analysisGuideText == null) {
        break missingId;
      }

      id = R.id.analysis_loading_row_decadal;
      LinearLayout analysisLoadingRowDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisLoadingRowDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_loading_row_overall;
      LinearLayout analysisLoadingRowOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisLoadingRowOverall == null) {
        break missingId;
      }

      id = R.id.analysis_loading_row_yearly;
      LinearLayout analysisLoadingRowYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisLoadingRowYearly == null) {
        break missingId;
      }

      id = R.id.analysis_message_decadal;
      TextView analysisMessageDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisMessageDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_message_overall;
      TextView analysisMessageOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisMessageOverall == null) {
        break missingId;
      }

      id = R.id.analysis_message_yearly;
      TextView analysisMessageYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisMessageYearly == null) {
        break missingId;
      }

      id = R.id.analysis_notice;
      TextView analysisNotice = ViewBindings.findChildViewById(rootView, id);
      if (analysisNotice == null) {
        break missingId;
      }

      id = R.id.analysis_overall_action_bar;
      LinearLayout analysisOverallActionBar = ViewBindings.findChildViewById(rootView, id);
      if (analysisOverallActionBar == null) {
        break missingId;
      }

      id = R.id.analysis_overall_empty_hint;
      TextView analysisOverallEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (analysisOverallEmptyHint == null) {
        break missingId;
      }

      id = R.id.analysis_overall_sample_banner;
      LinearLayout analysisOverallSampleBanner = ViewBindings.findChildViewById(rootView, id);
      if (analysisOverallSampleBanner == null) {
        break missingId;
      }

      id = R.id.analysis_overall_sample_close;
      Button analysisOverallSampleClose = ViewBindings.findChildViewById(rootView, id);
      if (analysisOverallSampleClose == null) {
        break missingId;
      }

      id = R.id.analysis_overall_sections_container;
      LinearLayout analysisOverallSectionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (analysisOverallSectionsContainer == null) {
        break missingId;
      }

      id = R.id.analysis_overall_view_sample;
      TextView analysisOverallViewSample = ViewBindings.findChildViewById(rootView, id);
      if (analysisOverallViewSample == null) {
        break missingId;
      }

      id = R.id.analysis_progress_decadal;
      ProgressBar analysisProgressDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisProgressDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_progress_overall;
      ProgressBar analysisProgressOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisProgressOverall == null) {
        break missingId;
      }

      id = R.id.analysis_progress_yearly;
      ProgressBar analysisProgressYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisProgressYearly == null) {
        break missingId;
      }

      id = R.id.analysis_result_hint_decadal;
      TextView analysisResultHintDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisResultHintDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_result_hint_yearly;
      TextView analysisResultHintYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisResultHintYearly == null) {
        break missingId;
      }

      id = R.id.analysis_result_label_decadal;
      TextView analysisResultLabelDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisResultLabelDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_result_label_yearly;
      TextView analysisResultLabelYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisResultLabelYearly == null) {
        break missingId;
      }

      // This id is looked up as a plain View because it is handed to a nested binding, not stored
      // directly.
      id = R.id.analysis_section_overall;
      View analysisSectionOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisSectionOverall == null) {
        break missingId;
      }
      // Runs only after the null check above succeeds, so the nested bind always gets a non-null
      // view. Any failure inside that nested bind comes from AnalysisNotesFeedbackSectionBinding,
      // not from this labeled block.
      AnalysisNotesFeedbackSectionBinding binding_analysisSectionOverall = AnalysisNotesFeedbackSectionBinding.bind(analysisSectionOverall);

      id = R.id.analysis_status_decadal;
      TextView analysisStatusDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisStatusDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_status_overall;
      TextView analysisStatusOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisStatusOverall == null) {
        break missingId;
      }

      id = R.id.analysis_status_yearly;
      TextView analysisStatusYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisStatusYearly == null) {
        break missingId;
      }

      id = R.id.analysis_subtitle_text;
      TextView analysisSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (analysisSubtitleText == null) {
        break missingId;
      }

      id = R.id.analysis_tab_daily;
      TextView analysisTabDaily = ViewBindings.findChildViewById(rootView, id);
      if (analysisTabDaily == null) {
        break missingId;
      }

      id = R.id.analysis_tab_decadal;
      TextView analysisTabDecadal = ViewBindings.findChildViewById(rootView, id);
      if (analysisTabDecadal == null) {
        break missingId;
      }

      id = R.id.analysis_tab_hourly;
      TextView analysisTabHourly = ViewBindings.findChildViewById(rootView, id);
      if (analysisTabHourly == null) {
        break missingId;
      }

      id = R.id.analysis_tab_monthly;
      TextView analysisTabMonthly = ViewBindings.findChildViewById(rootView, id);
      if (analysisTabMonthly == null) {
        break missingId;
      }

      id = R.id.analysis_tab_overall;
      TextView analysisTabOverall = ViewBindings.findChildViewById(rootView, id);
      if (analysisTabOverall == null) {
        break missingId;
      }

      id = R.id.analysis_tab_yearly;
      TextView analysisTabYearly = ViewBindings.findChildViewById(rootView, id);
      if (analysisTabYearly == null) {
        break missingId;
      }

      id = R.id.analysis_tips_arrow;
      TextView analysisTipsArrow = ViewBindings.findChildViewById(rootView, id);
      if (analysisTipsArrow == null) {
        break missingId;
      }

      id = R.id.analysis_tips_container;
      LinearLayout analysisTipsContainer = ViewBindings.findChildViewById(rootView, id);
      if (analysisTipsContainer == null) {
        break missingId;
      }

      id = R.id.analysis_tips_header;
      LinearLayout analysisTipsHeader = ViewBindings.findChildViewById(rootView, id);
      if (analysisTipsHeader == null) {
        break missingId;
      }

      id = R.id.analysis_title_text;
      TextView analysisTitleText = ViewBindings.findChildViewById(rootView, id);
      if (analysisTitleText == null) {
        break missingId;
      }

      id = R.id.analysis_yearly_end;
      Spinner analysisYearlyEnd = ViewBindings.findChildViewById(rootView, id);
      if (analysisYearlyEnd == null) {
        break missingId;
      }

      id = R.id.analysis_yearly_start;
      Spinner analysisYearlyStart = ViewBindings.findChildViewById(rootView, id);
      if (analysisYearlyStart == null) {
        break missingId;
      }

      id = R.id.decadal_action_bar;
      LinearLayout decadalActionBar = ViewBindings.findChildViewById(rootView, id);
      if (decadalActionBar == null) {
        break missingId;
      }

      id = R.id.decadal_blocks_container;
      LinearLayout decadalBlocksContainer = ViewBindings.findChildViewById(rootView, id);
      if (decadalBlocksContainer == null) {
        break missingId;
      }

      id = R.id.decadal_empty_hint;
      TextView decadalEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (decadalEmptyHint == null) {
        break missingId;
      }

      id = R.id.flow_daily_day_spinner;
      Spinner flowDailyDaySpinner = ViewBindings.findChildViewById(rootView, id);
      if (flowDailyDaySpinner == null) {
        break missingId;
      }

      id = R.id.flow_daily_error;
      TextView flowDailyError = ViewBindings.findChildViewById(rootView, id);
      if (flowDailyError == null) {
        break missingId;
      }

      id = R.id.flow_daily_inauspicious_tip;
      TextView flowDailyInauspiciousTip = ViewBindings.findChildViewById(rootView, id);
      if (flowDailyInauspiciousTip == null) {
        break missingId;
      }

      id = R.id.flow_daily_list;
      LinearLayout flowDailyList = ViewBindings.findChildViewById(rootView, id);
      if (flowDailyList == null) {
        break missingId;
      }

      id = R.id.flow_daily_loading;
      TextView flowDailyLoading = ViewBindings.findChildViewById(rootView, id);
      if (flowDailyLoading == null) {
        break missingId;
      }

      id = R.id.flow_daily_month_spinner;
      Spinner flowDailyMonthSpinner = ViewBindings.findChildViewById(rootView, id);
      if (flowDailyMonthSpinner == null) {
        break missingId;
      }

      id = R.id.flow_daily_query_btn;
      Button flowDailyQueryBtn = ViewBindings.findChildViewById(rootView, id);
      if (flowDailyQueryBtn == null) {
        break missingId;
      }

      id = R.id.flow_daily_year_spinner;
      Spinner flowDailyYearSpinner = ViewBindings.findChildViewById(rootView, id);
      if (flowDailyYearSpinner == null) {
        break missingId;
      }

      id = R.id.flow_hourly_day_spinner;
      Spinner flowHourlyDaySpinner = ViewBindings.findChildViewById(rootView, id);
      if (flowHourlyDaySpinner == null) {
        break missingId;
      }

      id = R.id.flow_hourly_error;
      TextView flowHourlyError = ViewBindings.findChildViewById(rootView, id);
      if (flowHourlyError == null) {
        break missingId;
      }

      id = R.id.flow_hourly_list;
      LinearLayout flowHourlyList = ViewBindings.findChildViewById(rootView, id);
      if (flowHourlyList == null) {
        break missingId;
      }

      id = R.id.flow_hourly_loading;
      TextView flowHourlyLoading = ViewBindings.findChildViewById(rootView, id);
      if (flowHourlyLoading == null) {
        break missingId;
      }

      id = R.id.flow_hourly_month_spinner;
      Spinner flowHourlyMonthSpinner = ViewBindings.findChildViewById(rootView, id);
      if (flowHourlyMonthSpinner == null) {
        break missingId;
      }

      id = R.id.flow_hourly_query_btn;
      Button flowHourlyQueryBtn = ViewBindings.findChildViewById(rootView, id);
      if (flowHourlyQueryBtn == null) {
        break missingId;
      }

      id = R.id.flow_hourly_year_spinner;
      Spinner flowHourlyYearSpinner = ViewBindings.findChildViewById(rootView, id);
      if (flowHourlyYearSpinner == null) {
        break missingId;
      }

      id = R.id.flow_monthly_error;
      TextView flowMonthlyError = ViewBindings.findChildViewById(rootView, id);
      if (flowMonthlyError == null) {
        break missingId;
      }

      id = R.id.flow_monthly_list;
      LinearLayout flowMonthlyList = ViewBindings.findChildViewById(rootView, id);
      if (flowMonthlyList == null) {
        break missingId;
      }

      id = R.id.flow_monthly_loading;
      TextView flowMonthlyLoading = ViewBindings.findChildViewById(rootView, id);
      if (flowMonthlyLoading == null) {
        break missingId;
      }

      id = R.id.flow_monthly_year_row;
      LinearLayout flowMonthlyYearRow = ViewBindings.findChildViewById(rootView, id);
      if (flowMonthlyYearRow == null) {
        break missingId;
      }

      id = R.id.flow_monthly_year_spinner;
      Spinner flowMonthlyYearSpinner = ViewBindings.findChildViewById(rootView, id);
      if (flowMonthlyYearSpinner == null) {
        break missingId;
      }

      id = R.id.report_mode_personality;
      TextView reportModePersonality = ViewBindings.findChildViewById(rootView, id);
      if (reportModePersonality == null) {
        break missingId;
      }

      id = R.id.report_mode_prediction;
      TextView reportModePrediction = ViewBindings.findChildViewById(rootView, id);
      if (reportModePrediction == null) {
        break missingId;
      }

      id = R.id.report_mode_seg;
      LinearLayout reportModeSeg = ViewBindings.findChildViewById(rootView, id);
      if (reportModeSeg == null) {
        break missingId;
      }

      // Second and last nested-binding lookup, again typed as View so ToolbarBackBinding.bind can
      // take it.
      id = R.id.toolbar_back;
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      // Built in the middle of the sequence, so if a later lookup fails, this nested binding is
      // created and then discarded when the throw leaves the method.
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      id = R.id.yearly_action_bar;
      LinearLayout yearlyActionBar = ViewBindings.findChildViewById(rootView, id);
      if (yearlyActionBar == null) {
        break missingId;
      }

      id = R.id.yearly_blocks_container;
      LinearLayout yearlyBlocksContainer = ViewBindings.findChildViewById(rootView, id);
      if (yearlyBlocksContainer == null) {
        break missingId;
      }

      // Last required lookup; getting past it means every field's view was found.
      id = R.id.yearly_empty_hint;
      TextView yearlyEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (yearlyEmptyHint == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root cast to LinearLayout throws
      // ClassCastException if the caller passed a different root type. The two nested bindings are
      // passed in place of their raw views.
      return new ActivityAnalysisBinding((LinearLayout) rootView, analysisAiLabelDecadal,
          analysisAiLabelOverall, analysisAiLabelYearly, analysisBtnReanalyzeDecadal,
          analysisBtnReanalyzeOverall, analysisBtnReanalyzeYearly, analysisBtnSaveSummaryOverall,
          analysisBtnStartOverall, analysisContentDaily, analysisContentDecadal,
          analysisContentHourly, analysisContentMonthly, analysisContentOverall,
          analysisContentYearly, analysisDecadalSpinner, analysisGuideText,
          analysisLoadingRowDecadal, analysisLoadingRowOverall, analysisLoadingRowYearly,
          analysisMessageDecadal, analysisMessageOverall, analysisMessageYearly, analysisNotice,
          analysisOverallActionBar, analysisOverallEmptyHint, analysisOverallSampleBanner,
          analysisOverallSampleClose, analysisOverallSectionsContainer, analysisOverallViewSample,
          analysisProgressDecadal, analysisProgressOverall, analysisProgressYearly,
          analysisResultHintDecadal, analysisResultHintYearly, analysisResultLabelDecadal,
          analysisResultLabelYearly, binding_analysisSectionOverall, analysisStatusDecadal,
          analysisStatusOverall, analysisStatusYearly, analysisSubtitleText, analysisTabDaily,
          analysisTabDecadal, analysisTabHourly, analysisTabMonthly, analysisTabOverall,
          analysisTabYearly, analysisTipsArrow, analysisTipsContainer, analysisTipsHeader,
          analysisTitleText, analysisYearlyEnd, analysisYearlyStart, decadalActionBar,
          decadalBlocksContainer, decadalEmptyHint, flowDailyDaySpinner, flowDailyError,
          flowDailyInauspiciousTip, flowDailyList, flowDailyLoading, flowDailyMonthSpinner,
          flowDailyQueryBtn, flowDailyYearSpinner, flowHourlyDaySpinner, flowHourlyError,
          flowHourlyList, flowHourlyLoading, flowHourlyMonthSpinner, flowHourlyQueryBtn,
          flowHourlyYearSpinner, flowMonthlyError, flowMonthlyList, flowMonthlyLoading,
          flowMonthlyYearRow, flowMonthlyYearSpinner, reportModePersonality, reportModePrediction,
          reportModeSeg, binding_toolbarBack, yearlyActionBar, yearlyBlocksContainer,
          yearlyEmptyHint);
    }
    // Reached only through a break, so id holds the failed lookup's id. getResourceName gives the
    // package:type/entry form, for example one ending in :id/analysis_notice when that view was
    // absent and all earlier ones were found.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported; any views missing later in the
    // order go unnamed until the first one is present.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
