package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;
import com.elrevan.ui.chart.ElrevanChartView;

/**
 * Binds activity_chart_detail, including the ElrevanChartView and the birth-info card. Every field
 * is set once through bind and is non-null afterwards.
 */
public final class ActivityChartDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAnalysis;

  @NonNull
  public final CardView detailBirthInfo;

  @NonNull
  public final TextView detailInfoBirthPlace;

  @NonNull
  public final TextView detailInfoGender;

  @NonNull
  public final TextView detailInfoLunar;

  @NonNull
  public final TextView detailInfoName;

  @NonNull
  public final TextView detailInfoSolar;

  @NonNull
  public final TextView detailNotice;

  @NonNull
  public final TextView detailTitle;

  @NonNull
  public final ToolbarBackBinding toolbarBack;

  @NonNull
  public final ElrevanChartView elrevanChart;

  private ActivityChartDetailBinding(@NonNull LinearLayout rootView, @NonNull Button btnAnalysis,
      @NonNull CardView detailBirthInfo, @NonNull TextView detailInfoBirthPlace,
      @NonNull TextView detailInfoGender, @NonNull TextView detailInfoLunar,
      @NonNull TextView detailInfoName, @NonNull TextView detailInfoSolar,
      @NonNull TextView detailNotice, @NonNull TextView detailTitle,
      @NonNull ToolbarBackBinding toolbarBack, @NonNull ElrevanChartView elrevanChart) {
    this.rootView = rootView;
    this.btnAnalysis = btnAnalysis;
    this.detailBirthInfo = detailBirthInfo;
    this.detailInfoBirthPlace = detailInfoBirthPlace;
    this.detailInfoGender = detailInfoGender;
    this.detailInfoLunar = detailInfoLunar;
    this.detailInfoName = detailInfoName;
    this.detailInfoSolar = detailInfoSolar;
    this.detailNotice = detailNotice;
    this.detailTitle = detailTitle;
    this.toolbarBack = toolbarBack;
    this.elrevanChart = elrevanChart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChartDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is only allowed with attachToParent false. The root is added to parent only
   * here, never during inflation.
   */
  @NonNull
  public static ActivityChartDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_chart_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChartDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Lookups run in field order and stop at the first absent view. With btn_analysis and
    // elrevan_chart both missing, only btn_analysis is named.
    missingId: {
      id = R.id.btn_analysis;
      Button btnAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (btnAnalysis == null) {
        break missingId;
      }

      id = R.id.detail_birth_info;
      // detail_birth_info is bound as a CardView. The info TextViews below are separate lookups
      // from rootView, each with its own required id.
      CardView detailBirthInfo = ViewBindings.findChildViewById(rootView, id);
      if (detailBirthInfo == null) {
        break missingId;
      }

      id = R.id.detail_info_birth_place;
      TextView detailInfoBirthPlace = ViewBindings.findChildViewById(rootView, id);
      if (detailInfoBirthPlace == null) {
        break missingId;
      }

      id = R.id.detail_info_gender;
      TextView detailInfoGender = ViewBindings.findChildViewById(rootView, id);
      if (detailInfoGender == null) {
        break missingId;
      }

      id = R.id.detail_info_lunar;
      TextView detailInfoLunar = ViewBindings.findChildViewById(rootView, id);
      if (detailInfoLunar == null) {
        break missingId;
      }

      id = R.id.detail_info_name;
      TextView detailInfoName = ViewBindings.findChildViewById(rootView, id);
      if (detailInfoName == null) {
        break missingId;
      }

      id = R.id.detail_info_solar;
      TextView detailInfoSolar = ViewBindings.findChildViewById(rootView, id);
      if (detailInfoSolar == null) {
        break missingId;
      }

      id = R.id.detail_notice;
      TextView detailNotice = ViewBindings.findChildViewById(rootView, id);
      if (detailNotice == null) {
        break missingId;
      }

      id = R.id.detail_title;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      // The include is bound before elrevan_chart is looked up, so anything ToolbarBackBinding.bind
      // throws surfaces even when elrevan_chart is also absent.
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      id = R.id.elrevan_chart;
      // The declared type requires a ElrevanChartView here. A different view under this id throws
      // ClassCastException instead of the missing-view error.
      ElrevanChartView elrevanChart = ViewBindings.findChildViewById(rootView, id);
      if (elrevanChart == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all lookups
      // succeed.
      return new ActivityChartDetailBinding((LinearLayout) rootView, btnAnalysis, detailBirthInfo,
          detailInfoBirthPlace, detailInfoGender, detailInfoLunar, detailInfoName, detailInfoSolar,
          detailNotice, detailTitle, binding_toolbarBack, elrevanChart);
    }
    // getResourceName gives a package:type/entry string, so the message ends in a name like
    // id/elrevan_chart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
