/*
 * Collects the views of the dialog_family layout into a binding object with typed final fields.
 * The inflate overloads inflate that layout and hand the root to bind, which can also take a root
 * inflated elsewhere. bind resolves six child views by ID in order and throws naming the first one
 * that is absent, so a constructed binding never holds a null view. The root is a LinearLayout and
 * is reachable through getRoot.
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

public final class DialogFamilyBinding implements ViewBinding {
  /**
   * Private root, narrowed to LinearLayout by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCopyFamily;

  @NonNull
  public final TextView btnJoinFamily;

  @NonNull
  public final TextView btnNewFamilyCode;

  @NonNull
  public final TextView dlgFamilyCode;

  @NonNull
  public final TextView dlgFamilyMeta;

  @NonNull
  public final TextView tvFamilyIntro;

  /**
   * Called only from bind once each of the six views has been found.
   */
  private DialogFamilyBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCopyFamily,
      @NonNull TextView btnJoinFamily, @NonNull TextView btnNewFamilyCode,
      @NonNull TextView dlgFamilyCode, @NonNull TextView dlgFamilyMeta,
      @NonNull TextView tvFamilyIntro) {
    this.rootView = rootView;
    this.btnCopyFamily = btnCopyFamily;
    this.btnJoinFamily = btnJoinFamily;
    this.btnNewFamilyCode = btnNewFamilyCode;
    this.dlgFamilyCode = dlgFamilyCode;
    this.dlgFamilyMeta = dlgFamilyMeta;
    this.tvFamilyIntro = tvFamilyIntro;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFamilyBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the root free for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFamilyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, shapes the root's layout params; the explicit addView below needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_family, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFamilyBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Lookups run in declaration order, and id tracks the current one so that a break reports
    // exactly the view that failed.
    missingId: {
      id = R.id.btnCopyFamily;
      TextView btnCopyFamily = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyFamily == null) {
        break missingId;
      }

      id = R.id.btnJoinFamily;
      TextView btnJoinFamily = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinFamily == null) {
        break missingId;
      }

      id = R.id.btnNewFamilyCode;
      TextView btnNewFamilyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnNewFamilyCode == null) {
        break missingId;
      }

      id = R.id.dlgFamilyCode;
      TextView dlgFamilyCode = ViewBindings.findChildViewById(rootView, id);
      if (dlgFamilyCode == null) {
        break missingId;
      }

      id = R.id.dlgFamilyMeta;
      TextView dlgFamilyMeta = ViewBindings.findChildViewById(rootView, id);
      if (dlgFamilyMeta == null) {
        break missingId;
      }

      id = R.id.tvFamilyIntro;
      TextView tvFamilyIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvFamilyIntro == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException at this cast.
      return new DialogFamilyBinding((LinearLayout) rootView, btnCopyFamily, btnJoinFamily,
          btnNewFamilyCode, dlgFamilyCode, dlgFamilyMeta, tvFamilyIntro);
    }
    // For example, with the three buttons present but dlgFamilyCode missing, id is
    // R.id.dlgFamilyCode and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
