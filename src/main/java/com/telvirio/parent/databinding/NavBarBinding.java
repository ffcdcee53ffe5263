/*
 * Binds the nav_bar layout, a LinearLayout root, into fifteen required child views held in public
 * final fields. For each of the five names banks, devices, mine, rules and usage, the binding
 * holds an ImageView icon, a TextView label and a LinearLayout nav view. The inflate overloads
 * create the tree from R.layout.nav_bar and hand its root to bind, which builds the binding only
 * if all fifteen exist. Lookups run grouped by kind (all icons, then all labels, then all nav
 * views), and the first absent id ends the search with a NullPointerException naming that
 * resource.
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
 * 导航栏 binding（5 个入口）。
 */
public final class NavBarBinding implements ViewBinding {
  /**
   * The root, distinct from the five nav LinearLayouts; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Icons are looked up before any label or nav view, so a missing icon is the one reported even
   * if a label is also absent.
   */
  @NonNull
  public final ImageView iconBanks;

  @NonNull
  public final ImageView iconDevices;

  @NonNull
  public final ImageView iconMine;

  @NonNull
  public final ImageView iconRules;

  @NonNull
  public final ImageView iconUsage;

  /**
   * Labels are looked up after all five icons and before the nav views.
   */
  @NonNull
  public final TextView labelBanks;

  @NonNull
  public final TextView labelDevices;

  @NonNull
  public final TextView labelMine;

  @NonNull
  public final TextView labelRules;

  @NonNull
  public final TextView labelUsage;

  /**
   * If the layout gives one of these ids to a view that is not a LinearLayout, the assignment in
   * bind throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final LinearLayout navBanks;

  @NonNull
  public final LinearLayout navDevices;

  @NonNull
  public final LinearLayout navMine;

  @NonNull
  public final LinearLayout navRules;

  @NonNull
  public final LinearLayout navUsage;

  /**
   * Private: instances come only from bind, after every argument has been found non-null.
   */
  private NavBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconBanks,
      @NonNull ImageView iconDevices, @NonNull ImageView iconMine, @NonNull ImageView iconRules,
      @NonNull ImageView iconUsage, @NonNull TextView labelBanks, @NonNull TextView labelDevices,
      @NonNull TextView labelMine, @NonNull TextView labelRules, @NonNull TextView labelUsage,
      @NonNull LinearLayout navBanks, @NonNull LinearLayout navDevices,
      @NonNull LinearLayout navMine, @NonNull LinearLayout navRules,
      @NonNull LinearLayout navUsage) {
    this.rootView = rootView;
    this.iconBanks = iconBanks;
    this.iconDevices = iconDevices;
    this.iconMine = iconMine;
    this.iconRules = iconRules;
    this.iconUsage = iconUsage;
    this.labelBanks = labelBanks;
    this.labelDevices = labelDevices;
    this.labelMine = labelMine;
    this.labelRules = labelRules;
    this.labelUsage = labelUsage;
    this.navBanks = navBanks;
    this.navDevices = navDevices;
    this.navMine = navMine;
    this.navRules = navRules;
    this.navUsage = navUsage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the bar is inflated detached, without layout params from a parent.
   */
  @NonNull
  public static NavBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false so the inflater returns the bar's own root rather than the parent, which is
    // what bind must receive.
    View root = inflater.inflate(R.layout.nav_bar, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With fifteen checks in sequence, suppose iconRules and labelMine are both missing: id is
    // iconRules when the block exits, since icons are checked before labels.
    missingId: {
      id = R.id.iconBanks;
      ImageView iconBanks = ViewBindings.findChildViewById(rootView, id);
      if (iconBanks == null) {
        break missingId;
      }

      id = R.id.iconDevices;
      ImageView iconDevices = ViewBindings.findChildViewById(rootView, id);
      if (iconDevices == null) {
        break missingId;
      }

      id = R.id.iconMine;
      ImageView iconMine = ViewBindings.findChildViewById(rootView, id);
      if (iconMine == null) {
        break missingId;
      }

      id = R.id.iconRules;
      ImageView iconRules = ViewBindings.findChildViewById(rootView, id);
      if (iconRules == null) {
        break missingId;
      }

      id = R.id.iconUsage;
      ImageView iconUsage = ViewBindings.findChildViewById(rootView, id);
      if (iconUsage == null) {
        break missingId;
      }

      id = R.id.labelBanks;
      TextView labelBanks = ViewBindings.findChildViewById(rootView, id);
      if (labelBanks == null) {
        break missingId;
      }

      id = R.id.labelDevices;
      TextView labelDevices = ViewBindings.findChildViewById(rootView, id);
      if (labelDevices == null) {
        break missingId;
      }

      id = R.id.labelMine;
      TextView labelMine = ViewBindings.findChildViewById(rootView, id);
      if (labelMine == null) {
        break missingId;
      }

      id = R.id.labelRules;
      TextView labelRules = ViewBindings.findChildViewById(rootView, id);
      if (labelRules == null) {
        break missingId;
      }

      id = R.id.labelUsage;
      TextView labelUsage = ViewBindings.findChildViewById(rootView, id);
      if (labelUsage == null) {
        break missingId;
      }

      id = R.id.navBanks;
      LinearLayout navBanks = ViewBindings.findChildViewById(rootView, id);
      if (navBanks == null) {
        break missingId;
      }

      id = R.id.navDevices;
      LinearLayout navDevices = ViewBindings.findChildViewById(rootView, id);
      if (navDevices == null) {
        break missingId;
      }

      id = R.id.navMine;
      LinearLayout navMine = ViewBindings.findChildViewById(rootView, id);
      if (navMine == null) {
        break missingId;
      }

      id = R.id.navRules;
      LinearLayout navRules = ViewBindings.findChildViewById(rootView, id);
      if (navRules == null) {
        break missingId;
      }

      id = R.id.navUsage;
      LinearLayout navUsage = ViewBindings.findChildViewById(rootView, id);
      if (navUsage == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a LinearLayout passes all fifteen child
      // checks and then fails here with ClassCastException.
      return new NavBarBinding((LinearLayout) rootView, iconBanks, iconDevices, iconMine, iconRules,
          iconUsage, labelBanks, labelDevices, labelMine, labelRules, labelUsage, navBanks,
          navDevices, navMine, navRules, navUsage);
    }
    // Only the first missing id is reported per call; others appear on later calls once it is
    // present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
