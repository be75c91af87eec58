/*
 * Binds the profile edit layout: sixteen child views, namely six text views, two edit texts, two
 * radio groups, four radio buttons, a switch and a save button, plus an included back toolbar, all
 * under a LinearLayout root. Both inflate overloads hand the inflated root to bind, which resolves
 * the seventeen ids in alphabetical id order and builds the binding only after the last one
 * succeeds. A caller therefore gets either every view or an exception naming the first missing id.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityProfileEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView peBirthDate;

  @NonNull
  public final TextView peBirthTime;

  @NonNull
  public final TextView peBirthTimeHint;

  @NonNull
  public final TextView peCity;

  @NonNull
  public final TextView peCountry;

  /**
   * Referenced as the RadioGroup itself; peLunar and peSolar are separate fields located by their
   * own ids under the root, not through this group.
   */
  @NonNull
  public final RadioGroup peDateType;

  @NonNull
  public final RadioButton peFemale;

  /**
   * Like peDateType, this group and the radio buttons peFemale and peMale are found independently
   * by id.
   */
  @NonNull
  public final RadioGroup peGender;

  @NonNull
  public final Switch peLeapMonth;

  @NonNull
  public final RadioButton peLunar;

  @NonNull
  public final RadioButton peMale;

  @NonNull
  public final TextView peMessage;

  @NonNull
  public final EditText peName;

  @NonNull
  public final EditText peRelation;

  @NonNull
  public final Button peSave;

  @NonNull
  public final RadioButton peSolar;

  /**
   * Nested binding for the included toolbar, built in bind from the view under R.id.toolbar_back,
   * so toolbar children are reached through it.
   */
  @NonNull
  public final ToolbarBackBinding toolbarBack;

  /**
   * Arguments are positional and many share a type (six TextViews, four RadioButtons), so swapping
   * two in bind's final call would still compile and quietly bind the wrong views.
   */
  private ActivityProfileEditBinding(@NonNull LinearLayout rootView, @NonNull TextView peBirthDate,
      @NonNull TextView peBirthTime, @NonNull TextView peBirthTimeHint, @NonNull TextView peCity,
      @NonNull TextView peCountry, @NonNull RadioGroup peDateType, @NonNull RadioButton peFemale,
      @NonNull RadioGroup peGender, @NonNull Switch peLeapMonth, @NonNull RadioButton peLunar,
      @NonNull RadioButton peMale, @NonNull TextView peMessage, @NonNull EditText peName,
      @NonNull EditText peRelation, @NonNull Button peSave, @NonNull RadioButton peSolar,
      @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.peBirthDate = peBirthDate;
    this.peBirthTime = peBirthTime;
    this.peBirthTimeHint = peBirthTimeHint;
    this.peCity = peCity;
    this.peCountry = peCountry;
    this.peDateType = peDateType;
    this.peFemale = peFemale;
    this.peGender = peGender;
    this.peLeapMonth = peLeapMonth;
    this.peLunar = peLunar;
    this.peMale = peMale;
    this.peMessage = peMessage;
    this.peName = peName;
    this.peRelation = peRelation;
    this.peSave = peSave;
    this.peSolar = peSolar;
    this.toolbarBack = toolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params here; attaching happens in the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_profile_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileEditBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to the failing id; if the first eight lookups
    // succeed and pe_leap_month is missing, id is R.id.pe_leap_month and the remaining eight are
    // never tried.
    missingId: {
      id = R.id.pe_birth_date;
      // The generic result is cast to the declared type at assignment, so a view of another class
      // under this id throws ClassCastException here instead of returning null.
      TextView peBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (peBirthDate == null) {
        break missingId;
      }

      id = R.id.pe_birth_time;
      TextView peBirthTime = ViewBindings.findChildViewById(rootView, id);
      if (peBirthTime == null) {
        break missingId;
      }

      id = R.id.pe_birth_time_hint;
      TextView peBirthTimeHint = ViewBindings.findChildViewById(rootView, id);
      if (peBirthTimeHint == null) {
        break missingId;
      }

      id = R.id.pe_city;
      TextView peCity = ViewBindings.findChildViewById(rootView, id);
      if (peCity == null) {
        break missingId;
      }

      id = R.id.pe_country;
      TextView peCountry = ViewBindings.findChildViewById(rootView, id);
      if (peCountry == null) {
        break missingId;
      }

      id = R.id.pe_date_type;
      RadioGroup peDateType = ViewBindings.findChildViewById(rootView, id);
      if (peDateType == null) {
        break missingId;
      }

      id = R.id.pe_female;
      RadioButton peFemale = ViewBindings.findChildViewById(rootView, id);
      if (peFemale == null) {
        break missingId;
      }

      id = R.id.pe_gender;
      RadioGroup peGender = ViewBindings.findChildViewById(rootView, id);
      if (peGender == null) {
        break missingId;
      }

      id = R.id.pe_leap_month;
      Switch peLeapMonth = ViewBindings.findChildViewById(rootView, id);
      if (peLeapMonth == null) {
        break missingId;
      }

      id = R.id.pe_lunar;
      RadioButton peLunar = ViewBindings.findChildViewById(rootView, id);
      if (peLunar == null) {
        break missingId;
      }

      id = R.id.pe_male;
      RadioButton peMale = ViewBindings.findChildViewById(rootView, id);
      if (peMale == null) {
        break missingId;
      }

      id = R.id.pe_message;
      TextView peMessage = ViewBindings.findChildViewById(rootView, id);
      if (peMessage == null) {
        break missingId;
      }

      id = R.id.pe_name;
      EditText peName = ViewBindings.findChildViewById(rootView, id);
      if (peName == null) {
        break missingId;
      }

      id = R.id.pe_relation;
      EditText peRelation = ViewBindings.findChildViewById(rootView, id);
      if (peRelation == null) {
        break missingId;
      }

      id = R.id.pe_save;
      Button peSave = ViewBindings.findChildViewById(rootView, id);
      if (peSave == null) {
        break missingId;
      }

      id = R.id.pe_solar;
      RadioButton peSolar = ViewBindings.findChildViewById(rootView, id);
      if (peSolar == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      // Found as a plain View and then wrapped by ToolbarBackBinding.bind, which works from that
      // view as its own root.
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      // The cast needs the root itself to be a LinearLayout; a different root type fails here even
      // when all seventeen lookups succeeded.
      return new ActivityProfileEditBinding((LinearLayout) rootView, peBirthDate, peBirthTime,
          peBirthTimeHint, peCity, peCountry, peDateType, peFemale, peGender, peLeapMonth, peLunar,
          peMale, peMessage, peName, peRelation, peSave, peSolar, binding_toolbarBack);
    }
    // The id held at the break is turned into its resource name so the exception identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
