/*
 * Binds the layout R.layout.activity_preview_lock. inflate builds the tree, and bind resolves five
 * required children into one holder with final fields: a LinearLayout named options and four
 * TextViews. bind checks them in order and throws on the first missing ID, naming it, so callers
 * get either all five or an exception. The root is a LinearLayout, returned by getRoot.
 */
package com.telvirio.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;

public final class ActivityPreviewLockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final LinearLayout options;

  @NonNull
  public final TextView tvExplain;

  @NonNull
  public final TextView tvStem;

  @NonNull
  public final TextView tvSubject;

  private ActivityPreviewLockBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose,
      @NonNull LinearLayout options, @NonNull TextView tvExplain, @NonNull TextView tvStem,
      @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.options = options;
    this.tvExplain = tvExplain;
    this.tvStem = tvStem;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root that bind expects;
    // attaching, if requested, is then done with addView.
    View root = inflater.inflate(R.layout.activity_preview_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewLockBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup the break leaves this block with id set to the failed ID. For example, if
    // tvStem is absent, the search stops there and tvSubject is never checked.
    missingId: {
      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.options;
      LinearLayout options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.tvExplain;
      TextView tvExplain = ViewBindings.findChildViewById(rootView, id);
      if (tvExplain == null) {
        break missingId;
      }

      id = R.id.tvStem;
      TextView tvStem = ViewBindings.findChildViewById(rootView, id);
      if (tvStem == null) {
        break missingId;
      }

      id = R.id.tvSubject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with ClassCastException when bind is handed a root
      // of another type.
      return new ActivityPreviewLockBinding((LinearLayout) rootView, btnClose, options, tvExplain,
          tvStem, tvSubject);
    }
    // The message carries the resource name, so the absent view can be identified from the
    // exception text alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
