/*
 * Connects the item_profile layout, a CardView root with six TextView children, to final public
 * fields. The inflate overloads create the tree and pass it to bind. bind searches for the six
 * children in alphabetical id order and either returns a binding with all of them set or throws a
 * NullPointerException naming the missing id.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

/** 档案列表项 */
public final class ItemProfileBinding implements ViewBinding {
  /**
   * Set from a cast in bind, so a layout whose root is not a CardView fails with
   * ClassCastException before any binding exists.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView itemProfileDelete;

  @NonNull
  public final TextView itemProfileEdit;

  @NonNull
  public final TextView itemProfileInfo;

  @NonNull
  public final TextView itemProfileName;

  @NonNull
  public final TextView itemProfileRelation;

  @NonNull
  public final TextView itemProfileSelect;

  /**
   * Private; bind calls it only after all six lookups succeed, so no field is ever null.
   */
  private ItemProfileBinding(@NonNull CardView rootView, @NonNull TextView itemProfileDelete,
      @NonNull TextView itemProfileEdit, @NonNull TextView itemProfileInfo,
      @NonNull TextView itemProfileName, @NonNull TextView itemProfileRelation,
      @NonNull TextView itemProfileSelect) {
    this.rootView = rootView;
    this.itemProfileDelete = itemProfileDelete;
    this.itemProfileEdit = itemProfileEdit;
    this.itemProfileInfo = itemProfileInfo;
    this.itemProfileName = itemProfileName;
    this.itemProfileRelation = itemProfileRelation;
    this.itemProfileSelect = itemProfileSelect;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent with attach false, so the root's layout params are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView runs only when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.item_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Stops at the first missing child. The exception names that id, for example
    // "com.elrevan:id/item_profile_select", and any later missing ids stay unreported.
    missingId: {
      // Each result is checked against TextView when it is assigned, so if a child with this id
      // has the wrong widget type, bind throws ClassCastException here.
      id = R.id.item_profile_delete;
      TextView itemProfileDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemProfileDelete == null) {
        break missingId;
      }

      id = R.id.item_profile_edit;
      TextView itemProfileEdit = ViewBindings.findChildViewById(rootView, id);
      if (itemProfileEdit == null) {
        break missingId;
      }

      id = R.id.item_profile_info;
      TextView itemProfileInfo = ViewBindings.findChildViewById(rootView, id);
      if (itemProfileInfo == null) {
        break missingId;
      }

      id = R.id.item_profile_name;
      TextView itemProfileName = ViewBindings.findChildViewById(rootView, id);
      if (itemProfileName == null) {
        break missingId;
      }

      id = R.id.item_profile_relation;
      TextView itemProfileRelation = ViewBindings.findChildViewById(rootView, id);
      if (itemProfileRelation == null) {
        break missingId;
      }

      id = R.id.item_profile_select;
      TextView itemProfileSelect = ViewBindings.findChildViewById(rootView, id);
      if (itemProfileSelect == null) {
        break missingId;
      }

      // All six arguments are TextViews, so passing them in the wrong order would still compile
      // and put views into the wrong fields.
      return new ItemProfileBinding((CardView) rootView, itemProfileDelete, itemProfileEdit,
          itemProfileInfo, itemProfileName, itemProfileRelation, itemProfileSelect);
    }
    // id here is always the last id written before the break, which is the first child found
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
