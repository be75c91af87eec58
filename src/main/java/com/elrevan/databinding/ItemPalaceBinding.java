/*
 * Connects the item_palace layout to sixteen child fields plus its root. The root is a
 * ClickableAreaFrameLayout and is exposed both through getRoot and through palaceRoot. inflate
 * builds the tree and passes it to bind. bind looks up fifteen children by id, takes palaceRoot
 * from the root itself, and either returns a complete binding or throws for the first child that
 * is missing.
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
import com.elrevan.ui.chart.ClickableAreaFrameLayout;

/** 命盘宫格子项 */
public final class ItemPalaceBinding implements ViewBinding {
  /**
   * bind casts the passed view to ClickableAreaFrameLayout, so the layout file's root element must
   * be that type.
   */
  @NonNull
  private final ClickableAreaFrameLayout rootView;

  @NonNull
  public final TextView agesLabel;

  @NonNull
  public final LinearLayout agesRow;

  @NonNull
  public final TextView agesValue;

  @NonNull
  public final TextView bodyPalaceMark;

  @NonNull
  public final LinearLayout decadalBlock;

  @NonNull
  public final TextView decadalGz;

  @NonNull
  public final TextView decadalLabel;

  @NonNull
  public final TextView decadalValue;

  @NonNull
  public final TextView palaceDirection;

  /**
   * Typed as plain View, so the view with this id can be any widget without triggering a
   * ClassCastException.
   */
  @NonNull
  public final View palaceMarkDot;

  @NonNull
  public final TextView palaceName;

  /**
   * Refers to the same object as rootView. The root carries the palace_root id, and the child
   * lookups in bind do not search the root itself, so bind fills this field with a cast instead of
   * a lookup.
   */
  @NonNull
  public final ClickableAreaFrameLayout palaceRoot;

  @NonNull
  public final LinearLayout starsContainer;

  @NonNull
  public final TextView yearlyLabel;

  @NonNull
  public final LinearLayout yearlyRow;

  @NonNull
  public final TextView yearlyValue;

  /**
   * Called only from bind, once all fifteen lookups have returned non-null. Several parameters
   * share a type, so their order must match the arguments passed in bind.
   */
  private ItemPalaceBinding(@NonNull ClickableAreaFrameLayout rootView,
      @NonNull TextView agesLabel, @NonNull LinearLayout agesRow, @NonNull TextView agesValue,
      @NonNull TextView bodyPalaceMark, @NonNull LinearLayout decadalBlock,
      @NonNull TextView decadalGz, @NonNull TextView decadalLabel, @NonNull TextView decadalValue,
      @NonNull TextView palaceDirection, @NonNull View palaceMarkDot, @NonNull TextView palaceName,
      @NonNull ClickableAreaFrameLayout palaceRoot, @NonNull LinearLayout starsContainer,
      @NonNull TextView yearlyLabel, @NonNull LinearLayout yearlyRow,
      @NonNull TextView yearlyValue) {
    this.rootView = rootView;
    this.agesLabel = agesLabel;
    this.agesRow = agesRow;
    this.agesValue = agesValue;
    this.bodyPalaceMark = bodyPalaceMark;
    this.decadalBlock = decadalBlock;
    this.decadalGz = decadalGz;
    this.decadalLabel = decadalLabel;
    this.decadalValue = decadalValue;
    this.palaceDirection = palaceDirection;
    this.palaceMarkDot = palaceMarkDot;
    this.palaceName = palaceName;
    this.palaceRoot = palaceRoot;
    this.starsContainer = starsContainer;
    this.yearlyLabel = yearlyLabel;
    this.yearlyRow = yearlyRow;
    this.yearlyValue = yearlyValue;
  }

