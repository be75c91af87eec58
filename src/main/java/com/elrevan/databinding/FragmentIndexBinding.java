/*
 * Wraps the inflated fragment_index layout, whose root is a ScrollView, and keeps a typed, final
 * reference to each named view so callers skip repeated findViewById calls. Both inflate overloads
 * end in bind, and bind is the only path to the private constructor. bind looks up every id before
 * it builds anything, so an instance exists only when all of its views were found. If any id is
 * missing, bind throws instead of returning an instance with holes in it.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * ViewBinding for {@code R.layout.fragment_index}.
 */
public final class FragmentIndexBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which narrows the ViewBinding return type to
   * ScrollView. bind casts the bound view to this type, so the layout's root must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like the other public view fields, this is final and set once by the constructor. bind passes
   * in only views it has already checked against null, so callers can use these fields without
   * null checks.
   */
  @NonNull
  public final RadioButton dateTypeLunar;

  @NonNull
  public final RadioButton dateTypeSolar;

  @NonNull
  public final RadioButton genderFemale;

  @NonNull
  public final RadioButton genderMale;

  @NonNull
  public final TextView indexBirthDate;

  @NonNull
  public final TextView indexBirthTime;

  @NonNull
  public final TextView indexBirthTimeHint;

  @NonNull
  public final TextView indexCity;

  @NonNull
  public final TextView indexCountry;

  @NonNull
  public final RadioGroup indexDateType;

  @NonNull
  public final RadioGroup indexGender;

  @NonNull
  public final TextView indexLeapHint;

  @NonNull
  public final Switch indexLeapMonth;

  @NonNull
  public final EditText indexName;

  @NonNull
  public final ProgressBar indexProgress;

  @NonNull
  public final Button indexSubmit;

  @NonNull
  public final TextView indexTips;

  @NonNull
  public final CardView indexTipsContainer;

  @NonNull
  public final TextView profileChange;

  @NonNull
  public final TextView profileLabel;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final CardView profileSelector;

  /**
   * Private so that bind is the only way to build an instance. bind calls it only after all of its
   * lookups have succeeded.
   */
  private FragmentIndexBinding(@NonNull ScrollView rootView, @NonNull RadioButton dateTypeLunar,
      @NonNull RadioButton dateTypeSolar, @NonNull RadioButton genderFemale,
      @NonNull RadioButton genderMale, @NonNull TextView indexBirthDate,
      @NonNull TextView indexBirthTime, @NonNull TextView indexBirthTimeHint,
      @NonNull TextView indexCity, @NonNull TextView indexCountry,
      @NonNull RadioGroup indexDateType, @NonNull RadioGroup indexGender,
      @NonNull TextView indexLeapHint, @NonNull Switch indexLeapMonth, @NonNull EditText indexName,
      @NonNull ProgressBar indexProgress, @NonNull Button indexSubmit, @NonNull TextView indexTips,
      @NonNull CardView indexTipsContainer, @NonNull TextView profileChange,
      @NonNull TextView profileLabel, @NonNull TextView profileName,
      @NonNull CardView profileSelector) {
    this.rootView = rootView;
    this.dateTypeLunar = dateTypeLunar;
    this.dateTypeSolar = dateTypeSolar;
    this.genderFemale = genderFemale;
    this.genderMale = genderMale;
    this.indexBirthDate = indexBirthDate;
    this.indexBirthTime = indexBirthTime;
    this.indexBirthTimeHint = indexBirthTimeHint;
    this.indexCity = indexCity;
    this.indexCountry = indexCountry;
    this.indexDateType = indexDateType;
    this.indexGender = indexGender;
    this.indexLeapHint = indexLeapHint;
    this.indexLeapMonth = indexLeapMonth;
    this.indexName = indexName;
    this.indexProgress = indexProgress;
    this.indexSubmit = indexSubmit;
    this.indexTips = indexTips;
    this.indexTipsContainer = indexTipsContainer;
    this.profileChange = profileChange;
    this.profileLabel = profileLabel;
    this.profileName = profileName;
    this.profileSelector = profileSelector;
  }

  /**
   * Returns the same ScrollView that bind received, so this is the view a fragment should return
   * from its view-creation callback.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false for attaching. The root is inflated standalone, so it gets no
   * layout params from any container.
   */
  @NonNull
  public static FragmentIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater build the root's layout params from that parent
    // without adding the view. Adding is then done explicitly below, so bind always receives the
    // layout's own root view.
    View root = inflater.inflate(R.layout.fragment_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing view throws only after the root has already been
    // added to the parent.
    return bind(root);
  }

  /**
   * Lookups run in alphabetical order of id name. When several views are missing, only the first
   * is reported. For example, if index_city and profile_name are both absent, the loop breaks at
   * index_city and the message names that id.
   */
  @NonNull
  public static FragmentIndexBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break it still holds the id that failed.
      id = R.id.date_type_lunar;
      // The generic result is cast to the local's declared type. A view of another class under
      // this id fails with ClassCastException, not with the missing-view error below.
      RadioButton dateTypeLunar = ViewBindings.findChildViewById(rootView, id);
      if (dateTypeLunar == null) {
        break missingId;
      }

      id = R.id.date_type_solar;
      RadioButton dateTypeSolar = ViewBindings.findChildViewById(rootView, id);
      if (dateTypeSolar == null) {
        break missingId;
      }

      id = R.id.gender_female;
      RadioButton genderFemale = ViewBindings.findChildViewById(rootView, id);
      if (genderFemale == null) {
        break missingId;
      }

      id = R.id.gender_male;
      RadioButton genderMale = ViewBindings.findChildViewById(rootView, id);
      if (genderMale == null) {
        break missingId;
      }

      id = R.id.index_birth_date;
      TextView indexBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (indexBirthDate == null) {
        break missingId;
      }

      id = R.id.index_birth_time;
      TextView indexBirthTime = ViewBindings.findChildViewById(rootView, id);
      if (indexBirthTime == null) {
        break missingId;
      }

      id = R.id.index_birth_time_hint;
      TextView indexBirthTimeHint = ViewBindings.findChildViewById(rootView, id);
      if (indexBirthTimeHint == null) {
        break missingId;
      }

      id = R.id.index_city;
      TextView indexCity = ViewBindings.findChildViewById(rootView, id);
      if (indexCity == null) {
        break missingId;
      }

      id = R.id.index_country;
      TextView indexCountry = ViewBindings.findChildViewById(rootView, id);
      if (indexCountry == null) {
        break missingId;
      }

      id = R.id.index_date_type;
      RadioGroup indexDateType = ViewBindings.findChildViewById(rootView, id);
      if (indexDateType == null) {
        break missingId;
      }

      id = R.id.index_gender;
      RadioGroup indexGender = ViewBindings.findChildViewById(rootView, id);
      if (indexGender == null) {
        break missingId;
      }

      id = R.id.index_leap_hint;
      TextView indexLeapHint = ViewBindings.findChildViewById(rootView, id);
      if (indexLeapHint == null) {
        break missingId;
      }

      id = R.id.index_leap_month;
      Switch indexLeapMonth = ViewBindings.findChildViewById(rootView, id);
      if (indexLeapMonth == null) {
        break missingId;
      }

      id = R.id.index_name;
      EditText indexName = ViewBindings.findChildViewById(rootView, id);
      if (indexName == null) {
        break missingId;
      }

      id = R.id.index_progress;
      ProgressBar indexProgress = ViewBindings.findChildViewById(rootView, id);
      if (indexProgress == null) {
        break missingId;
      }

      id = R.id.index_submit;
      Button indexSubmit = ViewBindings.findChildViewById(rootView, id);
      if (indexSubmit == null) {
        break missingId;
      }

      id = R.id.index_tips;
      TextView indexTips = ViewBindings.findChildViewById(rootView, id);
      if (indexTips == null) {
        break missingId;
      }

      id = R.id.index_tips_container;
      CardView indexTipsContainer = ViewBindings.findChildViewById(rootView, id);
      if (indexTipsContainer == null) {
        break missingId;
      }

      id = R.id.profile_change;
      TextView profileChange = ViewBindings.findChildViewById(rootView, id);
      if (profileChange == null) {
        break missingId;
      }

      id = R.id.profile_label;
      TextView profileLabel = ViewBindings.findChildViewById(rootView, id);
      if (profileLabel == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.profile_selector;
      CardView profileSelector = ViewBindings.findChildViewById(rootView, id);
      if (profileSelector == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. A root that is not a ScrollView
      // throws ClassCastException here.
      return new FragmentIndexBinding((ScrollView) rootView, dateTypeLunar, dateTypeSolar,
          genderFemale, genderMale, indexBirthDate, indexBirthTime, indexBirthTimeHint, indexCity,
          indexCountry, indexDateType, indexGender, indexLeapHint, indexLeapMonth, indexName,
          indexProgress, indexSubmit, indexTips, indexTipsContainer, profileChange, profileLabel,
          profileName, profileSelector);
    }
    // Turns the numeric id into its full resource name, of the form package:id/entry, so the
    // message says which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is used to report a missing required view. The failure surfaces as soon
    // as binding happens, not later when a field is first read.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
