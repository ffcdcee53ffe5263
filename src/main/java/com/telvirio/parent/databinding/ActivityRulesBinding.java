/*
 * Binds R.layout.activity_rules and holds 27 references besides the root: an ImageView, nineteen
 * TextViews, five LinearLayouts, a RatioBar and a nested NavBarBinding. bind looks them up in a
 * fixed order. The view with ID navBar is found as a plain View and passed to NavBarBinding.bind,
 * so this class exposes a nested binding rather than that view. The first missing ID aborts with a
 * NullPointerException naming it. Both inflate overloads end in bind, and getRoot returns the top
 * LinearLayout.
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
import com.telvirio.shared.widget.RatioBar;

public final class ActivityRulesBinding implements ViewBinding {
  /**
   * This is the layout root, exposed through getRoot with its LinearLayout type kept so callers
   * need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnKitMinus;

  @NonNull
  public final TextView btnKitPlus;

  @NonNull
  public final TextView btnKitSend;

  @NonNull
  public final TextView btnMinusAppend;

  @NonNull
  public final TextView btnMinusCount;

  @NonNull
  public final TextView btnMinusInterval;

  @NonNull
  public final TextView btnPlusAppend;

  @NonNull
  public final TextView btnPlusCount;

  @NonNull
  public final TextView btnPlusInterval;

  @NonNull
  public final TextView btnSave;

  /**
   * This field holds a binding object, not a View. Child views inside navBar are reached through
   * its fields rather than as fields of this class.
   */
  @NonNull
  public final NavBarBinding navBar;

  @NonNull
  public final LinearLayout presetRow;

  /**
   * RatioBar is a custom view class, so the view with this ID must be declared as that class for
   * the lookup in bind to succeed.
   */
  @NonNull
  public final RatioBar ratioBar;

  @NonNull
  public final LinearLayout ratioRows;

  @NonNull
  public final LinearLayout rowKit;

  @NonNull
  public final LinearLayout rowPauseMedia;

  @NonNull
  public final LinearLayout rowStack;

  @NonNull
  public final TextView tvAppend;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvGroup;

  @NonNull
  public final TextView tvInterval;

  @NonNull
  public final TextView tvKitCount;

  @NonNull
  public final TextView tvKitLeft;

  @NonNull
  public final TextView tvPauseMedia;

  @NonNull
  public final TextView tvRatioSum;

  @NonNull
  public final TextView tvStack;

  /**
   * Argument order must match the call in bind exactly. Many neighbouring parameters share the
   * TextView type, so swapping two would still compile and bind the wrong views to the fields.
   */
  private ActivityRulesBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnKitMinus, @NonNull TextView btnKitPlus, @NonNull TextView btnKitSend,
      @NonNull TextView btnMinusAppend, @NonNull TextView btnMinusCount,
      @NonNull TextView btnMinusInterval, @NonNull TextView btnPlusAppend,
      @NonNull TextView btnPlusCount, @NonNull TextView btnPlusInterval, @NonNull TextView btnSave,
      @NonNull NavBarBinding navBar, @NonNull LinearLayout presetRow, @NonNull RatioBar ratioBar,
      @NonNull LinearLayout ratioRows, @NonNull LinearLayout rowKit,
      @NonNull LinearLayout rowPauseMedia, @NonNull LinearLayout rowStack,
      @NonNull TextView tvAppend, @NonNull TextView tvCount, @NonNull TextView tvGroup,
      @NonNull TextView tvInterval, @NonNull TextView tvKitCount, @NonNull TextView tvKitLeft,
      @NonNull TextView tvPauseMedia, @NonNull TextView tvRatioSum, @NonNull TextView tvStack) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnKitMinus = btnKitMinus;
    this.btnKitPlus = btnKitPlus;
    this.btnKitSend = btnKitSend;
    this.btnMinusAppend = btnMinusAppend;
    this.btnMinusCount = btnMinusCount;
    this.btnMinusInterval = btnMinusInterval;
    this.btnPlusAppend = btnPlusAppend;
    this.btnPlusCount = btnPlusCount;
    this.btnPlusInterval = btnPlusInterval;
    this.btnSave = btnSave;
    this.navBar = navBar;
    this.presetRow = presetRow;
    this.ratioBar = ratioBar;
    this.ratioRows = ratioRows;
    this.rowKit = rowKit;
    this.rowPauseMedia = rowPauseMedia;
    this.rowStack = rowStack;
    this.tvAppend = tvAppend;
    this.tvCount = tvCount;
    this.tvGroup = tvGroup;
    this.tvInterval = tvInterval;
    this.tvKitCount = tvKitCount;
    this.tvKitLeft = tvKitLeft;
    this.tvPauseMedia = tvPauseMedia;
    this.tvRatioSum = tvRatioSum;
    this.tvStack = tvStack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root, then adds it to parent
    // only when asked; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRulesBinding bind(@NonNull View rootView) {
    // id stays in scope after the labeled block so the failure path can name the lookup that broke
    // out.
    int id;
    // Every lookup below either breaks out on null or falls through to the next. Only a run with
    // no breaks reaches the return, so a result always has all 27 references set.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnKitMinus;
      TextView btnKitMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnKitMinus == null) {
        break missingId;
      }

      id = R.id.btnKitPlus;
      TextView btnKitPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnKitPlus == null) {
        break missingId;
      }

      id = R.id.btnKitSend;
      TextView btnKitSend = ViewBindings.findChildViewById(rootView, id);
      if (btnKitSend == null) {
        break missingId;
      }

      id = R.id.btnMinusAppend;
      TextView btnMinusAppend = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusAppend == null) {
        break missingId;
      }

      id = R.id.btnMinusCount;
      TextView btnMinusCount = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusCount == null) {
        break missingId;
      }

      id = R.id.btnMinusInterval;
      TextView btnMinusInterval = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusInterval == null) {
        break missingId;
      }

      id = R.id.btnPlusAppend;
      TextView btnPlusAppend = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusAppend == null) {
        break missingId;
      }

      id = R.id.btnPlusCount;
      TextView btnPlusCount = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusCount == null) {
        break missingId;
      }

      id = R.id.btnPlusInterval;
      TextView btnPlusInterval = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusInterval == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.navBar;
      // This ID is fetched as a plain View because its value is passed on to NavBarBinding.bind
      // instead of being stored directly.
      View navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }
      // The nested binding is built at this point in the sequence, so any exception it raises
      // propagates before presetRow and the later IDs are looked up. That exception does not pass
      // through the missing-ID path below.
      NavBarBinding binding_navBar = NavBarBinding.bind(navBar);

      id = R.id.presetRow;
      LinearLayout presetRow = ViewBindings.findChildViewById(rootView, id);
      if (presetRow == null) {
        break missingId;
      }

      id = R.id.ratioBar;
      // The result is cast to RatioBar on assignment, so a view of a different class carrying this
      // ID fails with ClassCastException, not the missing-ID exception.
      RatioBar ratioBar = ViewBindings.findChildViewById(rootView, id);
      if (ratioBar == null) {
        break missingId;
      }

      id = R.id.ratioRows;
      LinearLayout ratioRows = ViewBindings.findChildViewById(rootView, id);
      if (ratioRows == null) {
        break missingId;
      }

      id = R.id.rowKit;
      LinearLayout rowKit = ViewBindings.findChildViewById(rootView, id);
      if (rowKit == null) {
        break missingId;
      }

      id = R.id.rowPauseMedia;
      LinearLayout rowPauseMedia = ViewBindings.findChildViewById(rootView, id);
      if (rowPauseMedia == null) {
        break missingId;
      }

      id = R.id.rowStack;
      LinearLayout rowStack = ViewBindings.findChildViewById(rootView, id);
      if (rowStack == null) {
        break missingId;
      }

      id = R.id.tvAppend;
      TextView tvAppend = ViewBindings.findChildViewById(rootView, id);
      if (tvAppend == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvGroup;
      TextView tvGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvGroup == null) {
        break missingId;
      }

      id = R.id.tvInterval;
      TextView tvInterval = ViewBindings.findChildViewById(rootView, id);
      if (tvInterval == null) {
        break missingId;
      }

      id = R.id.tvKitCount;
      TextView tvKitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvKitCount == null) {
        break missingId;
      }

      id = R.id.tvKitLeft;
      TextView tvKitLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvKitLeft == null) {
        break missingId;
      }

      id = R.id.tvPauseMedia;
      TextView tvPauseMedia = ViewBindings.findChildViewById(rootView, id);
      if (tvPauseMedia == null) {
        break missingId;
      }

      id = R.id.tvRatioSum;
      TextView tvRatioSum = ViewBindings.findChildViewById(rootView, id);
      if (tvRatioSum == null) {
        break missingId;
      }

      id = R.id.tvStack;
      TextView tvStack = ViewBindings.findChildViewById(rootView, id);
      if (tvStack == null) {
        break missingId;
      }

      // Passes binding_navBar, not the raw navBar view, into the navBar field. The remaining
      // arguments follow the constructor's parameter order one for one.
      return new ActivityRulesBinding((LinearLayout) rootView, btnBack, btnKitMinus, btnKitPlus,
          btnKitSend, btnMinusAppend, btnMinusCount, btnMinusInterval, btnPlusAppend, btnPlusCount,
          btnPlusInterval, btnSave, binding_navBar, presetRow, ratioBar, ratioRows, rowKit,
          rowPauseMedia, rowStack, tvAppend, tvCount, tvGroup, tvInterval, tvKitCount, tvKitLeft,
          tvPauseMedia, tvRatioSum, tvStack);
    }
    // If, say, tvRatioSum were the first absent view, id would be R.id.tvRatioSum and the message
    // would end in :id/tvRatioSum. Views after it, such as tvStack, are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
