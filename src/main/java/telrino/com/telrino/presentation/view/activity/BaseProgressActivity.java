/*
 * Base activity that builds a non-cancelable "please wait" progress dialog in onCreate and then
 * asks the subclass to create its presenter. Subclasses must let this onCreate run before calling
 * showProgress or hideProgress, because the dialog field stays null until then.
 */
package telrino.com.telrino.presentation.view.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import telrino.com.telrino.R;

public abstract class BaseProgressActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    public abstract void initPresenter();

    public void showProgress() {
        // The isShowing check keeps repeated calls from showing the dialog again while it is
        // already visible.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public void hideProgress() { progressDialog.cancel();};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressDialog();
        initPresenter();
    }
}
