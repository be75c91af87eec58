/*
 * Binds analysis_result_block, exposing two TextViews and three LinearLayout children under a
 * LinearLayout root. inflate creates the tree and calls bind. bind finds the five children in
 * declaration order and throws on the first absent id. Each field is final and filled once by the
 * private constructor, so a binding points at the views found when bind ran.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class AnalysisResultBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView blockArrow;

  /**
   * A LinearLayout found by id; bind checks only that it exists and leaves its children alone.
   */
  @NonNull
  public final LinearLayout blockContentContainer;

  @NonNull
  public final LinearLayout blockHeader;

  /**
   * Another LinearLayout child; bind only requires that block_sections_container exists, not where
   * it sits relative to block_content_container.
   */
  @NonNull
  public final LinearLayout blockSectionsContainer;

  @NonNull
  public final TextView blockTitle;

  private AnalysisResultBlockBinding(@NonNull LinearLayout rootView, @NonNull TextView blockArrow,
      @NonNull LinearLayout blockContentContainer, @NonNull LinearLayout blockHeader,
      @NonNull LinearLayout blockSectionsContainer, @NonNull TextView blockTitle) {
    this.rootView = rootView;
    this.blockArrow = blockArrow;
    this.blockContentContainer = blockContentContainer;
    this.blockHeader = blockHeader;
    this.blockSectionsContainer = blockSectionsContainer;
    this.blockTitle = blockTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisResultBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisResultBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here lets the inflated root take layout params for that parent even when it
    // is not attached.
    View root = inflater.inflate(R.layout.analysis_result_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisResultBlockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ids are searched as block_arrow, block_content_container, block_header,
    // block_sections_container, block_title; if block_header and block_title are both missing, id
    // stops at R.id.block_header and that name is thrown.
    missingId: {
      id = R.id.block_arrow;
      TextView blockArrow = ViewBindings.findChildViewById(rootView, id);
      if (blockArrow == null) {
        break missingId;
      }

      id = R.id.block_content_container;
      LinearLayout blockContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (blockContentContainer == null) {
        break missingId;
      }

      id = R.id.block_header;
      LinearLayout blockHeader = ViewBindings.findChildViewById(rootView, id);
      if (blockHeader == null) {
        break missingId;
      }

      id = R.id.block_sections_container;
      LinearLayout blockSectionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (blockSectionsContainer == null) {
        break missingId;
      }

      id = R.id.block_title;
      TextView blockTitle = ViewBindings.findChildViewById(rootView, id);
      if (blockTitle == null) {
        break missingId;
      }

      // The cast is made here, after the searches, so a root that is not a LinearLayout fails with
      // a ClassCastException even when every child is found.
      return new AnalysisResultBlockBinding((LinearLayout) rootView, blockArrow, blockContentContainer,
          blockHeader, blockSectionsContainer, blockTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
