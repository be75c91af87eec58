/*
 * Binds the view_elrevan_chart layout: a FrameLayout root holding a ConnectionLinesView overlay
 * and a GridLayout of palaces. Both inflate overloads delegate to bind, which casts the root and
 * then looks up each required child in turn, so a constructed binding never holds a null field.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;
import com.elrevan.ui.chart.ConnectionLinesView;

public final class ViewElrevanChartBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout chartFrame;

  @NonNull
  public final ConnectionLinesView connectionOverlay;

  @NonNull
  public final GridLayout palacesGrid;

  private ViewElrevanChartBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout chartFrame,
      @NonNull ConnectionLinesView connectionOverlay, @NonNull GridLayout palacesGrid) {
    this.rootView = rootView;
    this.chartFrame = chartFrame;
    this.connectionOverlay = connectionOverlay;
    this.palacesGrid = palacesGrid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewElrevanChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewElrevanChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, when given, only shapes layout parameters here. Attaching happens in the next step,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_elrevan_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewElrevanChartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as chartFrame, so a root that is not a FrameLayout throws
      // ClassCastException before any child lookup runs.
      FrameLayout chartFrame = (FrameLayout) rootView;

      // Lookups run in declaration order and id is set before each one. If both children are
      // missing, the error therefore reports connection_overlay, the first one checked.
      id = R.id.connection_overlay;
      ConnectionLinesView connectionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (connectionOverlay == null) {
        break missingId;
      }

      id = R.id.palaces_grid;
      GridLayout palacesGrid = ViewBindings.findChildViewById(rootView, id);
      if (palacesGrid == null) {
        break missingId;
      }

      return new ViewElrevanChartBinding((FrameLayout) rootView, chartFrame, connectionOverlay,
          palacesGrid);
    }
    // Reached only through a break. getResourceName turns the id that failed into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
