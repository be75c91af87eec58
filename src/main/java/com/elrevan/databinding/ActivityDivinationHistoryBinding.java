/*
 * Inflates activity_divination_history and binds four views, two TextViews, a ProgressBar and a
 * RecyclerView, into final fields. The back control here is a plain TextView found directly, so no
 * nested binding is created. inflate passes the new root to bind, which checks each id in turn and
 * throws a NullPointerException naming the first one it cannot find.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityDivinationHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView divinationHistoryEmpty;

  @NonNull
  public final ProgressBar divinationHistoryProgress;

  @NonNull
  public final RecyclerView divinationHistoryRecycler;

  /**
   * A plain TextView under its own id, bound like any other child rather than through
   * ToolbarBackBinding.
   */
  @NonNull
  public final TextView divinationHistoryToolbarBack;

  /**
   * Private, so only bind creates instances, after all four lookups return non-null.
   */
  private ActivityDivinationHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView divinationHistoryEmpty, @NonNull ProgressBar divinationHistoryProgress,
      @NonNull RecyclerView divinationHistoryRecycler,
      @NonNull TextView divinationHistoryToolbarBack) {
    this.rootView = rootView;
    this.divinationHistoryEmpty = divinationHistoryEmpty;
    this.divinationHistoryProgress = divinationHistoryProgress;
    this.divinationHistoryRecycler = divinationHistoryRecycler;
    this.divinationHistoryToolbarBack = divinationHistoryToolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDivinationHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDivinationHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params; the root is attached below only when
    // attachToParent is true, and then the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_divination_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDivinationHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.divination_history_empty;
      // Checked first, so a layout missing this view reports divination_history_empty even if
      // other ids are absent too.
      TextView divinationHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (divinationHistoryEmpty == null) {
        break missingId;
      }

      id = R.id.divination_history_progress;
      ProgressBar divinationHistoryProgress = ViewBindings.findChildViewById(rootView, id);
      if (divinationHistoryProgress == null) {
        break missingId;
      }

      id = R.id.divination_history_recycler;
      RecyclerView divinationHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (divinationHistoryRecycler == null) {
        break missingId;
      }

      id = R.id.divination_history_toolbar_back;
      // Looked up last, so it is named only when the three views before it are all present.
      TextView divinationHistoryToolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (divinationHistoryToolbarBack == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout, matching getRoot's return type.
      return new ActivityDivinationHistoryBinding((LinearLayout) rootView, divinationHistoryEmpty,
          divinationHistoryProgress, divinationHistoryRecycler, divinationHistoryToolbarBack);
    }
    // Example: with the progress bar absent and the empty view present, the lookups stop there and
    // the message ends in id/divination_history_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
