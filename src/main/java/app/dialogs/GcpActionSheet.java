/*
 * Bottom sheet offering actions on either one GCP point or a whole collection. Its four buttons
 * are rename, delete, edit site localization and see results. It is built with a context, a mode,
 * a collection name, a title and a confirm callback. The view is then filled in and trimmed
 * according to the mode and to whether the collection has a WKT file. Button presses are handed to
 * task objects that receive this sheet. Showing the sheet briefly makes the host window
 * unfocusable around the fragment transaction.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import analytics.MixpanelEvents;
import app.callbacks.ActionDispatcher;
import app.callbacks.ActionDispatcher3;
import app.callbacks.DialogActionTask;
import app.callbacks.PopupActionTask;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import ui.PressFadeListener;
import util.WindowUtils;

import com.gardelio.R;
import android.view.WindowManager;

/**
 * Must be created through the five-argument constructor; the no-argument one leaves context null,
 * and onCreateView then dismisses at once.
 */
public class GcpActionSheet extends BottomSheetDialogFragment {
   /**
    * Always 0; ExportCompletionCallback reads it but decides by the mode field.
    */
   public static final int DEFAULT_MODE;
   public Context context;
   public SheetMode mode;
   public String collectionName;
   public String title;
   /**
    * Called by ExportCompletionCallback when the user confirms.
    */
   public ConfirmCallback confirmCallback;
   /**
    * Not set in this class; when null, ExportCompletionCallback sends no analytics.
    */
   public MixpanelEvents dataSession;
   public TextView titleView;
   public TextView deleteLabel;
   public LinearLayout renameButton;
   public LinearLayout deleteButton;
   public LinearLayout editSiteButton;
   public LinearLayout resultsButton;

   static {
      DEFAULT_MODE = 0;
   }

   public GcpActionSheet() {
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Edge-to-edge is applied to the window decor view, and the sheet opens fully expanded
      // instead of at its peek height.
      BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
      View mainLayout = dialog.getWindow().getDecorView();
      WindowUtils.setEdgeToEdge(mainLayout, true);
      dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.bottom_sheet_gcp_layout, container, false);
      // Without a context nothing can be bound, so the sheet closes and returns the bare inflated
      // view.
      if (this.context == null) {
         dismiss();
         return view;
      } else {
         LinearLayout layout = view.findViewById(R.id.linearlayout_bottomsheet);
         this.titleView = view.findViewById(R.id.textview_bottomsheet_gcp_name);
         this.renameButton = view.findViewById(R.id.linearlayout_bottomsheet_rename);
         this.deleteButton = view.findViewById(R.id.linearlayout_bottomsheet_delete);
         this.deleteLabel = view.findViewById(R.id.textview_bottomsheet_delete);
         this.editSiteButton = view.findViewById(R.id.linearlayout_bottomsheet_edit_site_localization);
         this.resultsButton = view.findViewById(R.id.linearlayout_bottomsheet_see_results);
         // Each button wraps its task in PressFadeListener; the int passed with the sheet is read
         // only by the task class. Delete and results both pass 4, but to different task classes.
         this.renameButton.setOnTouchListener(new PressFadeListener(new DialogActionTask(this, 3)));
         this.deleteButton.setOnTouchListener(new PressFadeListener(new ActionDispatcher3(this, 4)));
         this.editSiteButton.setOnTouchListener(new PressFadeListener(new PopupActionTask(this, 5)));
         this.resultsButton.setOnTouchListener(new PressFadeListener(new ActionDispatcher(this, 4)));
         GcpCollectionMetadata metadata;
         switch (this.mode) {
            // A single point shows the caller's title, hides the collection-only buttons, and uses
            // the plural form for a quantity of 1 as the delete label.
            case SINGLE_POINT:
               this.titleView.setText(this.title);
               this.editSiteButton.setVisibility(View.GONE);
               this.resultsButton.setVisibility(View.GONE);
               this.deleteLabel
                     .setText(this.context.getResources().getQuantityString(R.plurals.gcp_delete_alert_title, 1));
               break;
            // A collection's title is read from its metadata. With no WKT file, edit and results
            // are hidden; with one, rename is hidden, so exactly one of the two groups shows.
            case COLLECTION:
               metadata = new GcpCollectionMetadata(this.context, this.collectionName);
               this.titleView.setText(metadata.getName());
               if (!GcpFiles.wktExists(this.context, this.collectionName)) {
                  this.editSiteButton.setVisibility(View.GONE);
                  this.resultsButton.setVisibility(View.GONE);
               } else {
                  this.renameButton.setVisibility(View.GONE);
               }
         }

         return view;
      }
   }

   /**
    * The host window is made unfocusable while the fragment is shown and insets are refreshed,
    * then focusable again. The context must be an Activity or the casts throw.
    */
   @Override
   public void show(@NonNull FragmentManager manager, String tag) {
      ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      super.show(manager, tag);
      WindowUtils.refreshInsets((Activity) this.context);
      ((Activity) this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
   }

   public GcpActionSheet(Context context, SheetMode mode, String collectionName, String title, ConfirmCallback confirmCallback) {
      this.context = context;
      this.mode = mode;
      this.collectionName = collectionName;
      this.title = title;
      this.confirmCallback = confirmCallback;
   }

   public interface ConfirmCallback {
      void onConfirm(boolean status, String name);
   }

   /**
    * Selects the layout branch in onCreateView and the analytics event type in
    * ExportCompletionCallback.
    */
   public enum SheetMode {
      SINGLE_POINT, COLLECTION
   }
}
