/*
 * Binds the item_wrong layout, a LinearLayout root holding seven required views (five TextViews,
 * one CheckBox and a nested LinearLayout), into final fields. inflate builds the tree from
 * R.layout.item_wrong and passes its root to bind, the only path that constructs an instance. bind
 * resolves the children one at a time in field order and stops at the first absent one, naming it
 * in a NullPointerException. As a result, each field of a built binding refers to a view that was
 * actually found.
 */
package com.telvirio.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;

/**
 * 错题行布局 binding。
 */
public final class ItemWrongBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a TextView. The generic lookup result is assigned to this type in bind, so the layout
   * element must be a TextView or subclass, or the assignment throws ClassCastException.
   */
  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final CheckBox cbSel;

  /**
   * A LinearLayout nested inside the row, separate from the root; the binding only holds it and
   * adds no children of its own.
   */
  @NonNull
  public final LinearLayout optBox;

  @NonNull
  public final TextView tvBank;

  @NonNull
  public final TextView tvRightAnswer;

  @NonNull
  public final TextView tvStem;

  @NonNull
  public final TextView tvYourAnswer;

  private ItemWrongBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRetry,
      @NonNull CheckBox cbSel, @NonNull LinearLayout optBox, @NonNull TextView tvBank,
      @NonNull TextView tvRightAnswer, @NonNull TextView tvStem, @NonNull TextView tvYourAnswer) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.cbSel = cbSel;
    this.optBox = optBox;
    this.tvBank = tvBank;
    this.tvRightAnswer = tvRightAnswer;
    this.tvStem = tvStem;
    this.tvYourAnswer = tvYourAnswer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the row is inflated detached and without parent layout params.
   */
  @NonNull
  public static ItemWrongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWrongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflated item root as the return value, so bind receives the row itself even
    // when a parent is given for layout params.
    View root = inflater.inflate(R.layout.item_wrong, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWrongBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The check order decides which id is reported when several are missing: btnRetry first,
      // tvYourAnswer last.
      id = R.id.btnRetry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.cbSel;
      CheckBox cbSel = ViewBindings.findChildViewById(rootView, id);
      if (cbSel == null) {
        break missingId;
      }

      id = R.id.optBox;
      LinearLayout optBox = ViewBindings.findChildViewById(rootView, id);
      if (optBox == null) {
        break missingId;
      }

      id = R.id.tvBank;
      TextView tvBank = ViewBindings.findChildViewById(rootView, id);
      if (tvBank == null) {
        break missingId;
      }

      id = R.id.tvRightAnswer;
      TextView tvRightAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvRightAnswer == null) {
        break missingId;
      }

      id = R.id.tvStem;
      TextView tvStem = ViewBindings.findChildViewById(rootView, id);
      if (tvStem == null) {
        break missingId;
      }

      id = R.id.tvYourAnswer;
      TextView tvYourAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvYourAnswer == null) {
        break missingId;
      }

      // Every local here is non-null, because each failed lookup leaves the block first; the root
      // cast can still throw ClassCastException.
      return new ItemWrongBinding((LinearLayout) rootView, btnRetry, cbSel, optBox, tvBank,
          tvRightAnswer, tvStem, tvYourAnswer);
    }
    // Only the first missing id reaches the message, even if later ones are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
