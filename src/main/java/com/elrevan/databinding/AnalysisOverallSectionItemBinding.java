/*
 * Binds analysis_overall_section_item, a LinearLayout root with a title TextView and a content
 * TextView. inflate builds the tree and passes its root to bind. bind fetches content first and
 * title second, returning a binding when both exist and throwing otherwise.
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

public final class AnalysisOverallSectionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up before sectionTitle, so a layout missing both is reported by section_content.
   */
  @NonNull
  public final TextView sectionContent;

  @NonNull
  public final TextView sectionTitle;

  private AnalysisOverallSectionItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sectionContent, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionContent = sectionContent;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisOverallSectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisOverallSectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching leaves the choice to add the view to the caller
    // through attachToParent; a true value needs a parent, since addView is called on it.
    View root = inflater.inflate(R.layout.analysis_overall_section_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisOverallSectionItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Leaving this block by break is the one route to the throw; a normal pass ends at the return
    // inside it.
    missingId: {
      id = R.id.section_content;
      TextView sectionContent = ViewBindings.findChildViewById(rootView, id);
      if (sectionContent == null) {
        break missingId;
      }

      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new AnalysisOverallSectionItemBinding((LinearLayout) rootView, sectionContent,
          sectionTitle);
    }
    // getResourceName turns the integer id back into a readable name such as
    // "com.elrevan:id/section_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
