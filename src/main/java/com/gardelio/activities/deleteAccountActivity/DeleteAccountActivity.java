package com.gardelio.activities.deleteAccountActivity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.gardelio.R;

import app.auth.AuthManager;
import app.gcp.ui.DeleteAccountHelper;
import app.gcp.ui.FadeDismissClickListener;
import app.misc.BaseActivity;

/**
 * Asks the user to confirm the account deletion and sends the request through
 * DeleteAccountViewModel. When the deletion is done the user is signed out (legal files deleted) and the screen finishes
 * with RESULT_OK (the account dialog then tells that the deletion is in progress); on an error the
 * message is shown here.
 */
public class DeleteAccountActivity extends BaseActivity {

    public DeleteAccountViewModel viewModel;
    public ImageView backButton;
    public Button deleteButton;
    public ProgressBar progressBar;
    public TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        viewModel = new ViewModelProvider(this).get(DeleteAccountViewModel.class);

        backButton = findViewById(R.id.imageview_delete_account_back);
        deleteButton = findViewById(R.id.button_delete_account);
        progressBar = findViewById(R.id.progressbar_delete_account);
        errorText = findViewById(R.id.textview_delete_account_error);

        backButton.setOnClickListener(view -> finish());
        deleteButton.setOnClickListener(view -> showConfirmationDialog());

        viewModel.state.observe(this, state -> {
            progressBar.setVisibility(state == DeleteAccountViewModel.DeleteState.DELETING ? View.VISIBLE : View.GONE);
            deleteButton.setEnabled(state == DeleteAccountViewModel.DeleteState.IDLE);
            switch (state) {
                case DELETE_DONE:
                    AuthManager.INSTANCE.logOut(getApplicationContext());
                    AuthManager.INSTANCE.deleteLegalFiles(getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                    break;
                case DELETE_ERROR:
                    // An offline attempt leaves no message: the default one is shown.
                    String message = viewModel.errorMessage.getValue();
                    errorText.setText(message != null ? message : getString(R.string.account_delete_error_message_default));
                    errorText.setVisibility(View.VISIBLE);
                    break;
                default:
                    errorText.setVisibility(View.GONE);
                    break;
            }
        });
    }

    /**
     * The positive button starts the deletion (TaskRunnable kind 4 through FadeDismissClickListener
     * code 0), which acts only while the state is IDLE.
     */
    public void showConfirmationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(((TextView) findViewById(R.id.textview_delete_account_title)).getText())
                .setMessage(((TextView) findViewById(R.id.textview_delete_account_message)).getText())
                .setNegativeButton(R.string.general_cancel, (d, which) -> d.dismiss())
                .create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.general_delete),
                new FadeDismissClickListener(new DeleteAccountHelper(this, viewModel), dialog, 0));
        dialog.show();
    }
}
