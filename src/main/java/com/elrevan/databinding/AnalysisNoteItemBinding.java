/*
 * Binds the analysis_note_item layout, exposing its note text and date as two TextView fields on a
 * LinearLayout root. Callers use the static inflate overloads to build the views, or bind when a
 * view tree already exists. Both paths end in bind, which resolves both children or throws.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class AnalysisNoteItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noteContent;

  @NonNull
  public final TextView noteDate;

  private AnalysisNoteItemBinding(@NonNull LinearLayout rootView, @NonNull TextView noteContent,
      @NonNull TextView noteDate) {
    this.rootView = rootView;
    this.noteContent = noteContent;
    this.noteDate = noteDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisNoteItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the returned root gets no layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisNoteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.analysis_note_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisNoteItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is assigned before each lookup so that, if this lookup or the next fails, the throw
      // below reports the one that was null; with note_content present and note_date absent, id
      // ends as R.id.note_date.
      id = R.id.note_content;
      TextView noteContent = ViewBindings.findChildViewById(rootView, id);
      if (noteContent == null) {
        break missingId;
      }

      id = R.id.note_date;
      TextView noteDate = ViewBindings.findChildViewById(rootView, id);
      if (noteDate == null) {
        break missingId;
      }

      return new AnalysisNoteItemBinding((LinearLayout) rootView, noteContent, noteDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
