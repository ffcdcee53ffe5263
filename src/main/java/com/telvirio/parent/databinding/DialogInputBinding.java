/*
 * Binds the views of the dialog_input layout, whose root is a ScrollView, to typed final fields.
 * inflate creates the layout and passes the root to bind; bind also accepts a root inflated
 * elsewhere. bind finds six children by ID, throws naming the first missing one, and otherwise
 * calls the private constructor, so each field is non-null once built.
 */
package com.telvirio.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;

public final class DialogInputBinding implements ViewBinding {
  /**
   * Typed as ScrollView, the one root type in this set that is not a LinearLayout; getRoot returns
   * that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final LinearLayout inputs;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that only bind, after its null checks, can create a binding.
   */
  private DialogInputBinding(@NonNull ScrollView rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnOk, @NonNull LinearLayout inputs, @NonNull TextView tvDesc,
      @NonNull TextView tvError, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.inputs = inputs;
    this.tvDesc = tvDesc;
    this.tvError = tvError;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is returned without container layout params and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent's layout params apply; if
    // attachToParent is true, parent must not be null for addView.
    View root = inflater.inflate(R.layout.dialog_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // id is written before every lookup, so on a break it names the view that was not found.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.inputs;
      LinearLayout inputs = ViewBindings.findChildViewById(rootView, id);
      if (inputs == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This cast needs a ScrollView root; a layout whose root is another type fails here with
      // ClassCastException.
      return new DialogInputBinding((ScrollView) rootView, btnCancel, btnOk, inputs, tvDesc,
          tvError, tvTitle);
    }
    // For example, if btnCancel and btnOk exist but inputs does not, id is R.id.inputs and the
    // message reports its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
