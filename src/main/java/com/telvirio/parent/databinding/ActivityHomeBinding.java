/*
 * Holds typed references to the views of the activity_home layout so callers can use them without
 * looking each one up. The two inflate methods build the view tree and pass its root to bind,
 * which looks up each required child by its id and stops at the first one it cannot find, throwing
 * an exception that names that id. Only when every lookup succeeds does bind call the private
 * constructor, which just stores the references. The nav bar is held as its own NavBarBinding,
 * which bind builds from the child view with the navBar id.
 */
package com.telvirio.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;
import com.telvirio.shared.widget.UsageBars;

/**
 * Instances come only from bind, directly or through inflate, so every non-null field comes from a
 * lookup that was checked first. The fields are final and set once, so a binding always points at
 * the views of the tree it was built from.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * This is the root of the inflated layout, which getRoot exposes. It is kept private, unlike the
   * child views, and bind casts it to LinearLayout when building the binding.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is the same view object that bind found under the root, not a copy, so any
   * change made through it shows in the live hierarchy.
   */
  @NonNull
  public final LinearLayout appList;

  @NonNull
  public final FrameLayout bannerSlot;

  @NonNull
  public final LinearLayout btnAddDevice;

  @NonNull
  public final TextView btnInstallGuide;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final LinearLayout cardNoChild;

  @NonNull
  public final LinearLayout cardWrong;

  @NonNull
  public final HorizontalScrollView deviceChipBar;

  @NonNull
  public final LinearLayout deviceChips;

  @NonNull
  public final LinearLayout deviceList;

  @NonNull
  public final FrameLayout mineBanner;

  /**
   * This is a nested binding, not a view: bind finds the navBar view and hands it to
   * NavBarBinding.bind, so the included layout's own children are reached through this object.
   */
  @NonNull
  public final NavBarBinding navBar;

  @NonNull
  public final ScrollView pageDevices;

  @NonNull
  public final ScrollView pageMine;

  @NonNull
  public final ScrollView pageUsage;

  @NonNull
  public final LinearLayout rowCoupon;

  @NonNull
  public final LinearLayout rowFamily;

  @NonNull
  public final LinearLayout rowFamilyTop;

  @NonNull
  public final LinearLayout rowFeedback;

  @NonNull
  public final LinearLayout rowGuide;

  @NonNull
  public final LinearLayout rowHelp;

  @NonNull
  public final LinearLayout rowInvite;

  @NonNull
  public final LinearLayout rowPassword;

  @NonNull
  public final LinearLayout rowPin;

  @NonNull
  public final LinearLayout rowRenew;

  @NonNull
  public final TextView tabDay;

  @NonNull
  public final TextView tabHour;

  @NonNull
  public final TextView tabMonth;

  @NonNull
  public final TextView tabWeek;

  @NonNull
  public final TextView tvAccuracy;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvBannerHint;

  @NonNull
  public final TextView tvChildState;

  @NonNull
  public final TextView tvCouponCount;

  @NonNull
  public final TextView tvHello;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvKitUses;

  @NonNull
  public final TextView tvMineName;

  @NonNull
  public final TextView tvMineRelation;

  @NonNull
  public final TextView tvMineSub;

  @NonNull
  public final TextView tvPinState;

  @NonNull
  public final TextView tvPwdState;

  @NonNull
  public final TextView tvRetryTotal;

  @NonNull
  public final TextView tvSub;

  @NonNull
  public final TextView tvUsageNote;

  @NonNull
  public final TextView tvUsageTotal;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvWrongMore;

  @NonNull
  public final TextView tvWrongTotal;

  /**
   * This is a widget type from the shared module. Its lookup in bind is typed as UsageBars, so the
   * layout must declare that class at this id. If the id held some other view class, the generic
   * assignment would fail with a ClassCastException, not take the missing-view path.
   */
  @NonNull
  public final UsageBars usageBars;

  /**
   * The arguments are positional and most share a type, TextView or LinearLayout, so the compiler
   * cannot catch two swapped arguments. Any change here must keep the same order as the single
   * call in bind.
   */
  private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appList,
      @NonNull FrameLayout bannerSlot, @NonNull LinearLayout btnAddDevice,
      @NonNull TextView btnInstallGuide, @NonNull TextView btnLogout,
      @NonNull LinearLayout cardNoChild, @NonNull LinearLayout cardWrong,
      @NonNull HorizontalScrollView deviceChipBar, @NonNull LinearLayout deviceChips,
      @NonNull LinearLayout deviceList, @NonNull FrameLayout mineBanner,
      @NonNull NavBarBinding navBar, @NonNull ScrollView pageDevices, @NonNull ScrollView pageMine,
      @NonNull ScrollView pageUsage, @NonNull LinearLayout rowCoupon, @NonNull LinearLayout rowFamily,
      @NonNull LinearLayout rowFamilyTop, @NonNull LinearLayout rowFeedback,
      @NonNull LinearLayout rowGuide, @NonNull LinearLayout rowHelp,
      @NonNull LinearLayout rowInvite, @NonNull LinearLayout rowPassword,
      @NonNull LinearLayout rowPin, @NonNull LinearLayout rowRenew, @NonNull TextView tabDay,
      @NonNull TextView tabHour, @NonNull TextView tabMonth, @NonNull TextView tabWeek,
      @NonNull TextView tvAccuracy, @NonNull TextView tvAvatar, @NonNull TextView tvBannerHint,
      @NonNull TextView tvChildState, @NonNull TextView tvCouponCount, @NonNull TextView tvHello,
      @NonNull TextView tvHelp, @NonNull TextView tvKitUses, @NonNull TextView tvMineName,
      @NonNull TextView tvMineRelation, @NonNull TextView tvMineSub, @NonNull TextView tvPinState,
      @NonNull TextView tvPwdState, @NonNull TextView tvRetryTotal, @NonNull TextView tvSub,
      @NonNull TextView tvUsageNote, @NonNull TextView tvUsageTotal, @NonNull TextView tvVersion,
      @NonNull TextView tvWrongMore, @NonNull TextView tvWrongTotal, @NonNull UsageBars usageBars) {
    // The constructor only stores its arguments and checks nothing, because bind has already
    // rejected null for every argument before calling it.
    this.rootView = rootView;
    this.appList = appList;
    this.bannerSlot = bannerSlot;
    this.btnAddDevice = btnAddDevice;
    this.btnInstallGuide = btnInstallGuide;
    this.btnLogout = btnLogout;
    this.cardNoChild = cardNoChild;
    this.cardWrong = cardWrong;
    this.deviceChipBar = deviceChipBar;
    this.deviceChips = deviceChips;
    this.deviceList = deviceList;
    this.mineBanner = mineBanner;
    this.navBar = navBar;
    this.pageDevices = pageDevices;
    this.pageMine = pageMine;
    this.pageUsage = pageUsage;
    this.rowCoupon = rowCoupon;
    this.rowFamily = rowFamily;
    this.rowFamilyTop = rowFamilyTop;
    this.rowFeedback = rowFeedback;
    this.rowGuide = rowGuide;
    this.rowHelp = rowHelp;
    this.rowInvite = rowInvite;
    this.rowPassword = rowPassword;
    this.rowPin = rowPin;
    this.rowRenew = rowRenew;
    this.tabDay = tabDay;
    this.tabHour = tabHour;
    this.tabMonth = tabMonth;
    this.tabWeek = tabWeek;
    this.tvAccuracy = tvAccuracy;
    this.tvAvatar = tvAvatar;
    this.tvBannerHint = tvBannerHint;
    this.tvChildState = tvChildState;
    this.tvCouponCount = tvCouponCount;
    this.tvHello = tvHello;
    this.tvHelp = tvHelp;
    this.tvKitUses = tvKitUses;
    this.tvMineName = tvMineName;
    this.tvMineRelation = tvMineRelation;
    this.tvMineSub = tvMineSub;
    this.tvPinState = tvPinState;
    this.tvPwdState = tvPwdState;
    this.tvRetryTotal = tvRetryTotal;
    this.tvSub = tvSub;
    this.tvUsageNote = tvUsageNote;
    this.tvUsageTotal = tvUsageTotal;
    this.tvVersion = tvVersion;
    this.tvWrongMore = tvWrongMore;
    this.tvWrongTotal = tvWrongTotal;
    this.usageBars = usageBars;
  }

  /**
   * This satisfies ViewBinding with a narrower return type, so callers get the LinearLayout
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params for, so layout_*
    // attributes on the root element are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because parent.addView is called on it. If
   * it is false, parent only serves as the source of layout params.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the right LayoutParams for the root. Passing false
    // keeps the return value as the layout root itself, since attaching here would return the
    // parent instead, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps the layout params that were built against parent.
      parent.addView(root);
    }
    // A freshly inflated layout still goes through all the checks in bind, so a layout file that
    // has lost an id fails here rather than later at first use.
    return bind(root);
  }

  /**
   * This works on any view already inflated from this layout, for example one inflated by other
   * code. Children are searched beneath rootView, and rootView itself must be a LinearLayout,
   * because the cast at the end throws otherwise.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each lookup sets id before it searches, so when a break happens id still holds the id that
    // was not found. Only the first absent view in lookup order is reported. For example, if both
    // tabHour and tvAvatar are missing, the loop exits at tabHour and tvAvatar is never checked.
    missingId: {
      // The lookups follow the order in which the fields are declared, and that order decides
      // which id is reported when several views are absent.
      id = R.id.appList;
      // The result is typed by the local variable through the generic return. A null result means
      // no view with this id exists under rootView.
      LinearLayout appList = ViewBindings.findChildViewById(rootView, id);
      if (appList == null) {
        break missingId;
      }

      id = R.id.bannerSlot;
      FrameLayout bannerSlot = ViewBindings.findChildViewById(rootView, id);
      if (bannerSlot == null) {
        break missingId;
      }

      id = R.id.btnAddDevice;
      LinearLayout btnAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDevice == null) {
        break missingId;
      }

      id = R.id.btnInstallGuide;
      TextView btnInstallGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnInstallGuide == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.cardNoChild;
      LinearLayout cardNoChild = ViewBindings.findChildViewById(rootView, id);
      if (cardNoChild == null) {
        break missingId;
      }

      id = R.id.cardWrong;
      LinearLayout cardWrong = ViewBindings.findChildViewById(rootView, id);
      if (cardWrong == null) {
        break missingId;
      }

      id = R.id.deviceChipBar;
      HorizontalScrollView deviceChipBar = ViewBindings.findChildViewById(rootView, id);
      if (deviceChipBar == null) {
        break missingId;
      }

      id = R.id.deviceChips;
      LinearLayout deviceChips = ViewBindings.findChildViewById(rootView, id);
      if (deviceChips == null) {
        break missingId;
      }

      id = R.id.deviceList;
      LinearLayout deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.mineBanner;
      FrameLayout mineBanner = ViewBindings.findChildViewById(rootView, id);
      if (mineBanner == null) {
        break missingId;
      }

      id = R.id.navBar;
      // Only the existence of this view is checked here, so it stays a plain View. Its own
      // children are checked in the next step, by NavBarBinding.bind.
      View navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }
      // The nested binding is built at once, before the remaining lookups. Any exception it throws
      // leaves this method directly, not through the missingId block, so it is raised even if a
      // later view here is also missing.
      NavBarBinding binding_navBar = NavBarBinding.bind(navBar);

      id = R.id.pageDevices;
      ScrollView pageDevices = ViewBindings.findChildViewById(rootView, id);
      if (pageDevices == null) {
        break missingId;
      }

      id = R.id.pageMine;
      ScrollView pageMine = ViewBindings.findChildViewById(rootView, id);
      if (pageMine == null) {
        break missingId;
      }

      id = R.id.pageUsage;
      ScrollView pageUsage = ViewBindings.findChildViewById(rootView, id);
      if (pageUsage == null) {
        break missingId;
      }

      id = R.id.rowCoupon;
      LinearLayout rowCoupon = ViewBindings.findChildViewById(rootView, id);
      if (rowCoupon == null) {
        break missingId;
      }

      id = R.id.rowFamily;
      LinearLayout rowFamily = ViewBindings.findChildViewById(rootView, id);
      if (rowFamily == null) {
        break missingId;
      }

      id = R.id.rowFamilyTop;
      LinearLayout rowFamilyTop = ViewBindings.findChildViewById(rootView, id);
      if (rowFamilyTop == null) {
        break missingId;
      }

      id = R.id.rowFeedback;
      LinearLayout rowFeedback = ViewBindings.findChildViewById(rootView, id);
      if (rowFeedback == null) {
        break missingId;
      }

      id = R.id.rowGuide;
      LinearLayout rowGuide = ViewBindings.findChildViewById(rootView, id);
      if (rowGuide == null) {
        break missingId;
      }

      id = R.id.rowHelp;
      LinearLayout rowHelp = ViewBindings.findChildViewById(rootView, id);
      if (rowHelp == null) {
        break missingId;
      }

      id = R.id.rowInvite;
      LinearLayout rowInvite = ViewBindings.findChildViewById(rootView, id);
      if (rowInvite == null) {
        break missingId;
      }

      id = R.id.rowPassword;
      LinearLayout rowPassword = ViewBindings.findChildViewById(rootView, id);
      if (rowPassword == null) {
        break missingId;
      }

      id = R.id.rowPin;
      LinearLayout rowPin = ViewBindings.findChildViewById(rootView, id);
      if (rowPin == null) {
        break missingId;
      }

      id = R.id.rowRenew;
      LinearLayout rowRenew = ViewBindings.findChildViewById(rootView, id);
      if (rowRenew == null) {
        break missingId;
      }

      id = R.id.tabDay;
      TextView tabDay = ViewBindings.findChildViewById(rootView, id);
      if (tabDay == null) {
        break missingId;
      }

      id = R.id.tabHour;
      TextView tabHour = ViewBindings.findChildViewById(rootView, id);
      if (tabHour == null) {
        break missingId;
      }

      id = R.id.tabMonth;
      TextView tabMonth = ViewBindings.findChildViewById(rootView, id);
      if (tabMonth == null) {
        break missingId;
      }

      id = R.id.tabWeek;
      TextView tabWeek = ViewBindings.findChildViewById(rootView, id);
      if (tabWeek == null) {
        break missingId;
      }

      id = R.id.tvAccuracy;
      TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvAccuracy == null) {
        break missingId;
      }

      id = R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvBannerHint;
      TextView tvBannerHint = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerHint == null) {
        break missingId;
      }

      id = R.id.tvChildState;
      TextView tvChildState = ViewBindings.findChildViewById(rootView, id);
      if (tvChildState == null) {
        break missingId;
      }

      id = R.id.tvCouponCount;
      TextView tvCouponCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponCount == null) {
        break missingId;
      }

      id = R.id.tvHello;
      TextView tvHello = ViewBindings.findChildViewById(rootView, id);
      if (tvHello == null) {
        break missingId;
      }

      id = R.id.tvHelp;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tvKitUses;
      TextView tvKitUses = ViewBindings.findChildViewById(rootView, id);
      if (tvKitUses == null) {
        break missingId;
      }

      id = R.id.tvMineName;
      TextView tvMineName = ViewBindings.findChildViewById(rootView, id);
      if (tvMineName == null) {
        break missingId;
      }

      id = R.id.tvMineRelation;
      TextView tvMineRelation = ViewBindings.findChildViewById(rootView, id);
      if (tvMineRelation == null) {
        break missingId;
      }

      id = R.id.tvMineSub;
      TextView tvMineSub = ViewBindings.findChildViewById(rootView, id);
      if (tvMineSub == null) {
        break missingId;
      }

      id = R.id.tvPinState;
      TextView tvPinState = ViewBindings.findChildViewById(rootView, id);
      if (tvPinState == null) {
        break missingId;
      }

      id = R.id.tvPwdState;
      TextView tvPwdState = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdState == null) {
        break missingId;
      }

      id = R.id.tvRetryTotal;
      TextView tvRetryTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvRetryTotal == null) {
        break missingId;
      }

      id = R.id.tvSub;
      TextView tvSub = ViewBindings.findChildViewById(rootView, id);
      if (tvSub == null) {
        break missingId;
      }

      id = R.id.tvUsageNote;
      TextView tvUsageNote = ViewBindings.findChildViewById(rootView, id);
      if (tvUsageNote == null) {
        break missingId;
      }

      id = R.id.tvUsageTotal;
      TextView tvUsageTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvUsageTotal == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tvWrongMore;
      TextView tvWrongMore = ViewBindings.findChildViewById(rootView, id);
      if (tvWrongMore == null) {
        break missingId;
      }

      id = R.id.tvWrongTotal;
      TextView tvWrongTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvWrongTotal == null) {
        break missingId;
      }

      id = R.id.usageBars;
      // This is the last check. Getting past it means every required view was found, and control
      // reaches the return below.
      UsageBars usageBars = ViewBindings.findChildViewById(rootView, id);
      if (usageBars == null) {
        break missingId;
      }

      // The cast of rootView happens only now, after every child has been found. A root of the
      // wrong type therefore fails with a ClassCastException only when the rest of the layout is
      // complete.
      return new ActivityHomeBinding((LinearLayout) rootView, appList, bannerSlot, btnAddDevice,
          btnInstallGuide, btnLogout, cardNoChild, cardWrong, deviceChipBar, deviceChips, deviceList,
          mineBanner, binding_navBar, pageDevices, pageMine, pageUsage, rowCoupon, rowFamily,
          rowFamilyTop, rowFeedback, rowGuide, rowHelp, rowInvite, rowPassword, rowPin, rowRenew,
          tabDay, tabHour, tabMonth, tabWeek, tvAccuracy, tvAvatar, tvBannerHint, tvChildState,
          tvCouponCount, tvHello, tvHelp, tvKitUses, tvMineName, tvMineRelation, tvMineSub,
          tvPinState, tvPwdState, tvRetryTotal, tvSub, tvUsageNote, tvUsageTotal, tvVersion,
          tvWrongMore, tvWrongTotal, usageBars);
    }
    // This is reached only through a break, so id names a view that exists in R but is absent
    // under rootView. getResourceName gives the full name, in the form package:id/entry, for
    // example "com.telvirio.parent:id/tabDay".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so neither inflate nor bind declares it, and it reaches
    // whatever code called inflate. Using the earlier example, the message reads "Missing required
    // view with ID: com.telvirio.parent:id/tabDay".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
