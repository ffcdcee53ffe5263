/*
 * Binds the bank screen's LinearLayout root to seventeen typed child views, plus a nested binding
 * for the nav bar. Both inflate overloads end in bind. bind looks up each id in a fixed order,
 * hands the nav bar view to NavBarBinding.bind, and builds the object through the private
 * constructor only after every lookup succeeds. A missing child stops the lookups at that point
 * and throws NullPointerException carrying its resource name, so a returned binding never holds a
 * null field.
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

/**
 * A view binding class for the layout/activity_bank.xml view.
 */
public final class ActivityBankBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bankList;

  @NonNull
  public final TextView btnAddExtra;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnPoolClear;

  @NonNull
  public final LinearLayout extraList;

  @NonNull
  public final LinearLayout gradeChips;

  /**
   * This field holds the result of NavBarBinding.bind on the view with id navBar, not that view
   * itself.
   */
  @NonNull
  public final NavBarBinding navBar;

  @NonNull
  public final LinearLayout poolBox;

  @NonNull
  public final LinearLayout rowGrade;

  @NonNull
  public final LinearLayout rowStage;

  @NonNull
  public final LinearLayout rowTerm;

  @NonNull
  public final LinearLayout stageChips;

  @NonNull
  public final LinearLayout termChips;

  @NonNull
  public final TextView tvEmptyExtra;

  @NonNull
  public final TextView tvGroup;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvPoolEmpty;

  @NonNull
  public final TextView tvPoolTitle;

  private ActivityBankBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bankList,
      @NonNull TextView btnAddExtra, @NonNull ImageView btnBack, @NonNull TextView btnPoolClear,
      @NonNull LinearLayout extraList, @NonNull LinearLayout gradeChips, @NonNull NavBarBinding navBar,
      @NonNull LinearLayout poolBox, @NonNull LinearLayout rowGrade, @NonNull LinearLayout rowStage,
      @NonNull LinearLayout rowTerm, @NonNull LinearLayout stageChips,
      @NonNull LinearLayout termChips, @NonNull TextView tvEmptyExtra, @NonNull TextView tvGroup,
      @NonNull TextView tvHint, @NonNull TextView tvPoolEmpty, @NonNull TextView tvPoolTitle) {
    this.rootView = rootView;
    this.bankList = bankList;
    this.btnAddExtra = btnAddExtra;
    this.btnBack = btnBack;
    this.btnPoolClear = btnPoolClear;
    this.extraList = extraList;
    this.gradeChips = gradeChips;
    this.navBar = navBar;
    this.poolBox = poolBox;
    this.rowGrade = rowGrade;
    this.rowStage = rowStage;
    this.rowTerm = rowTerm;
    this.stageChips = stageChips;
    this.termChips = termChips;
    this.tvEmptyExtra = tvEmptyExtra;
    this.tvGroup = tvGroup;
    this.tvHint = tvHint;
    this.tvPoolEmpty = tvPoolEmpty;
    this.tvPoolTitle = tvPoolTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the value handed to bind is this layout's own root and
    // not parent. Passing parent still lets the inflater derive layout params.
    View root = inflater.inflate(R.layout.activity_bank, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBankBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each step sets id before its lookup and leaves this block at the first null. For example, if
    // bankList and btnAddExtra are found but btnBack is not, the block exits with id equal to
    // R.id.btnBack and none of the later fifteen lookups run.
    missingId: {
      id = R.id.bankList;
      LinearLayout bankList = ViewBindings.findChildViewById(rootView, id);
      if (bankList == null) {
        break missingId;
      }

      id = R.id.btnAddExtra;
      TextView btnAddExtra = ViewBindings.findChildViewById(rootView, id);
      if (btnAddExtra == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPoolClear;
      TextView btnPoolClear = ViewBindings.findChildViewById(rootView, id);
      if (btnPoolClear == null) {
        break missingId;
      }

      id = R.id.extraList;
      LinearLayout extraList = ViewBindings.findChildViewById(rootView, id);
      if (extraList == null) {
        break missingId;
      }

      id = R.id.gradeChips;
      LinearLayout gradeChips = ViewBindings.findChildViewById(rootView, id);
      if (gradeChips == null) {
        break missingId;
      }

      id = R.id.navBar;
      // The nav bar is fetched as a plain View because it is only passed on to the nested binding
      // on the following line.
      View navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }
      // This call runs before the remaining lookups, so any exception it throws leaves bind here
      // and skips the missing-id report below, even if later views are also absent.
      NavBarBinding binding_navBar = NavBarBinding.bind(navBar);

      id = R.id.poolBox;
      LinearLayout poolBox = ViewBindings.findChildViewById(rootView, id);
      if (poolBox == null) {
        break missingId;
      }

      id = R.id.rowGrade;
      LinearLayout rowGrade = ViewBindings.findChildViewById(rootView, id);
      if (rowGrade == null) {
        break missingId;
      }

      id = R.id.rowStage;
      LinearLayout rowStage = ViewBindings.findChildViewById(rootView, id);
      if (rowStage == null) {
        break missingId;
      }

      id = R.id.rowTerm;
      LinearLayout rowTerm = ViewBindings.findChildViewById(rootView, id);
      if (rowTerm == null) {
        break missingId;
      }

      id = R.id.stageChips;
      LinearLayout stageChips = ViewBindings.findChildViewById(rootView, id);
      if (stageChips == null) {
        break missingId;
      }

      id = R.id.termChips;
      LinearLayout termChips = ViewBindings.findChildViewById(rootView, id);
      if (termChips == null) {
        break missingId;
      }

      id = R.id.tvEmptyExtra;
      TextView tvEmptyExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyExtra == null) {
        break missingId;
      }

      id = R.id.tvGroup;
      TextView tvGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvGroup == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvPoolEmpty;
      TextView tvPoolEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPoolEmpty == null) {
        break missingId;
      }

      id = R.id.tvPoolTitle;
      TextView tvPoolTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPoolTitle == null) {
        break missingId;
      }

      // All eighteen lookups succeeded at this point. Arguments are matched to the constructor by
      // position, and many parameters share a type, so swapping two of them would still compile
      // but store the wrong view in a field.
      return new ActivityBankBinding((LinearLayout) rootView, bankList, btnAddExtra, btnBack,
          btnPoolClear, extraList, gradeChips, binding_navBar, poolBox, rowGrade, rowStage, rowTerm,
          stageChips, termChips, tvEmptyExtra, tvGroup, tvHint, tvPoolEmpty, tvPoolTitle);
    }
    // getResourceName turns the failing id into a package:type/entry string, which the message
    // appends to its fixed prefix so the absent view can be identified in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
