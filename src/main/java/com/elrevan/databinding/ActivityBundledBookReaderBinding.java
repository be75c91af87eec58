/*
 * Inflates activity_bundled_book_reader and binds its WebView, four TextView controls, the
 * bundledReaderActions LinearLayout and the included back toolbar. Both inflate overloads route
 * through bind, which searches under the root for each id in field order and wraps the include in
 * a ToolbarBackBinding. It throws a NullPointerException naming the first id it cannot find. Every
 * field is final and non-null once construction succeeds, so callers can use them straight after
 * inflate or bind.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ActivityBundledBookReaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView bundledBookWebView;

  @NonNull
  public final TextView bundledBtnAMinus;

  @NonNull
  public final TextView bundledBtnAPlus;

  @NonNull
  public final TextView bundledBtnTheme;

  @NonNull
  public final TextView bundledBtnToc;

  @NonNull
  public final LinearLayout bundledReaderActions;

  @NonNull
  public final ToolbarBackBinding toolbarBack;

  /**
   * Private: only bind constructs an instance, and only after all seven lookups succeed.
   */
  private ActivityBundledBookReaderBinding(@NonNull LinearLayout rootView,
      @NonNull WebView bundledBookWebView, @NonNull TextView bundledBtnAMinus,
      @NonNull TextView bundledBtnAPlus, @NonNull TextView bundledBtnTheme,
      @NonNull TextView bundledBtnToc, @NonNull LinearLayout bundledReaderActions,
      @NonNull ToolbarBackBinding toolbarBack) {
    this.rootView = rootView;
    this.bundledBookWebView = bundledBookWebView;
    this.bundledBtnAMinus = bundledBtnAMinus;
    this.bundledBtnAPlus = bundledBtnAPlus;
    this.bundledBtnTheme = bundledBtnTheme;
    this.bundledBtnToc = bundledBtnToc;
    this.bundledReaderActions = bundledReaderActions;
    this.toolbarBack = toolbarBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBundledBookReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBundledBookReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here; attaching is done by the addView below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_bundled_book_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBundledBookReaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.bundled_book_web_view;
      // Checked first, so a layout without the WebView reports bundled_book_web_view even if other
      // ids are also absent.
      WebView bundledBookWebView = ViewBindings.findChildViewById(rootView, id);
      if (bundledBookWebView == null) {
        break missingId;
      }

      id = R.id.bundled_btn_a_minus;
      // Declared as TextView, so any TextView subclass such as a Button fits under this id, while
      // a plain View throws ClassCastException.
      TextView bundledBtnAMinus = ViewBindings.findChildViewById(rootView, id);
      if (bundledBtnAMinus == null) {
        break missingId;
      }

      id = R.id.bundled_btn_a_plus;
      TextView bundledBtnAPlus = ViewBindings.findChildViewById(rootView, id);
      if (bundledBtnAPlus == null) {
        break missingId;
      }

      id = R.id.bundled_btn_theme;
      TextView bundledBtnTheme = ViewBindings.findChildViewById(rootView, id);
      if (bundledBtnTheme == null) {
        break missingId;
      }

      id = R.id.bundled_btn_toc;
      TextView bundledBtnToc = ViewBindings.findChildViewById(rootView, id);
      if (bundledBtnToc == null) {
        break missingId;
      }

      id = R.id.bundled_reader_actions;
      // Typed LinearLayout, so another class under this id fails at this assignment rather than
      // through the missing-view path.
      LinearLayout bundledReaderActions = ViewBindings.findChildViewById(rootView, id);
      if (bundledReaderActions == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      View toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }
      // Runs only after every earlier lookup succeeded, so anything the nested bind throws comes
      // after the checks above.
      ToolbarBackBinding binding_toolbarBack = ToolbarBackBinding.bind(toolbarBack);

      // The root cast to LinearLayout matches getRoot's return type.
      return new ActivityBundledBookReaderBinding((LinearLayout) rootView, bundledBookWebView,
          bundledBtnAMinus, bundledBtnAPlus, bundledBtnTheme, bundledBtnToc, bundledReaderActions,
          binding_toolbarBack);
    }
    // Example: if only bundled_btn_toc is absent, the web view and first three controls pass, and
    // the message ends in id/bundled_btn_toc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
