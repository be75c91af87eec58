/*
 * Binds the bundled book tab layout, whose root is a LinearLayout, to a single typed reference to
 * its RecyclerView. inflate inflates R.layout.fragment_bundled_book_tab and passes the root to
 * bind, which looks up the one required child and throws if it is absent.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class FragmentBundledBookTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView bundledBookRecycler;

  private FragmentBundledBookTabBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView bundledBookRecycler) {
    this.rootView = rootView;
    this.bundledBookRecycler = bundledBookRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBundledBookTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBundledBookTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's root rather than parent.
    // Attaching happens below only if requested, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_bundled_book_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBundledBookTabBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // With only one lookup, bundled_book_recycler is the only id that can reach the error path.
    missingId: {
      id = R.id.bundled_book_recycler;
      RecyclerView bundledBookRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bundledBookRecycler == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentBundledBookTabBinding((LinearLayout) rootView, bundledBookRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
