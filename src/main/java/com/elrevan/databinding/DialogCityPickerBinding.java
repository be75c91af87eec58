/*
 * Binds the dialog_city_picker layout, whose root is a LinearLayout, to a filter text field and a
 * list. inflate builds the view tree and passes its root to bind, which finds both children by ID
 * or throws, naming the one that is absent.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class DialogCityPickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final EditText cityFilter;
    @NonNull
    public final ListView cityList;

    /**
     * Reachable only through bind, so both children are known to be non-null here.
     */
    private DialogCityPickerBinding(@NonNull LinearLayout rootView, @NonNull EditText cityFilter,
            @NonNull ListView cityList) {
        this.rootView = rootView;
        this.cityFilter = cityFilter;
        this.cityList = cityList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogCityPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCityPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params during inflation. Attaching happens on the next
        // line and needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_city_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogCityPickerBinding bind(@NonNull View rootView) {
        int id;
        // city_filter is checked before city_list, so if both are absent only city_filter is
        // named.
        missingId: {
            id = R.id.city_filter;
            EditText cityFilter = ViewBindings.findChildViewById(rootView, id);
            if (cityFilter == null) {
                break missingId;
            }

            id = R.id.city_list;
            ListView cityList = ViewBindings.findChildViewById(rootView, id);
            if (cityList == null) {
                break missingId;
            }

            // Throws ClassCastException when rootView is not a LinearLayout.
            return new DialogCityPickerBinding((LinearLayout) rootView, cityFilter, cityList);
        }
        // Converts the numeric ID held in id into its package:type/entry resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
