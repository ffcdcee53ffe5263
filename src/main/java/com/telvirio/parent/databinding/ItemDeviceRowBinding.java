/*
 * Binds item_device_row. Bind looks up btnMore, dot, meta and name under the root by ID, takes the
 * root itself as rowRoot, and the private constructor stores them. If any ID is missing, bind
 * throws and names that ID; otherwise every field is set.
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

public final class ItemDeviceRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnMore;

  /**
   * dot is a plain View, so the layout may use any view class for it.
   */
  @NonNull
  public final View dot;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout rowRoot;

  private ItemDeviceRowBinding(@NonNull LinearLayout rootView, @NonNull TextView btnMore,
      @NonNull View dot, @NonNull TextView meta, @NonNull TextView name,
      @NonNull LinearLayout rowRoot) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.dot = dot;
    this.meta = meta;
    this.name = name;
    this.rowRoot = rowRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching happens in the next step, and a
    // null parent there throws NullPointerException.
    View root = inflater.inflate(R.layout.item_device_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The ID is recorded before each search, so a failure reports the first missing view in the
      // order btnMore, dot, meta, name.
      id = R.id.btnMore;
      TextView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.dot;
      View dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // rowRoot is the root itself rather than a searched child; the cast throws
      // ClassCastException if the root is not a LinearLayout, and only after the four lookups
      // succeed.
      LinearLayout rowRoot = (LinearLayout) rootView;

      return new ItemDeviceRowBinding((LinearLayout) rootView, btnMore, dot, meta, name, rowRoot);
    }
    // Turns the failing ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
