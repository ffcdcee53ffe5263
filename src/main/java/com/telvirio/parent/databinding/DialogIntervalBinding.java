/*
 * Provides typed access to the views of the dialog_interval layout, which holds three NumberPicker
 * fields and three TextView fields. Both inflate overloads inflate the layout and pass its root to
 * bind, and a root inflated elsewhere can go straight to bind. bind finds the six children by ID
 * in order, throws on the first one absent, and builds the binding with the LinearLayout root. All
 * fields are final and set once.
 */
package com.telvirio.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;

public final class DialogIntervalBinding implements ViewBinding {
  /**
   * The root stays private; getRoot returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final NumberPicker npHour;

  @NonNull
  public final NumberPicker npMin;

  @NonNull
  public final NumberPicker npSec;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvPreview;

  /**
   * Reached only from bind, after every picker and text view has been found.
   */
  private DialogIntervalBinding(@NonNull LinearLayout rootView, @NonNull TextView btnOk,
      @NonNull NumberPicker npHour, @NonNull NumberPicker npMin, @NonNull NumberPicker npSec,
      @NonNull TextView tvNote, @NonNull TextView tvPreview) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.npHour = npHour;
    this.npMin = npMin;
    this.npSec = npSec;
    this.tvNote = tvNote;
    this.tvPreview = tvPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIntervalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and returns the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIntervalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, supplies layout params during inflation; attaching is done by the explicit
    // addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_interval, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIntervalBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Setting id before each search means a break leaves it at the ID that was not found, and the
    // earliest missing view in this order is the one named.
    missingId: {
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.npHour;
      NumberPicker npHour = ViewBindings.findChildViewById(rootView, id);
      if (npHour == null) {
        break missingId;
      }

      id = R.id.npMin;
      NumberPicker npMin = ViewBindings.findChildViewById(rootView, id);
      if (npMin == null) {
        break missingId;
      }

      id = R.id.npSec;
      NumberPicker npSec = ViewBindings.findChildViewById(rootView, id);
      if (npSec == null) {
        break missingId;
      }

      id = R.id.tvNote;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.tvPreview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      // Built only after all six lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new DialogIntervalBinding((LinearLayout) rootView, btnOk, npHour, npMin, npSec, tvNote,
          tvPreview);
    }
    // Worked case: with btnOk, npHour and npMin present but npSec absent, id is R.id.npSec and its
    // package:type/entry name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
