/*
 * Binds the views of the fragment_home layout, whose root is a ScrollView, to typed final fields
 * so callers can reach each widget without their own findViewById calls. Every instance comes out
 * of bind: both inflate overloads inflate the layout and pass the root to bind. bind looks up each
 * required id beneath the root in a fixed order and calls the private constructor only once all of
 * them have been found. The first missing view stops the lookup and raises a NullPointerException
 * naming that id's resource, so a partly wired binding is never returned. An instance holds no
 * state beyond the view references it was built with.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

/**
 * Implements ViewBinding so generic code can call getRoot without knowing this layout. Each public
 * field below is non-null once an instance exists, because bind rejects the layout before
 * construction if any of them is absent.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView. bind casts the view it receives to this type, so a root of any other class fails
   * with ClassCastException before construction.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Fields are declared in alphabetical order of their names. bind looks them up and the
   * constructor takes them in the same order. Keeping the three lists aligned matters: the
   * constructor's parameters are positional and many share a type, so a swapped pair would still
   * compile and bind the wrong widget.
   */
  @NonNull
  public final Button homeBtnEnterPaipan;

  @NonNull
  public final Button homeFortuneBtnPaipan;

  @NonNull
  public final Button homeFortuneBtnSetDefault;

  /**
   * Four hint-and-switch pairs follow, one per period name (day, hour, month, year). The pairing
   * exists in the names only; nothing in this class links a switch to its hint.
   */
  @NonNull
  public final TextView homeFortuneDataAutoDayHint;

  @NonNull
  public final Switch homeFortuneDataAutoDaySwitch;

  @NonNull
  public final TextView homeFortuneDataAutoHourHint;

  @NonNull
  public final Switch homeFortuneDataAutoHourSwitch;

  @NonNull
  public final TextView homeFortuneDataAutoMonthHint;

  @NonNull
  public final Switch homeFortuneDataAutoMonthSwitch;

  @NonNull
  public final TextView homeFortuneDataAutoYearHint;

  @NonNull
  public final Switch homeFortuneDataAutoYearSwitch;

  @NonNull
  public final CardView homeFortuneDataCard;

  @NonNull
  public final TextView homeFortuneDayBody;

  @NonNull
  public final TextView homeFortuneDayPreviewBadge;

  @NonNull
  public final TextView homeFortuneError;

  @NonNull
  public final LinearLayout homeFortuneGuideAutoBlock;

  /**
   * The guide hints and switches mirror the data ones above but use separate ids, so the layout
   * carries two independent sets of four switches. Nothing in this class ties the two sets
   * together.
   */
  @NonNull
  public final TextView homeFortuneGuideAutoDayHint;

  @NonNull
  public final Switch homeFortuneGuideAutoDaySwitch;

  @NonNull
  public final TextView homeFortuneGuideAutoHourHint;

  @NonNull
  public final Switch homeFortuneGuideAutoHourSwitch;

  @NonNull
  public final TextView homeFortuneGuideAutoMonthHint;

  @NonNull
  public final Switch homeFortuneGuideAutoMonthSwitch;

  @NonNull
  public final TextView homeFortuneGuideAutoYearHint;

  @NonNull
  public final Switch homeFortuneGuideAutoYearSwitch;

  @NonNull
  public final CardView homeFortuneGuideCard;

  @NonNull
  public final TextView homeFortuneGuideDesc;

  @NonNull
  public final TextView homeFortuneHourBody;

  @NonNull
  public final TextView homeFortuneHourPreviewBadge;

  /**
   * homeFortuneLoading is the only ProgressBar among the fields. Like every field, it is found
   * whether or not it is currently visible, because findViewById-style lookups ignore visibility.
   */
  @NonNull
  public final ProgressBar homeFortuneLoading;

  @NonNull
  public final TextView homeFortuneMonthBody;

  @NonNull
  public final TextView homeFortuneMonthPreviewBadge;

  @NonNull
  public final Button homeFortuneOpenDaily;

  @NonNull
  public final Button homeFortuneOpenHourly;

  @NonNull
  public final Button homeFortuneOpenMonthly;

  @NonNull
  public final Button homeFortuneOpenYearly;

  /**
   * The banner container and its two buttons are separate fields. The buttons are found by
   * searching the whole root, so the layout is not required to make them direct children of the
   * banner.
   */
  @NonNull
  public final LinearLayout homeFortunePreviewBanner;

  @NonNull
  public final Button homeFortunePreviewBannerGoAnalysis;

  @NonNull
  public final Button homeFortunePreviewBannerOpenMember;

  /**
   * homeFortuneSwitchDefault is a TextView, not a Switch, despite its name. bind looks it up as a
   * TextView too, so it has none of the Switch checked-state methods.
   */
  @NonNull
  public final TextView homeFortuneSwitchDefault;

  @NonNull
  public final TextView homeFortuneViewing;

  @NonNull
  public final LinearLayout homeFortuneWrap;

  @NonNull
  public final TextView homeFortuneYearBody;

  @NonNull
  public final TextView homeFortuneYearPreviewBadge;

  @NonNull
  public final LinearLayout homePersonalityCard;

  @NonNull
  public final Button homePersonalityCta;

  @NonNull
  public final TextView homePersonalityDesc;

  @NonNull
  public final TextView homeWelcomeTrialBanner;

  /**
   * Private, so bind is the only way to build an instance. It stores each reference as given,
   * without checks, and relies on bind having already rejected nulls.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull Button homeBtnEnterPaipan,
      @NonNull Button homeFortuneBtnPaipan, @NonNull Button homeFortuneBtnSetDefault,
      @NonNull TextView homeFortuneDataAutoDayHint, @NonNull Switch homeFortuneDataAutoDaySwitch,
      @NonNull TextView homeFortuneDataAutoHourHint, @NonNull Switch homeFortuneDataAutoHourSwitch,
      @NonNull TextView homeFortuneDataAutoMonthHint, @NonNull Switch homeFortuneDataAutoMonthSwitch,
      @NonNull TextView homeFortuneDataAutoYearHint, @NonNull Switch homeFortuneDataAutoYearSwitch,
      @NonNull CardView homeFortuneDataCard, @NonNull TextView homeFortuneDayBody,
      @NonNull TextView homeFortuneDayPreviewBadge, @NonNull TextView homeFortuneError,
      @NonNull LinearLayout homeFortuneGuideAutoBlock,
      @NonNull TextView homeFortuneGuideAutoDayHint, @NonNull Switch homeFortuneGuideAutoDaySwitch,
      @NonNull TextView homeFortuneGuideAutoHourHint, @NonNull Switch homeFortuneGuideAutoHourSwitch,
      @NonNull TextView homeFortuneGuideAutoMonthHint,
      @NonNull Switch homeFortuneGuideAutoMonthSwitch,
      @NonNull TextView homeFortuneGuideAutoYearHint,
      @NonNull Switch homeFortuneGuideAutoYearSwitch, @NonNull CardView homeFortuneGuideCard,
      @NonNull TextView homeFortuneGuideDesc, @NonNull TextView homeFortuneHourBody,
      @NonNull TextView homeFortuneHourPreviewBadge, @NonNull ProgressBar homeFortuneLoading,
      @NonNull TextView homeFortuneMonthBody, @NonNull TextView homeFortuneMonthPreviewBadge,
      @NonNull Button homeFortuneOpenDaily, @NonNull Button homeFortuneOpenHourly,
      @NonNull Button homeFortuneOpenMonthly, @NonNull Button homeFortuneOpenYearly,
      @NonNull LinearLayout homeFortunePreviewBanner,
      @NonNull Button homeFortunePreviewBannerGoAnalysis,
      @NonNull Button homeFortunePreviewBannerOpenMember,
      @NonNull TextView homeFortuneSwitchDefault, @NonNull TextView homeFortuneViewing,
      @NonNull LinearLayout homeFortuneWrap, @NonNull TextView homeFortuneYearBody,
      @NonNull TextView homeFortuneYearPreviewBadge, @NonNull LinearLayout homePersonalityCard,
      @NonNull Button homePersonalityCta, @NonNull TextView homePersonalityDesc,
      @NonNull TextView homeWelcomeTrialBanner) {
    // Each field receives the parameter of the same name unchanged, so it refers to the exact view
    // instance bind found under that id.
    this.rootView = rootView;
    this.homeBtnEnterPaipan = homeBtnEnterPaipan;
    this.homeFortuneBtnPaipan = homeFortuneBtnPaipan;
    this.homeFortuneBtnSetDefault = homeFortuneBtnSetDefault;
    this.homeFortuneDataAutoDayHint = homeFortuneDataAutoDayHint;
    this.homeFortuneDataAutoDaySwitch = homeFortuneDataAutoDaySwitch;
    this.homeFortuneDataAutoHourHint = homeFortuneDataAutoHourHint;
    this.homeFortuneDataAutoHourSwitch = homeFortuneDataAutoHourSwitch;
    this.homeFortuneDataAutoMonthHint = homeFortuneDataAutoMonthHint;
    this.homeFortuneDataAutoMonthSwitch = homeFortuneDataAutoMonthSwitch;
    this.homeFortuneDataAutoYearHint = homeFortuneDataAutoYearHint;
    this.homeFortuneDataAutoYearSwitch = homeFortuneDataAutoYearSwitch;
    this.homeFortuneDataCard = homeFortuneDataCard;
    this.homeFortuneDayBody = homeFortuneDayBody;
    this.homeFortuneDayPreviewBadge = homeFortuneDayPreviewBadge;
    this.homeFortuneError = homeFortuneError;
    this.homeFortuneGuideAutoBlock = homeFortuneGuideAutoBlock;
    this.homeFortuneGuideAutoDayHint = homeFortuneGuideAutoDayHint;
    this.homeFortuneGuideAutoDaySwitch = homeFortuneGuideAutoDaySwitch;
    this.homeFortuneGuideAutoHourHint = homeFortuneGuideAutoHourHint;
    this.homeFortuneGuideAutoHourSwitch = homeFortuneGuideAutoHourSwitch;
    this.homeFortuneGuideAutoMonthHint = homeFortuneGuideAutoMonthHint;
    this.homeFortuneGuideAutoMonthSwitch = homeFortuneGuideAutoMonthSwitch;
    this.homeFortuneGuideAutoYearHint = homeFortuneGuideAutoYearHint;
    this.homeFortuneGuideAutoYearSwitch = homeFortuneGuideAutoYearSwitch;
    this.homeFortuneGuideCard = homeFortuneGuideCard;
    this.homeFortuneGuideDesc = homeFortuneGuideDesc;
    this.homeFortuneHourBody = homeFortuneHourBody;
    this.homeFortuneHourPreviewBadge = homeFortuneHourPreviewBadge;
    this.homeFortuneLoading = homeFortuneLoading;
    this.homeFortuneMonthBody = homeFortuneMonthBody;
    this.homeFortuneMonthPreviewBadge = homeFortuneMonthPreviewBadge;
    this.homeFortuneOpenDaily = homeFortuneOpenDaily;
    this.homeFortuneOpenHourly = homeFortuneOpenHourly;
    this.homeFortuneOpenMonthly = homeFortuneOpenMonthly;
    this.homeFortuneOpenYearly = homeFortuneOpenYearly;
    this.homeFortunePreviewBanner = homeFortunePreviewBanner;
    this.homeFortunePreviewBannerGoAnalysis = homeFortunePreviewBannerGoAnalysis;
    this.homeFortunePreviewBannerOpenMember = homeFortunePreviewBannerOpenMember;
    this.homeFortuneSwitchDefault = homeFortuneSwitchDefault;
    this.homeFortuneViewing = homeFortuneViewing;
    this.homeFortuneWrap = homeFortuneWrap;
    this.homeFortuneYearBody = homeFortuneYearBody;
    this.homeFortuneYearPreviewBadge = homeFortuneYearPreviewBadge;
    this.homePersonalityCard = homePersonalityCard;
    this.homePersonalityCta = homePersonalityCta;
    this.homePersonalityDesc = homePersonalityDesc;
    this.homeWelcomeTrialBanner = homeWelcomeTrialBanner;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView passed to bind, the same instance on every call. Callers show or
    // attach this view; they do not inflate the layout again.
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false. The inflated root therefore gets no
    // layout params generated from a parent and stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view separately. That way the value
    // passed on to bind is the inflated ScrollView itself rather than the parent. A non-null
    // parent still lets the inflater build layout params for the root from its layout attributes.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. When it is false, parent only supplies layout params and may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView. If a required id is missing, the root has therefore already
    // been added to the parent by the time the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any view, including one inflated elsewhere. The lookups go through
   * ViewBindings.findChildViewById, which searches the views below rootView and not rootView
   * itself, so an id carried only by rootView is not found.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labeled block stands in for per-view error handling. Each null check breaks out with id
    // already set, so one shared throw after the block covers all 47 lookups.
    missingId: {
      // id is set before each lookup, not after, so at a break it already holds the id that just
      // came back null. Example: if home_fortune_data_card and home_fortune_error are both absent,
      // the search stops at data_card, which is checked first, and error is never reached.
      id = R.id.home_btn_enter_paipan;
      Button homeBtnEnterPaipan = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnEnterPaipan == null) {
        break missingId;
      }

      id = R.id.home_fortune_btn_paipan;
      Button homeFortuneBtnPaipan = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneBtnPaipan == null) {
        break missingId;
      }

      id = R.id.home_fortune_btn_set_default;
      Button homeFortuneBtnSetDefault = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneBtnSetDefault == null) {
        break missingId;
      }

      // Within each period the hint is checked before its switch. If both are missing, the hint's
      // id is the one reported.
      id = R.id.home_fortune_data_auto_day_hint;
      TextView homeFortuneDataAutoDayHint = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataAutoDayHint == null) {
        break missingId;
      }

      id = R.id.home_fortune_data_auto_day_switch;
      Switch homeFortuneDataAutoDaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataAutoDaySwitch == null) {
        break missingId;
      }

      id = R.id.home_fortune_data_auto_hour_hint;
      TextView homeFortuneDataAutoHourHint = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataAutoHourHint == null) {
        break missingId;
      }

      id = R.id.home_fortune_data_auto_hour_switch;
      Switch homeFortuneDataAutoHourSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataAutoHourSwitch == null) {
        break missingId;
      }

      id = R.id.home_fortune_data_auto_month_hint;
      TextView homeFortuneDataAutoMonthHint = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataAutoMonthHint == null) {
        break missingId;
      }

      id = R.id.home_fortune_data_auto_month_switch;
      Switch homeFortuneDataAutoMonthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataAutoMonthSwitch == null) {
        break missingId;
      }

      id = R.id.home_fortune_data_auto_year_hint;
      TextView homeFortuneDataAutoYearHint = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataAutoYearHint == null) {
        break missingId;
      }

      id = R.id.home_fortune_data_auto_year_switch;
      Switch homeFortuneDataAutoYearSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataAutoYearSwitch == null) {
        break missingId;
      }

      id = R.id.home_fortune_data_card;
      CardView homeFortuneDataCard = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDataCard == null) {
        break missingId;
      }

      id = R.id.home_fortune_day_body;
      TextView homeFortuneDayBody = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDayBody == null) {
        break missingId;
      }

      id = R.id.home_fortune_day_preview_badge;
      TextView homeFortuneDayPreviewBadge = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneDayPreviewBadge == null) {
        break missingId;
      }

      id = R.id.home_fortune_error;
      TextView homeFortuneError = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneError == null) {
        break missingId;
      }

      // Views are checked in name order, not layout order. The view reported missing is therefore
      // the first absent id alphabetically, which need not be the one nearest the top of the
      // screen.
      id = R.id.home_fortune_guide_auto_block;
      LinearLayout homeFortuneGuideAutoBlock = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoBlock == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_auto_day_hint;
      TextView homeFortuneGuideAutoDayHint = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoDayHint == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_auto_day_switch;
      Switch homeFortuneGuideAutoDaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoDaySwitch == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_auto_hour_hint;
      TextView homeFortuneGuideAutoHourHint = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoHourHint == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_auto_hour_switch;
      Switch homeFortuneGuideAutoHourSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoHourSwitch == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_auto_month_hint;
      TextView homeFortuneGuideAutoMonthHint = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoMonthHint == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_auto_month_switch;
      Switch homeFortuneGuideAutoMonthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoMonthSwitch == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_auto_year_hint;
      TextView homeFortuneGuideAutoYearHint = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoYearHint == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_auto_year_switch;
      Switch homeFortuneGuideAutoYearSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideAutoYearSwitch == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_card;
      CardView homeFortuneGuideCard = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideCard == null) {
        break missingId;
      }

      id = R.id.home_fortune_guide_desc;
      TextView homeFortuneGuideDesc = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneGuideDesc == null) {
        break missingId;
      }

      id = R.id.home_fortune_hour_body;
      TextView homeFortuneHourBody = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneHourBody == null) {
        break missingId;
      }

      id = R.id.home_fortune_hour_preview_badge;
      TextView homeFortuneHourPreviewBadge = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneHourPreviewBadge == null) {
        break missingId;
      }

      // findChildViewById is generic and returns whatever view sits under the id, so the declared
      // type of each local sets the cast. A widget of another class under this id fails with
      // ClassCastException at the assignment, not with the missing-view message.
      id = R.id.home_fortune_loading;
      ProgressBar homeFortuneLoading = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneLoading == null) {
        break missingId;
      }

      id = R.id.home_fortune_month_body;
      TextView homeFortuneMonthBody = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneMonthBody == null) {
        break missingId;
      }

      id = R.id.home_fortune_month_preview_badge;
      TextView homeFortuneMonthPreviewBadge = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneMonthPreviewBadge == null) {
        break missingId;
      }

      id = R.id.home_fortune_open_daily;
      Button homeFortuneOpenDaily = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneOpenDaily == null) {
        break missingId;
      }

      id = R.id.home_fortune_open_hourly;
      Button homeFortuneOpenHourly = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneOpenHourly == null) {
        break missingId;
      }

      id = R.id.home_fortune_open_monthly;
      Button homeFortuneOpenMonthly = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneOpenMonthly == null) {
        break missingId;
      }

      id = R.id.home_fortune_open_yearly;
      Button homeFortuneOpenYearly = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneOpenYearly == null) {
        break missingId;
      }

      id = R.id.home_fortune_preview_banner;
      LinearLayout homeFortunePreviewBanner = ViewBindings.findChildViewById(rootView, id);
      if (homeFortunePreviewBanner == null) {
        break missingId;
      }

      id = R.id.home_fortune_preview_banner_go_analysis;
      Button homeFortunePreviewBannerGoAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (homeFortunePreviewBannerGoAnalysis == null) {
        break missingId;
      }

      id = R.id.home_fortune_preview_banner_open_member;
      Button homeFortunePreviewBannerOpenMember = ViewBindings.findChildViewById(rootView, id);
      if (homeFortunePreviewBannerOpenMember == null) {
        break missingId;
      }

      id = R.id.home_fortune_switch_default;
      TextView homeFortuneSwitchDefault = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneSwitchDefault == null) {
        break missingId;
      }

      id = R.id.home_fortune_viewing;
      TextView homeFortuneViewing = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneViewing == null) {
        break missingId;
      }

      id = R.id.home_fortune_wrap;
      LinearLayout homeFortuneWrap = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneWrap == null) {
        break missingId;
      }

      id = R.id.home_fortune_year_body;
      TextView homeFortuneYearBody = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneYearBody == null) {
        break missingId;
      }

      id = R.id.home_fortune_year_preview_badge;
      TextView homeFortuneYearPreviewBadge = ViewBindings.findChildViewById(rootView, id);
      if (homeFortuneYearPreviewBadge == null) {
        break missingId;
      }

      id = R.id.home_personality_card;
      LinearLayout homePersonalityCard = ViewBindings.findChildViewById(rootView, id);
      if (homePersonalityCard == null) {
        break missingId;
      }

      id = R.id.home_personality_cta;
      Button homePersonalityCta = ViewBindings.findChildViewById(rootView, id);
      if (homePersonalityCta == null) {
        break missingId;
      }

      id = R.id.home_personality_desc;
      TextView homePersonalityDesc = ViewBindings.findChildViewById(rootView, id);
      if (homePersonalityDesc == null) {
        break missingId;
      }

      // Last check. Reaching the return below means every local above is non-null.
      id = R.id.home_welcome_trial_banner;
      TextView homeWelcomeTrialBanner = ViewBindings.findChildViewById(rootView, id);
      if (homeWelcomeTrialBanner == null) {
        break missingId;
      }

      // The lookups above never check the root's own class. If rootView is not a ScrollView, this
      // cast throws ClassCastException even though every child was found. Arguments are positional
      // and must follow the constructor's parameter order.
      return new FragmentHomeBinding((ScrollView) rootView, homeBtnEnterPaipan,
          homeFortuneBtnPaipan, homeFortuneBtnSetDefault, homeFortuneDataAutoDayHint,
          homeFortuneDataAutoDaySwitch, homeFortuneDataAutoHourHint, homeFortuneDataAutoHourSwitch,
          homeFortuneDataAutoMonthHint, homeFortuneDataAutoMonthSwitch, homeFortuneDataAutoYearHint,
          homeFortuneDataAutoYearSwitch, homeFortuneDataCard, homeFortuneDayBody,
          homeFortuneDayPreviewBadge, homeFortuneError, homeFortuneGuideAutoBlock,
          homeFortuneGuideAutoDayHint, homeFortuneGuideAutoDaySwitch, homeFortuneGuideAutoHourHint,
          homeFortuneGuideAutoHourSwitch, homeFortuneGuideAutoMonthHint,
          homeFortuneGuideAutoMonthSwitch, homeFortuneGuideAutoYearHint,
          homeFortuneGuideAutoYearSwitch, homeFortuneGuideCard, homeFortuneGuideDesc,
          homeFortuneHourBody, homeFortuneHourPreviewBadge, homeFortuneLoading,
          homeFortuneMonthBody, homeFortuneMonthPreviewBadge, homeFortuneOpenDaily,
          homeFortuneOpenHourly, homeFortuneOpenMonthly, homeFortuneOpenYearly,
          homeFortunePreviewBanner, homeFortunePreviewBannerGoAnalysis,
          homeFortunePreviewBannerOpenMember, homeFortuneSwitchDefault, homeFortuneViewing,
          homeFortuneWrap, homeFortuneYearBody, homeFortuneYearPreviewBadge, homePersonalityCard,
          homePersonalityCta, homePersonalityDesc, homeWelcomeTrialBanner);
    }
    // Reached only through a break. getResourceName turns the int into the full package:type/entry
    // form, a name ending in id/home_fortune_error in the example above. It throws
    // Resources.NotFoundException itself if rootView's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name rather than the raw int, so the failing id is readable
    // in a stack trace. NullPointerException is unchecked, so callers of bind and inflate are not
    // forced to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
