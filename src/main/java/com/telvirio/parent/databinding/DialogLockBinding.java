/*
 * Holds typed references to the views of the dialog_lock layout, so callers can reach them without
 * repeated lookups. Callers get an instance only through the two inflate methods or through bind.
 * Inflate builds the view tree and passes its root to bind. Bind finds each required child by ID
 * and hands all of them to the private constructor. Every field is final and non-null once built,
 * so the binding stays tied to the one tree it came from. A layout lacking any listed ID makes
 * bind throw instead of returning a partial binding.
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

public final class DialogLockBinding implements ViewBinding {
  /**
   * Root of the tree in which the other fields were found; it is exposed only through getRoot and
   * typed LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnApply;

  @NonNull
  public final TextView btnFree;

  @NonNull
  public final TextView btnMinus;

  @NonNull
  public final TextView btnPlus;

  /**
   * dotNow, dotSched and dotTimed are declared as plain View, so the layout may use any view class
   * for them, and callers get only View methods without casting.
   */
  @NonNull
  public final View dotNow;

  @NonNull
  public final View dotSched;

  @NonNull
  public final View dotTimed;

  @NonNull
  public final LinearLayout optNow;

  @NonNull
  public final LinearLayout optSched;

  @NonNull
  public final LinearLayout optTimed;

  @NonNull
  public final LinearLayout rowMinutes;

  @NonNull
  public final LinearLayout rowWindow;

  @NonNull
  public final TextView tvCur;

  @NonNull
  public final TextView tvCurPill;

  @NonNull
  public final TextView tvEnd;

  @NonNull
  public final TextView tvMinutes;

  @NonNull
  public final TextView tvNowDesc;

  @NonNull
  public final TextView tvNowTitle;

  @NonNull
  public final TextView tvSchedTitle;

  @NonNull
  public final TextView tvStart;

  @NonNull
  public final TextView tvTimedTitle;

  @NonNull
  public final TextView tvWindowHint;

  /**
   * Private, so instances come only from bind, which finds every argument in the same tree; the
   * constructor stores the references without checking them.
   */
  private DialogLockBinding(@NonNull LinearLayout rootView, @NonNull TextView btnApply,
      @NonNull TextView btnFree, @NonNull TextView btnMinus, @NonNull TextView btnPlus,
      @NonNull View dotNow, @NonNull View dotSched, @NonNull View dotTimed,
      @NonNull LinearLayout optNow, @NonNull LinearLayout optSched, @NonNull LinearLayout optTimed,
      @NonNull LinearLayout rowMinutes, @NonNull LinearLayout rowWindow, @NonNull TextView tvCur,
      @NonNull TextView tvCurPill, @NonNull TextView tvEnd, @NonNull TextView tvMinutes,
      @NonNull TextView tvNowDesc, @NonNull TextView tvNowTitle, @NonNull TextView tvSchedTitle,
      @NonNull TextView tvStart, @NonNull TextView tvTimedTitle, @NonNull TextView tvWindowHint) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnFree = btnFree;
    this.btnMinus = btnMinus;
    this.btnPlus = btnPlus;
    this.dotNow = dotNow;
    this.dotSched = dotSched;
    this.dotTimed = dotTimed;
    this.optNow = optNow;
    this.optSched = optSched;
    this.optTimed = optTimed;
    this.rowMinutes = rowMinutes;
    this.rowWindow = rowWindow;
    this.tvCur = tvCur;
    this.tvCurPill = tvCurPill;
    this.tvEnd = tvEnd;
    this.tvMinutes = tvMinutes;
    this.tvNowDesc = tvNowDesc;
    this.tvNowTitle = tvNowTitle;
    this.tvSchedTitle = tvSchedTitle;
    this.tvStart = tvStart;
    this.tvTimedTitle = tvTimedTitle;
    this.tvWindowHint = tvWindowHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLockBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without a parent's layout parameters and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. The parent is passed only so the inflater can
    // build layout parameters matching it, and the returned view stays the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.dialog_lock, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent set to true reaches this call and throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path below; reaching
    // the return inside it means all 22 views were found.
    missingId: {
      // id is set before every lookup, so when a lookup fails it still holds the failing ID.
      // Lookups run in this fixed order and stop at the first miss: if both tvCur and tvEnd are
      // absent, only tvCur is reported.
      id = R.id.btnApply;
      // findChildViewById searches only below rootView and returns null when the ID is absent. A
      // view with this ID but not a TextView throws ClassCastException on assignment instead of
      // reaching the null check.
      TextView btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btnFree;
      TextView btnFree = ViewBindings.findChildViewById(rootView, id);
      if (btnFree == null) {
        break missingId;
      }

      id = R.id.btnMinus;
      TextView btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btnPlus;
      TextView btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.dotNow;
      View dotNow = ViewBindings.findChildViewById(rootView, id);
      if (dotNow == null) {
        break missingId;
      }

      id = R.id.dotSched;
      View dotSched = ViewBindings.findChildViewById(rootView, id);
      if (dotSched == null) {
        break missingId;
      }

      id = R.id.dotTimed;
      View dotTimed = ViewBindings.findChildViewById(rootView, id);
      if (dotTimed == null) {
        break missingId;
      }

      id = R.id.optNow;
      LinearLayout optNow = ViewBindings.findChildViewById(rootView, id);
      if (optNow == null) {
        break missingId;
      }

      id = R.id.optSched;
      LinearLayout optSched = ViewBindings.findChildViewById(rootView, id);
      if (optSched == null) {
        break missingId;
      }

      id = R.id.optTimed;
      LinearLayout optTimed = ViewBindings.findChildViewById(rootView, id);
      if (optTimed == null) {
        break missingId;
      }

      id = R.id.rowMinutes;
      LinearLayout rowMinutes = ViewBindings.findChildViewById(rootView, id);
      if (rowMinutes == null) {
        break missingId;
      }

      id = R.id.rowWindow;
      LinearLayout rowWindow = ViewBindings.findChildViewById(rootView, id);
      if (rowWindow == null) {
        break missingId;
      }

      id = R.id.tvCur;
      TextView tvCur = ViewBindings.findChildViewById(rootView, id);
      if (tvCur == null) {
        break missingId;
      }

      id = R.id.tvCurPill;
      TextView tvCurPill = ViewBindings.findChildViewById(rootView, id);
      if (tvCurPill == null) {
        break missingId;
      }

      id = R.id.tvEnd;
      TextView tvEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvEnd == null) {
        break missingId;
      }

      id = R.id.tvMinutes;
      TextView tvMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutes == null) {
        break missingId;
      }

      id = R.id.tvNowDesc;
      TextView tvNowDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvNowDesc == null) {
        break missingId;
      }

      id = R.id.tvNowTitle;
      TextView tvNowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNowTitle == null) {
        break missingId;
      }

      id = R.id.tvSchedTitle;
      TextView tvSchedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSchedTitle == null) {
        break missingId;
      }

      id = R.id.tvStart;
      TextView tvStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStart == null) {
        break missingId;
      }

      id = R.id.tvTimedTitle;
      TextView tvTimedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTimedTitle == null) {
        break missingId;
      }

      id = R.id.tvWindowHint;
      TextView tvWindowHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWindowHint == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a LinearLayout
      // throws ClassCastException here.
      return new DialogLockBinding((LinearLayout) rootView, btnApply, btnFree, btnMinus, btnPlus,
          dotNow, dotSched, dotTimed, optNow, optSched, optTimed, rowMinutes, rowWindow, tvCur,
          tvCurPill, tvEnd, tvMinutes, tvNowDesc, tvNowTitle, tvSchedTitle, tvStart, tvTimedTitle,
          tvWindowHint);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message names
    // the view instead of printing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path, so callers never receive a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
