/*
 * Exposes the dialog_date_picker layout as one object under a LinearLayout root: three
 * NumberPicker fields for year, month and day, plus OK and cancel buttons. inflate produces the
 * view tree and bind resolves the five children by ID. The binding holds references only; it sets
 * no picker ranges, values or listeners.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class DialogDatePickerBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button datePickerCancel;

  @NonNull
  public final NumberPicker datePickerDay;

  @NonNull
  public final NumberPicker datePickerMonth;

  @NonNull
  public final Button datePickerOk;

  @NonNull
  public final NumberPicker datePickerYear;

  /**
   * Only bind calls this, after each argument has passed a null check.
   */
  private DialogDatePickerBinding(@NonNull LinearLayout rootView,
      @NonNull Button datePickerCancel, @NonNull NumberPicker datePickerDay,
      @NonNull NumberPicker datePickerMonth, @NonNull Button datePickerOk,
      @NonNull NumberPicker datePickerYear) {
    this.rootView = rootView;
    this.datePickerCancel = datePickerCancel;
    this.datePickerDay = datePickerDay;
    this.datePickerMonth = datePickerMonth;
    this.datePickerOk = datePickerOk;
    this.datePickerYear = datePickerYear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only. The root is attached afterwards so that
    // this method returns the layout root.
    View root = inflater.inflate(R.layout.dialog_date_picker, parent, false);
    // The parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDatePickerBinding bind(@NonNull View rootView) {
    int id;
    // IDs are tried in the order cancel, day, month, ok, year. Each ID is written to id before its
    // lookup, so a break leaves id on the first missing view.
    missingId: {
      id = R.id.date_picker_cancel;
      Button datePickerCancel = ViewBindings.findChildViewById(rootView, id);
      if (datePickerCancel == null) {
        break missingId;
      }

      id = R.id.date_picker_day;
      NumberPicker datePickerDay = ViewBindings.findChildViewById(rootView, id);
      if (datePickerDay == null) {
        break missingId;
      }

      id = R.id.date_picker_month;
      NumberPicker datePickerMonth = ViewBindings.findChildViewById(rootView, id);
      if (datePickerMonth == null) {
        break missingId;
      }

      id = R.id.date_picker_ok;
      Button datePickerOk = ViewBindings.findChildViewById(rootView, id);
      if (datePickerOk == null) {
        break missingId;
      }

      id = R.id.date_picker_year;
      NumberPicker datePickerYear = ViewBindings.findChildViewById(rootView, id);
      if (datePickerYear == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other type throws ClassCastException.
      return new DialogDatePickerBinding((LinearLayout) rootView, datePickerCancel, datePickerDay,
          datePickerMonth, datePickerOk, datePickerYear);
    }
    // Example: if date_picker_month is missing, cancel and day were found and the third lookup
    // breaks. The message then names date_picker_month, and ok and year are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
