/*
 * Binds the views of the activity_wrong layout, including a RecyclerView, to typed final fields.
 * inflate creates the layout, optionally adds it to a parent, and passes the root to bind; bind
 * alone serves a root inflated elsewhere. bind looks up seven children by ID, throws naming the
 * first absent one, and only then calls the private constructor with them and the LinearLayout
 * root.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;

public final class ActivityWrongBinding implements ViewBinding {
  /**
   * Kept private; getRoot is the only way to reach the root view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final TextView btnRetrySelected;

  @NonNull
  public final TextView btnSelectAll;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvSelected;

  /**
   * Private so that no binding exists with a null view; bind supplies only views it has found.
   */
  private ActivityWrongBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnExport, @NonNull TextView btnRetrySelected,
      @NonNull TextView btnSelectAll, @NonNull RecyclerView recycler, @NonNull TextView tvEmpty,
      @NonNull TextView tvSelected) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnExport = btnExport;
    this.btnRetrySelected = btnRetrySelected;
    this.btnSelectAll = btnSelectAll;
    this.recycler = recycler;
    this.tvEmpty = tvEmpty;
    this.tvSelected = tvSelected;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWrongBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWrongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the inflater only borrows the parent's
    // layout params; addView then attaches if asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_wrong, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWrongBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Because id is overwritten just before each lookup, a break always leaves the ID of the view
    // that was not found.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnExport;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnRetrySelected;
      TextView btnRetrySelected = ViewBindings.findChildViewById(rootView, id);
      if (btnRetrySelected == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvSelected;
      TextView tvSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvSelected == null) {
        break missingId;
      }

      // Reached only when all seven views were found; the cast fails with ClassCastException if
      // the root is not a LinearLayout.
      return new ActivityWrongBinding((LinearLayout) rootView, btnBack, btnExport, btnRetrySelected,
          btnSelectAll, recycler, tvEmpty, tvSelected);
    }
    // If, say, recycler is the first view missing, id is R.id.recycler and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
