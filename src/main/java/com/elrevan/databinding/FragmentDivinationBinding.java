/*
 * Binds the divination layout, rooted at a FrameLayout, to typed references for sixteen of its
 * child views: two buttons, eight text views, an image, an edit field, a progress bar, two
 * LinearLayout containers and a nested FrameLayout. The inflate overloads inflate
 * R.layout.fragment_divination and hand the root to bind, the only place that builds an instance.
 * bind resolves each id in a fixed order and throws a NullPointerException naming the first id it
 * cannot find. Every reference is final and non-null once construction succeeds, so callers can
 * use the fields without checks.
 */
package com.elrevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrevan.R;

public final class FragmentDivinationBinding implements ViewBinding {
  /**
   * This private root is returned by getRoot and is the exact view that was passed to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button divinationBtnInterpret;

  @NonNull
  public final Button divinationBtnShake;

  @NonNull
  public final TextView divinationHexDesc;

  @NonNull
  public final ImageView divinationHexImage;

  @NonNull
  public final TextView divinationHexPreview;

  @NonNull
  public final TextView divinationHistoryLink;

  @NonNull
  public final LinearLayout divinationInterpretImages;

  @NonNull
  public final TextView divinationInterpretStatus;

  @NonNull
  public final LinearLayout divinationLineToggles;

  @NonNull
  public final ProgressBar divinationProgress;

  @NonNull
  public final EditText divinationQuestion;

  @NonNull
  public final TextView divinationResult;

  @NonNull
  public final TextView divinationRitualNumber;

  /**
   * This FrameLayout is looked up among the root's children by its own id, so it is a separate
   * view from rootView.
   */
  @NonNull
  public final FrameLayout divinationRitualOverlay;

  @NonNull
  public final TextView divinationRitualSub;

  @NonNull
  public final TextView divinationRitualTitle;

  /**
   * Private and called only from bind, with views already checked for null; it stores them and
   * does nothing else.
   */
  private FragmentDivinationBinding(@NonNull FrameLayout rootView,
      @NonNull Button divinationBtnInterpret, @NonNull Button divinationBtnShake,
      @NonNull TextView divinationHexDesc, @NonNull ImageView divinationHexImage,
      @NonNull TextView divinationHexPreview, @NonNull TextView divinationHistoryLink,
      @NonNull LinearLayout divinationInterpretImages, @NonNull TextView divinationInterpretStatus,
      @NonNull LinearLayout divinationLineToggles, @NonNull ProgressBar divinationProgress,
      @NonNull EditText divinationQuestion, @NonNull TextView divinationResult,
      @NonNull TextView divinationRitualNumber, @NonNull FrameLayout divinationRitualOverlay,
      @NonNull TextView divinationRitualSub, @NonNull TextView divinationRitualTitle) {
    this.rootView = rootView;
    this.divinationBtnInterpret = divinationBtnInterpret;
    this.divinationBtnShake = divinationBtnShake;
    this.divinationHexDesc = divinationHexDesc;
    this.divinationHexImage = divinationHexImage;
    this.divinationHexPreview = divinationHexPreview;
    this.divinationHistoryLink = divinationHistoryLink;
    this.divinationInterpretImages = divinationInterpretImages;
    this.divinationInterpretStatus = divinationInterpretStatus;
    this.divinationLineToggles = divinationLineToggles;
    this.divinationProgress = divinationProgress;
    this.divinationQuestion = divinationQuestion;
    this.divinationResult = divinationResult;
    this.divinationRitualNumber = divinationRitualNumber;
    this.divinationRitualOverlay = divinationRitualOverlay;
    this.divinationRitualSub = divinationRitualSub;
    this.divinationRitualTitle = divinationRitualTitle;
  }

