/*
 * Binds the activity_login layout to nineteen final fields: two buttons, two checkboxes, three
 * text inputs, four container layouts, a progress bar, a spinner, five text views and the included
 * back toolbar. Both inflate overloads end in bind, which looks up each id in a fixed alphabetical
 * order and reaches the private constructor only when every lookup has succeeded. The first miss
 * instead throws a NullPointerException naming that id, so a returned binding never has a null
 * field. getRoot returns the same root view that bind received.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The bound root. The cast in bind makes it a LinearLayout, and getRoot returns exactly this
   * instance.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGetCode;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final CheckBox cbAgreePrivacy;

  @NonNull
  public final CheckBox cbRememberPassword;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etSmsCode;

  @NonNull
  public final LinearLayout layoutAgreeTerms;

  @NonNull
  public final LinearLayout layoutRememberForgot;

  @NonNull
  public final LinearLayout layoutSmsCode;

  @NonNull
  public final LinearLayout layoutSmsCountry;

  @NonNull
  public final TextView loginMessage;

  @NonNull
  public final ProgressBar progress;

  /**
   * Only the Spinner reference is bound; its adapter and selection are left to the caller.
   */
  @NonNull
  public final Spinner spinnerSmsCountry;

  /**
   * Nested binding of the included toolbar, created from the view found under toolbar_back.
   */
  @NonNull
  public final ToolbarBackBinding toolbarBack;

  @NonNull
  public final TextView tvAgreePrivacyTerms;

  @NonNull
  public final TextView tvForgot;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final TextView tvSwitchLoginMode;

  /**
   * Takes twenty references, in the same order bind collects them. Being private, it can be
   * reached only from bind, which never passes null.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull Button btnGetCode,
      @NonNull Button btnLogin, @NonNull CheckBox cbAgreePrivacy,
      @NonNull CheckBox cbRememberPassword, @NonNull EditText etAccount,
      @NonNull EditText etPassword, @NonNull EditText etSmsCode,
      @NonNull LinearLayout layoutAgreeTerms, @NonNull LinearLayout layoutRememberForgot,
      @NonNull LinearLayout layoutSmsCode, @NonNull LinearLayout layoutSmsCountry,
      @NonNull TextView loginMessage, @NonNull ProgressBar progress,
      @NonNull Spinner spinnerSmsCountry, @NonNull ToolbarBackBinding toolbarBack,
      @NonNull TextView tvAgreePrivacyTerms, @NonNull TextView tvForgot,
      @NonNull TextView tvRegister, @NonNull TextView tvSwitchLoginMode) {
    this.rootView = rootView;
    this.btnGetCode = btnGetCode;
    this.btnLogin = btnLogin;
    this.cbAgreePrivacy = cbAgreePrivacy;
    this.cbRememberPassword = cbRememberPassword;
    this.etAccount = etAccount;
    this.etPassword = etPassword;
    this.etSmsCode = etSmsCode;
    this.layoutAgreeTerms = layoutAgreeTerms;
    this.layoutRememberForgot = layoutRememberForgot;
    this.layoutSmsCode = layoutSmsCode;
    this.layoutSmsCountry = layoutSmsCountry;
    this.loginMessage = loginMessage;
    this.progress = progress;
    this.spinnerSmsCountry = spinnerSmsCountry;
    this.toolbarBack = toolbarBack;
    this.tvAgreePrivacyTerms = tvAgreePrivacyTerms;
    this.tvForgot = tvForgot;
    this.tvRegister = tvRegister;
    this.tvSwitchLoginMode = tvSwitchLoginMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching, so the result is a detached tree without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because with true LayoutInflater returns parent instead of the
    // inflated root, and bind needs the root. The optional attach is done by addView below.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // All nineteen lookups share this block. The first that returns null breaks out with id naming
    // it and skips the rest, so only one missing view is reported per failure even if several are
    // absent.
    missingId: {
      id = R.id.btn_get_code;
      Button btnGetCode = ViewBindings.findChildViewById(rootView, id);
      if (btnGetCode == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.cb_agree_privacy;
      CheckBox cbAgreePrivacy = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreePrivacy == null) {
        break missingId;
      }

      id = R.id.cb_remember_password;
      CheckBox cbRememberPassword = ViewBindings.findChildViewById(rootView, id);
      if (cbRememberPassword == null) {
        break missingId;
      }

      id = R.id.et_account;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_sms_code;
      EditText etSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (etSmsCode == null) {
        break missingId;
      }

      id = R.id.layout_agree_terms;
      LinearLayout layoutAgreeTerms = ViewBindings.findChildViewById(rootView, id);
      if (layoutAgreeTerms == null) {
        break missingId;
      }

      id = R.id.layout_remember_forgot;
      LinearLayout layoutRememberForgot = ViewBindings.findChildViewById(rootView, id);
      if (layoutRememberForgot == null) {
        break missingId;
      }

      id = R.id.layout_sms_code;
      LinearLayout layoutSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (layoutSmsCode == null) {
        break missingId;
      }

      id = R.id.layout_sms_country;
      LinearLayout layoutSmsCountry = ViewBindings.findChildViewById(rootView, id);
      if (layoutSmsCountry == null) {
        break missingId;
      }

      id = R.id.login_message;
      TextView loginMessage = ViewBindings.findChildViewById(rootView, id);
      if (loginMessage == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.spinner_sms_country;
      Spinner spinnerSmsCountry = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSmsCountry == null) {
        break missingId;
      }

      // Searched as a plain View and passed to ToolbarBackBinding.bind. The nested binding is
      // created before the four text views after it are checked.
      id = R.id.toolbar_back;
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      id = R.id.tv_agree_privacy_terms;
      TextView tvAgreePrivacyTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreePrivacyTerms == null) {
        break missingId;
      }

      id = R.id.tv_forgot;
      TextView tvForgot = ViewBindings.findChildViewById(rootView, id);
      if (tvForgot == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_switch_login_mode;
      // This is the last lookup. If only tv_switch_login_mode is absent, all eighteen earlier
      // views have been found and are then discarded before the throw.
      TextView tvSwitchLoginMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchLoginMode == null) {
        break missingId;
      }

      // Reached only after every one of the nineteen lookups succeeded. The root cast throws a
      // ClassCastException if the layout root is not a LinearLayout.
      return new ActivityLoginBinding((LinearLayout) rootView, btnGetCode, btnLogin, cbAgreePrivacy,
          cbRememberPassword, etAccount, etPassword, etSmsCode, layoutAgreeTerms,
          layoutRememberForgot, layoutSmsCode, layoutSmsCountry, loginMessage, progress,
          spinnerSmsCountry, binding_toolbarBack, tvAgreePrivacyTerms, tvForgot, tvRegister,
          tvSwitchLoginMode);
    }
    // Maps the failing numeric id back to its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the resource, e.g. "com.elrevan:id/tv_forgot" when that view is the first
    // one missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
