/*
 * Gives typed access to the dialog_customer_service layout, whose root is a ScrollView holding two
 * text views and two buttons. bind finds these views once and keeps them in final public fields.
 * Both inflate overloads end in bind, so a missing view fails at creation rather than at a later
 * use of the field.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class DialogCustomerServiceBinding implements ViewBinding {
  /**
   * Typed as ScrollView, so getRoot returns the scroll container rather than a plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button serviceCopyEmail;

  @NonNull
  public final Button serviceCopyWechat;

  @NonNull
  public final TextView serviceEmailText;

  @NonNull
  public final TextView serviceWechatText;

  /**
   * Private, so instances come only from bind, which passes four views it has already
   * null-checked.
   */
  private DialogCustomerServiceBinding(@NonNull ScrollView rootView,
      @NonNull Button serviceCopyEmail, @NonNull Button serviceCopyWechat,
      @NonNull TextView serviceEmailText, @NonNull TextView serviceWechatText) {
    this.rootView = rootView;
    this.serviceCopyEmail = serviceCopyEmail;
    this.serviceCopyWechat = serviceCopyWechat;
    this.serviceEmailText = serviceEmailText;
    this.serviceWechatText = serviceWechatText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomerServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomerServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here. When attachToParent is set, the root is added below, which keeps
    // the return value the layout root.
    View root = inflater.inflate(R.layout.dialog_customer_service, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomerServiceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow ID order: the two copy buttons first, then the two texts. The first null
    // breaks out with its ID still in id.
    missingId: {
      id = R.id.service_copy_email;
      Button serviceCopyEmail = ViewBindings.findChildViewById(rootView, id);
      if (serviceCopyEmail == null) {
        break missingId;
      }

      id = R.id.service_copy_wechat;
      Button serviceCopyWechat = ViewBindings.findChildViewById(rootView, id);
      if (serviceCopyWechat == null) {
        break missingId;
      }

      id = R.id.service_email_text;
      TextView serviceEmailText = ViewBindings.findChildViewById(rootView, id);
      if (serviceEmailText == null) {
        break missingId;
      }

      id = R.id.service_wechat_text;
      TextView serviceWechatText = ViewBindings.findChildViewById(rootView, id);
      if (serviceWechatText == null) {
        break missingId;
      }

      // Throws ClassCastException if bind is handed a root that is not a ScrollView.
      return new DialogCustomerServiceBinding((ScrollView) rootView, serviceCopyEmail,
          serviceCopyWechat, serviceEmailText, serviceWechatText);
    }
    // Example: a layout lacking service_email_text passes both button checks and breaks on the
    // third lookup, so the exception names service_email_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
