/*
 * Gives typed access to the views of the activity_subscription layout. Both inflate overloads
 * inflate that layout and pass the root to bind, and bind can also be called on a root inflated
 * elsewhere. bind finds ten child views by ID in a fixed order, throws on the first missing one,
 * and otherwise builds the binding from them and the LinearLayout root. Every field is final and
 * non-null, set once in the private constructor.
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

public final class ActivitySubscriptionBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout, so callers get the concrete root type without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnPay;

  @NonNull
  public final LinearLayout payAli;

  @NonNull
  public final LinearLayout payWx;

  @NonNull
  public final TextView radioAli;

  @NonNull
  public final TextView radioWx;

  @NonNull
  public final TextView tvPayNote;

  @NonNull
  public final TextView tvSubDevice;

  @NonNull
  public final TextView tvSubEnd;

  @NonNull
  public final TextView tvSubPrice;

  private ActivitySubscriptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnPay, @NonNull LinearLayout payAli, @NonNull LinearLayout payWx,
      @NonNull TextView radioAli, @NonNull TextView radioWx, @NonNull TextView tvPayNote,
      @NonNull TextView tvSubDevice, @NonNull TextView tvSubEnd, @NonNull TextView tvSubPrice) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPay = btnPay;
    this.payAli = payAli;
    this.payWx = payWx;
    this.radioAli = radioAli;
    this.radioWx = radioWx;
    this.tvPayNote = tvPayNote;
    this.tvSubDevice = tvSubDevice;
    this.tvSubEnd = tvSubEnd;
    this.tvSubPrice = tvSubPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size layout params during inflation; attaching is done by hand
    // below, so a null parent is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the root was added to parent, the views are resolved from the root itself.
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Each step records its ID in id before searching, so a break leaves id naming the view that
    // was not found.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPay;
      TextView btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.payAli;
      LinearLayout payAli = ViewBindings.findChildViewById(rootView, id);
      if (payAli == null) {
        break missingId;
      }

      id = R.id.payWx;
      LinearLayout payWx = ViewBindings.findChildViewById(rootView, id);
      if (payWx == null) {
        break missingId;
      }

      id = R.id.radioAli;
      TextView radioAli = ViewBindings.findChildViewById(rootView, id);
      if (radioAli == null) {
        break missingId;
      }

      id = R.id.radioWx;
      TextView radioWx = ViewBindings.findChildViewById(rootView, id);
      if (radioWx == null) {
        break missingId;
      }

      id = R.id.tvPayNote;
      TextView tvPayNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPayNote == null) {
        break missingId;
      }

      id = R.id.tvSubDevice;
      TextView tvSubDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvSubDevice == null) {
        break missingId;
      }

      id = R.id.tvSubEnd;
      TextView tvSubEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvSubEnd == null) {
        break missingId;
      }

      id = R.id.tvSubPrice;
      TextView tvSubPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSubPrice == null) {
        break missingId;
      }

      // The cast assumes the root of activity_subscription is a LinearLayout and throws
      // ClassCastException if a different view is passed to bind.
      return new ActivitySubscriptionBinding((LinearLayout) rootView, btnBack, btnPay, payAli,
          payWx, radioAli, radioWx, tvPayNote, tvSubDevice, tvSubEnd, tvSubPrice);
    }
    // For example, if the first five views are found but radioWx is missing, id is R.id.radioWx
    // and the message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
