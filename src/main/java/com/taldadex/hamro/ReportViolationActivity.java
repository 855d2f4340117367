/*
 * Lets the user report a user or another object by picking a reason and adding details. The
 * object's id and type arrive as the OBJECT_ID and OBJECT_NAME extras, and setReason records the
 * chosen radio text. sendReportViolation validates that choice and posts the report through
 * CommonServices from a worker thread. Confirming the dialog, cancelling or pressing back all
 * close the screen.
 */
package com.taldadex.hamro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.taldadex.hamro.services.CommonServices;

public class ReportViolationActivity extends AppCompatActivity {

    CommonActivity ca;
    /**
     * reason starts empty and is set only by setReason; objectId and objectName come from the
     * launching intent.
     */
    String reason="", objectId, objectName;
    RadioButton rbRepProfileInformation, rbRepUserPicture, rbEventTitleDescription, rbEventPicture, rbInappropriateContent;
    EditText txtRepDetails;
    RadioGroup rdReportViolation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_violation);

        ca = new CommonActivity(getBaseContext());

        rbRepProfileInformation = findViewById(R.id.rbRepProfileInformation);
        rbRepUserPicture = findViewById(R.id.rbRepUserPicture);
        rbEventTitleDescription = findViewById(R.id.rbEventTitleDescription);
        rbEventPicture = findViewById(R.id.rbEventPicture);
        rbInappropriateContent = findViewById(R.id.rbInappropriateContent);
        rdReportViolation = findViewById(R.id.rdReportViolation);
        // Both extras are required, since a missing bundle or key throws when toString is called.
        objectId = getIntent().getExtras().get("OBJECT_ID").toString();
        objectName = getIntent().getExtras().get("OBJECT_NAME").toString();
        txtRepDetails = findViewById(R.id.txtRepDetails);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_arrow_back_24);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home arrow behaves like the back key.
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void sendReportViolation(View view)
        {
            // Without internet the report would be lost, so the user is only prompted.
            if(!ca.hasInternetAccess())
                {
                    ca.checkInternetConnection(this);
                    return;
                }

            // A checked button is not enough: reason must also hold at least two characters, which
            // happens only after setReason has run for one of the buttons.
            if(rbRepProfileInformation.isChecked() || rbRepUserPicture.isChecked() || rbEventTitleDescription.isChecked() || rbEventPicture.isChecked()|| rbInappropriateContent.isChecked())
                {
                    if(reason == null || reason.length()<2)
                        {
                            // Both failure cases put the error on the first radio button, which
                            // stands for the whole group.
                            rbRepProfileInformation.setError(getString(R.string.select_an_option));
                            return;
                        }
                }
            else
                {
                    rbRepProfileInformation.setError(getString(R.string.select_an_option));
                    return;
                }
            Thread th = new Thread(new Runnable()
                {
                @Override
                public void run()
                    {
                        CommonServices cs = new CommonServices();
                        // The result of reportViolation is not read; the dialog below appears as
                        // soon as the thread starts, whatever the server replies.
                        cs.reportViolation(ca.getUserId_2(), objectId, objectName, reason, txtRepDetails.getText().toString(), ca);
                    }
                });
            th.start();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle(getString(R.string.report_violation));
            builder.setMessage(getString(R.string.action_report_submitted));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            // Calls the superclass back handling directly, bypassing this class's
                            // onBackPressed, then finishes.
                            ReportViolationActivity.super.onBackPressed();
                            finish();
                        }
                });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton is used after show because the dialog's buttons exist only once it has
            // been shown.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primaryTextColor));

        }

    @Override
    public void onBackPressed()
        {
            super.onBackPressed();
            finish();
        }

    public void setReason(View view)
        {
            RadioButton rb = (RadioButton) view;
            // Stores the visible label of the clicked button as the reason, so the label text is
            // what gets sent.
            reason = rb.getText().toString();
        }

    public void cancelReportViolation(View view)
        {
            super.onBackPressed();
            finish();

        }
}
