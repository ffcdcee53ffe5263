/*
 * Gives typed access to the views of the item_device_card layout: inflate builds it, bind locates
 * each required view, and the private constructor stores them in final fields. Twenty-four views
 * are searched for by ID beneath the root. cardRoot is not searched for but is the root itself, so
 * cardRoot and getRoot() return the same object. Binding either yields every field non-null or
 * throws, naming the first ID it could not find.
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

public final class ItemDeviceCardBinding implements ViewBinding {
  /**
   * Same object as cardRoot; this field backs getRoot, while cardRoot is the public handle to the
   * same view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnLockNow;

  @NonNull
  public final TextView btnManage;

  @NonNull
  public final TextView btnQuiz;

  @NonNull
  public final TextView btnQuizNow;

  @NonNull
  public final TextView btnShotNow;

  /**
   * Not found by ID: bind assigns the root view itself here, because the child search it uses
   * covers only views below the root.
   */
  @NonNull
  public final LinearLayout cardRoot;

  @NonNull
  public final LinearLayout colAnswer;

  @NonNull
  public final LinearLayout colKit;

  @NonNull
  public final LinearLayout colNext;

  @NonNull
  public final LinearLayout colUse;

  @NonNull
  public final LinearLayout colWrong;

  /**
   * dotSel is declared as a TextView, so the element with that ID must be a TextView or bind fails
   * with ClassCastException.
   */
  @NonNull
  public final TextView dotSel;

  @NonNull
  public final TextView pillLock;

  @NonNull
  public final TextView pillStatus;

  /**
   * pillStatus and pillStatusOld are both required; removing either ID from the layout makes bind
   * throw.
   */
  @NonNull
  public final TextView pillStatusOld;

  @NonNull
  public final TextView tvAnswerCount;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvExpire;

  @NonNull
  public final TextView tvKitsLeft;

  @NonNull
  public final TextView tvLockInfo;

  @NonNull
  public final TextView tvNextIn;

  @NonNull
  public final TextView tvNextLock;

  @NonNull
  public final TextView tvOnline;

  @NonNull
  public final TextView tvUseTime;

  @NonNull
  public final TextView tvWrongCount;

  /**
   * Takes the root and cardRoot as separate arguments although bind passes the same view for both;
   * it performs no checks of its own.
   */
  private ItemDeviceCardBinding(@NonNull LinearLayout rootView, @NonNull TextView btnLockNow,
      @NonNull TextView btnManage, @NonNull TextView btnQuiz, @NonNull TextView btnQuizNow,
      @NonNull TextView btnShotNow, @NonNull LinearLayout cardRoot, @NonNull LinearLayout colAnswer,
      @NonNull LinearLayout colKit, @NonNull LinearLayout colNext, @NonNull LinearLayout colUse,
      @NonNull LinearLayout colWrong, @NonNull TextView dotSel, @NonNull TextView pillLock,
      @NonNull TextView pillStatus, @NonNull TextView pillStatusOld,
      @NonNull TextView tvAnswerCount, @NonNull TextView tvDeviceName, @NonNull TextView tvExpire,
      @NonNull TextView tvKitsLeft, @NonNull TextView tvLockInfo, @NonNull TextView tvNextIn,
      @NonNull TextView tvNextLock, @NonNull TextView tvOnline, @NonNull TextView tvUseTime,
      @NonNull TextView tvWrongCount) {
    this.rootView = rootView;
    this.btnLockNow = btnLockNow;
    this.btnManage = btnManage;
    this.btnQuiz = btnQuiz;
    this.btnQuizNow = btnQuizNow;
    this.btnShotNow = btnShotNow;
    this.cardRoot = cardRoot;
    this.colAnswer = colAnswer;
    this.colKit = colKit;
    this.colNext = colNext;
    this.colUse = colUse;
    this.colWrong = colWrong;
    this.dotSel = dotSel;
    this.pillLock = pillLock;
    this.pillStatus = pillStatus;
    this.pillStatusOld = pillStatusOld;
    this.tvAnswerCount = tvAnswerCount;
    this.tvDeviceName = tvDeviceName;
    this.tvExpire = tvExpire;
    this.tvKitsLeft = tvKitsLeft;
    this.tvLockInfo = tvLockInfo;
    this.tvNextIn = tvNextIn;
    this.tvNextLock = tvNextLock;
    this.tvOnline = tvOnline;
    this.tvUseTime = tvUseTime;
    this.tvWrongCount = tvWrongCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so no parent layout parameters are applied and the root is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the result stays the card root; the parent only shapes its
    // layout parameters.
    View root = inflater.inflate(R.layout.item_device_card, parent, false);
    if (attachToParent) {
      // With a null parent and attachToParent set to true, addView below throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this block to the exception path; only a full set of views
    // reaches the return.
    missingId: {
      // id is updated before each search, so the exception names the first missing view in this
      // listed order, even if later ones are absent too.
      id = R.id.btnLockNow;
      // The generic lookup result is cast on assignment, so a view with this ID but of another
      // class throws ClassCastException rather than returning null.
      TextView btnLockNow = ViewBindings.findChildViewById(rootView, id);
      if (btnLockNow == null) {
        break missingId;
      }

      id = R.id.btnManage;
      TextView btnManage = ViewBindings.findChildViewById(rootView, id);
      if (btnManage == null) {
        break missingId;
      }

      id = R.id.btnQuiz;
      TextView btnQuiz = ViewBindings.findChildViewById(rootView, id);
      if (btnQuiz == null) {
        break missingId;
      }

      id = R.id.btnQuizNow;
      TextView btnQuizNow = ViewBindings.findChildViewById(rootView, id);
      if (btnQuizNow == null) {
        break missingId;
      }

      id = R.id.btnShotNow;
      TextView btnShotNow = ViewBindings.findChildViewById(rootView, id);
      if (btnShotNow == null) {
        break missingId;
      }

      // Cast here, after the five button lookups and before the column lookups, so a root that is
      // not a LinearLayout fails with ClassCastException at this point rather than with the
      // missing-ID message.
      LinearLayout cardRoot = (LinearLayout) rootView;

      id = R.id.colAnswer;
      LinearLayout colAnswer = ViewBindings.findChildViewById(rootView, id);
      if (colAnswer == null) {
        break missingId;
      }

      id = R.id.colKit;
      LinearLayout colKit = ViewBindings.findChildViewById(rootView, id);
      if (colKit == null) {
        break missingId;
      }

      id = R.id.colNext;
      LinearLayout colNext = ViewBindings.findChildViewById(rootView, id);
      if (colNext == null) {
        break missingId;
      }

      id = R.id.colUse;
      LinearLayout colUse = ViewBindings.findChildViewById(rootView, id);
      if (colUse == null) {
        break missingId;
      }

      id = R.id.colWrong;
      LinearLayout colWrong = ViewBindings.findChildViewById(rootView, id);
      if (colWrong == null) {
        break missingId;
      }

      id = R.id.dotSel;
      TextView dotSel = ViewBindings.findChildViewById(rootView, id);
      if (dotSel == null) {
        break missingId;
      }

      id = R.id.pillLock;
      TextView pillLock = ViewBindings.findChildViewById(rootView, id);
      if (pillLock == null) {
        break missingId;
      }

      id = R.id.pillStatus;
      TextView pillStatus = ViewBindings.findChildViewById(rootView, id);
      if (pillStatus == null) {
        break missingId;
      }

      id = R.id.pillStatusOld;
      TextView pillStatusOld = ViewBindings.findChildViewById(rootView, id);
      if (pillStatusOld == null) {
        break missingId;
      }

      id = R.id.tvAnswerCount;
      TextView tvAnswerCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAnswerCount == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvExpire;
      TextView tvExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvExpire == null) {
        break missingId;
      }

      id = R.id.tvKitsLeft;
      TextView tvKitsLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvKitsLeft == null) {
        break missingId;
      }

      id = R.id.tvLockInfo;
      TextView tvLockInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvLockInfo == null) {
        break missingId;
      }

      id = R.id.tvNextIn;
      TextView tvNextIn = ViewBindings.findChildViewById(rootView, id);
      if (tvNextIn == null) {
        break missingId;
      }

      id = R.id.tvNextLock;
      TextView tvNextLock = ViewBindings.findChildViewById(rootView, id);
      if (tvNextLock == null) {
        break missingId;
      }

      id = R.id.tvOnline;
      TextView tvOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvOnline == null) {
        break missingId;
      }

      id = R.id.tvUseTime;
      TextView tvUseTime = ViewBindings.findChildViewById(rootView, id);
      if (tvUseTime == null) {
        break missingId;
      }

      id = R.id.tvWrongCount;
      TextView tvWrongCount = ViewBindings.findChildViewById(rootView, id);
      if (tvWrongCount == null) {
        break missingId;
      }

      // The root cast repeats the one already done for cardRoot and so cannot fail here; both
      // arguments refer to one object.
      return new ItemDeviceCardBinding((LinearLayout) rootView, btnLockNow, btnManage, btnQuiz,
          btnQuizNow, btnShotNow, cardRoot, colAnswer, colKit, colNext, colUse, colWrong, dotSel,
          pillLock, pillStatus, pillStatusOld, tvAnswerCount, tvDeviceName, tvExpire, tvKitsLeft,
          tvLockInfo, tvNextIn, tvNextLock, tvOnline, tvUseTime, tvWrongCount);
    }
    // Converts the recorded ID to its package:type/entry name for the message; nothing is returned
    // on this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
