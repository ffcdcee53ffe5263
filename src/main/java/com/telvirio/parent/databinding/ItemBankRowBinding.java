/*
 * Binds the item_bank_row layout. Inflate builds the tree from that layout, and bind finds four
 * TextViews by ID under its LinearLayout root and keeps them in final fields. Lookups run in field
 * order, and the first ID not found stops binding with an exception naming it, so an instance
 * always holds all four views.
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

public final class ItemBankRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLetter;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvPick;

  @NonNull
  public final TextView tvTitle;

  private ItemBankRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLetter,
      @NonNull TextView tvMeta, @NonNull TextView tvPick, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvLetter = tvLetter;
    this.tvMeta = tvMeta;
    this.tvPick = tvPick;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBankRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBankRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied only for layout parameters and attaching is done separately below; a
    // null parent with attachToParent set to true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_bank_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBankRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each step records its ID before searching, so the error path reports the first missing
      // view in the order tvLetter, tvMeta, tvPick, tvTitle.
      id = R.id.tvLetter;
      TextView tvLetter = ViewBindings.findChildViewById(rootView, id);
      if (tvLetter == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvPick;
      TextView tvPick = ViewBindings.findChildViewById(rootView, id);
      if (tvPick == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; the cast is checked only after the four children
      // are found.
      return new ItemBankRowBinding((LinearLayout) rootView, tvLetter, tvMeta, tvPick, tvTitle);
    }
    // The numeric ID is turned into its resource name, so the thrown message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