  /**
   * Returns the stored root directly; no lookup or inflation happens here.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no container, so the root gets no layout params from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentDivinationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDivinationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. attachToRoot is false, so root is the inflated layout
    // itself rather than parent, and that is the view bind requires.
    View root = inflater.inflate(R.layout.fragment_divination, parent, false);
    // If attachToParent is true, a null parent throws NullPointerException here, so that
    // combination requires a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from fragment_divination. The root must be a FrameLayout for the
   * final cast to succeed.
   */
  @NonNull
  public static FragmentDivinationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labeled block sends every failed lookup to the error path, with id left at the failing
    // id. Order matters for the message: with both divination_question and divination_result
    // absent, divination_question is checked first and is the one reported.
    missingId: {
      id = R.id.divination_btn_interpret;
      // The generic result is cast to Button on assignment, so a view with this id of an unrelated
      // class throws ClassCastException instead of breaking out.
      Button divinationBtnInterpret = ViewBindings.findChildViewById(rootView, id);
      if (divinationBtnInterpret == null) {
        break missingId;
      }

      id = R.id.divination_btn_shake;
      Button divinationBtnShake = ViewBindings.findChildViewById(rootView, id);
      if (divinationBtnShake == null) {
        break missingId;
      }

      id = R.id.divination_hex_desc;
      TextView divinationHexDesc = ViewBindings.findChildViewById(rootView, id);
      if (divinationHexDesc == null) {
        break missingId;
      }

      id = R.id.divination_hex_image;
      ImageView divinationHexImage = ViewBindings.findChildViewById(rootView, id);
      if (divinationHexImage == null) {
        break missingId;
      }

      id = R.id.divination_hex_preview;
      TextView divinationHexPreview = ViewBindings.findChildViewById(rootView, id);
      if (divinationHexPreview == null) {
        break missingId;
      }

      id = R.id.divination_history_link;
      TextView divinationHistoryLink = ViewBindings.findChildViewById(rootView, id);
      if (divinationHistoryLink == null) {
        break missingId;
      }

      id = R.id.divination_interpret_images;
      LinearLayout divinationInterpretImages = ViewBindings.findChildViewById(rootView, id);
      if (divinationInterpretImages == null) {
        break missingId;
      }

      id = R.id.divination_interpret_status;
      TextView divinationInterpretStatus = ViewBindings.findChildViewById(rootView, id);
      if (divinationInterpretStatus == null) {
        break missingId;
      }

      id = R.id.divination_line_toggles;
      LinearLayout divinationLineToggles = ViewBindings.findChildViewById(rootView, id);
      if (divinationLineToggles == null) {
        break missingId;
      }

      id = R.id.divination_progress;
      ProgressBar divinationProgress = ViewBindings.findChildViewById(rootView, id);
      if (divinationProgress == null) {
        break missingId;
      }

      id = R.id.divination_question;
      EditText divinationQuestion = ViewBindings.findChildViewById(rootView, id);
      if (divinationQuestion == null) {
        break missingId;
      }

      id = R.id.divination_result;
      TextView divinationResult = ViewBindings.findChildViewById(rootView, id);
      if (divinationResult == null) {
        break missingId;
      }

      id = R.id.divination_ritual_number;
      TextView divinationRitualNumber = ViewBindings.findChildViewById(rootView, id);
      if (divinationRitualNumber == null) {
        break missingId;
      }

      id = R.id.divination_ritual_overlay;
      FrameLayout divinationRitualOverlay = ViewBindings.findChildViewById(rootView, id);
      if (divinationRitualOverlay == null) {
        break missingId;
      }

      id = R.id.divination_ritual_sub;
      TextView divinationRitualSub = ViewBindings.findChildViewById(rootView, id);
      if (divinationRitualSub == null) {
        break missingId;
      }

      id = R.id.divination_ritual_title;
      TextView divinationRitualTitle = ViewBindings.findChildViewById(rootView, id);
      if (divinationRitualTitle == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. The FrameLayout cast throws
      // ClassCastException if the root is of another type.
      return new FragmentDivinationBinding((FrameLayout) rootView, divinationBtnInterpret,
          divinationBtnShake, divinationHexDesc, divinationHexImage, divinationHexPreview,
          divinationHistoryLink, divinationInterpretImages, divinationInterpretStatus,
          divinationLineToggles, divinationProgress, divinationQuestion, divinationResult,
          divinationRitualNumber, divinationRitualOverlay, divinationRitualSub,
          divinationRitualTitle);
    }
    // getResourceName returns a name of the form package:id/divination_result. For an id unknown
    // to these resources, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
