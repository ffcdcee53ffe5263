/*
 * Binds R.layout.activity_renew. inflate creates the tree, and bind collects six required children
 * into a holder with final fields: one ImageView, three TextViews and two LinearLayout containers
 * named list and monthChips. Lookups run in declaration order and stop at the first missing ID,
 * which is thrown with its resource name. getRoot returns the LinearLayout at the top of the
 * layout.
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

public final class ActivityRenewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnPay;

  /**
   * Only the container itself is bound; any children added to it at run time are not tracked by
   * this class.
   */
  @NonNull
  public final LinearLayout list;

  @NonNull
  public final LinearLayout monthChips;

  @NonNull
  public final TextView tvSaved;

  @NonNull
  public final TextView tvTotal;

  private ActivityRenewBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnPay, @NonNull LinearLayout list, @NonNull LinearLayout monthChips,
      @NonNull TextView tvSaved, @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPay = btnPay;
    this.list = list;
    this.monthChips = monthChips;
    this.tvSaved = tvSaved;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRenewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRenewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand keeps root as the layout root. When
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.activity_renew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRenewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      // btnBack is taken as an ImageView; the generic lookup result is cast on assignment, so a
      // layout that gives this ID to another view class fails here with ClassCastException.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPay;
      TextView btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.list;
      LinearLayout list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.monthChips;
      LinearLayout monthChips = ViewBindings.findChildViewById(rootView, id);
      if (monthChips == null) {
        break missingId;
      }

      id = R.id.tvSaved;
      TextView tvSaved = ViewBindings.findChildViewById(rootView, id);
      if (tvSaved == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      return new ActivityRenewBinding((LinearLayout) rootView, btnBack, btnPay, list, monthChips,
          tvSaved, tvTotal);
    }
    // Reached only after a break, so id holds the first ID that was not found, and its name goes
    // into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
