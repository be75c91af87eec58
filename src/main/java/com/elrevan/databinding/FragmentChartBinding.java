/*
 * Binds the chart layout, rooted at a FrameLayout, to typed references for a TextView, a
 * RecyclerView and a ProgressBar inside it. Either inflate overload inflates
 * R.layout.fragment_chart and delegates to bind. bind finds the three children in order and builds
 * the binding only when all of them exist. The resulting object holds them in final fields for its
 * whole lifetime.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class FragmentChartBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView chartEmpty;

  @NonNull
  public final RecyclerView chartList;

  @NonNull
  public final ProgressBar chartProgress;

  private FragmentChartBinding(@NonNull FrameLayout rootView, @NonNull TextView chartEmpty,
      @NonNull RecyclerView chartList, @NonNull ProgressBar chartProgress) {
    this.rootView = rootView;
    this.chartEmpty = chartEmpty;
    this.chartList = chartList;
    this.chartProgress = chartProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root layout params from
    // parent while still returning the root itself, which bind needs.
    View root = inflater.inflate(R.layout.fragment_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChartBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The checks run chart_empty, then chart_list, then chart_progress. If chart_list and
    // chart_progress were both missing, the exception would name chart_list.
    missingId: {
      id = R.id.chart_empty;
      TextView chartEmpty = ViewBindings.findChildViewById(rootView, id);
      if (chartEmpty == null) {
        break missingId;
      }

      id = R.id.chart_list;
      RecyclerView chartList = ViewBindings.findChildViewById(rootView, id);
      if (chartList == null) {
        break missingId;
      }

      id = R.id.chart_progress;
      ProgressBar chartProgress = ViewBindings.findChildViewById(rootView, id);
      if (chartProgress == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the root is of any other type.
      return new FragmentChartBinding((FrameLayout) rootView, chartEmpty, chartList, chartProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
