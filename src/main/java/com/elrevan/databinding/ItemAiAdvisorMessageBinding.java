/*
 * Binds the item_ai_advisor_message layout, whose root is a FrameLayout, and its single TextView
 * child to final fields. inflate creates the layout and passes its root to bind. bind returns a
 * binding only if the ai_msg_bubble view is found, and otherwise throws a NullPointerException
 * naming that id.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class ItemAiAdvisorMessageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView aiMsgBubble;

  private ItemAiAdvisorMessageBinding(@NonNull FrameLayout rootView,
      @NonNull TextView aiMsgBubble) {
    this.rootView = rootView;
    this.aiMsgBubble = aiMsgBubble;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiAdvisorMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiAdvisorMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_ai_advisor_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiAdvisorMessageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.ai_msg_bubble;
      TextView aiMsgBubble = ViewBindings.findChildViewById(rootView, id);
      if (aiMsgBubble == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout, or it throws ClassCastException.
      return new ItemAiAdvisorMessageBinding((FrameLayout) rootView, aiMsgBubble);
    }
    // There is only one lookup, so the id reported here is always ai_msg_bubble, giving a name
    // such as "com.elrevan:id/ai_msg_bubble".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
