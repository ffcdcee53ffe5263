/*
 * Binds the item_subject layout (a LinearLayout root with four TextViews) into final fields. The
 * inflate overloads build the view tree and hand its root to bind. bind looks up each child by id
 * in a fixed order and throws on the first one missing, so an instance exists only when all four
 * were found. The root itself is stored twice: as the private rootView behind getRoot and as the
 * public field root.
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

/**
 * 科目行布局 binding。
 */
public final class ItemSubjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same LinearLayout instance as rootView, not a child; bind fills both from the one argument.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvCheck;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvLetter;

  @NonNull
  public final TextView tvName;

  private ItemSubjectBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout root,
      @NonNull TextView tvCheck, @NonNull TextView tvCount, @NonNull TextView tvLetter,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.root = root;
    this.tvCheck = tvCheck;
    this.tvCount = tvCount;
    this.tvLetter = tvLetter;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the row stays detached and gets no layout params from a parent.
   */
  @NonNull
  public static ItemSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the inflater returns the item root, which bind needs; addView
    // attaches it afterwards when asked, and throws if parent is null.
    View root = inflater.inflate(R.layout.item_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubjectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    LinearLayout root = (LinearLayout) rootView;
    int id;
    missingId: {
      id = R.id.tvCheck;
      TextView tvCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvCheck == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvLetter;
      TextView tvLetter = ViewBindings.findChildViewById(rootView, id);
      if (tvLetter == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the rootView cast repeats the one above on
      // the same object.
      return new ItemSubjectBinding((LinearLayout) rootView, root, tvCheck, tvCount, tvLetter,
          tvName);
    }
    // id still holds the last id tried. For example, it is tvLetter when tvCheck and tvCount were
    // found but tvLetter was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
