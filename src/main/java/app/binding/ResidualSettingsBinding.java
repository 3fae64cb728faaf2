package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.gardelio.R;

import app.calibration.ConnectionViewModel;
import app.dialogs.RenteLixViewModel;
import app.ixtanix.BitmapConverter;

/**
 * Binds the residual settings layout. Two EditTexts are fed from the rmsErrorLive and
 * pointOutliersLive fields of a RenteLixViewModel, and edits are written back to those fields.
 */
public class ResidualSettingsBinding extends GcpEditBinding {

  /**
   * Maps layout ids to slots in the views array. Slots 0 to 2 are not listed here: the constructor
   * reads them as the root layout and the two EditTexts.
   */
  public static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.textview_residuals_settings_title, 3);
    viewIdMap.put(R.id.textview_residuals_settings_subtitle, 4);
    viewIdMap.put(R.id.table_layout_residual_settings, 5);
    viewIdMap.put(R.id.row_point_outliers, 6);
    viewIdMap.put(R.id.textview_point_outliers, 7);
    viewIdMap.put(R.id.edittextlayout_point_outliers, 8);
    viewIdMap.put(R.id.tv_point_outliers_errmsg, 9);
    viewIdMap.put(R.id.row_rms_error, 10);
    viewIdMap.put(R.id.textview_rms_error, 11);
    viewIdMap.put(R.id.edittextlayout_rms_error, 12);
    viewIdMap.put(R.id.tv_rms_error_errmsg, 13);
    viewIdMap.put(R.id.textview_residuals_settings_done, 14);
    viewIdMap.put(R.id.textview_residuals_settings_back, 15);
  }

  /**
   * Bit 0x1 means rmsErrorLive changed, 0x2 means pointOutliersLive changed, 0x4 means the view
   * model was replaced, and 0x8 marks the first pass. The field starts at -1 (every bit set) until
   * the constructor narrows it to 0x8.
   */
  public long mDirtyFlags = -1L;

  public ResidualSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 16 is the slot count, one more than the highest mapped slot, 15.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, viewIdMap));
  }

  private ResidualSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] views) {
    // The 2 is the number of observed fields, ids 0 and 1 in onFieldChange() and executeBindings().
    super(bindingComponent, root, 2,
                (ConstraintLayout) views[0],
                (EditText) views[1],
                (EditText) views[2],
                (ConstraintLayout) views[8],
                (ConstraintLayout) views[12],
                (TableRow) views[6],
                (TableRow) views[10],
                (TableLayout) views[5],
                (TextView) views[7],
                (TextView) views[15],
                (TextView) views[14],
                (TextView) views[4],
                (TextView) views[3],
                (TextView) views[11],
                (TextView) views[9],
                (TextView) views[13]);
    this.rootLayout.setTag(null);
    this.firstEdit.setTag(null);
    this.secondEdit.setTag(null);
    root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // Only the first-pass bit is set, and it falls in both masks in executeBindings(). The first pass
            // therefore reads both LiveData fields and installs the watchers.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
  }

  /**
   * Reports pending work while any dirty bit remains, including the first-pass bit.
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

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids match those passed to updateLiveDataRegistration() in executeBindings(): 0 is rmsErrorLive and 1 is pointOutliersLive.
        // Any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelRmsErrorLive((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 1 :
                return onChangeViewModelPointOutliersLive((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }
  private boolean onChangeViewModelRmsErrorLive(androidx.lifecycle.MutableLiveData ViewModelRmsErrorLive, int fieldId) {
        // Only fieldId 0 sets the bit. Other ids leave the flags untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
  private boolean onChangeViewModelPointOutliersLive(androidx.lifecycle.MutableLiveData ViewModelPointOutliersLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

  @Override
  public void setViewModel(RenteLixViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x4 is in both masks in executeBindings(), so a new view model makes the next pass re-read both
            // LiveData fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }

  // Registers the observed LiveData and installs the text watchers on the first pass.
  @Override
  public void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Copy and clear under the lock, so bits set while this pass runs are kept for the next
      // pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    RenteLixViewModel viewModel = this.viewModel;

    if ((dirtyFlags & 0xfL) != 0L) {
                // 0xd is 0x1 | 0x4 | 0x8: RMS changed, view model replaced, or first pass.
                if ((dirtyFlags & 0xdL) != 0L) {
                        LiveData viewModelRmsErrorLive;
                        // After setViewModel(null), null is passed to updateLiveDataRegistration() here.
                        if (viewModel != null) {
                            viewModelRmsErrorLive = viewModel.rmsErrorLive;
                        } else {
                            viewModelRmsErrorLive = null;
                        }
                        updateLiveDataRegistration(0, viewModelRmsErrorLive);
                        if (viewModelRmsErrorLive != null) {
                            Float viewModelRmsErrorLiveGet = (Float) viewModelRmsErrorLive.getValue();
                        }
                }
                // 0xe is 0x2 | 0x4 | 0x8: outliers changed, view model replaced, or first pass.
                if ((dirtyFlags & 0xeL) != 0L) {
                        LiveData viewModelPointOutliersLive;
                        if (viewModel != null) {
                            viewModelPointOutliersLive = viewModel.pointOutliersLive;
                        } else {
                            viewModelPointOutliersLive = null;
                        }
                        updateLiveDataRegistration(1, viewModelPointOutliersLive);
                        if (viewModelPointOutliersLive != null) {
                            Float viewModelPointOutliersLiveGet = (Float) viewModelPointOutliersLive.getValue();
                        }
                }
    }
    // Watchers are installed only on the first pass. They read viewModel each time they fire, so
    // a later view model swap needs no reinstall.
    if ((dirtyFlags & 0x8L) != 0L) {
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstEdit, null, null, null, pointOutliersWatcher);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.secondEdit, null, null, null, rmsErrorWatcher);
    }
  }

  // Writes the edited point outliers value back into the view model.
  public androidx.databinding.InverseBindingListener pointOutliersWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.String callbackArg0_ = ConnectionViewModel.readText(firstEdit);
            RenteLixViewModel viewModel = ResidualSettingsBinding.this.viewModel;
            // Edits made while the view model or its LiveData is null are dropped, not queued.
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<Float> ViewModelPointOutliersLiveItem = viewModel.pointOutliersLive;
                if (ViewModelPointOutliersLiveItem != null) {
                    BitmapConverter.toFloat(callbackArg0_);
                    ViewModelPointOutliersLiveItem.setValue(BitmapConverter.toFloat(callbackArg0_));
                }
            }
        }
        };
  // Writes the edited RMS error value back into the view model.
  public androidx.databinding.InverseBindingListener rmsErrorWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange(){
            java.lang.String callbackArg0_ = ConnectionViewModel.readText(secondEdit);
            RenteLixViewModel viewModel = ResidualSettingsBinding.this.viewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<Float> ViewModelRmsErrorLiveItem = viewModel.rmsErrorLive;
                if (ViewModelRmsErrorLiveItem != null) {
                    BitmapConverter.toFloat(callbackArg0_);
                    ViewModelRmsErrorLiveItem.setValue(BitmapConverter.toFloat(callbackArg0_));
                }
            }
        }
        };

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout's only variable is its view model.
        if (variable instanceof RenteLixViewModel) {
            setViewModel((RenteLixViewModel) variable);
            return true;
        }
        return false;
    }
}
