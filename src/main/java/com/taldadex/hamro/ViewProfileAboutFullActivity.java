/*
 * Shows the same "about" profile details as a standalone activity, using the fragment's layout.
 * onCreate binds the text views and prompts instead of loading when there is no network. Otherwise
 * it reads the "USER_ID" extra and calls loadUserProfile. That method fetches the profile on a
 * worker thread and posts the view updates back to the UI thread.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldadex.hamro.data.model.UserInfo;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.CommonTools;

public class ViewProfileAboutFullActivity extends AppCompatActivity {

    TextView txtAboutViewProfile;
    TextView txtOccupationViewProfile;
    TextView txtEducationViewProfile;
    TextView txtInterestsViewProfile;
    TextView txtPlacesViewProfile;
    TextView txtExperienceViewProfile;
    TextView txtLanguageViewProfile;
    TextView txtShareableViewProfile;
    CommonActivity ca;
    String userId;
    /**
     * Set on the UI thread to a localized male or female label plus ", ", or to empty when the
     * profile has no gender.
     */
    String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the fragment's layout, so the same view ids resolve here.
        setContentView(R.layout.fragment_view_profile_about);

        txtAboutViewProfile = findViewById(R.id.txtAboutViewProfile);
        txtOccupationViewProfile = findViewById(R.id.txtOccupationViewProfile);
        txtEducationViewProfile = findViewById(R.id.txtEducationViewProfile);
        txtInterestsViewProfile = findViewById(R.id.txtInterestsViewProfile);
        txtPlacesViewProfile = findViewById(R.id.txtPlacesViewProfile);
        txtExperienceViewProfile = findViewById(R.id.txtExperienceViewProfile);
        txtLanguageViewProfile = findViewById(R.id.txtLanguageViewProfile);

        // Built on the base context and later passed to the profile service call.
        ca = new CommonActivity(getBaseContext());

        // With no connectivity the user is prompted and onCreate returns early, leaving the empty
        // layout on screen with no request made.
        if (!new CommonActivity(getBaseContext()).hasInternetAccess()) {
            ca.checkInternetConnection(this);
            return;
        }
        // getExtras returns null for an intent started without extras, so callers must pass
        // "USER_ID" in the intent.
        userId = getIntent().getExtras().getString("USER_ID");

        if(userId != null)
            loadUserProfile(userId);
    }

    private void loadUserProfile(final String userId){
        // The service call runs off the UI thread. Its result is applied through runOnUiThread,
        // because views may be changed only on the UI thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {

                final UserInfo user = new UserServices().getUserProfile(userId, ca.getUserId_2(), ca);

                // A null profile leaves every text view as inflated.
                if(user == null)
                    return;

                runOnUiThread(new Runnable() {
                    public void run() {
                        gender = "";
                        if(user != null && user.getGender() != null){
                            // A gender code of 1 selects the male label; any other non-null code
                            // selects the female label.
                            if(user.getGender() == 1)
                                gender = getString(R.string.male) + ", ";
                            else
                                gender = getString(R.string.female) + ", ";
                        }

                        txtAboutViewProfile.setText(CommonTools.ifEmpty(user.getAbout()));
                        txtOccupationViewProfile.setText(CommonTools.ifEmpty(user.getOccupation()));
                        txtEducationViewProfile.setText(CommonTools.ifEmpty(user.getEducation()));
                        txtInterestsViewProfile.setText(CommonTools.ifEmpty(user.getInterests()));

                        //Languages
                        String[] languages;

                        // Language codes index this array. For example, language 1 with no
                        // sec_language shows only the second entry.
                        languages = getResources().getStringArray(R.array.Languages);
                        String language1 = user.getLanguage() == null? null : languages[user.getLanguage()];
                        String language2 = user.getSec_language() == null? null : languages[user.getSec_language()];

                        String fullLanguages = "";

                        // The second language is shown only after a first one. A profile with only
                        // sec_language set shows an empty text.
                        if (language1 != null) {
                            fullLanguages = language1;

                            if (language2 != null) {
                                fullLanguages = language1 + ", " + language2;
                            }
                        }
                        txtLanguageViewProfile.setText(fullLanguages);

                        txtPlacesViewProfile.setText(CommonTools.ifEmpty(user.getPlaces()));
                        txtExperienceViewProfile.setText(CommonTools.ifEmpty(user.getExperience()));
                    }
                });
            }

        });
        thread.start();
    }
}
