/*
 * Binds the fragment_profile layout, with a CoordinatorLayout root and four child views, to final
 * fields. An inflate overload creates the layout and passes its root to bind. bind looks up
 * profile_add, profile_empty, profile_list and profile_progress in that order and builds the
 * binding only if all four exist; otherwise it throws a NullPointerException naming the first one
 * absent.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button profileAdd;

  @NonNull
  public final TextView profileEmpty;

  /**
   * Declared as the androidx RecyclerView, so the view with id profile_list must be that class or
   * a subclass, or the lookup in bind throws ClassCastException.
   */
  @NonNull
  public final RecyclerView profileList;

  @NonNull
  public final ProgressBar profileProgress;

  private FragmentProfileBinding(@NonNull CoordinatorLayout rootView, @NonNull Button profileAdd,
      @NonNull TextView profileEmpty, @NonNull RecyclerView profileList,
      @NonNull ProgressBar profileProgress) {
    this.rootView = rootView;
    this.profileAdd = profileAdd;
    this.profileEmpty = profileEmpty;
    this.profileList = profileList;
    this.profileProgress = profileProgress;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root itself. The addView below does
    // the attaching, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.profile_add;
      Button profileAdd = ViewBindings.findChildViewById(rootView, id);
      if (profileAdd == null) {
        break missingId;
      }

      id = R.id.profile_empty;
      TextView profileEmpty = ViewBindings.findChildViewById(rootView, id);
      if (profileEmpty == null) {
        break missingId;
      }

      // Example: if profile_add and profile_empty exist but profile_list does not, this lookup
      // breaks out and profile_progress is never searched.
      id = R.id.profile_list;
      RecyclerView profileList = ViewBindings.findChildViewById(rootView, id);
      if (profileList == null) {
        break missingId;
      }

      id = R.id.profile_progress;
      ProgressBar profileProgress = ViewBindings.findChildViewById(rootView, id);
      if (profileProgress == null) {
        break missingId;
      }

      // The four views are all known to be non-null here. The cast throws ClassCastException
      // unless the root is a CoordinatorLayout.
      return new FragmentProfileBinding((CoordinatorLayout) rootView, profileAdd, profileEmpty,
          profileList, profileProgress);
    }
    // The name has the form "package:id/entry", e.g. "com.elrevan:id/profile_add".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
