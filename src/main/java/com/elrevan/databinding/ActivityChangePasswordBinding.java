/*
 * Inflates activity_change_password and binds four EditText inputs, two buttons, a message
 * TextView and the included back toolbar into final fields. Both inflate overloads end in bind. It
 * finds each view by id under the root, wraps the include in a ToolbarBackBinding and passes
 * everything to the private constructor. The first id it cannot find ends the lookups with a
 * NullPointerException naming that id.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText cpConfirm;

  @NonNull
  public final TextView cpMessage;

  @NonNull
  public final EditText cpNew;

  @NonNull
  public final EditText cpOld;

  @NonNull
  public final Button cpSendSms;

  @NonNull
  public final EditText cpSms;

  @NonNull
  public final Button cpSubmit;

  @NonNull
  public final ToolbarBackBinding toolbarBack;

  /**
   * Parameter order follows bind's lookup order, which is alphabetical by id: cp_confirm first,
   * toolbar_back last.
   */
  private ActivityChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull EditText cpConfirm, @NonNull TextView cpMessage, @NonNull EditText cpNew,
      @NonNull EditText cpOld, @NonNull Button cpSendSms, @NonNull EditText cpSms,
      @NonNull Button cpSubmit, @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.cpConfirm = cpConfirm;
    this.cpMessage = cpMessage;
    this.cpNew = cpNew;
    this.cpOld = cpOld;
    this.cpSendSms = cpSendSms;
    this.cpSms = cpSms;
    this.cpSubmit = cpSubmit;
    this.toolbarBack = toolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; attaching happens below when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.cp_confirm;
      // Lookups follow id order, so cp_confirm is checked before cp_old; with both absent the
      // error names cp_confirm.
      EditText cpConfirm = ViewBindings.findChildViewById(rootView, id);
      if (cpConfirm == null) {
        break missingId;
      }

      id = R.id.cp_message;
      TextView cpMessage = ViewBindings.findChildViewById(rootView, id);
      if (cpMessage == null) {
        break missingId;
      }

      id = R.id.cp_new;
      EditText cpNew = ViewBindings.findChildViewById(rootView, id);
      if (cpNew == null) {
        break missingId;
      }

      id = R.id.cp_old;
      EditText cpOld = ViewBindings.findChildViewById(rootView, id);
      if (cpOld == null) {
        break missingId;
      }

      id = R.id.cp_send_sms;
      // Declared Button, so a view of another class under cp_send_sms throws ClassCastException
      // here rather than the missing-view error.
      Button cpSendSms = ViewBindings.findChildViewById(rootView, id);
      if (cpSendSms == null) {
        break missingId;
      }

      id = R.id.cp_sms;
      EditText cpSms = ViewBindings.findChildViewById(rootView, id);
      if (cpSms == null) {
        break missingId;
      }

      id = R.id.cp_submit;
      Button cpSubmit = ViewBindings.findChildViewById(rootView, id);
      if (cpSubmit == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      // Bound only after all seven direct lookups pass, and the nested binding replaces the raw
      // include view in the field.
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      // Needs the layout's root to be a LinearLayout; another root class throws ClassCastException
      // here.
      return new ActivityChangePasswordBinding((LinearLayout) rootView, cpConfirm, cpMessage, cpNew,
          cpOld, cpSendSms, cpSms, cpSubmit, binding_toolbarBack);
    }
    // Example: with cp_sms absent and the four ids before it present, the message ends in
    // id/cp_sms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
