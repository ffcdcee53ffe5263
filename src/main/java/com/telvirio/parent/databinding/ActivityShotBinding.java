/*
 * Holds typed references to the views of the activity_shot layout so callers can reach them
 * without doing their own ID lookups. A caller either inflates the layout through one of the two
 * inflate overloads, which both end in bind, or passes an already inflated root straight to bind.
 * bind looks up twelve child views by ID, stops at the first one that is missing, and hands the
 * rest with the LinearLayout root to the private constructor. So every public field is non-null
 * once an instance exists, and the fields are final and never reassigned.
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

public final class ActivityShotBinding implements ViewBinding {
  /**
   * The top view of the inflated layout; it stays private and is reached only through getRoot,
   * which narrows the ViewBinding return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnShot;

  @NonNull
  public final LinearLayout gridHistory;

  @NonNull
  public final ImageView imgShot;

  @NonNull
  public final TextView pillResult;

  @NonNull
  public final LinearLayout placeholder;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvEmptyHistory;

  @NonNull
  public final TextView tvPerm;

  @NonNull
  public final TextView tvPermDesc;

  @NonNull
  public final TextView tvPlaceholder;

  @NonNull
  public final TextView tvShotTime;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null before calling here.
   */
  private ActivityShotBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnShot, @NonNull LinearLayout gridHistory, @NonNull ImageView imgShot,
      @NonNull TextView pillResult, @NonNull LinearLayout placeholder, @NonNull TextView tvDevice,
      @NonNull TextView tvEmptyHistory, @NonNull TextView tvPerm, @NonNull TextView tvPermDesc,
      @NonNull TextView tvPlaceholder, @NonNull TextView tvShotTime) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnShot = btnShot;
    this.gridHistory = gridHistory;
    this.imgShot = imgShot;
    this.pillResult = pillResult;
    this.placeholder = placeholder;
    this.tvDevice = tvDevice;
    this.tvEmptyHistory = tvEmptyHistory;
    this.tvPerm = tvPerm;
    this.tvPermDesc = tvPermDesc;
    this.tvPlaceholder = tvPlaceholder;
    this.tvShotTime = tvShotTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShotBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params that suit
    // parent while leaving attachment to the next step; parent may be null only when
    // attachToParent is false, because addView is called on it otherwise.
    View root = inflater.inflate(R.layout.activity_shot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the root in both cases, so an attached root is looked up exactly like a
    // detached one.
    return bind(root);
  }

  @NonNull
  public static ActivityShotBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // id is set before each lookup, so after a break it still holds the ID that failed; if several
    // views are absent, the first one in this lookup order is the one reported.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnShot;
      TextView btnShot = ViewBindings.findChildViewById(rootView, id);
      if (btnShot == null) {
        break missingId;
      }

      id = R.id.gridHistory;
      LinearLayout gridHistory = ViewBindings.findChildViewById(rootView, id);
      if (gridHistory == null) {
        break missingId;
      }

      id = R.id.imgShot;
      ImageView imgShot = ViewBindings.findChildViewById(rootView, id);
      if (imgShot == null) {
        break missingId;
      }

      id = R.id.pillResult;
      TextView pillResult = ViewBindings.findChildViewById(rootView, id);
      if (pillResult == null) {
        break missingId;
      }

      id = R.id.placeholder;
      LinearLayout placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.tvDevice;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tvEmptyHistory;
      TextView tvEmptyHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyHistory == null) {
        break missingId;
      }

      id = R.id.tvPerm;
      TextView tvPerm = ViewBindings.findChildViewById(rootView, id);
      if (tvPerm == null) {
        break missingId;
      }

      id = R.id.tvPermDesc;
      TextView tvPermDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPermDesc == null) {
        break missingId;
      }

      id = R.id.tvPlaceholder;
      TextView tvPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceholder == null) {
        break missingId;
      }

      id = R.id.tvShotTime;
      TextView tvShotTime = ViewBindings.findChildViewById(rootView, id);
      if (tvShotTime == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast throws ClassCastException if the
      // passed root is not a LinearLayout.
      return new ActivityShotBinding((LinearLayout) rootView, btnBack, btnShot, gridHistory,
          imgShot, pillResult, placeholder, tvDevice, tvEmptyHistory, tvPerm, tvPermDesc,
          tvPlaceholder, tvShotTime);
    }
    // Worked case: if btnBack and btnShot are found but gridHistory is not, id equals
    // R.id.gridHistory here, and getResourceName turns it into a package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required ID fails here with the view's name instead of producing a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
