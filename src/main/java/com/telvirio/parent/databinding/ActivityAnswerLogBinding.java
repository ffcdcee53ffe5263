/*
 * Holds typed references to the answer-log screen's LinearLayout root, its back image, a content
 * container and a summary label. All of them are found once, at bind time. Both inflate overloads
 * funnel into bind, which either fills every field through the private constructor or throws
 * NullPointerException naming the first id it could not find. Callers can therefore read the
 * fields without null checks.
 */
package com.telvirio.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;

/**
 * A view binding class for the layout/activity_answer_log.xml view.
 */
public final class ActivityAnswerLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView tvSummary;

  private ActivityAnswerLogBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout content, @NonNull TextView tvSummary) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.content = content;
    this.tvSummary = tvSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnswerLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnswerLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is this layout's own root, which bind
    // expects. Attaching is done by hand below and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_answer_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAnswerLogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in the order btnBack, content, tvSummary. The first null exits with id still set
    // to that view, so only one missing view is reported even when several are absent.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.tvSummary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityAnswerLogBinding((LinearLayout) rootView, btnBack, content, tvSummary);
    }
    // Converts the failing id into its resource name so the exception message shows a readable
    // entry instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
