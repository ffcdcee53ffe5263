/*
 * Holds references to the fifteen child views the login layout exposes, plus its ScrollView root,
 * so an activity can reach them without repeated lookups. Both inflate overloads build the view
 * tree from R.layout.activity_login and hand its root to bind. bind looks up each required child
 * in a fixed order and packs them into one instance whose fields are all final. It fails fast: the
 * first absent ID stops the search and is reported by resource name, so a partly filled binding is
 * never returned.
 */
package com.telvirio.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvirio.parent.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * This is the top of the inflated tree. It is kept private and exposed through getRoot, which
   * narrows the return type to ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnFill;

  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final TextView btnRegister;

  @NonNull
  public final TextView btnSendCode;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final TextView labelPassword;

  @NonNull
  public final LinearLayout rowCodeHead;

  @NonNull
  public final LinearLayout rowMode;

  @NonNull
  public final LinearLayout rowServer;

  @NonNull
  public final TextView tabCode;

  @NonNull
  public final TextView tabPassword;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvServer;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * each argument is non-null. The fields are final, so the set of views cannot change after
   * construction.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView btnFill,
      @NonNull TextView btnLogin, @NonNull TextView btnRegister, @NonNull TextView btnSendCode,
      @NonNull EditText etCode, @NonNull EditText etPassword, @NonNull EditText etPhone,
      @NonNull TextView labelPassword, @NonNull LinearLayout rowCodeHead,
      @NonNull LinearLayout rowMode, @NonNull LinearLayout rowServer, @NonNull TextView tabCode,
      @NonNull TextView tabPassword, @NonNull TextView tvError, @NonNull TextView tvServer) {
    this.rootView = rootView;
    this.btnFill = btnFill;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.btnSendCode = btnSendCode;
    this.etCode = etCode;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.labelPassword = labelPassword;
    this.rowCodeHead = rowCodeHead;
    this.rowMode = rowMode;
    this.rowServer = rowServer;
    this.tabCode = tabCode;
    this.tabPassword = tabPassword;
    this.tvError = tvError;
    this.tvServer = tvServer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root by hand when asked. This keeps
    // the value returned by inflate equal to the layout root rather than the parent, which is what
    // bind must receive. Passing the parent still lets the root's layout parameters be built for
    // that container. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    // Each lookup breaks out of this block on null, and success returns from inside it, so
    // reaching the code after the block means a required view is missing. Lookups run in field
    // order, so only the first missing ID is reported even if several are absent.
    missingId: {
      id = R.id.btnFill;
      // findChildViewById searches the children of rootView and their descendants, so the root's
      // own ID never counts as a match.
      TextView btnFill = ViewBindings.findChildViewById(rootView, id);
      if (btnFill == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      TextView btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btnSendCode;
      TextView btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.etCode;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.labelPassword;
      TextView labelPassword = ViewBindings.findChildViewById(rootView, id);
      if (labelPassword == null) {
        break missingId;
      }

      id = R.id.rowCodeHead;
      LinearLayout rowCodeHead = ViewBindings.findChildViewById(rootView, id);
      if (rowCodeHead == null) {
        break missingId;
      }

      id = R.id.rowMode;
      LinearLayout rowMode = ViewBindings.findChildViewById(rootView, id);
      if (rowMode == null) {
        break missingId;
      }

      id = R.id.rowServer;
      LinearLayout rowServer = ViewBindings.findChildViewById(rootView, id);
      if (rowServer == null) {
        break missingId;
      }

      id = R.id.tabCode;
      TextView tabCode = ViewBindings.findChildViewById(rootView, id);
      if (tabCode == null) {
        break missingId;
      }

      id = R.id.tabPassword;
      TextView tabPassword = ViewBindings.findChildViewById(rootView, id);
      if (tabPassword == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvServer;
      TextView tvServer = ViewBindings.findChildViewById(rootView, id);
      if (tvServer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a ScrollView, for example
      // when bind is called on a view from another layout that happens to contain the same IDs.
      return new ActivityLoginBinding((ScrollView) rootView, btnFill, btnLogin, btnRegister,
          btnSendCode, etCode, etPassword, etPhone, labelPassword, rowCodeHead, rowMode, rowServer,
          tabCode, tabPassword, tvError, tvServer);
    }
    // Turns the numeric ID into a readable name of the form package:id/entry. If etPhone were the
    // first absent view, the message would end with :id/etPhone. A NullPointerException is thrown
    // instead of returning null, keeping the @NonNull return contract.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
