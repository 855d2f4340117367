/*
 * Fills a profile form from the server and writes the edited form back. onCreate binds every field
 * and, only when online, starts loadUserProfile, which fetches the profile on a worker and copies
 * it into the views on the UI thread. saveProfile validates the three required fields, reads the
 * whole form on the UI thread, then sends it from a worker; on PASS it caches name and location
 * and opens the Dashboard, otherwise it re-enables the button and shows an error. The helpers
 * text, required and flag convert between views and the values the service takes.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.taldadex.hamro.data.model.UserInfo;
import com.taldadex.hamro.services.TaldadexConstants;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

/**
 * Edits the profile of the user in the "USER_ID" extra. Loading and saving run on worker threads,
 * because both UserServices calls run on the caller's thread. After a save the name and location
 * are cached in the "Login" preferences, which is what ca.updateProfile's callers check.
 */
public class EditProfileAboutFullActivity extends AppCompatActivity {

    EditText txtEditFirstName, txtEditLastName, txtEditLocation, txtEditEmail, txtEditAbout, txtEditBirthDate;
    EditText txtEditOccupation, txtEditEducation, txtEditInterests, txtEditPlaces, txtEditExperience, txtEditShareables;
    Spinner spnEditGender, spnEditLanguage, spnEditSecLanguage;
    CheckBox chkEditPet, chkEditKids, chkEditSmoke, chkEditCar, chkEditTransport;
    CommonActivity ca;
    /**
     * Kept as text whatever type the extra holds; saveProfile turns it back with Long.valueOf, so
     * it must be numeric.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_about_full);
        setTitle(R.string.account_edit_profile);

        txtEditFirstName = findViewById(R.id.txtEditFirstName);
        txtEditLastName = findViewById(R.id.txtEditLastName);
        txtEditLocation = findViewById(R.id.txtEditLocation);
        txtEditEmail = findViewById(R.id.txtEditEmail);
        txtEditAbout = findViewById(R.id.txtEditAbout);
        txtEditBirthDate = findViewById(R.id.txtEditBirthDate);
        txtEditOccupation = findViewById(R.id.txtEditOccupation);
        txtEditEducation = findViewById(R.id.txtEditEducation);
        txtEditInterests = findViewById(R.id.txtEditInterests);
        txtEditPlaces = findViewById(R.id.txtEditPlaces);
        txtEditExperience = findViewById(R.id.txtEditExperience);
        txtEditShareables = findViewById(R.id.txtEditShareables);
        spnEditGender = findViewById(R.id.spnEditGender);
        spnEditLanguage = findViewById(R.id.spnEditLanguage);
        spnEditSecLanguage = findViewById(R.id.spnEditSecLanguage);
        chkEditPet = findViewById(R.id.chkEditPet);
        chkEditKids = findViewById(R.id.chkEditKids);
        chkEditSmoke = findViewById(R.id.chkEditSmoke);
        chkEditCar = findViewById(R.id.chkEditCar);
        chkEditTransport = findViewById(R.id.chkEditTransport);

        ca = new CommonActivity(getBaseContext());
        // toString on the extra accepts a Long or a String alike; a missing USER_ID extra throws
        // here.
        userId = getIntent().getExtras().get("USER_ID").toString();

        // Offline, the form is left empty and the user is prompted about the connection;
        // saveProfile checks again before sending.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
            return;
        }
        loadUserProfile();
    }

    private void loadUserProfile() {
        new Thread(new Runnable() {
            public void run() {
                // The same id is passed for both user parameters.
                final UserInfo user = new UserServices().getUserProfile(userId, userId, ca);
                // If the lookup fails, the form stays empty.
                if (user == null)
                    return;
                runOnUiThread(new Runnable() {
                    public void run() {
                        txtEditFirstName.setText(user.getFirst_name());
                        txtEditLastName.setText(user.getLast_name());
                        txtEditLocation.setText(user.getLocation());
                        txtEditAbout.setText(user.getAbout());
                        // The birth date is shown through DateUtils.getPrettyDateSlash, while
                        // saveProfile sends back whatever text the field holds.
                        txtEditBirthDate.setText(DateUtils.getPrettyDateSlash(user.getBirth_date()));
                        txtEditOccupation.setText(user.getOccupation());
                        txtEditEducation.setText(user.getEducation());
                        txtEditInterests.setText(user.getInterests());
                        txtEditPlaces.setText(user.getPlaces());
                        txtEditExperience.setText(user.getExperience());
                        txtEditEmail.setText(user.getEmail());
                        txtEditShareables.setText(user.getShareables());
                        // Integer.valueOf(1).equals(...) tolerates null: a missing flag leaves the
                        // box unchecked and only the value 1 checks it, the same 1 or 0 that
                        // flag() writes back.
                        chkEditPet.setChecked(Integer.valueOf(1).equals(user.getPet()));
                        chkEditKids.setChecked(Integer.valueOf(1).equals(user.getKids()));
                        chkEditSmoke.setChecked(Integer.valueOf(1).equals(user.getSmoke()));
                        chkEditCar.setChecked(Integer.valueOf(1).equals(user.getCar()));
                        chkEditTransport.setChecked(Integer.valueOf(1).equals(user.getTransport()));
                        // Spinner positions are GenderEnum values and R.array.Languages indexes.
                        if (user.getGender() != null)
                            spnEditGender.setSelection(user.getGender());
                        if (user.getLanguage() != null)
                            spnEditLanguage.setSelection(user.getLanguage());
                        if (user.getSec_language() != null)
                            spnEditSecLanguage.setSelection(user.getSec_language());
                    }
                });
            }
        }).start();
    }

    public void saveProfile(final View view) {
        // Trimmed values, so a field holding only spaces counts as empty; the checks below stop at
        // the first missing field, so with first and last name both empty only the first-name
        // field is marked.
        final String firstName = text(txtEditFirstName);
        final String lastName = text(txtEditLastName);
        final String location = text(txtEditLocation);
        // The profile check lets a user through only with all three.
        if (required(txtEditFirstName, firstName) || required(txtEditLastName, lastName) || required(txtEditLocation, location))
            return;
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
            return;
        }
        // The form is read here, on the UI thread; only the request runs on the worker.
        final String email = text(txtEditEmail), about = text(txtEditAbout), birthDate = text(txtEditBirthDate);
        final String occupation = text(txtEditOccupation), education = text(txtEditEducation), interests = text(txtEditInterests);
        final String places = text(txtEditPlaces), experience = text(txtEditExperience), shareables = text(txtEditShareables);
        // Spinner positions are sent unchanged, the same numbers loadUserProfile passes to
        // setSelection.
        final Integer gender = spnEditGender.getSelectedItemPosition();
        final Integer language = spnEditLanguage.getSelectedItemPosition();
        final Integer secLanguage = spnEditSecLanguage.getSelectedItemPosition();
        // Each checkbox is sent as 1 or 0 through flag().
        final Integer pet = flag(chkEditPet), kids = flag(chkEditKids), smoke = flag(chkEditSmoke), car = flag(chkEditCar), transport = flag(chkEditTransport);
        // Disabled while the request runs so a second tap cannot send another save; re-enabled
        // only on failure.
        view.setEnabled(false);
        new Thread(new Runnable() {
            public void run() {
                // PASS.equals below is null-safe, so a null reply from UpdateProfileAbout counts
                // as a failed save.
                final String res = new UserServices().UpdateProfileAbout(Long.valueOf(userId), firstName, lastName, location, email, about, gender, birthDate,
                        occupation, education, language, secLanguage, pet, kids, smoke, car, transport, interests, places, experience, shareables, ca);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (TaldadexConstants.PASS.equals(res)) {
                            // Cached only after the server accepted the save, so the profile check
                            // sees values the server holds.
                            ca.saveUserData("FirstName", firstName);
                            ca.saveUserData("LastName", lastName);
                            ca.saveUserData("Location", location);
                            // The Dashboard opens on the profile, which shows the saved values.
                            Intent intent = new Intent(EditProfileAboutFullActivity.this, DashboardActivity.class);
                            intent.putExtra("FRAGMENT", "UserProfileFragment");
                            startActivity(intent);
                            finish();
                        } else {
                            view.setEnabled(true);
                            ca.showMessage(view, getString(R.string.account_profile_not_saved));
                        }
                    }
                });
            }
        }).start();
    }

    /** The trimmed text, or null when the field is empty. */
    private String text(EditText e) {
        String s = e.getText().toString().trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * True, with an error shown on the field, only when value is null, which text() returns for an
     * empty field; callers stop on true.
     */
    private boolean required(EditText e, String value) {
        if (value != null)
            return false;
        e.setError(getString(R.string.field_is_required));
        return true;
    }

    /**
     * Encodes a checkbox as 1 or 0, the form the profile flags take in both directions.
     */
    private Integer flag(CheckBox c) {
        return c.isChecked() ? 1 : 0;
    }
}
