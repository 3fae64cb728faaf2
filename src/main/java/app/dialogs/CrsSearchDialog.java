/*
 * Shows a search dialog that filters one of three source lists as the user types. The search mode
 * picks both the title and the list. Horizontal and vertical modes filter allCrs, geoid mode
 * filters geoids, and input mode filters inputCrsList. Each keystroke copies the chosen list,
 * strips out items that fail the query through a removeIf predicate, and posts the result to the
 * UI thread. Work is also posted 100 ms after onCreate. show and onWindowFocusChanged keep a light
 * status bar on the dialog window.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.gcp3.CoordinateSystemListAdapter;
import com.gardelio.R;
import com.gardelio.views.OutputCrsView;
import androidx.core.content.ContextCompat;
import app.crs2.EpsgCoordinateReferenceSystem;
import display.DisplayUtils;
import app.lists.ListUpdater;
import app.actions.ActionRunnable;
import app.task.BackgroundTask;
import text.TextNormalizer;
import ui.PressFadeListener;
import util.WindowUtils;

import java.util.ArrayList;
import android.content.res.Configuration;
import android.view.WindowManager;

public class CrsSearchDialog extends Dialog implements View.OnClickListener {
    /**
     * Source list for HORIZONTAL_CS and VERTICAL_CS searches. Each keystroke filters a copy of it,
     * so this list itself is never trimmed here.
     */
    public ArrayList<EpsgCoordinateReferenceSystem> allCrs;
    public Activity activity;
    public boolean autoSelect;
    public TextView cancelView;
    public CoordinateSystemListAdapter listAdapter;
    /**
     * Source names for GEOID searches. They are filtered against the code of selectedCrs, not a
     * code of their own.
     */
    public ArrayList<String> geoids;
    /**
     * Source list for INPUT_CS searches, filtered with CrsKindFilter kind 0.
     */
    public ArrayList<EpsgCoordinateReferenceSystem> inputCrsList;
    public ConstraintLayout mainLayout;
    public SearchMode mode;
    public EpsgCoordinateReferenceSystem pendingCrs;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public SearchListener searchListener;
    public EditText searchInput;
    public ImageView clearButton;
    public CrsSelectionListener selectionListener;
    public TextView title;
    public EpsgCoordinateReferenceSystem selectedCrs = null;
    public OutputCrsView.Mode outputListener;

    public interface CrsSelectionListener {
        void onCrsSelected(EpsgCoordinateReferenceSystem epsgCoordinateReferenceSystem);
    }

    /**
     * onCreate and the text watcher switch on ordinal(), so reordering these constants changes
     * both the titles and the list each mode filters.
     */
    public enum SearchMode {
        HORIZONTAL_CS,
        VERTICAL_CS,
        GEOID,
        INPUT_CS
    }

    /** Draws a thin separator line below each list row, indented from the left. */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {
        public int leftMargin;
        public Paint separatorDrawable = new Paint();

        public DividerDecoration(Context context) {
            this.separatorDrawable.setColor(ContextCompat.getColor(context, R.color.colorGray));
            this.separatorDrawable.setStrokeWidth(5.0f);
            // 78dp becomes 156px at density 2.0.
            this.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78.0f, context.getResources().getDisplayMetrics());
        }

        @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
        public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
            int width = recyclerView.getWidth();
            // The loop stops one short of the child count, so the last visible row gets no line.
            // With 5 children, 4 lines are drawn.
            for (int i = 0; i < recyclerView.getChildCount() - 1; i++) {
                View childAt = recyclerView.getChildAt(i);
                // The line starts below the row's bottom margin and is 1px high, drawn from the
                // indent to the full width.
                int bottom = childAt.getBottom() + ((RecyclerView.LayoutParams) childAt.getLayoutParams()).bottomMargin;
                canvas.drawRect(this.leftMargin, bottom, width, bottom + 1, this.separatorDrawable);
            }
        }
    }

    public CrsSearchDialog(Activity activity, SearchMode searchMode, OutputCrsView.Mode mode, boolean autoSelect) {
        super(activity);
        this.pendingCrs = null;
        this.activity = activity;
        this.mode = searchMode;
        this.outputListener = mode;
        this.autoSelect = autoSelect;
    }

    /**
     * Call only after onCreate, because mainLayout is assigned there. Landscape at 1920x1080 gives
     * 1129 wide by 981 high. Portrait at 1080x1920 gives 1028 wide by 1745 high. The int casts
     * drop the fractions.
     */
    public void resizeForOrientation(int orientation) {
        DisplayMetrics metrics = DisplayUtils.getMetrics(this.activity.getWindowManager().getDefaultDisplay());
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = this.mainLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = (int) (height / 1.1f);
            layoutParams.width = (int) (width / 1.7f);
        } else {
            layoutParams.height = (int) (height / 1.1f);
            layoutParams.width = (int) (width / 1.05f);
        }
        this.mainLayout.setLayoutParams(layoutParams);
    }

    @Override // android.app.Dialog
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cs_search);
        WindowUtils.setLightStatusBar(getWindow().getDecorView(), true);
        this.cancelView = (TextView) findViewById(R.id.textView_search_cs_cancel);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview_search_cs);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar_search_cs);
        this.searchInput = (EditText) findViewById(R.id.edittext_upload_search);
        this.title = (TextView) findViewById(R.id.textview_search_cs_title);
        this.mainLayout = (ConstraintLayout) findViewById(R.id.constraintlayout_cs_main);
        this.clearButton = (ImageView) findViewById(R.id.imageview_search_cs_clear_search);
        // The mode ordinal picks the title string. Ordinals 0 to 3 cover all four modes.
        int cordinateHelper = this.mode.ordinal();
        if (cordinateHelper == 0) {
            this.title.setText(R.string.crs_output_select_horizontal);
        } else if (cordinateHelper == 1) {
            this.title.setText(R.string.crs_output_select_vertical);
        } else if (cordinateHelper == 2) {
            this.title.setText(R.string.crs_output_select_geoid);
        } else if (cordinateHelper == 3) {
            this.title.setText(R.string.crs_output_search_crs);
        }
        this.searchInput.setEnabled(false);
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear button keeps its space in the layout when hidden.
                if (charSequence.length() == 0) {
                    CrsSearchDialog.this.clearButton.setVisibility(View.INVISIBLE);
                } else {
                    CrsSearchDialog.this.clearButton.setVisibility(View.VISIBLE);
                }
                // The query is normalized, lower-cased and stripped of spaces, so typing "WGS 84"
                // or "wgs84" searches the same way against the filters' space-free names.
                String query = TextNormalizer.normalize(charSequence.toString()).toLowerCase().replace(" ", "");
                int ordinal = CrsSearchDialog.this.mode.ordinal();
                if (ordinal == 0 || ordinal == 1) {
                    // The list is copied before filtering, so the source stays complete. An empty
                    // query skips filtering and shows the whole list again.
                    ArrayList results = new ArrayList(CrsSearchDialog.this.allCrs);
                    if (!query.equals("")) {
                        results.removeIf(new CrsTextFilter(query));
                    }
                    CrsSearchDialog crsSearchDialog = CrsSearchDialog.this;
                    // The filtered copy is handed over through runOnUiThread, which runs it at
                    // once when already on the UI thread.
                    crsSearchDialog.activity.runOnUiThread(new ListUpdater(crsSearchDialog, results, 4));
                } else if (ordinal == 2) {
                    ArrayList results = new ArrayList(CrsSearchDialog.this.geoids);
                    if (!query.equals("")) {
                        // Geoid names go through CrsNameFilter, which needs the dialog to read
                        // selectedCrs. The results also go through a different runnable from the
                        // two CRS modes.
                        results.removeIf(new CrsNameFilter(CrsSearchDialog.this, query));
                    }
                    CrsSearchDialog crsSearchDialog = CrsSearchDialog.this;
                    crsSearchDialog.activity.runOnUiThread(new ActionRunnable(crsSearchDialog, results, 2));
                } else if (ordinal == 3) {
                    ArrayList results = new ArrayList(CrsSearchDialog.this.inputCrsList);
                    if (!query.equals("")) {
                        // Kind 0 applies the same name and EPSG code test that CrsTextFilter uses.
                        results.removeIf(new CrsKindFilter(query, 0));
                    }
                    CrsSearchDialog crsSearchDialog = CrsSearchDialog.this;
                    crsSearchDialog.activity.runOnUiThread(new ListUpdater(crsSearchDialog, results, 4));
                }
            }
        });
        // Pressing Cancel closes the dialog with no selection callback from this code.
        this.cancelView.setOnTouchListener(new PressFadeListener(this::dismiss));
        // Clearing the query shows the full list again through the text watcher.
        this.clearButton.setOnTouchListener(new PressFadeListener(() -> this.searchInput.setText("")));
        // The task is posted on a Handler for the current thread's looper, so it runs 100 ms
        // later, after onCreate has returned.
        new Handler().postDelayed(new BackgroundTask(this, 4), 100L);
    }

    @Override // android.app.Dialog
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowUtils.setLightStatusBar(getWindow().getDecorView(), true);
        }
    }

    @Override // android.app.Dialog
    public void show() {
        // The window is shown non-focusable. The flag is cleared only after the light status bar
        // is applied, so the window takes focus once that style is in place.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setLightStatusBar(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }

    public interface SearchListener {
    }

    /**
     * Posts the given list to the UI thread with the same runnable kind as the CRS text searches,
     * so it can be called from a background thread.
     */
    public final void showResults(ArrayList<EpsgCoordinateReferenceSystem> list) {
        this.activity.runOnUiThread(new ListUpdater(this, list, 4));
    }
}
