/*
 * Binds the dialog_billing_tabs layout to typed fields. inflate builds the view tree and hands its
 * root to bind. bind finds four required child views by ID and either returns one object holding
 * them or throws, naming the first view that is absent. The root must be a LinearLayout, and every
 * field is final, so a binding stays fixed to the view tree it was built from.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class DialogBillingTabsBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout billingTabHost;
    @NonNull
    public final TextView billingTabMember;
    @NonNull
    public final LinearLayout billingTabRow;
    @NonNull
    public final TextView billingTabTimes;

    /**
     * Private, so instances come only from bind, which has already checked that none of these
     * arguments is null.
     */
    private DialogBillingTabsBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout billingTabHost, @NonNull TextView billingTabMember,
            @NonNull LinearLayout billingTabRow, @NonNull TextView billingTabTimes) {
        this.rootView = rootView;
        this.billingTabHost = billingTabHost;
        this.billingTabMember = billingTabMember;
        this.billingTabRow = billingTabRow;
        this.billingTabTimes = billingTabTimes;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBillingTabsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root is inflated without parent layout params and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBillingTabsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching is wanted. The parent still shapes the root's
        // layout params, and adding the root by hand below keeps the return value the layout root
        // rather than the parent.
        View root = inflater.inflate(R.layout.dialog_billing_tabs, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBillingTabsBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes its ID into id before searching, so a break leaves id on the first
        // absent view. The order is host, member, row, times.
        missingId: {
            id = R.id.billing_tab_host;
            FrameLayout billingTabHost = ViewBindings.findChildViewById(rootView, id);
            if (billingTabHost == null) {
                break missingId;
            }

            id = R.id.billing_tab_member;
            TextView billingTabMember = ViewBindings.findChildViewById(rootView, id);
            if (billingTabMember == null) {
                break missingId;
            }

            id = R.id.billing_tab_row;
            LinearLayout billingTabRow = ViewBindings.findChildViewById(rootView, id);
            if (billingTabRow == null) {
                break missingId;
            }

            id = R.id.billing_tab_times;
            TextView billingTabTimes = ViewBindings.findChildViewById(rootView, id);
            if (billingTabTimes == null) {
                break missingId;
            }

            // Throws ClassCastException if the given root is not a LinearLayout, even when all
            // four children were found.
            return new DialogBillingTabsBinding((LinearLayout) rootView, billingTabHost,
                    billingTabMember, billingTabRow, billingTabTimes);
        }
        // Example: if billing_tab_row is absent, host and member were found and id is
        // R.id.billing_tab_row. getResourceName turns that into a package:type/entry name such as
        // com.elrevan:id/billing_tab_row for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
