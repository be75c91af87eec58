/*
 * Inflates activity_bundled_book_list and binds its heading, its RecyclerView and its included
 * back toolbar into final fields. inflate passes the new root to bind, which finds each view by id
 * and turns the include into a nested ToolbarBackBinding. It throws a NullPointerException naming
 * the first id it cannot find.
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

public final class ActivityBundledBookListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bundledBookListHeading;

  @NonNull
  public final RecyclerView bundledBookRecycler;

  @NonNull
  public final ToolbarBackBinding toolbarBack;

  private ActivityBundledBookListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bundledBookListHeading, @NonNull RecyclerView bundledBookRecycler,
      @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.bundledBookListHeading = bundledBookListHeading;
    this.bundledBookRecycler = bundledBookRecycler;
    this.toolbarBack = toolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBundledBookListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBundledBookListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params here; the root is attached afterwards, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bundled_book_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBundledBookListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.bundled_book_list_heading;
      TextView bundledBookListHeading = ViewBindings.findChildViewById(rootView, id);
      if (bundledBookListHeading == null) {
        break missingId;
      }

      id = R.id.bundled_book_recycler;
      RecyclerView bundledBookRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bundledBookRecycler == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      // The include is fetched as a plain View and passed to ToolbarBackBinding.bind, so the field
      // stores that nested binding, not the raw view.
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      // The cast needs the layout's root to be a LinearLayout, which matches getRoot's return
      // type.
      return new ActivityBundledBookListBinding((LinearLayout) rootView, bundledBookListHeading,
          bundledBookRecycler, binding_toolbarBack);
    }
    // id still holds the failed lookup. For example, with the heading and recycler present but the
    // include absent, the message ends in id/toolbar_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
