/*
 * Binds the reset password layout: a submit button, a password edit text, a message text view and
 * an included back toolbar, under a LinearLayout root. Both inflate overloads pass the root to
 * bind, which resolves the four ids in order and returns a binding only when each one is found,
 * otherwise throwing with the missing id's name. The toolbar is exposed as a nested
 * ToolbarBackBinding, not as a raw view.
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

public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final TextView resetMessage;

  @NonNull
  public final ToolbarBackBinding toolbarBack;

  private ActivityResetPasswordBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
      @NonNull EditText etPassword, @NonNull TextView resetMessage,
      @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etPassword = etPassword;
    this.resetMessage = resetMessage;
    this.toolbarBack = toolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here for the root's layout params only; attaching is done by the addView
    // below, which needs parent non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set; if btn_submit and et_password are found but
    // reset_message is null, id is R.id.reset_message and toolbar_back is never looked up.
    missingId: {
      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.reset_message;
      TextView resetMessage = ViewBindings.findChildViewById(rootView, id);
      if (resetMessage == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      // Kept as a plain View until ToolbarBackBinding.bind wraps it, which resolves the toolbar's
      // own views.
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      // The cast requires the root to be a LinearLayout, so binding a root of another type fails
      // here with a ClassCastException.
      return new ActivityResetPasswordBinding((LinearLayout) rootView, btnSubmit, etPassword,
          resetMessage, binding_toolbarBack);
    }
    // The id that caused the break is turned into its resource name so the exception identifies
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
