/*
 * Binds the registration layout: four edit texts, two check boxes, two buttons, four
 * LinearLayouts, two text views and a spinner, plus an included back toolbar, under a LinearLayout
 * root. Both inflate overloads end in bind, which resolves the sixteen ids in alphabetical id
 * order and constructs the binding only after all succeed. Because the lookup searches each
 * child's whole subtree, the views inside the four inner LinearLayouts are found directly by id as
 * well, regardless of nesting.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText regAccount;

  @NonNull
  public final CheckBox regAgree;

  @NonNull
  public final Button regBtnGetCode;

  @NonNull
  public final CheckBox regCbAgreePrivacy;

  /**
   * Typed as a LinearLayout, so callers handle this id as a container view rather than as text.
   */
  @NonNull
  public final LinearLayout regDisclaimerLink;

  @NonNull
  public final EditText regInvite;

  @NonNull
  public final LinearLayout regLayoutAgreeLegal;

  /**
   * This layout and regSpinnerSmsCountry are separate fields; the spinner is located by its own
   * id, not through this container.
   */
  @NonNull
  public final LinearLayout regLayoutSmsCountry;

  @NonNull
  public final TextView regMessage;

  @NonNull
  public final EditText regPassword;

  @NonNull
  public final EditText regSmsCode;

  @NonNull
  public final LinearLayout regSmsRow;

  @NonNull
  public final Spinner regSpinnerSmsCountry;

  @NonNull
  public final Button regSubmit;

  @NonNull
  public final TextView regTvAgreePrivacyTerms;

  /**
   * Nested binding built in bind from the view under R.id.toolbar_back; toolbar children are
   * reached through it.
   */
  @NonNull
  public final ToolbarBackBinding toolbarBack;

  /**
   * Arguments are positional and several share a type (four EditTexts, four LinearLayouts), so
   * reordering them in bind's final call would still compile but bind views to the wrong fields.
   */
  private ActivityRegisterBinding(@NonNull LinearLayout rootView, @NonNull EditText regAccount,
      @NonNull CheckBox regAgree, @NonNull Button regBtnGetCode, @NonNull CheckBox regCbAgreePrivacy,
      @NonNull LinearLayout regDisclaimerLink, @NonNull EditText regInvite,
      @NonNull LinearLayout regLayoutAgreeLegal, @NonNull LinearLayout regLayoutSmsCountry,
      @NonNull TextView regMessage, @NonNull EditText regPassword, @NonNull EditText regSmsCode,
      @NonNull LinearLayout regSmsRow, @NonNull Spinner regSpinnerSmsCountry,
      @NonNull Button regSubmit, @NonNull TextView regTvAgreePrivacyTerms,
      @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.regAccount = regAccount;
    this.regAgree = regAgree;
    this.regBtnGetCode = regBtnGetCode;
    this.regCbAgreePrivacy = regCbAgreePrivacy;
    this.regDisclaimerLink = regDisclaimerLink;
    this.regInvite = regInvite;
    this.regLayoutAgreeLegal = regLayoutAgreeLegal;
    this.regLayoutSmsCountry = regLayoutSmsCountry;
    this.regMessage = regMessage;
    this.regPassword = regPassword;
    this.regSmsCode = regSmsCode;
    this.regSmsRow = regSmsRow;
    this.regSpinnerSmsCountry = regSpinnerSmsCountry;
    this.regSubmit = regSubmit;
    this.regTvAgreePrivacyTerms = regTvAgreePrivacyTerms;
    this.toolbarBack = toolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root while attaching is left to the addView below,
    // so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id holding the failing id; if rootView is not a ViewGroup
    // every lookup returns null, so the first one fails and the message names reg_account.
    missingId: {
      id = R.id.reg_account;
      // The generic result is cast to EditText at this assignment, so a view of another class
      // under this id throws ClassCastException instead of yielding null.
      EditText regAccount = ViewBindings.findChildViewById(rootView, id);
      if (regAccount == null) {
        break missingId;
      }

      id = R.id.reg_agree;
      CheckBox regAgree = ViewBindings.findChildViewById(rootView, id);
      if (regAgree == null) {
        break missingId;
      }

      id = R.id.reg_btn_get_code;
      Button regBtnGetCode = ViewBindings.findChildViewById(rootView, id);
      if (regBtnGetCode == null) {
        break missingId;
      }

      id = R.id.reg_cb_agree_privacy;
      CheckBox regCbAgreePrivacy = ViewBindings.findChildViewById(rootView, id);
      if (regCbAgreePrivacy == null) {
        break missingId;
      }

      id = R.id.reg_disclaimer_link;
      LinearLayout regDisclaimerLink = ViewBindings.findChildViewById(rootView, id);
      if (regDisclaimerLink == null) {
        break missingId;
      }

      id = R.id.reg_invite;
      EditText regInvite = ViewBindings.findChildViewById(rootView, id);
      if (regInvite == null) {
        break missingId;
      }

      id = R.id.reg_layout_agree_legal;
      LinearLayout regLayoutAgreeLegal = ViewBindings.findChildViewById(rootView, id);
      if (regLayoutAgreeLegal == null) {
        break missingId;
      }

      id = R.id.reg_layout_sms_country;
      LinearLayout regLayoutSmsCountry = ViewBindings.findChildViewById(rootView, id);
      if (regLayoutSmsCountry == null) {
        break missingId;
      }

      id = R.id.reg_message;
      TextView regMessage = ViewBindings.findChildViewById(rootView, id);
      if (regMessage == null) {
        break missingId;
      }

      id = R.id.reg_password;
      EditText regPassword = ViewBindings.findChildViewById(rootView, id);
      if (regPassword == null) {
        break missingId;
      }

      id = R.id.reg_sms_code;
      EditText regSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (regSmsCode == null) {
        break missingId;
      }

      id = R.id.reg_sms_row;
      LinearLayout regSmsRow = ViewBindings.findChildViewById(rootView, id);
      if (regSmsRow == null) {
        break missingId;
      }

      id = R.id.reg_spinner_sms_country;
      Spinner regSpinnerSmsCountry = ViewBindings.findChildViewById(rootView, id);
      if (regSpinnerSmsCountry == null) {
        break missingId;
      }

      id = R.id.reg_submit;
      Button regSubmit = ViewBindings.findChildViewById(rootView, id);
      if (regSubmit == null) {
        break missingId;
      }

      id = R.id.reg_tv_agree_privacy_terms;
      TextView regTvAgreePrivacyTerms = ViewBindings.findChildViewById(rootView, id);
      if (regTvAgreePrivacyTerms == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      // Looked up as a plain View and wrapped by ToolbarBackBinding.bind, which treats it as the
      // root of its own binding.
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      // The cast requires the bound root itself to be a LinearLayout; another root type fails here
      // even after all sixteen lookups succeed.
      return new ActivityRegisterBinding((LinearLayout) rootView, regAccount, regAgree,
          regBtnGetCode, regCbAgreePrivacy, regDisclaimerLink, regInvite, regLayoutAgreeLegal,
          regLayoutSmsCountry, regMessage, regPassword, regSmsCode, regSmsRow, regSpinnerSmsCountry,
          regSubmit, regTvAgreePrivacyTerms, binding_toolbarBack);
    }
    // getResourceName converts the id left by the break into a readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
