/*
 * Wraps the memory card layout: a LinearLayout root holding two text views, an export button, a
 * progress bar and an included back toolbar. inflate creates the views and hands the root to bind,
 * which resolves the five ids in a fixed order and returns a binding only when all are found. The
 * toolbar is kept as its own ToolbarBackBinding, so its inner views are reached through that
 * nested binding rather than through fields here.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityMemoryCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mcContent;

  @NonNull
  public final Button mcExportPdf;

  @NonNull
  public final TextView mcMessage;

  @NonNull
  public final ProgressBar mcProgress;

  /**
   * Holds a nested binding, not a View; bind builds it from the view found under
   * R.id.toolbar_back.
   */
  @NonNull
  public final ToolbarBackBinding toolbarBack;

  private ActivityMemoryCardBinding(@NonNull LinearLayout rootView, @NonNull TextView mcContent,
      @NonNull Button mcExportPdf, @NonNull TextView mcMessage, @NonNull ProgressBar mcProgress,
      @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.mcContent = mcContent;
    this.mcExportPdf = mcExportPdf;
    this.mcMessage = mcMessage;
    this.mcProgress = mcProgress;
    this.toolbarBack = toolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemoryCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemoryCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here because attachment is left to the addView below,
    // so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_memory_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemoryCardBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup jumps past the return with id still set; if mc_content and mc_export_pdf
    // are found but mc_message is null, the message names mc_message and no later lookups run.
    missingId: {
      id = R.id.mc_content;
      TextView mcContent = ViewBindings.findChildViewById(rootView, id);
      if (mcContent == null) {
        break missingId;
      }

      id = R.id.mc_export_pdf;
      Button mcExportPdf = ViewBindings.findChildViewById(rootView, id);
      if (mcExportPdf == null) {
        break missingId;
      }

      id = R.id.mc_message;
      TextView mcMessage = ViewBindings.findChildViewById(rootView, id);
      if (mcMessage == null) {
        break missingId;
      }

      id = R.id.mc_progress;
      ProgressBar mcProgress = ViewBindings.findChildViewById(rootView, id);
      if (mcProgress == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      // Looked up as a plain View because only its own binding's bind needs its concrete type.
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      return new ActivityMemoryCardBinding((LinearLayout) rootView, mcContent, mcExportPdf,
          mcMessage, mcProgress, binding_toolbarBack);
    }
    // getResourceName turns the numeric id left by the break into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
