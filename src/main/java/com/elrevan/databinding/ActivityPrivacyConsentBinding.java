/*
 * Holds the privacy consent screen's agree and disagree buttons and its WebView under a
 * LinearLayout root. Both inflate overloads end in bind, which checks the three ids in order and
 * throws a NullPointerException naming the first absent one, so every field of a returned binding
 * is non-null. No view state is kept beyond these references.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityPrivacyConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button privacyConsentAgree;

  @NonNull
  public final Button privacyConsentDisagree;

  @NonNull
  public final WebView privacyPolicyWeb;

  private ActivityPrivacyConsentBinding(@NonNull LinearLayout rootView,
      @NonNull Button privacyConsentAgree, @NonNull Button privacyConsentDisagree,
      @NonNull WebView privacyPolicyWeb) {
    this.rootView = rootView;
    this.privacyConsentAgree = privacyConsentAgree;
    this.privacyConsentDisagree = privacyConsentDisagree;
    this.privacyPolicyWeb = privacyPolicyWeb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for the root's layout params only; attaching is done by the addView below,
    // which needs parent non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_privacy_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyConsentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups search the subtrees of rootView's children, so rootView itself never matches an id;
    // a break leaves id naming the view that was not found.
    missingId: {
      id = R.id.privacy_consent_agree;
      Button privacyConsentAgree = ViewBindings.findChildViewById(rootView, id);
      if (privacyConsentAgree == null) {
        break missingId;
      }

      id = R.id.privacy_consent_disagree;
      Button privacyConsentDisagree = ViewBindings.findChildViewById(rootView, id);
      if (privacyConsentDisagree == null) {
        break missingId;
      }

      id = R.id.privacy_policy_web;
      WebView privacyPolicyWeb = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyWeb == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout; any other root type fails here
      // with a ClassCastException even when all three children exist.
      return new ActivityPrivacyConsentBinding((LinearLayout) rootView, privacyConsentAgree,
          privacyConsentDisagree, privacyPolicyWeb);
    }
    // The numeric id that caused the break is resolved to its resource name so the exception says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
