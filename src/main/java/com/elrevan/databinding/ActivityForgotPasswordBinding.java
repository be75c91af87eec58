/*
 * Binds the activity_forgot_password layout to six final fields: two buttons, the email input, a
 * message view, a text view and the included back toolbar. inflate creates the tree and always
 * ends in bind. bind checks each id in a fixed order and throws on the first absent one, so a
 * returned binding has every field set. The toolbar is kept as a ToolbarBackBinding built from the
 * found view.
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

public final class ActivityForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCopyWechat;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final TextView forgotMessage;

  @NonNull
  public final ToolbarBackBinding toolbarBack;

  @NonNull
  public final TextView tvWechatId;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private ActivityForgotPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCopyWechat, @NonNull Button btnSubmit, @NonNull EditText etEmail,
      @NonNull TextView forgotMessage, @NonNull ToolbarBackBinding toolbarBack,
      @NonNull TextView tvWechatId) {
    this.rootView = rootView;
    this.btnCopyWechat = btnCopyWechat;
    this.btnSubmit = btnSubmit;
    this.etEmail = etEmail;
    this.forgotMessage = forgotMessage;
    this.toolbarBack = toolbarBack;
    this.tvWechatId = tvWechatId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params here. It is attached separately below when attachToParent
    // is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // A null from any lookup jumps past the return to the throw below, with id still holding the
    // view that was missing. Later views are then not searched at all.
    missingId: {
      id = R.id.btn_copy_wechat;
      Button btnCopyWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyWechat == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.et_email;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.forgot_message;
      TextView forgotMessage = ViewBindings.findChildViewById(rootView, id);
      if (forgotMessage == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      // Unlike the other fields, the toolbar is wrapped in its own binding. This happens before
      // tv_wechat_id is checked, so it runs even if that later lookup fails.
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      id = R.id.tv_wechat_id;
      TextView tvWechatId = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatId == null) {
        break missingId;
      }

      return new ActivityForgotPasswordBinding((LinearLayout) rootView, btnCopyWechat, btnSubmit,
          etEmail, forgotMessage, binding_toolbarBack, tvWechatId);
    }
    // For example, a missing et_email gives a message ending in its full resource name: the
    // package followed by :id/et_email.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
