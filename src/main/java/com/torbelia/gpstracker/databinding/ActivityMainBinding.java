/*
 * Gives the main screen's inflated layout typed, final references to its root and fourteen child
 * views, so callers reach each view through a field rather than repeated id lookups. The two
 * inflate methods build the view tree from the layout, and bind accepts a tree that is already
 * inflated; both paths end in bind, which finds every required view and only then builds the
 * instance. Fields are assigned once in the private constructor and never change afterwards.
 */
package com.torbelia.gpstracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torbelia.gpstracker.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, and cast from the bound view in bind, so the layout's root must
   * be a ConstraintLayout or bind fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnLanguage;

  @NonNull
  public final ImageButton btnShareId;

  @NonNull
  public final MaterialButton btnToggle;

  @NonNull
  public final MaterialButton btnTrack;

  @NonNull
  public final MaterialButton btnUpdate;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final LinearLayout layoutDeviceId;

  @NonNull
  public final LinearLayout layoutUpdate;

  @NonNull
  public final TextView txtDeviceId;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtUpdateMandatory;

  @NonNull
  public final TextView txtVersion;

  @NonNull
  public final View viewAccountDot;

  /**
   * Private so that bind is the only way to create an instance, which is what lets every field be
   * marked non-null: bind reaches this call only after each lookup returned a view.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnLanguage,
      @NonNull ImageButton btnShareId, @NonNull MaterialButton btnToggle,
      @NonNull MaterialButton btnTrack, @NonNull MaterialButton btnUpdate,
      @NonNull ImageView imgLogo, @NonNull LinearLayout layoutButtons,
      @NonNull LinearLayout layoutDeviceId, @NonNull LinearLayout layoutUpdate,
      @NonNull TextView txtDeviceId, @NonNull TextView txtStatus,
      @NonNull TextView txtUpdateMandatory, @NonNull TextView txtVersion,
      @NonNull View viewAccountDot) {
    this.rootView = rootView;
    this.btnLanguage = btnLanguage;
    this.btnShareId = btnShareId;
    this.btnToggle = btnToggle;
    this.btnTrack = btnTrack;
    this.btnUpdate = btnUpdate;
    this.imgLogo = imgLogo;
    this.layoutButtons = layoutButtons;
    this.layoutDeviceId = layoutDeviceId;
    this.layoutUpdate = layoutUpdate;
    this.txtDeviceId = txtDeviceId;
    this.txtStatus = txtStatus;
    this.txtUpdateMandatory = txtUpdateMandatory;
    this.txtVersion = txtVersion;
    this.viewAccountDot = viewAccountDot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout parameters from the layout are not applied and
    // the view is not attached, so the caller must add it to a window itself, for example as the
    // activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the parent, when given, only supplies layout
    // parameters, and attaching is done by hand below. If attachToParent is true, parent must be
    // non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // id is set before each search rather than after, so that when the block is left early it
      // still holds the id that failed; for example, if both btn_language and txt_status are
      // absent, only btn_language is reported.
      id = R.id.btn_language;
      MaterialButton btnLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnLanguage == null) {
        break missingId;
      }

      id = R.id.btn_share_id;
      ImageButton btnShareId = ViewBindings.findChildViewById(rootView, id);
      if (btnShareId == null) {
        break missingId;
      }

      id = R.id.btn_toggle;
      MaterialButton btnToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      id = R.id.btn_track;
      MaterialButton btnTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnTrack == null) {
        break missingId;
      }

      id = R.id.btn_update;
      MaterialButton btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.layout_buttons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layout_device_id;
      LinearLayout layoutDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeviceId == null) {
        break missingId;
      }

      id = R.id.layout_update;
      LinearLayout layoutUpdate = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdate == null) {
        break missingId;
      }

      id = R.id.txt_device_id;
      TextView txtDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceId == null) {
        break missingId;
      }

      id = R.id.txt_status;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txt_update_mandatory;
      TextView txtUpdateMandatory = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateMandatory == null) {
        break missingId;
      }

      id = R.id.txt_version;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      id = R.id.view_account_dot;
      View viewAccountDot = ViewBindings.findChildViewById(rootView, id);
      if (viewAccountDot == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, btnLanguage, btnShareId,
          btnToggle, btnTrack, btnUpdate, imgLogo, layoutButtons, layoutDeviceId, layoutUpdate,
          txtDeviceId, txtStatus, txtUpdateMandatory, txtVersion, viewAccountDot);
    }
    // getResourceName turns the numeric id into its full package-qualified resource name, which
    // makes the message readable instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the method's non-null return contract, so callers
    // never need to check the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
