/*
 * Binds the connection settings layout to a ConnectionViewModel, so that seven EditTexts write
 * NTRIP parameters and antenna offsets into the objects held by ntripParamsLive and
 * antennaOffsetLive. The constructor resolves views through viewIdMap, clears binding tags and
 * schedules a first pass. executeBindings() consumes mDirtyFlags, re-registers whichever LiveData
 * the set bits call for, and on a full pass attaches one InverseBindingListener per EditText.
 * onFieldChange(), setViewModel() and invalidateAll() only set bits and request a rebind, so every
 * update funnels through that one pass.
 */
package app.binding;

import android.util.SparseIntArray;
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
import androidx.lifecycle.LiveData;

import com.gardelio.R;

import app.calibration.ConnectionViewModel;
import app.dialogs.MountPointParams;
import app.gnss.AntennaOffset;

public class VidocSettingsBinding extends BaseSettingsBinding {

  /**
   * Maps each layout view id to its slot in the array that mapBindings() fills. Slots 0 to 7 are
   * absent because mapBindings() places the root and the seven EditTexts by their binding tags;
   * slots 8 to 61 come from these ids.
   */
  public static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.textview_vidoc_title, 8);
    viewIdMap.put(R.id.view_vidoc_disable, 9);
    viewIdMap.put(R.id.scrollview_vidoc, 10);
    viewIdMap.put(R.id.imageview_vidoc_bluetooth_check, 11);
    viewIdMap.put(R.id.textView_vidoc_bluetooth_select_device, 12);
    viewIdMap.put(R.id.textview_vidoc_offset_title, 13);
    viewIdMap.put(R.id.textview_vidoc_separator1, 14);
    viewIdMap.put(R.id.textview_vidoc_separator4, 15);
    viewIdMap.put(R.id.constraintLayout9, 16);
    viewIdMap.put(R.id.textview_vidoc_offset_X3, 17);
    viewIdMap.put(R.id.constraintlayout_vidoc_offset_X, 18);
    viewIdMap.put(R.id.textview_vidoc_offset_Y3, 19);
    viewIdMap.put(R.id.constraintlayout_vidoc_offset_Y, 20);
    viewIdMap.put(R.id.textview_vidoc_offset_Z3, 21);
    viewIdMap.put(R.id.constraintlayout_vidoc_offset_Z, 22);
    viewIdMap.put(R.id.imageview_vidoc_offset_information, 23);
    viewIdMap.put(R.id.constraintlayout_vidoc_peripheral, 24);
    viewIdMap.put(R.id.constraintlayout_vidoc_bluetooth, 25);
    viewIdMap.put(R.id.textView_vidoc_bluetooth_title, 26);
    viewIdMap.put(R.id.textView_vidoc_bluetooth_sub_title, 27);
    viewIdMap.put(R.id.progressbar_sites_load_upload, 28);
    viewIdMap.put(R.id.textview_vidoc_separator, 29);
    viewIdMap.put(R.id.constraintlayout_vidoc_satellite, 30);
    viewIdMap.put(R.id.imageview_vidoc_satellite, 31);
    viewIdMap.put(R.id.textView_vidoc_satellite_title, 32);
    viewIdMap.put(R.id.textView_vidoc_satellite_subtitle, 33);
    viewIdMap.put(R.id.textView_vidoc_satellite_angle, 34);
    viewIdMap.put(R.id.imageView_vidoc_satellite_arrow, 35);
    viewIdMap.put(R.id.imageview_vidoc_ntrip_check, 36);
    viewIdMap.put(R.id.textView_vidoc_ntrip_details, 37);
    viewIdMap.put(R.id.linearlayout_ntrip, 38);
    viewIdMap.put(R.id.constraintlayout_vidoc_ntrip_hostname, 39);
    viewIdMap.put(R.id.constraintlayout_vidoc_ntrip_portnumber, 40);
    viewIdMap.put(R.id.constraintlayout_vidoc_ntrip_username, 41);
    viewIdMap.put(R.id.constraintlayout_vidoc_ntrip_password, 42);
    viewIdMap.put(R.id.imageview_vidoc_mountpoint_check, 43);
    viewIdMap.put(R.id.progressbar_vidoc_connection_connect, 44);
    viewIdMap.put(R.id.textView_vidoc_mountpoint_select, 45);
    viewIdMap.put(R.id.constraintlayout_vidoc_mountpoint, 46);
    viewIdMap.put(R.id.textView_vidoc_mountpoint_subtitle, 47);
    viewIdMap.put(R.id.textView_vidoc_mountpoint_title, 48);
    viewIdMap.put(R.id.imageView_vidoc_mountpoint_arrow, 49);
    viewIdMap.put(R.id.imageview_vidoc_mountpoint, 50);
    viewIdMap.put(R.id.imageview_vidoc_crs_check, 51);
    viewIdMap.put(R.id.textView_vidoc_crs_select, 52);
    viewIdMap.put(R.id.constraintlayout_vidoc_crs, 53);
    viewIdMap.put(R.id.imageview_vidoc_input_cs_information, 54);
    viewIdMap.put(R.id.textView_vidoc_crs_subtitle, 55);
    viewIdMap.put(R.id.textView_vidoc_crs_title, 56);
    viewIdMap.put(R.id.imageView_vidoc_crs_arrow, 57);
    viewIdMap.put(R.id.imageview_vidoc_crs, 58);
    viewIdMap.put(R.id.button_vidoc_ntrip_validate, 59);
    viewIdMap.put(R.id.textview_vidoc_connect, 60);
    viewIdMap.put(R.id.textview_vidoc_cancel, 61);
  }

  /**
   * Pending-work bits: 0x1 means antennaOffsetLive changed, 0x2 means ntripParamsLive changed, 0x4
   * means the view model was replaced, and 0x8 means a full pass. The constructor overwrites the
   * -1 start value before any pass runs.
   */
  public long mDirtyFlags = -1L;

  public VidocSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 62 is the size of the views array, one more than the highest slot, 61, in viewIdMap.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 62, null, viewIdMap));
  }

  private VidocSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] views) {
    // The 2 gives the base class room for two observed fields, ids 0 and 1. The EditText casts do
    // not follow slot order: editTextVidoc1 is slot 4, while editTextVidoc5 is slot 1.
    super(bindingComponent, root, 2,
                (Button) views[59],
                (ConstraintLayout) views[16],
                (ConstraintLayout) views[0],
                (ConstraintLayout) views[25],
                (ConstraintLayout) views[53],
                (ConstraintLayout) views[46],
                (ConstraintLayout) views[39],
                (ConstraintLayout) views[42],
                (ConstraintLayout) views[40],
                (ConstraintLayout) views[41],
                (ConstraintLayout) views[18],
                (ConstraintLayout) views[20],
                (ConstraintLayout) views[22],
                (ConstraintLayout) views[24],
                (ConstraintLayout) views[30],
                (EditText) views[4],
                (EditText) views[7],
                (EditText) views[5],
                (EditText) views[6],
                (EditText) views[1],
                (EditText) views[2],
                (EditText) views[3],
                (ImageView) views[57],
                (ImageView) views[49],
                (ImageView) views[35],
                (ImageView) views[11],
                (ImageView) views[58],
                (ImageView) views[51],
                (ImageView) views[54],
                (ImageView) views[50],
                (ImageView) views[43],
                (ImageView) views[36],
                (ImageView) views[23],
                (ImageView) views[31],
                (LinearLayout) views[38],
                (ProgressBar) views[28],
                (ProgressBar) views[44],
                (ScrollView) views[10],
                (TextView) views[12],
                (TextView) views[27],
                (TextView) views[26],
                (TextView) views[52],
                (TextView) views[55],
                (TextView) views[56],
                (TextView) views[45],
                (TextView) views[47],
                (TextView) views[48],
                (TextView) views[37],
                (TextView) views[34],
                (TextView) views[33],
                (TextView) views[32],
                (TextView) views[61],
                (TextView) views[60],
                (TextView) views[13],
                (TextView) views[17],
                (TextView) views[19],
                (TextView) views[21],
                (TextView) views[29],
                (TextView) views[14],
                (TextView) views[15],
                (TextView) views[8],
                (View) views[9]);
    // With the views resolved, the binding tags that mapBindings() read are cleared, leaving these
    // views untagged.
    this.constraintlayoutVidoc.setTag(null);
    this.editTextVidoc1.setTag(null);
    this.editTextVidoc2.setTag(null);
    this.editTextVidoc3.setTag(null);
    this.editTextVidoc4.setTag(null);
    this.editTextVidoc5.setTag(null);
    this.editTextVidoc6.setTag(null);
    this.editTextVidoc7.setTag(null);
    // Storing this instance under the dataBinding tag of the root lets the library find the
    // binding again from its root view.
    root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // The first-pass bit alone triggers both LiveData reads and the watcher setup in executeBindings().
            mDirtyFlags = 0x8L;
        }
        // Asks the base class to run a pass, which then sees only bit 0x8.
        requestRebind();
  }

  /**
   * Reports pending work while any bit is set. executeBindings() clears all bits at once, so after
   * a pass this returns false until a field change, setViewModel() or invalidateAll() sets a bit
   * again.
   */
  @Override
  public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

  /**
   * Called by the base class when an observed LiveData changes. A true result means a bit was set
   * and a pass is needed.
   */
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids match those passed to updateLiveDataRegistration() in executeBindings(): 0 is summaryLive and 1 is statusLive. Other
        // ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSummaryLive((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 1 :
                return onChangeViewModelStatusLive((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }
  /**
   * LiveData changes arrive with fieldId 0, which sets 0x1 so that the next pass re-registers
   * antennaOffsetLive. Any other fieldId sets nothing and returns false.
   */
  private boolean onChangeViewModelSummaryLive(androidx.lifecycle.MutableLiveData ViewModelSummaryLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
  /**
   * Same rule for observed field 1: fieldId 0 sets 0x2 so that the next pass re-registers
   * ntripParamsLive.
   */
  private boolean onChangeViewModelStatusLive(androidx.lifecycle.MutableLiveData ViewModelStatusLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

  @Override
  public void setViewModel(ConnectionViewModel ViewModel) {
        // The model is stored before the bit is set, so the requested pass reads the new model.
        // Passing null makes that pass drop both LiveData registrations.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is in both masks in executeBindings(), so a new model makes the next pass re-read summaryLive
            // and statusLive.
            mDirtyFlags |= 0x4L;
        }
        // Tells this binding's property-change listeners that the variable changed before the pass
        // is requested.
        notifyPropertyChanged(1);
        requestRebind();
    }

  // Registers the observed LiveData and installs the text watchers on the first pass.
  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Snapshot and reset happen under one lock, so a bit set by another thread during this pass is
    // kept for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    // Read once; the rest of the pass uses this local even if setViewModel() runs meanwhile.
    ConnectionViewModel viewModel = mViewModel;

    // 0xf covers all four bits, so any pending bit enters this block.
    if ((dirtyFlags & 0xfL) != 0L) {
                // 0xd is 0x1|0x4|0x8, so antennaOffsetLive is re-registered when it changed, the
                // model changed, or on a full pass. With flags 0x2, 0x2 & 0xd is 0 and this block
                // is skipped.
                if ((dirtyFlags & 0xdL) != 0L) {
                        LiveData viewModelSummaryLive;
                        // With no view model, null is passed to updateLiveDataRegistration() for this id.
                        if (viewModel != null) {
                            viewModelSummaryLive = viewModel.antennaOffsetLive;
                        } else {
                            viewModelSummaryLive = null;
                        }
                        // Registers antennaOffsetLive as observed field 0, replacing whatever
                        // LiveData held that id before.
                        updateLiveDataRegistration(0, viewModelSummaryLive);
                        if (viewModelSummaryLive != null) {
                            AntennaOffset viewModelSummaryLiveGet = (AntennaOffset) viewModelSummaryLive.getValue();
                        }
                }
                // 0xe is 0x2|0x4|0x8, the same rule for ntripParamsLive; with flags 0x1, 0x1 & 0xe
                // is 0 and this block is skipped.
                if ((dirtyFlags & 0xeL) != 0L) {
                        LiveData viewModelStatusLive;
                        if (viewModel != null) {
                            viewModelStatusLive = viewModel.ntripParamsLive;
                        } else {
                            viewModelStatusLive = null;
                        }
                        // Observed field 1, which matches case 1 in onFieldChange().
                        updateLiveDataRegistration(1, viewModelStatusLive);
                        if (viewModelStatusLive != null) {
                            MountPointParams viewModelStatusLiveGet = (MountPointParams) viewModelStatusLive.getValue();
                        }
                }
    }
    // Bit 0x8 is set only by the constructor and invalidateAll(), so the listeners are attached
    // then and stay in place across LiveData updates and model changes.
    if ((dirtyFlags & 0x8L) != 0L) {
        // The three nulls leave the before, on and after text hooks unset; the listener in the
        // last slot is called on each text change.
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextVidoc1, null, null, null, hostnameWatcher);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextVidoc2, null, null, null, passwordWatcher);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextVidoc3, null, null, null, portWatcher);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextVidoc4, null, null, null, usernameWatcher);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextVidoc5, null, null, null, offsetXWatcher);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextVidoc6, null, null, null, offsetYWatcher);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextVidoc7, null, null, null, offsetZWatcher);
    }
  }

  /**
   * Copies editTextVidoc1's text into host of the current NTRIP params object. Each guard stops
   * silently when the model, its LiveData or its value is null, so typing before a value exists
   * changes nothing.
   */
  public androidx.databinding.InverseBindingListener hostnameWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.String callbackArg0 = ConnectionViewModel.readText(editTextVidoc1);
            ConnectionViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData ViewModelStatusLiveItem = viewModel.ntripParamsLive;
                if (ViewModelStatusLiveItem != null) {
                    MountPointParams statusLiveValue = (MountPointParams) ViewModelStatusLiveItem.getValue();
                    if (statusLiveValue != null) {
                        // The value object is changed in place and setValue() is not called, so
                        // LiveData observers get no dispatch for this edit.
                        statusLiveValue.host = callbackArg0;
                    }
                }
            }
        }
        };
  /**
   * Same path as hostnameWatcher, storing editTextVidoc2's text as password.
   */
  public androidx.databinding.InverseBindingListener passwordWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.String callbackArg0 = ConnectionViewModel.readText(editTextVidoc2);
            ConnectionViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData ViewModelStatusLiveItem = viewModel.ntripParamsLive;
                if (ViewModelStatusLiveItem != null) {
                    MountPointParams statusLiveValue = (MountPointParams) ViewModelStatusLiveItem.getValue();
                    if (statusLiveValue != null) {
                        statusLiveValue.password = callbackArg0;
                    }
                }
            }
        }
        };
  /**
   * Reads the raw text and parses it as an int. For example, "2101" stores 2101, while "", " 2101"
   * or "99999999999" (beyond int range) throw and store 0.
   */
  public androidx.databinding.InverseBindingListener portWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.String text = editTextVidoc3.getText().toString();
            int callbackArg = 0;
            try {
                callbackArg = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // an unparsable port is stored as 0
            }
            ConnectionViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData ViewModelStatusLiveItem = viewModel.ntripParamsLive;
                if (ViewModelStatusLiveItem != null) {
                    MountPointParams statusLiveValue = (MountPointParams) ViewModelStatusLiveItem.getValue();
                    if (statusLiveValue != null) {
                        statusLiveValue.port = callbackArg;
                    }
                }
            }
        }
        };
  /**
   * Same path as hostnameWatcher, storing editTextVidoc4's text in mountPoint of the params
   * object.
   */
  public androidx.databinding.InverseBindingListener usernameWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.String callbackArg0 = ConnectionViewModel.readText(editTextVidoc4);
            ConnectionViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData ViewModelStatusLiveItem = viewModel.ntripParamsLive;
                if (ViewModelStatusLiveItem != null) {
                    MountPointParams statusLiveValue = (MountPointParams) ViewModelStatusLiveItem.getValue();
                    if (statusLiveValue != null) {
                        statusLiveValue.mountPoint = callbackArg0;
                    }
                }
            }
        }
        };
  /**
   * Writes the Float from readFloat() into offsetX of the current AntennaOffset value, with the
   * same null guards as the NTRIP listeners and again without setValue().
   */
  public androidx.databinding.InverseBindingListener offsetXWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.Float callbackArg0 = ConnectionViewModel.readFloat(editTextVidoc5);
            ConnectionViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData ViewModelSummaryLiveItem = viewModel.antennaOffsetLive;
                if (ViewModelSummaryLiveItem != null) {
                    AntennaOffset summaryLiveValue = (AntennaOffset) ViewModelSummaryLiveItem.getValue();
                    if (summaryLiveValue != null) {
                        summaryLiveValue.offsetX = callbackArg0;
                    }
                }
            }
        }
        };
  /**
   * Same path as offsetXWatcher, with editTextVidoc6 feeding offsetY.
   */
  public androidx.databinding.InverseBindingListener offsetYWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.Float callbackArg0 = ConnectionViewModel.readFloat(editTextVidoc6);
            ConnectionViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData ViewModelSummaryLiveItem = viewModel.antennaOffsetLive;
                if (ViewModelSummaryLiveItem != null) {
                    AntennaOffset summaryLiveValue = (AntennaOffset) ViewModelSummaryLiveItem.getValue();
                    if (summaryLiveValue != null) {
                        summaryLiveValue.offsetY = callbackArg0;
                    }
                }
            }
        }
        };
  /**
   * Same path as offsetXWatcher, with editTextVidoc7 feeding offsetZ.
   */
  public androidx.databinding.InverseBindingListener offsetZWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.Float callbackArg0 = ConnectionViewModel.readFloat(editTextVidoc7);
            ConnectionViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData ViewModelSummaryLiveItem = viewModel.antennaOffsetLive;
                if (ViewModelSummaryLiveItem != null) {
                    AntennaOffset summaryLiveValue = (AntennaOffset) ViewModelSummaryLiveItem.getValue();
                    if (summaryLiveValue != null) {
                        summaryLiveValue.offsetZ = callbackArg0;
                    }
                }
            }
        }
        };

    /**
     * Assigns 0x8 instead of OR-ing it in. Because 0x8 falls in both masks, the next pass still
     * re-registers both LiveData and reattaches the listeners, so the dropped bits are covered.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * variableId is not checked, so any ConnectionViewModel becomes the view model. A null
     * variable fails instanceof and returns false, so clearing the model takes setViewModel(null).
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout's only variable is its view model.
        if (variable instanceof ConnectionViewModel) {
            setViewModel((ConnectionViewModel) variable);
            return true;
        }
        return false;
    }
}
