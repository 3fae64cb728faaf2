/*
 * Abstract data-binding base for an edit form with two text inputs. It keeps the root layout and
 * both EditTexts, and leaves setViewModel for a subclass to implement.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.dialogs.RenteLixViewModel;

public abstract class GcpEditBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;
  public final EditText firstEdit;
  public final EditText secondEdit;
  public RenteLixViewModel viewModel;

  /**
   * The flags value goes to ViewDataBinding unchanged. The two extra ConstraintLayouts, both table
   * rows, the table and all eight TextViews are accepted but not stored.
   */
  public GcpEditBinding(Object obj, View view, int flags, ConstraintLayout rootLayout, EditText firstEdit, EditText secondEdit, ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, TableRow tableRow1, TableRow tableRow2, TableLayout tableLayout, TextView textView1, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8) {
    super(obj, view, flags);
    this.rootLayout = rootLayout;
    this.firstEdit = firstEdit;
    this.secondEdit = secondEdit;
  }

  public abstract void setViewModel(RenteLixViewModel viewModel);
}
