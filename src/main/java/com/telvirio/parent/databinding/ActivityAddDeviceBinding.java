/*
 * Wraps the add-device screen, whose root is a LinearLayout, and gives typed final fields for its
 * back image, action buttons, two text inputs and two message labels. Both inflate overloads end
 * in bind. bind looks up every required child by id and calls the private constructor only after
 * all of them are found, so a returned binding never holds a null field. A missing child ends in a
 * NullPointerException that names it.
 */
package com.telvirio.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;

/**
 * A view binding class for the layout/activity_add_device.xml view.
 */
public final class ActivityAddDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnPair;

  @NonNull
  public final TextView btnScan;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etName;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvScanHint;

  private ActivityAddDeviceBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnPair, @NonNull TextView btnScan, @NonNull EditText etCode,
      @NonNull EditText etName, @NonNull TextView tvError, @NonNull TextView tvScanHint) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPair = btnPair;
    this.btnScan = btnScan;
    this.etCode = etCode;
    this.etName = etName;
    this.tvError = tvError;
    this.tvScanHint = tvScanHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach. With attach set to true it would return parent rather
    // than the new root, and bind would then search and cast the wrong view. Passing parent still
    // lets the inflater build layout params for the root.
    View root = inflater.inflate(R.layout.activity_add_device, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddDeviceBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each step sets id before its lookup and leaves this block at the first null, so afterwards
    // id holds exactly the missing view. For example, if btnBack is found but btnPair is not, the
    // lookups stop there and the message ends with btnPair's resource name.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPair;
      TextView btnPair = ViewBindings.findChildViewById(rootView, id);
      if (btnPair == null) {
        break missingId;
      }

      id = R.id.btnScan;
      TextView btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.etCode;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvScanHint;
      TextView tvScanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvScanHint == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups succeed. The cast throws
      // ClassCastException if the inflated root is not a LinearLayout.
      return new ActivityAddDeviceBinding((LinearLayout) rootView, btnBack, btnPair, btnScan,
          etCode, etName, tvError, tvScanHint);
    }
    // getResourceName turns the numeric id into a package:type/entry string, and that string is
    // appended to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
