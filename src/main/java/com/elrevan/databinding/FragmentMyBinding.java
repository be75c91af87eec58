/*
 * Binds the views of the fragment_my layout to typed final fields, so callers reach a ScrollView
 * root and 29 child views without doing their own id lookups. Either inflate overload inflates the
 * layout and passes its root to bind. bind looks up each child id in a fixed order and builds an
 * instance only once all of them are found; otherwise it throws a NullPointerException that names
 * the first absent id. The private constructor only stores references, so every instance comes
 * from bind, and none of its fields change afterward.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class FragmentMyBinding implements ViewBinding {
  /**
   * Layout root. bind casts the given view to ScrollView, so a layout whose root is any other type
   * fails there with ClassCastException instead of being stored.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView myAgent;

  @NonNull
  public final TextView myBalance;

  @NonNull
  public final TextView myBalanceLedger;

  @NonNull
  public final TextView myChangePwd;

  /**
   * Declared as Button, so in bind the view with this id must be a Button or a subclass of it. A
   * plain TextView with the same id throws ClassCastException at the lookup rather than yielding
   * null.
   */
  @NonNull
  public final Button myCheckin;

  @NonNull
  public final TextView myCheckinDays;

  @NonNull
  public final TextView myCheckinRule;

  @NonNull
  public final TextView myCheckinTip;

  @NonNull
  public final TextView myDeleteAccount;

  @NonNull
  public final TextView myEmailAction;

  @NonNull
  public final TextView myEmailValue;

  @NonNull
  public final TextView myFeedback;

  @NonNull
  public final TextView myHintEmail;

  @NonNull
  public final TextView myLanguage;

  @NonNull
  public final TextView myLoginType;

  @NonNull
  public final Button myLogout;

  @NonNull
  public final TextView myMemberExpire;

  /**
   * Declared as LinearLayout, unlike its TextView neighbours, so the view with
   * my_member_expire_row must be a LinearLayout or subclass, or the lookup in bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout myMemberExpireRow;

  @NonNull
  public final TextView myMemberIntro;

  @NonNull
  public final TextView myOpenMember;

  @NonNull
  public final TextView myOrders;

  @NonNull
  public final TextView myPhoneAction;

  @NonNull
  public final TextView myPhoneValue;

  @NonNull
  public final TextView myPrivacyPolicy;

  @NonNull
  public final TextView myPromo;

  @NonNull
  public final TextView myPurchase;

  @NonNull
  public final TextView myService;

  @NonNull
  public final TextView myUsernameAction;

  @NonNull
  public final TextView myUsernameValue;

  /**
   * Private, so bind is the only way to get an instance. By the time it is called, every argument
   * has already been checked non-null, and the constructor only stores them.
   */
  private FragmentMyBinding(@NonNull ScrollView rootView, @NonNull TextView myAgent,
      @NonNull TextView myBalance, @NonNull TextView myBalanceLedger,
      @NonNull TextView myChangePwd, @NonNull Button myCheckin, @NonNull TextView myCheckinDays,
      @NonNull TextView myCheckinRule, @NonNull TextView myCheckinTip,
      @NonNull TextView myDeleteAccount, @NonNull TextView myEmailAction,
      @NonNull TextView myEmailValue, @NonNull TextView myFeedback, @NonNull TextView myHintEmail,
      @NonNull TextView myLanguage, @NonNull TextView myLoginType, @NonNull Button myLogout,
      @NonNull TextView myMemberExpire, @NonNull LinearLayout myMemberExpireRow,
      @NonNull TextView myMemberIntro, @NonNull TextView myOpenMember, @NonNull TextView myOrders,
      @NonNull TextView myPhoneAction, @NonNull TextView myPhoneValue,
      @NonNull TextView myPrivacyPolicy, @NonNull TextView myPromo, @NonNull TextView myPurchase,
      @NonNull TextView myService, @NonNull TextView myUsernameAction,
      @NonNull TextView myUsernameValue) {
    this.rootView = rootView;
    this.myAgent = myAgent;
    this.myBalance = myBalance;
    this.myBalanceLedger = myBalanceLedger;
    this.myChangePwd = myChangePwd;
    this.myCheckin = myCheckin;
    this.myCheckinDays = myCheckinDays;
    this.myCheckinRule = myCheckinRule;
    this.myCheckinTip = myCheckinTip;
    this.myDeleteAccount = myDeleteAccount;
    this.myEmailAction = myEmailAction;
    this.myEmailValue = myEmailValue;
    this.myFeedback = myFeedback;
    this.myHintEmail = myHintEmail;
    this.myLanguage = myLanguage;
    this.myLoginType = myLoginType;
    this.myLogout = myLogout;
    this.myMemberExpire = myMemberExpire;
    this.myMemberExpireRow = myMemberExpireRow;
    this.myMemberIntro = myMemberIntro;
    this.myOpenMember = myOpenMember;
    this.myOrders = myOrders;
    this.myPhoneAction = myPhoneAction;
    this.myPhoneValue = myPhoneValue;
    this.myPrivacyPolicy = myPrivacyPolicy;
    this.myPromo = myPromo;
    this.myPurchase = myPurchase;
    this.myService = myService;
    this.myUsernameAction = myUsernameAction;
    this.myUsernameValue = myUsernameValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the XML are not resolved against
    // any container; the caller adds the root wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root. attachToRoot stays false
    // so that inflate returns the layout root itself rather than the parent, which is the view
    // bind expects.
    View root = inflater.inflate(R.layout.fragment_my, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a child is absent the exception is thrown even though the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMyBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // The labeled block lets each failed lookup break straight to the throw below, skipping the
    // constructor call. Control never falls off the end of the block, because it ends in a return.
    missingId: {
      id = R.id.my_agent;
      // findChildViewById returns null when no view with this id is found. Its result is cast to
      // the declared local type, so a view of the wrong class throws ClassCastException here
      // instead of giving null.
      TextView myAgent = ViewBindings.findChildViewById(rootView, id);
      if (myAgent == null) {
        break missingId;
      }

      id = R.id.my_balance;
      TextView myBalance = ViewBindings.findChildViewById(rootView, id);
      if (myBalance == null) {
        break missingId;
      }

      id = R.id.my_balance_ledger;
      TextView myBalanceLedger = ViewBindings.findChildViewById(rootView, id);
      if (myBalanceLedger == null) {
        break missingId;
      }

      id = R.id.my_change_pwd;
      TextView myChangePwd = ViewBindings.findChildViewById(rootView, id);
      if (myChangePwd == null) {
        break missingId;
      }

      // Example: if the layout lacks my_checkin, the four lookups above succeed, this one breaks
      // out with id set to R.id.my_checkin, and the message names my_checkin even if later ids are
      // absent too.
      id = R.id.my_checkin;
      Button myCheckin = ViewBindings.findChildViewById(rootView, id);
      if (myCheckin == null) {
        break missingId;
      }

      id = R.id.my_checkin_days;
      TextView myCheckinDays = ViewBindings.findChildViewById(rootView, id);
      if (myCheckinDays == null) {
        break missingId;
      }

      id = R.id.my_checkin_rule;
      TextView myCheckinRule = ViewBindings.findChildViewById(rootView, id);
      if (myCheckinRule == null) {
        break missingId;
      }

      id = R.id.my_checkin_tip;
      TextView myCheckinTip = ViewBindings.findChildViewById(rootView, id);
      if (myCheckinTip == null) {
        break missingId;
      }

      id = R.id.my_delete_account;
      TextView myDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (myDeleteAccount == null) {
        break missingId;
      }

      id = R.id.my_email_action;
      TextView myEmailAction = ViewBindings.findChildViewById(rootView, id);
      if (myEmailAction == null) {
        break missingId;
      }

      id = R.id.my_email_value;
      TextView myEmailValue = ViewBindings.findChildViewById(rootView, id);
      if (myEmailValue == null) {
        break missingId;
      }

      id = R.id.my_feedback;
      TextView myFeedback = ViewBindings.findChildViewById(rootView, id);
      if (myFeedback == null) {
        break missingId;
      }

      id = R.id.my_hint_email;
      TextView myHintEmail = ViewBindings.findChildViewById(rootView, id);
      if (myHintEmail == null) {
        break missingId;
      }

      id = R.id.my_language;
      TextView myLanguage = ViewBindings.findChildViewById(rootView, id);
      if (myLanguage == null) {
        break missingId;
      }

      id = R.id.my_login_type;
      TextView myLoginType = ViewBindings.findChildViewById(rootView, id);
      if (myLoginType == null) {
        break missingId;
      }

      id = R.id.my_logout;
      Button myLogout = ViewBindings.findChildViewById(rootView, id);
      if (myLogout == null) {
        break missingId;
      }

      id = R.id.my_member_expire;
      TextView myMemberExpire = ViewBindings.findChildViewById(rootView, id);
      if (myMemberExpire == null) {
        break missingId;
      }

      id = R.id.my_member_expire_row;
      LinearLayout myMemberExpireRow = ViewBindings.findChildViewById(rootView, id);
      if (myMemberExpireRow == null) {
        break missingId;
      }

      id = R.id.my_member_intro;
      TextView myMemberIntro = ViewBindings.findChildViewById(rootView, id);
      if (myMemberIntro == null) {
        break missingId;
      }

      id = R.id.my_open_member;
      TextView myOpenMember = ViewBindings.findChildViewById(rootView, id);
      if (myOpenMember == null) {
        break missingId;
      }

      id = R.id.my_orders;
      TextView myOrders = ViewBindings.findChildViewById(rootView, id);
      if (myOrders == null) {
        break missingId;
      }

      id = R.id.my_phone_action;
      TextView myPhoneAction = ViewBindings.findChildViewById(rootView, id);
      if (myPhoneAction == null) {
        break missingId;
      }

      id = R.id.my_phone_value;
      TextView myPhoneValue = ViewBindings.findChildViewById(rootView, id);
      if (myPhoneValue == null) {
        break missingId;
      }

      id = R.id.my_privacy_policy;
      TextView myPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (myPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.my_promo;
      TextView myPromo = ViewBindings.findChildViewById(rootView, id);
      if (myPromo == null) {
        break missingId;
      }

      id = R.id.my_purchase;
      TextView myPurchase = ViewBindings.findChildViewById(rootView, id);
      if (myPurchase == null) {
        break missingId;
      }

      id = R.id.my_service;
      TextView myService = ViewBindings.findChildViewById(rootView, id);
      if (myService == null) {
        break missingId;
      }

      id = R.id.my_username_action;
      TextView myUsernameAction = ViewBindings.findChildViewById(rootView, id);
      if (myUsernameAction == null) {
        break missingId;
      }

      id = R.id.my_username_value;
      TextView myUsernameValue = ViewBindings.findChildViewById(rootView, id);
      if (myUsernameValue == null) {
        break missingId;
      }

      // Reached only when all 29 lookups succeeded. The cast requires the layout root to be a
      // ScrollView.
      return new FragmentMyBinding((ScrollView) rootView, myAgent, myBalance, myBalanceLedger,
          myChangePwd, myCheckin, myCheckinDays, myCheckinRule, myCheckinTip, myDeleteAccount,
          myEmailAction, myEmailValue, myFeedback, myHintEmail, myLanguage, myLoginType, myLogout,
          myMemberExpire, myMemberExpireRow, myMemberIntro, myOpenMember, myOrders, myPhoneAction,
          myPhoneValue, myPrivacyPolicy, myPromo, myPurchase, myService, myUsernameAction,
          myUsernameValue);
    }
    // Builds the full resource name, e.g. "com.elrevan:id/my_agent". An id with no name throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned. The caller gets only this exception, whose message ends with
    // the full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
