/*
 * Binds the views of the item_question_pick layout (a LinearLayout root holding one CheckBox and
 * three TextViews) into final fields, so callers reach them without repeated lookups. Callers
 * either inflate the layout through an inflate overload, which hands its root to bind, or pass an
 * already inflated root to bind directly. bind checks that every required child exists before any
 * instance is built, so a constructed binding never holds a null view.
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
 * 选题行布局 binding。
 */
public final class ItemQuestionPickBinding implements ViewBinding {
  /**
   * Layout root, reached by callers only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbPick;

  @NonNull
  public final TextView tvOptions;

  @NonNull
  public final TextView tvStem;

  @NonNull
  public final TextView tvTags;

  private ItemQuestionPickBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbPick,
      @NonNull TextView tvOptions, @NonNull TextView tvStem, @NonNull TextView tvTags) {
    this.rootView = rootView;
    this.cbPick = cbPick;
    this.tvOptions = tvOptions;
    this.tvStem = tvStem;
    this.tvTags = tvTags;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuestionPickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater so the returned view is the item root rather than the parent,
   * while a given parent still supplies layout params. The root is then added by hand, so
   * attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ItemQuestionPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_question_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuestionPickBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cbPick;
      CheckBox cbPick = ViewBindings.findChildViewById(rootView, id);
      if (cbPick == null) {
        break missingId;
      }

      id = R.id.tvOptions;
      TextView tvOptions = ViewBindings.findChildViewById(rootView, id);
      if (tvOptions == null) {
        break missingId;
      }

      id = R.id.tvStem;
      TextView tvStem = ViewBindings.findChildViewById(rootView, id);
      if (tvStem == null) {
        break missingId;
      }

      id = R.id.tvTags;
      TextView tvTags = ViewBindings.findChildViewById(rootView, id);
      if (tvTags == null) {
        break missingId;
      }

      // The root is cast only after all four children are found; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new ItemQuestionPickBinding((LinearLayout) rootView, cbPick, tvOptions, tvStem, tvTags);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
