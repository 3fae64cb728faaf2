/*
 * Checks the project list screen in Robolectric: how a row is shown and placed, the resume label,
 * search and status-tab filtering, multi-select delete, and rename and delete from the actions
 * sheet. Each test lays one or more project folders with LaidProject, and sometimes edits the text
 * of their projectMetadata.json. It then opens ProjectsActivity and idles the main looper so
 * loading and delayed actions run. Rows are reached by measuring and laying out the RecyclerView
 * at a fixed size. Results are read from the adapter's item count, row text, the dialogs shown,
 * the metadata on disk and whether the folders still exist. row and assertWhole are static so
 * other tests can call them.
 */
package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.project2.ProjectMetadata;

import app.storage2.ProjectFiles;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.LaidProject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The project list, reached as MainActivity reaches it, over a project folder laid as the capture saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ProjectsActivityTest {
    /**
     * Folder name shared by the single-project tests; others lay extra folders under their own
     * names.
     */
    private static final String FOLDER = "2026-12-01-10-20-30";
    private final Context context = RuntimeEnvironment.getApplication();

    private ProjectsActivity openList() {
        // As MainActivity.closeAndOpenProjects builds it.
        Activity activity = AppLauncher.start(new Intent(context, ProjectsActivity.class));
        // One second of looper time lets the list load and bind its projects before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return (ProjectsActivity) activity;
    }

    /** The list's row at position, laid out as a phone's list lays it. */
    static View row(ProjectsActivity activity, int position) {
        // Measuring and laying out the list at exactly 1080 by 1920 pixels makes the layout
        // manager attach its rows. Without this, findViewByPosition can return null.
        RecyclerView list = activity.projectsRecycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null if position is past the rows that fit in the laid-out height.
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void theListShowsTheLaidProjectOnThePhonesScreen() throws IOException {
        LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openList();
        // One laid folder gives exactly one list item.
        assertEquals(1, activity.projectsAdapter.getItemCount());
        // The row as the screen lays it out, inside the window and under the list's pull-to-refresh.
        View row = activity.projectsRecycler.getLayoutManager().findViewByPosition(0);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the row is visible on screen.
        assertTrue(row.getGlobalVisibleRect(shown));
        View window = activity.getWindow().getDecorView();
        // The row must lie inside the window's height and be taller than 100 pixels, which rules
        // out a collapsed row. The message prints the rectangle on failure.
        assertTrue(shown.toString(), shown.top >= 0 && shown.bottom <= window.getHeight() && shown.height() > 100);
        assertEquals("Bridge survey", ((TextView) row.findViewById(R.id.projectNameTextView)).getText().toString());
        // The list's direct parent is the pull-to-refresh view.
        assertSame(activity.swipeRefresh, activity.projectsRecycler.getParent());
    }

    @Test
    public void aCreatedUploadWithoutPhotosOnThePhoneShowsItsResumeRow() throws IOException {
        File dir = LaidProject.lay(context, FOLDER, "Bridge survey");
        // Edits the metadata as text: replace changes every "UNKNOWN" in the file to "CREATED", so
        // this relies on the laid file holding its status as that word.
        Path metadata = new File(dir, "projectMetadata.json").toPath();
        Files.write(metadata, new String(Files.readAllBytes(metadata), StandardCharsets.UTF_8)
                .replace("UNKNOWN", "CREATED").getBytes(StandardCharsets.UTF_8));
        // && short-circuits: if the first delete fails, the second is not tried, and the assertion
        // fails either way.
        assertTrue(new File(dir, "Image_000001.jpg").delete() && new File(dir, "Image_000002.jpg").delete());
        ProjectsActivity activity = openList();
        View row = row(activity, 0);
        // With no photos left on the phone, the resume label is the upload-percentage string
        // formatted with 0.
        assertEquals(context.getString(R.string.project_upload_percentage, 0),
                ((TextView) row.findViewById(R.id.textview_projecs_recyclerview_layout_resume)).getText().toString());
    }

    @Test
    public void searchAndStatusTabsFilterTheList() throws IOException {
        LaidProject.lay(context, FOLDER, "Bridge survey");
        // A second folder under another name; this one is turned into the done project.
        File processed = LaidProject.lay(context, "2026-12-02-09-00-00", "Quarry North");
        Path metadata = new File(processed, "projectMetadata.json").toPath();
        // "DONE" marks this project as processed, which puts it under the second status tab.
        Files.write(metadata, new String(Files.readAllBytes(metadata), StandardCharsets.UTF_8)
                .replace("UNKNOWN", "DONE").getBytes(StandardCharsets.UTF_8));
        ProjectsActivity activity = openList();
        // Both projects are listed before any filter applies.
        assertEquals(2, activity.projectsAdapter.getItemCount());

        // Asserted with no idle, so the filter applies as the text changes. Lower-case "quarry"
        // matches "Quarry North", so the match ignores case.
        activity.searchEditText.setText("quarry");
        assertEquals(1, activity.projectsAdapter.getItemCount());
        assertEquals("Quarry North", ((TextView) row(activity, 0).findViewById(R.id.projectNameTextView)).getText().toString());

        // Clearing the search brings both back before the tabs are tried.
        activity.searchEditText.setText("");
        // Tab 0 keeps only the not-done project, and tab 1 below keeps only the done one.
        activity.tabLayout.getTabAt(0).select();
        assertEquals(1, activity.projectsAdapter.getItemCount());
        assertEquals("Bridge survey", ((TextView) row(activity, 0).findViewById(R.id.projectNameTextView)).getText().toString());
        activity.tabLayout.getTabAt(1).select();
        assertEquals(1, activity.projectsAdapter.getItemCount());
        assertEquals("Quarry North", ((TextView) row(activity, 0).findViewById(R.id.projectNameTextView)).getText().toString());
    }

    /** Text drawn as a phone draws it (the title's width depends on the font). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void multiSelectDeletesTheSelectedProjectsAfterTheConfirmation() throws IOException {
        File first = LaidProject.lay(context, "2026-12-01-10-20-30", "Bridge survey");
        File kept = LaidProject.lay(context, "2026-12-02-10-20-30", "Quarry north");
        File third = LaidProject.lay(context, "2026-12-03-10-20-30", "Dam crest");
        ProjectsActivity activity = openList();
        // The title must fit on one line before selection as well as after.
        assertWhole(activity.titleView);
        // Newest first: the third, the kept one, the first.
        row(activity, 0).findViewById(R.id.firstCapturedImageView).performLongClick();
        // The long-click on row 0 starts selection, and a plain click on row 2 adds that row.
        // Newest first, these are the third and the first project.
        row(activity, 2).findViewById(R.id.firstCapturedImageView).performClick();
        assertEquals(2, activity.selectedProjects.size());
        idle(100);
        // The title becomes the plural selected-count string, for quantity 2 with 2 as its
        // argument.
        assertEquals(context.getResources().getQuantityString(R.plurals.project_selected_count, 2, 2), activity.titleView.getText().toString());
        assertWhole(activity.titleView);

        // Uses the tap helper from GcpCollectionsActivityTest.
        GcpCollectionsActivityTest.tap(activity.deleteButton);
        // The latest alert dialog is the delete confirmation; nothing is removed until its
        // positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 500 ms covers deleting both folders and reloading the list.
        idle(500);
        assertFalse(first.exists());
        assertFalse(third.exists());
        assertTrue(kept.exists());
        // Only the unselected project stays in the list.
        assertEquals(1, activity.projectsAdapter.getItemCount());
    }

    /** Shown in one line, not cut short. */
    public static void assertWhole(TextView text) {
        // isShown is false if this view or any ancestor is hidden or detached.
        assertTrue(text.isShown());
        assertEquals(text.getText().toString(), 0, text.getLayout().getEllipsisCount(0));
    }

    /** Opens the row's actions sheet and presses one of its rows; the action runs after the fade. */
    private static void pressSheetRow(ProjectsActivity activity, int rowId) {
        // Always uses the first row, so in tests with one project it acts on that project.
        row(activity, 0).findViewById(R.id.threeDotsImageView).performClick();
        idle(100);
        View sheetView = activity.projectsAdapter.bottomSheet.getView();
        sheetView.findViewById(rowId).performClick();
        // 400 ms lets the sheet fade out and the row's action run.
        idle(400);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null when the rename dialog has closed, which means the name was accepted. Otherwise
     * it returns the error text the dialog still shows.
     */
    private static String renameTo(ProjectsActivity activity, String name) {
        pressSheetRow(activity, R.id.linearlayout_bottomsheet_rename);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.edittext_name_rename_dialog);
        input.setText(name);
        // When the name is refused the dialog stays open, and its error view holds the reason.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        TextView error = dialog.findViewById(R.id.textview_error_naming_rename_dialog);
        // The dialog's state is read after a 100 ms idle, so a dismiss has had time to take
        // effect.
        return dialog.isShowing() ? error.getText().toString() : null;
    }

    @Test
    public void renameThroughTheActionsSheetStoresTheNewName() throws IOException {
        LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openList();
        // null means the dialog closed and the name was taken.
        assertNull(renameTo(activity, "North pier"));
        // ProjectMetadata reads the stored name back from the project's files.
        assertEquals("North pier", new ProjectMetadata(context, FOLDER).getName());
        // The sheet's header shows the new name while the sheet is still open.
        assertEquals("North pier", activity.projectsAdapter.bottomSheet.nameText.getText().toString());
        // The user closes the sheet (back), and the list's row shows the new name.
        activity.projectsAdapter.bottomSheet.getDialog().cancel();
        // Lets the cancel run and the list refresh before the row is read.
        idle(100);
        // The row shows the stored name once the sheet is gone.
        assertEquals("North pier", ((TextView) row(activity, 0).findViewById(R.id.projectNameTextView)).getText().toString());
    }

    @Test
    public void anEmptyOrInvalidNameIsRefusedAndNothingChanges() throws IOException {
        File dir = LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openList();
        // Each call reopens the sheet on row 0, so the three tries run one after another. Each
        // leaves its dialog open with its own error.
        assertEquals(context.getString(R.string.project_rename_error_empty), renameTo(activity, ""));
        // A slash and a trailing dot are each refused with their own message.
        assertEquals(context.getString(R.string.project_rename_error_slash), renameTo(activity, "a/b"));
        assertEquals(context.getString(R.string.project_rename_error_end_dot), renameTo(activity, "pier."));
        // After all three refusals the stored name is unchanged.
        assertEquals("Bridge survey", new ProjectMetadata(context, FOLDER).getName());
        // The folder holding the projects still has exactly one entry, so no refused name made a
        // new folder.
        assertEquals(1, dir.getParentFile().list().length);
    }

    @Test
    public void deleteAfterTheConfirmationRemovesTheProjectFolder() throws IOException {
        File dir = LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openList();
        // The delete row opens a confirmation instead of deleting at once.
        pressSheetRow(activity, R.id.linearlayout_bottomsheet_delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The folder is still there while the confirmation is open.
        assertTrue(dir.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming removes the whole folder from disk.
        assertFalse(dir.exists());
        // The list empties along with it.
        assertEquals(0, activity.projectsAdapter.getItemCount());
    }
}