  @Override
  @NonNull
  public ClickableAreaFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPalaceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and does not attach the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPalaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null; addView is then called on it, and the
    // inflated root, not the parent, goes to bind.
    View root = inflater.inflate(R.layout.item_palace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPalaceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes id first, so after a break it names the first missing child in this
    // order, for example "com.elrevan:id/stars_container".
    missingId: {
      id = R.id.ages_label;
      TextView agesLabel = ViewBindings.findChildViewById(rootView, id);
      if (agesLabel == null) {
        break missingId;
      }

      id = R.id.ages_row;
      LinearLayout agesRow = ViewBindings.findChildViewById(rootView, id);
      if (agesRow == null) {
        break missingId;
      }

      id = R.id.ages_value;
      TextView agesValue = ViewBindings.findChildViewById(rootView, id);
      if (agesValue == null) {
        break missingId;
      }

      id = R.id.body_palace_mark;
      TextView bodyPalaceMark = ViewBindings.findChildViewById(rootView, id);
      if (bodyPalaceMark == null) {
        break missingId;
      }

      id = R.id.decadal_block;
      LinearLayout decadalBlock = ViewBindings.findChildViewById(rootView, id);
      if (decadalBlock == null) {
        break missingId;
      }

      id = R.id.decadal_gz;
      TextView decadalGz = ViewBindings.findChildViewById(rootView, id);
      if (decadalGz == null) {
        break missingId;
      }

      id = R.id.decadal_label;
      TextView decadalLabel = ViewBindings.findChildViewById(rootView, id);
      if (decadalLabel == null) {
        break missingId;
      }

      id = R.id.decadal_value;
      TextView decadalValue = ViewBindings.findChildViewById(rootView, id);
      if (decadalValue == null) {
        break missingId;
      }

      id = R.id.palace_direction;
      TextView palaceDirection = ViewBindings.findChildViewById(rootView, id);
      if (palaceDirection == null) {
        break missingId;
      }

      id = R.id.palace_mark_dot;
      View palaceMarkDot = ViewBindings.findChildViewById(rootView, id);
      if (palaceMarkDot == null) {
        break missingId;
      }

      id = R.id.palace_name;
      TextView palaceName = ViewBindings.findChildViewById(rootView, id);
      if (palaceName == null) {
        break missingId;
      }

      // No id is assigned here, so if the root is not a ClickableAreaFrameLayout, a
      // ClassCastException is thrown rather than the missing-id exception. If any of the eleven
      // earlier lookups failed, the break has already left the block, so that missing-id exception
      // is reported first.
      ClickableAreaFrameLayout palaceRoot = (ClickableAreaFrameLayout) rootView;

      // Every lookup after the cast still writes id before searching, so a missing yearly_value is
      // reported as yearly_value, not as an earlier id.
      id = R.id.stars_container;
      LinearLayout starsContainer = ViewBindings.findChildViewById(rootView, id);
      if (starsContainer == null) {
        break missingId;
      }

      id = R.id.yearly_label;
      TextView yearlyLabel = ViewBindings.findChildViewById(rootView, id);
      if (yearlyLabel == null) {
        break missingId;
      }

      id = R.id.yearly_row;
      LinearLayout yearlyRow = ViewBindings.findChildViewById(rootView, id);
      if (yearlyRow == null) {
        break missingId;
      }

      id = R.id.yearly_value;
      TextView yearlyValue = ViewBindings.findChildViewById(rootView, id);
      if (yearlyValue == null) {
        break missingId;
      }

      // This second cast of rootView gives the same object as palaceRoot, so getRoot and
      // palaceRoot always return the same view.
      return new ItemPalaceBinding((ClickableAreaFrameLayout) rootView, agesLabel, agesRow,
          agesValue, bodyPalaceMark, decadalBlock, decadalGz, decadalLabel, decadalValue,
          palaceDirection, palaceMarkDot, palaceName, palaceRoot, starsContainer, yearlyLabel,
          yearlyRow, yearlyValue);
    }
    // Reached only through a break, so id always holds one of the fifteen child ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
