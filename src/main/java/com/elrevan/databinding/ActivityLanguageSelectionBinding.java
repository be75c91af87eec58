/*
 * Binds the activity_language_selection layout, which has no included toolbar: a title view and
 * three buttons, all looked up directly under the root. inflate builds the tree and passes its
 * root to bind. bind either returns a binding with all four fields set or throws naming the first
 * id it could not find.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityLanguageSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button langEn;

  @NonNull
  public final TextView langSelectTitle;

  @NonNull
  public final Button langZhCn;

  @NonNull
  public final Button langZhTw;

  /**
   * Private, so instances exist only through bind, and none of these four arguments is ever null.
   */
  private ActivityLanguageSelectionBinding(@NonNull LinearLayout rootView, @NonNull Button langEn,
      @NonNull TextView langSelectTitle, @NonNull Button langZhCn, @NonNull Button langZhTw) {
    this.rootView = rootView;
    this.langEn = langEn;
    this.langSelectTitle = langSelectTitle;
    this.langZhCn = langZhCn;
    this.langZhTw = langZhTw;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so that the returned view is the layout root. A requested
    // attach is then done by hand and fails with a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_language_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageSelectionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // The lookups run lang_en, lang_select_title, lang_zh_cn, lang_zh_tw. If lang_zh_cn and
    // lang_zh_tw were both missing, id would still be lang_zh_cn when the break happens, and that
    // is the id the message names.
    missingId: {
      id = R.id.lang_en;
      Button langEn = ViewBindings.findChildViewById(rootView, id);
      if (langEn == null) {
        break missingId;
      }

      id = R.id.lang_select_title;
      TextView langSelectTitle = ViewBindings.findChildViewById(rootView, id);
      if (langSelectTitle == null) {
        break missingId;
      }

      id = R.id.lang_zh_cn;
      Button langZhCn = ViewBindings.findChildViewById(rootView, id);
      if (langZhCn == null) {
        break missingId;
      }

      id = R.id.lang_zh_tw;
      Button langZhTw = ViewBindings.findChildViewById(rootView, id);
      if (langZhTw == null) {
        break missingId;
      }

      return new ActivityLanguageSelectionBinding((LinearLayout) rootView, langEn, langSelectTitle,
          langZhCn, langZhTw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
