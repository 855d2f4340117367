/*
 * First step of phone registration: the user enters a mobile number, which is validated,
 * normalised to eleven digits and sent to UserServices.RegisterNewUser from a worker thread. A
 * numeric reply means the server accepted it, so the time is saved as RegDate and
 * RegistrationCodeActivity takes over. onCreate can skip straight to that screen when a recent
 * RegDate is stored. The saved Mobile value is what the code screen later reads.
 */
package com.taldadex.hamro;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

public class RegisterByPhoneActivity extends AppCompatActivity {
    TextInputLayout txtRegPhoneNumber;
    CommonActivity ca;

    /**
     * These permissions are requested together at startup on Android 6 and newer, with
     * REQUEST_CODE passed alongside them.
     */
    String[] permissionArrays = new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
    int REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_by_phone);
        txtRegPhoneNumber = findViewById(R.id.txtRegPhoneNumber);
        ca = new CommonActivity(getBaseContext());
        ca.remove("Login", "TOKEN");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionArrays, REQUEST_CODE);
        }

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
        }
        // When the value derived from the stored RegDate with a limit of 300 is below 120, a code
        // was requested recently, so the user goes straight to code entry instead of asking for
        // another SMS.
        Long l = DateUtils.checkTimeElapsed(DateUtils.getDate(ca.getUserData("RegDate", "")), 300);


        if (ca.getUserData("RegDate", "") != null && l != null && l < 120) {
            startActivity(new Intent(RegisterByPhoneActivity.this, RegistrationCodeActivity.class));
            RegisterByPhoneActivity.this.finish();

        }
    }

    public void sendRegCode(final View view)
    {

        String phNumber = txtRegPhoneNumber.getEditText().getText().toString();
        // Only 10 or 11 characters are accepted; anything else falls to the else branch with the
        // same length prompt.
        if(phNumber != null && phNumber != "" && phNumber.length()<=11 && phNumber.length()>=10)
            {
                // An 11-digit number must start with 09 and a 10-digit one with 9. So 09121234567
                // and 9121234567 pass, while 08121234567 fails.
                if ((phNumber.length() == 11 && !phNumber.substring(0, 2).equals("09")) || (phNumber.length() == 10 && !phNumber.substring(0, 1).equals("9" ))) {
                    ca.showMessage(view, getString(R.string.prompt_phone_number_length));
                    return;
                }
                if (!ca.hasInternetAccess()) {
                    ca.checkInternetConnection(this);
                    return ;
                }

                if (phNumber.length() == 10) {
                    // Normalises to the 11-digit form, so 9121234567 becomes 09121234567 and the
                    // same number is sent and saved either way.
                    phNumber = "0" + phNumber;
                }

                final String finalNo = phNumber;

                // Saved before the request because RegistrationCodeActivity reads Mobile to show
                // the number, resend and verify.
                ca.saveUserData("Mobile", finalNo);
                // Disabled to stop repeat taps while the request runs; only the failure branch
                // enables it again.
                view.setEnabled(false);
                Thread th = new Thread(new Runnable() {

                    @Override
                    public void run()
                        {
                            try
                                {
                                    UserServices u = new UserServices();
                                    // The reply is the user id, or the message of an ERROR header.
                                    final String res = u.RegisterNewUser(finalNo, ca, view);
                                    // Only an all-digit reply such as 1234 counts as success; a
                                    // text reply is shown to the user as the error.
                                    if (res != null && res.matches("\\d+"))
                                        {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run()
                                                    {
                                                        Intent i = new Intent(RegisterByPhoneActivity.this, RegistrationCodeActivity.class);

                                                        // RegDate is stored only after success. This starts
                                                        // the resend cool-down on the next screen and lets
                                                        // onCreate skip here later.
                                                        ca.saveUserData("RegDate", DateUtils.getNow().toString());
                                                        startActivity(i);
                                                        finish();
                                                    }
                                            });
                                        }
                                    else
                                        {
                                            runOnUiThread(() -> {
                                                view.setEnabled(true);
                                                ca.showMessage(view, res != null ? res : getString(R.string.problem_with_sending_SMS));
                                            });
                                        }

                                }
                            catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }

                        }
                    });
                th.start();

            }
        else
            {
                ca.showMessage(view, getString(R.string.prompt_phone_number_length));
                return;
            }


    }

    public void openPrivacyPolicy(View view)
        {
            Intent i = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(i);

        }
}
