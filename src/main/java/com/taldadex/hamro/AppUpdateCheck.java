/*
 * Tells the user whether a newer app version is optional or mandatory, based on the CONTINUE
 * extra. When that extra is true or missing, the optional text appears with the Ok button; when it
 * is false, the mandatory text appears and Ok is removed, leaving only Exit.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AppUpdateCheck extends AppCompatActivity {

    Button btnCheckUpdateOk;
    Button btnCheckUpdateExit;
    boolean cont;

    TextView txtAppUpdateStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update_check);
        txtAppUpdateStatus = findViewById(R.id.txtAppUpdateStatus);
        btnCheckUpdateOk = findViewById(R.id.btnCheckUpdateOk);
        btnCheckUpdateExit = findViewById(R.id.btnCheckUpdateExit);
        // getBooleanExtra defaults to true, so an intent without CONTINUE is treated as an
        // optional update.
        cont = getIntent().getBooleanExtra("CONTINUE", true);
        if (cont) {
            txtAppUpdateStatus.setText(getString(R.string.optional_version));
            btnCheckUpdateOk.setVisibility(View.VISIBLE);
        } else {
            txtAppUpdateStatus.setText(getString(R.string.mandatory_version));
            // GONE removes Ok from the layout entirely rather than just hiding it.
            btnCheckUpdateOk.setVisibility(View.GONE);
        }
    }

    public void checkUpdateOk(View currentView) {

    }

    public void checkUpdateExit(View currentView) {

    }
}
