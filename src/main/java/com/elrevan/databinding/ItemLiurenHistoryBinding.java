/*
 * Connects the item_liuren_history layout, a LinearLayout root, to eleven typed child fields: one
 * Button, two LinearLayouts and eight TextViews. The inflate overloads create the tree and
 * delegate to bind. bind looks up each child in alphabetical id order, then builds the binding in
 * one constructor call or throws a NullPointerException naming the id that was not found. The
 * fields are final and public, so callers read and change the child views directly, with no
 * further lookups.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

/** 六壬历史记录列表项 */
public final class ItemLiurenHistoryBinding implements ViewBinding {
  /**
   * bind casts the root view to LinearLayout, so the layout file's root element must stay a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookup result is checked against Button when it is assigned, so if the view with this id
   * is some other widget, bind throws ClassCastException instead of the missing-id exception.
   */
  @NonNull
  public final Button itemLiurenDelete;

  /**
   * This field and itemLiurenDetailContent are both LinearLayouts found by id; the root's own type
   * does not affect these lookups.
   */
  @NonNull
  public final LinearLayout itemLiurenDetail;

  @NonNull
  public final LinearLayout itemLiurenDetailContent;

  @NonNull
  public final TextView itemLiurenDetailMeaning;

  @NonNull
  public final TextView itemLiurenDetailQuestion;

  @NonNull
  public final TextView itemLiurenDetailResult;

  @NonNull
  public final TextView itemLiurenDetailSectionTitle;

  @NonNull
  public final TextView itemLiurenDetailTime;

  @NonNull
  public final TextView itemLiurenExpand;

  @NonNull
  public final TextView itemLiurenMeta;

  @NonNull
  public final TextView itemLiurenQ;

  /**
   * Parameters are positional, and eight of them are TextViews, so swapping two in the call from
   * bind would compile and silently put one view into the other's field.
   */
  private ItemLiurenHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull Button itemLiurenDelete, @NonNull LinearLayout itemLiurenDetail,
      @NonNull LinearLayout itemLiurenDetailContent, @NonNull TextView itemLiurenDetailMeaning,
      @NonNull TextView itemLiurenDetailQuestion, @NonNull TextView itemLiurenDetailResult,
      @NonNull TextView itemLiurenDetailSectionTitle, @NonNull TextView itemLiurenDetailTime,
      @NonNull TextView itemLiurenExpand, @NonNull TextView itemLiurenMeta,
      @NonNull TextView itemLiurenQ) {
    this.rootView = rootView;
    this.itemLiurenDelete = itemLiurenDelete;
    this.itemLiurenDetail = itemLiurenDetail;
    this.itemLiurenDetailContent = itemLiurenDetailContent;
    this.itemLiurenDetailMeaning = itemLiurenDetailMeaning;
    this.itemLiurenDetailQuestion = itemLiurenDetailQuestion;
    this.itemLiurenDetailResult = itemLiurenDetailResult;
    this.itemLiurenDetailSectionTitle = itemLiurenDetailSectionTitle;
    this.itemLiurenDetailTime = itemLiurenDetailTime;
    this.itemLiurenExpand = itemLiurenExpand;
    this.itemLiurenMeta = itemLiurenMeta;
    this.itemLiurenQ = itemLiurenQ;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiurenHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiurenHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_liuren_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiurenHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The id variable is overwritten before each search, so when a break happens it still holds
      // the id that failed, for example R.id.item_liuren_expand after the first eight lookups
      // succeeded.
      id = R.id.item_liuren_delete;
      Button itemLiurenDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenDelete == null) {
        break missingId;
      }

      id = R.id.item_liuren_detail;
      LinearLayout itemLiurenDetail = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenDetail == null) {
        break missingId;
      }

      id = R.id.item_liuren_detail_content;
      LinearLayout itemLiurenDetailContent = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenDetailContent == null) {
        break missingId;
      }

      id = R.id.item_liuren_detail_meaning;
      TextView itemLiurenDetailMeaning = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenDetailMeaning == null) {
        break missingId;
      }

      id = R.id.item_liuren_detail_question;
      TextView itemLiurenDetailQuestion = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenDetailQuestion == null) {
        break missingId;
      }

      id = R.id.item_liuren_detail_result;
      TextView itemLiurenDetailResult = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenDetailResult == null) {
        break missingId;
      }

      id = R.id.item_liuren_detail_section_title;
      TextView itemLiurenDetailSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenDetailSectionTitle == null) {
        break missingId;
      }

      id = R.id.item_liuren_detail_time;
      TextView itemLiurenDetailTime = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenDetailTime == null) {
        break missingId;
      }

      id = R.id.item_liuren_expand;
      TextView itemLiurenExpand = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenExpand == null) {
        break missingId;
      }

      id = R.id.item_liuren_meta;
      TextView itemLiurenMeta = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenMeta == null) {
        break missingId;
      }

      id = R.id.item_liuren_q;
      TextView itemLiurenQ = ViewBindings.findChildViewById(rootView, id);
      if (itemLiurenQ == null) {
        break missingId;
      }

      // Argument order must follow the constructor's parameter list exactly, for the reason noted
      // on the constructor.
      return new ItemLiurenHistoryBinding((LinearLayout) rootView, itemLiurenDelete,
          itemLiurenDetail, itemLiurenDetailContent, itemLiurenDetailMeaning,
          itemLiurenDetailQuestion, itemLiurenDetailResult, itemLiurenDetailSectionTitle,
          itemLiurenDetailTime, itemLiurenExpand, itemLiurenMeta, itemLiurenQ);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, so the
    // exception shows the layout id rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
