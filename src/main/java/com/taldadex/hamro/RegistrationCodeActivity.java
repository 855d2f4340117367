/*
 * Second step of phone registration: the user types a five-digit SMS code into five
 * single-character boxes, and a correct code logs the user in. The number comes from the Mobile
 * entry and the send time from RegDate, both saved by RegisterByPhoneActivity. regTime mirrors
 * RegDate and limits how soon a new code can be requested. verificationCode checks the code with
 * UserServices; a worker thread then stores the returned id, the code as token, the app version
 * and profile fields before SplashActivity starts. checkPhoneNumber clears stored data and goes
 * back to number entry.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldadex.hamro.data.model.UserInfo;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import java.util.Date;

public class RegistrationCodeActivity extends AppCompatActivity {
    TextView txtVerifyPhoneNumber;
    EditText txtVerificationCode1, txtVerificationCode2, txtVerificationCode3, txtVerificationCode4, txtVerificationCode5;
    /**
     * Refers to the same view as txtVerificationCode1.
     */
    EditText txtVCode;
    Date regTime;
    CommonActivity ca;

    /**
     * Resend cool-down limit that checkTime passes to DateUtils.checkTimeElapsed.
     */
    public static final int ELAPSED = 600;





    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_code);
        txtVCode = findViewById(R.id.txtVerificationCode1);
        ca = new CommonActivity(getBaseContext());
        regTime = new Date();
        txtVerifyPhoneNumber = findViewById(R.id.txtVerifyPhoneNumber);
        txtVerificationCode1 = findViewById(R.id.txtVerificationCode1);
        txtVerificationCode2 = findViewById(R.id.txtVerificationCode2);
        txtVerificationCode3 = findViewById(R.id.txtVerificationCode3);
        txtVerificationCode4 = findViewById(R.id.txtVerificationCode4);
        txtVerificationCode5 = findViewById(R.id.txtVerificationCode5);


        // The saved RegDate replaces the time set above, so the cool-down counts from when the
        // code was actually sent. If none is stored, now is saved so that later checks have a
        // starting point.
        regTime = DateUtils.getDate(ca.getUserData("RegDate", null));
        if (regTime == null) {
            regTime = DateUtils.getNow();
            ca.saveUserData("RegDate", DateUtils.getNow().toString());
        }

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
            // Returning here also skips setting the prompt text and the box watchers for this
            // instance.
            return;
        }
        txtVerifyPhoneNumber.setText(String.format(getString(R.string.enter_verification_code_below), ca.getUserData("Mobile", null)));

        // One buffer is shared by all four watchers. It holds at most the digit just typed, and
        // whether it is empty tells each watcher whether to advance or keep focus.
        StringBuilder s = new StringBuilder();
        txtVerificationCode1.addTextChangedListener(textWatcher(s, txtVerificationCode1, txtVerificationCode2));
        txtVerificationCode2.addTextChangedListener(textWatcher(s, txtVerificationCode2, txtVerificationCode3));
        txtVerificationCode3.addTextChangedListener(textWatcher(s, txtVerificationCode3, txtVerificationCode4));
        // The fifth box has no watcher, so focus does not move on from it.
        txtVerificationCode4.addTextChangedListener(textWatcher(s, txtVerificationCode4, txtVerificationCode5));

    }

    /**
     * Moves focus from ed1 to ed2 once ed1 holds one character. Typing 4 into box 1 clears s in
     * beforeTextChanged; onTextChanged then sees s empty and ed1 at length 1, appends 4 and
     * focuses box 2, and afterTextChanged leaves focus there because s is not empty. Deleting that
     * 4 clears s, onTextChanged does nothing because ed1 is empty, and afterTextChanged puts focus
     * back on box 1.
     */
    public TextWatcher textWatcher(final StringBuilder s, final EditText ed1, final EditText ed2)
        {
            return new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable)
                {
                    if(s.length()==0)
                        ed1.requestFocus();
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int end, int count)
                {
                    // Clearing the single buffered character first lets every new edit start from
                    // an empty buffer.
                    if(s.length()==1)
                        s.deleteCharAt(0);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                {
                    // The non-short-circuit & still gives the plain AND of both tests.
                    if((s.length()==0) & (ed1.length()==1))
                        {
                            s.append(charSequence);
                            ed1.clearFocus();
                            ed2.requestFocus();
                            ed2.setCursorVisible(true);
                        }
                }
            };

        }

    public void verifyCode(View view)
    {
        verificationCode(view);

    }

    public void resendVerifyCode(View view)
    {
        // Resends only after the cool-down has passed. The timer and RegDate restart once the code
        // has been sent.
        if(checkTime(view))
            {
                sendRegCode(view);
            }
        else
            return;
    }

    public void sendRegCode(final View view)
    {

        final String phoneNumber = ca.getUserData("Mobile", null);
        // Same length and prefix rules as on the number screen. The stored value was already
        // normalised to 11 digits there, so the 09 test is the one that applies.
        if(phoneNumber != null && phoneNumber != "" && phoneNumber.length()<=11 && phoneNumber.length()>=10)
            {
                if ((phoneNumber.length() == 11 && !phoneNumber.substring(0, 2).equals("09")) || (phoneNumber.length() == 10 && !phoneNumber.substring(0, 1).equals("9" ))) {
                    ca.showMessage(view, getString(R.string.prompt_phone_number_length));
                    return;
                }
                if (!ca.hasInternetAccess()) {
                    ca.checkInternetConnection(this);
                    return ;
                }
                Thread th = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            UserServices u = new UserServices();
                            // The reply is the user id, or the message of an ERROR header.
                            final String res = u.RegisterNewUser(phoneNumber, ca, view);
                            // Both outcomes are handled on the UI thread. A numeric reply restarts
                            // regTime and RegDate, so the next resend waits a full cool-down.
                            runOnUiThread(() -> {
                                if (res != null && res.matches("\\d+")) {
                                    regTime = DateUtils.getNow();
                                    ca.saveUserData("RegDate", DateUtils.getNow().toString());
                                    ca.showMessage(view, getString(R.string.verification_code_has_sent));
                                } else {
                                    ca.showMessage(view, res != null ? res : getString(R.string.problem_with_sending_SMS));
                                }
                            });


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                th.start();

                return;
            }
        else
            {
                ca.showMessage(view, getString(R.string.prompt_phone_number_length));
                return;
            }


    }

    private boolean checkTime(View view)
    {
        // The check passes only when the returned value equals ELAPSED. Otherwise the remaining
        // minutes are shown rounded down: an l of 150 gives (600 - 150) / 60 = 7.
        long l = DateUtils.checkTimeElapsed(regTime, ELAPSED);
        if(l != ELAPSED)
            {
                ca.showMessage(view, String.format(getString(R.string.try_again), (ELAPSED - l)/60));
                return false;
            }
        return true;
    }


    public void verificationCode(final View view)
    {

        try
            {
                final String vCode = txtVerificationCode1.getText().toString() + txtVerificationCode2.getText().toString() + txtVerificationCode3.getText().toString() + txtVerificationCode4.getText().toString() + txtVerificationCode5.getText().toString();
                // All five boxes together must give at least five characters; a blank box makes
                // the code too short.
                if(vCode.length()<5)
                    {
                        ca.showMessage(view, getString(R.string.incorrect_verification_code));
                        return;
                    }
                if (!ca.hasInternetAccess())
                    {
                        ca.checkInternetConnection(this);
                        return ;
                    }


                final UserServices us = new UserServices();
                // verifyCode is called on the current thread before the worker starts. Any reply
                // other than null or 0 is taken as the user id.
                final String res = us.verifyCode(ca.getUserData("Mobile", null), vCode);
                if(res != null && !res.equals("0"))
                    {
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run()
                                {
                                    ca.saveUserData("ID", res);
                                    // The verification code itself is stored as the TOKEN entry.
                                    ca.saveUserData("TOKEN", vCode);
                                    String versionName = null;
                                    try
                                        {
                                            // The integer versionCode, not the version name, is
                                            // saved as APP_VERSION. A lookup failure only skips
                                            // this entry.
                                            versionName = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                                            ca.saveUserData("APP_VERSION", versionName);
                                        }
                                    catch (PackageManager.NameNotFoundException e)
                                        {
                                            e.printStackTrace();

                                        }
                                    // The returned id is passed as both arguments of
                                    // getUserProfile.
                                    UserInfo ui = us.getUserProfile(res, res, ca);

                                    if(ui != null)
                                        {
                                            // Profile fields are copied only when a first name
                                            // exists, so a profile without one saves none of them.
                                            if(ui.getFirst_name() != null)
                                                {
                                                    ca.saveUserData("FirstName", ui.getFirst_name());
                                                    ca.saveUserData("LastName", ui.getLast_name());
                                                    ca.saveUserData("Location", ui.getLocation());
                                                    ca.saveUserData("ProfilePic", ui.getAvatar());

                                                }
                                        }
                                    runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                                {
                                                    // This runs on the UI thread only after the worker
                                                    // has finished the steps above, so SplashActivity
                                                    // starts with the profile data already saved.
                                                    Intent i = new Intent(RegistrationCodeActivity.this, SplashActivity.class);
                                                    startActivity(i);
                                                    finish();

                                                }});

                                }
                        });

                        th.start();
                        // Disabled after the worker starts so the same code cannot be submitted
                        // twice.
                        view.setEnabled(false);

                    }
                else
                    {
                        // A null or 0 reply shows the SMS problem message.
                        ca.showMessage(view, getString(R.string.problem_with_sending_SMS));
                    }
            }
        catch (Exception ex)
            {
                ex.printStackTrace();
            }
    }

    public void checkPhoneNumber(View view)
        {
            Intent i = new Intent(this, RegisterByPhoneActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Goes back to number entry after clearUserData, so a different number can be
            // registered.
            ca.clearUserData();
            startActivity(i);
            this.finish();
        }



}
