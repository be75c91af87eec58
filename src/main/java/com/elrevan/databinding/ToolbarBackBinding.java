/*
 * Wraps the toolbar_back layout, either by inflating it or by binding an existing view tree, and
 * exposes its back TextView and root LinearLayout as fields. Both inflate overloads end in bind,
 * which throws when the required child is absent, so every instance holds non-null views.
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

public final class ToolbarBackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toolbarBackBtn;

  @NonNull
  public final LinearLayout toolbarBackRoot;

  private ToolbarBackBinding(@NonNull LinearLayout rootView, @NonNull TextView toolbarBackBtn,
      @NonNull LinearLayout toolbarBackRoot) {
    this.rootView = rootView;
    this.toolbarBackBtn = toolbarBackBtn;
    this.toolbarBackRoot = toolbarBackRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout parameters while attaching is
    // done separately below. Parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.toolbar_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBackBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this block leaves id holding the lookup that failed, so the exception names
    // that view's resource.
    missingId: {
      id = R.id.toolbar_back_btn;
      TextView toolbarBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackBtn == null) {
        break missingId;
      }

      // The root doubles as toolbarBackRoot. A root that is not a LinearLayout fails this cast
      // with ClassCastException.
      LinearLayout toolbarBackRoot = (LinearLayout) rootView;

      return new ToolbarBackBinding((LinearLayout) rootView, toolbarBackBtn, toolbarBackRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
