/*
 * Abstract data-binding base for the connection settings layout, built on ViewDataBinding. A
 * subclass resolves the layout's views and passes them all to the constructor. The constructor
 * hands the root, binding component and observed-field count to ViewDataBinding, and keeps the
 * outer ConstraintLayout and seven EditTexts as public fields. The subclass implements
 * setViewModel() and writes mViewModel, which its binding pass and text listeners read.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.calibration.ConnectionViewModel;

public abstract class BaseSettingsBinding extends ViewDataBinding {

  /**
   * Holds 0, assigned once in the static initializer below rather than inline.
   */
  public static final int DEFAULT_VALUE;
  /**
   * Current view model, null until setViewModel() runs. The subclass copies it to a local before
   * use, so one pass or one listener call sees a single model even if it is replaced meanwhile.
   */
  public ConnectionViewModel mViewModel;
  /**
   * Outer container of the layout; the subclass clears its binding tag once the views are
   * resolved.
   */
  public final ConstraintLayout constraintlayoutVidoc;
  /**
   * In the subclass, editTextVidoc1 to editTextVidoc4 feed fields of the NTRIP parameter object
   * and editTextVidoc5 to editTextVidoc7 feed the antenna offsets.
   */
  public final EditText editTextVidoc1;
  public final EditText editTextVidoc2;
  public final EditText editTextVidoc3;
  public final EditText editTextVidoc4;
  public final EditText editTextVidoc5;
  public final EditText editTextVidoc6;
  public final EditText editTextVidoc7;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * Takes views the caller has already resolved; no view lookup happens here.
   */
  public BaseSettingsBinding(Object bindingComponent, View root, int localFieldCount,
      Button buttonVidocNtripValidate, ConstraintLayout constraintLayout9,
      ConstraintLayout constraintlayoutVidoc, ConstraintLayout constraintlayoutVidocBluetooth,
      ConstraintLayout constraintlayoutVidocCrs, ConstraintLayout constraintlayoutVidocMountpoint,
      ConstraintLayout constraintlayoutVidocNtripHostname,
      ConstraintLayout constraintlayoutVidocNtripPassword,
      ConstraintLayout constraintlayoutVidocNtripPortnumber,
      ConstraintLayout constraintlayoutVidocNtripUsername,
      ConstraintLayout constraintlayoutVidocOffsetX,
      ConstraintLayout constraintlayoutVidocOffsetY,
      ConstraintLayout constraintlayoutVidocOffsetZ,
      ConstraintLayout constraintlayoutVidocPeripheral,
      ConstraintLayout constraintlayoutVidocSatellite, EditText editTextVidoc1,
      EditText editTextVidoc2, EditText editTextVidoc3, EditText editTextVidoc4,
      EditText editTextVidoc5, EditText editTextVidoc6, EditText editTextVidoc7,
      ImageView imageViewVidocCrsArrow, ImageView imageViewVidocMountpointArrow,
      ImageView imageViewVidocSatelliteArrow,
      ImageView imageViewVidocBluetoothCheck, ImageView imageviewVidocCrs,
      ImageView imageviewVidocCrsCheck, ImageView imageviewVidocInputCsInformation,
      ImageView imageviewVidocMountpoint, ImageView imageviewVidocMountpointCheck,
      ImageView imageviewVidocNtripCheck, ImageView imageviewVidocOffsetInformation,
      ImageView imageviewVidocSatellite, LinearLayout linearlayoutNtrip,
      ProgressBar progressbarSitesLoadUpload, ProgressBar progressbarVidocConnectionConnect,
      ScrollView scrollviewVidoc, TextView textViewVidocBluetoothSelectDevice,
      TextView textViewVidocBluetoothSubTitle, TextView textViewVidocBluetoothTitle,
      TextView textViewVidocCrsSelect, TextView textViewVidocCrsSubtitle,
      TextView textViewVidocCrsTitle, TextView textViewVidocMountpointSelect,
      TextView textViewVidocMountpointSubtitle, TextView textViewVidocMountpointTitle,
      TextView textViewVidocNtripDetails, TextView textViewVidocSatelliteAngle,
      TextView textViewVidocSatelliteSubtitle, TextView textViewVidocSatelliteTitle,
      TextView textviewVidocCancel, TextView textviewVidocConnect,
      TextView textviewVidocOffsetTitle, TextView textviewVidocOffsetX3,
      TextView textviewVidocOffsetY3, TextView textviewVidocOffsetZ3,
      TextView textviewVidocSeparator, TextView textviewVidocSeparator1,
      TextView textviewVidocSeparator4, TextView textviewVidocTitle, View viewVidocDisable) {
    // localFieldCount sizes the base class's table of observed fields, so it must cover every id
    // the subclass registers; VidocSettingsBinding passes 2 for ids 0 and 1.
    super(bindingComponent, root, localFieldCount);
    this.constraintlayoutVidoc = constraintlayoutVidoc;
    this.editTextVidoc1 = editTextVidoc1;
    this.editTextVidoc2 = editTextVidoc2;
    this.editTextVidoc3 = editTextVidoc3;
    this.editTextVidoc4 = editTextVidoc4;
    this.editTextVidoc5 = editTextVidoc5;
    this.editTextVidoc6 = editTextVidoc6;
    this.editTextVidoc7 = editTextVidoc7;
  }

  /**
   * Implementations store the model, set a dirty bit and request a rebind, so the next pass
   * observes the new model's LiveData.
   */
  public abstract void setViewModel(ConnectionViewModel viewModel);
}
