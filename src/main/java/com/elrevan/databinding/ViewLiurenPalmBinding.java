/*
 * Binds the view_liuren_palm layout, whose views are inflated straight into a caller-supplied
 * parent rather than under a root of their own. The binding keeps that parent as its root and
 * holds the palm ImageView found beneath it.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ViewLiurenPalmBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView liurenPalmImage;

  private ViewLiurenPalmBinding(@NonNull View rootView, @NonNull ImageView liurenPalmImage) {
    this.rootView = rootView;
    this.liurenPalmImage = liurenPalmImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLiurenPalmBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Parent is required because the views are added to it directly and it becomes the bound root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, this overload attaches the inflated views to
    // parent at once.
    inflater.inflate(R.layout.view_liuren_palm, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLiurenPalmBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.liuren_palm_image;
      ImageView liurenPalmImage = ViewBindings.findChildViewById(rootView, id);
      if (liurenPalmImage == null) {
        break missingId;
      }

      return new ViewLiurenPalmBinding(rootView, liurenPalmImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
