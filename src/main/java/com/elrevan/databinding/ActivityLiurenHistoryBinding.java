/*
 * Binds the activity_liuren_history layout: an empty-state text view, a RecyclerView and the
 * included back toolbar, exposed as a ToolbarBackBinding. Inflating always ends in bind, which
 * finds each id under the root and throws naming the first one missing, so a returned binding has
 * all three fields set.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityLiurenHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView liurenHistEmpty;

  /**
   * Only the view reference is held here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView liurenHistList;

  @NonNull
  public final ToolbarBackBinding toolbarBack;

  private ActivityLiurenHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView liurenHistEmpty, @NonNull RecyclerView liurenHistList,
      @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.liurenHistEmpty = liurenHistEmpty;
    this.liurenHistList = liurenHistList;
    this.toolbarBack = toolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiurenHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiurenHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's root rather than parent, and that root is
    // what bind must receive. Attaching happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_liuren_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiurenHistoryBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Ids are tried in the order liuren_hist_empty, liuren_hist_list, toolbar_back, and the first
    // null breaks out here with id set to that view.
    missingId: {
      id = R.id.liuren_hist_empty;
      TextView liurenHistEmpty = ViewBindings.findChildViewById(rootView, id);
      if (liurenHistEmpty == null) {
        break missingId;
      }

      id = R.id.liuren_hist_list;
      RecyclerView liurenHistList = ViewBindings.findChildViewById(rootView, id);
      if (liurenHistList == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      // The root is cast to LinearLayout, so binding a view of another type fails here with a
      // ClassCastException after all lookups have passed.
      return new ActivityLiurenHistoryBinding((LinearLayout) rootView, liurenHistEmpty,
          liurenHistList, binding_toolbarBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
