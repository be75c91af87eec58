/*
 * Binds the analysis_disclaimer_card layout, whose root must be a LinearLayout holding a TextView
 * with id disclaimer_content. inflate creates the tree and calls bind. bind looks the text view up
 * once and either returns the binding or throws naming the missing id.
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

public final class AnalysisDisclaimerCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView disclaimerContent;

  private AnalysisDisclaimerCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView disclaimerContent) {
    this.rootView = rootView;
    this.disclaimerContent = disclaimerContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisDisclaimerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisDisclaimerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent lets the root pick up layout params suited to that parent, even though
    // attaching waits for the check below.
    View root = inflater.inflate(R.layout.analysis_disclaimer_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisDisclaimerCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break out of this labeled block skips the return and lands on the throw, with id still set
    // to whichever lookup came back null.
    missingId: {
      id = R.id.disclaimer_content;
      TextView disclaimerContent = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerContent == null) {
        break missingId;
      }

      return new AnalysisDisclaimerCardBinding((LinearLayout) rootView, disclaimerContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
