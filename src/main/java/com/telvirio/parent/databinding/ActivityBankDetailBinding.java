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
 * A view binding class for the layout/activity_bank_detail.xml view.
 */
public final class ActivityBankDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAll;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnNone;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final LinearLayout diffChips;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout questionList;

  @NonNull
  public final LinearLayout rangeChips;

  @NonNull
  public final LinearLayout sortChips;

  @NonNull
  public final TextView tvAvail;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvPicked;

  @NonNull
  public final TextView tvStat;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout typeChips;

  /**
   * The three filter rows and the sort row are plain LinearLayouts that fillChips refills.
   */
  private ActivityBankDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAll,
      @NonNull ImageView btnBack, @NonNull TextView btnNone, @NonNull TextView btnSave,
      @NonNull LinearLayout diffChips, @NonNull EditText etSearch,
      @NonNull LinearLayout questionList, @NonNull LinearLayout rangeChips,
      @NonNull LinearLayout sortChips, @NonNull TextView tvAvail, @NonNull TextView tvEmpty,
      @NonNull TextView tvPicked, @NonNull TextView tvStat, @NonNull TextView tvTitle,
      @NonNull LinearLayout typeChips) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.btnBack = btnBack;
    this.btnNone = btnNone;
    this.btnSave = btnSave;
    this.diffChips = diffChips;
    this.etSearch = etSearch;
    this.questionList = questionList;
    this.rangeChips = rangeChips;
    this.sortChips = sortChips;
    this.tvAvail = tvAvail;
    this.tvEmpty = tvEmpty;
    this.tvPicked = tvPicked;
    this.tvStat = tvStat;
    this.tvTitle = tvTitle;
    this.typeChips = typeChips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBankDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBankDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so root is the layout's own view for bind. Attaching, if asked, is done by
    // addView, which throws on a null parent.
    View root = inflater.inflate(R.layout.activity_bank_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBankDetailBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in field order and stop at the first null. That view's id stays in id for the
    // message.
    missingId: {
      id = R.id.btnAll;
      TextView btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnNone;
      TextView btnNone = ViewBindings.findChildViewById(rootView, id);
      if (btnNone == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.diffChips;
      LinearLayout diffChips = ViewBindings.findChildViewById(rootView, id);
      if (diffChips == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.questionList;
      LinearLayout questionList = ViewBindings.findChildViewById(rootView, id);
      if (questionList == null) {
        break missingId;
      }

      id = R.id.rangeChips;
      LinearLayout rangeChips = ViewBindings.findChildViewById(rootView, id);
      if (rangeChips == null) {
        break missingId;
      }

      id = R.id.sortChips;
      LinearLayout sortChips = ViewBindings.findChildViewById(rootView, id);
      if (sortChips == null) {
        break missingId;
      }

      id = R.id.tvAvail;
      TextView tvAvail = ViewBindings.findChildViewById(rootView, id);
      if (tvAvail == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvPicked;
      TextView tvPicked = ViewBindings.findChildViewById(rootView, id);
      if (tvPicked == null) {
        break missingId;
      }

      id = R.id.tvStat;
      TextView tvStat = ViewBindings.findChildViewById(rootView, id);
      if (tvStat == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.typeChips;
      LinearLayout typeChips = ViewBindings.findChildViewById(rootView, id);
      if (typeChips == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the bound root is a LinearLayout.
      return new ActivityBankDetailBinding((LinearLayout) rootView, btnAll, btnBack, btnNone,
          btnSave, diffChips, etSearch, questionList, rangeChips, sortChips, tvAvail, tvEmpty,
          tvPicked, tvStat, tvTitle, typeChips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is always an exception, never a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
