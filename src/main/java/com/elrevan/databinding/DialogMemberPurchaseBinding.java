/*
 * Resolves the dialog_member_purchase layout into twelve typed views under a LinearLayout root.
 * These are two plan cards with their price texts, a radio group with two payment radio buttons,
 * submit, back and close controls, an agreement link and a notice text. inflate builds the tree
 * and calls bind, which looks up each child by ID in a fixed order and throws on the first one
 * absent. The binding holds references only: no selection state, prices or listeners are set here.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class DialogMemberPurchaseBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView memberAgreementLink;

  @NonNull
  public final TextView memberAnnouncementNotice;

  @NonNull
  public final Button memberBtnBack;

  @NonNull
  public final Button memberBtnSubmit;

  /**
   * The plan cards are typed as LinearLayout containers rather than buttons.
   */
  @NonNull
  public final LinearLayout memberCardMonthly;

  @NonNull
  public final LinearLayout memberCardYearly;

  @NonNull
  public final TextView memberDialogClose;

  /**
   * Looked up directly by ID, independently of memberPayMethodGroup. bind does not check that this
   * button sits inside that group.
   */
  @NonNull
  public final RadioButton memberPayAlipay;

  /**
   * Held alongside both radio buttons, so a caller can read the checked ID from the group or query
   * each button itself.
   */
  @NonNull
  public final RadioGroup memberPayMethodGroup;

  @NonNull
  public final RadioButton memberPayWechat;

  @NonNull
  public final TextView memberPriceMonthly;

  @NonNull
  public final TextView memberPriceYearly;

  /**
   * Private; bind is the only caller and passes twelve views it has already null-checked.
   */
  private DialogMemberPurchaseBinding(@NonNull LinearLayout rootView,
      @NonNull TextView memberAgreementLink, @NonNull TextView memberAnnouncementNotice,
      @NonNull Button memberBtnBack, @NonNull Button memberBtnSubmit,
      @NonNull LinearLayout memberCardMonthly, @NonNull LinearLayout memberCardYearly,
      @NonNull TextView memberDialogClose, @NonNull RadioButton memberPayAlipay,
      @NonNull RadioGroup memberPayMethodGroup, @NonNull RadioButton memberPayWechat,
      @NonNull TextView memberPriceMonthly, @NonNull TextView memberPriceYearly) {
    this.rootView = rootView;
    this.memberAgreementLink = memberAgreementLink;
    this.memberAnnouncementNotice = memberAnnouncementNotice;
    this.memberBtnBack = memberBtnBack;
    this.memberBtnSubmit = memberBtnSubmit;
    this.memberCardMonthly = memberCardMonthly;
    this.memberCardYearly = memberCardYearly;
    this.memberDialogClose = memberDialogClose;
    this.memberPayAlipay = memberPayAlipay;
    this.memberPayMethodGroup = memberPayMethodGroup;
    this.memberPayWechat = memberPayWechat;
    this.memberPriceMonthly = memberPriceMonthly;
    this.memberPriceYearly = memberPriceYearly;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMemberPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMemberPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the layout root. The parent only informs
    // layout params here.
    View root = inflater.inflate(R.layout.dialog_member_purchase, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers asking to attach must
    // supply the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMemberPurchaseBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical ID order from member_agreement_link to member_price_yearly. id
    // is set before each search, so a break carries the missing ID.
    missingId: {
      id = R.id.member_agreement_link;
      TextView memberAgreementLink = ViewBindings.findChildViewById(rootView, id);
      if (memberAgreementLink == null) {
        break missingId;
      }

      id = R.id.member_announcement_notice;
      TextView memberAnnouncementNotice = ViewBindings.findChildViewById(rootView, id);
      if (memberAnnouncementNotice == null) {
        break missingId;
      }

      id = R.id.member_btn_back;
      Button memberBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (memberBtnBack == null) {
        break missingId;
      }

      id = R.id.member_btn_submit;
      Button memberBtnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (memberBtnSubmit == null) {
        break missingId;
      }

      id = R.id.member_card_monthly;
      LinearLayout memberCardMonthly = ViewBindings.findChildViewById(rootView, id);
      if (memberCardMonthly == null) {
        break missingId;
      }

      id = R.id.member_card_yearly;
      LinearLayout memberCardYearly = ViewBindings.findChildViewById(rootView, id);
      if (memberCardYearly == null) {
        break missingId;
      }

      id = R.id.member_dialog_close;
      TextView memberDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (memberDialogClose == null) {
        break missingId;
      }

      // The payment buttons and their group are separate required lookups. One absent button fails
      // bind even when the group is present.
      id = R.id.member_pay_alipay;
      RadioButton memberPayAlipay = ViewBindings.findChildViewById(rootView, id);
      if (memberPayAlipay == null) {
        break missingId;
      }

      id = R.id.member_pay_method_group;
      RadioGroup memberPayMethodGroup = ViewBindings.findChildViewById(rootView, id);
      if (memberPayMethodGroup == null) {
        break missingId;
      }

      id = R.id.member_pay_wechat;
      RadioButton memberPayWechat = ViewBindings.findChildViewById(rootView, id);
      if (memberPayWechat == null) {
        break missingId;
      }

      id = R.id.member_price_monthly;
      TextView memberPriceMonthly = ViewBindings.findChildViewById(rootView, id);
      if (memberPriceMonthly == null) {
        break missingId;
      }

      id = R.id.member_price_yearly;
      TextView memberPriceYearly = ViewBindings.findChildViewById(rootView, id);
      if (memberPriceYearly == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, after all twelve children
      // were found.
      return new DialogMemberPurchaseBinding((LinearLayout) rootView, memberAgreementLink,
          memberAnnouncementNotice, memberBtnBack, memberBtnSubmit, memberCardMonthly,
          memberCardYearly, memberDialogClose, memberPayAlipay, memberPayMethodGroup, memberPayWechat,
          memberPriceMonthly, memberPriceYearly);
    }
    // Example: with member_pay_method_group absent, the first eight lookups succeed and the ninth
    // breaks. The message names member_pay_method_group, and member_pay_wechat and the two price
    // texts are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException with the resource name, not the raw integer ID, so the
    // failing view is readable in logs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
