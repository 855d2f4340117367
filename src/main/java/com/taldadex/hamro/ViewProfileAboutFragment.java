/*
 * Shows the "about" part of another user's profile inside a fragment. newInstance stores the user
 * id in the arguments, and onCreateView reads it back after binding the text views. If there is no
 * network, the fragment only prompts about the connection. Otherwise loadUserProfile fetches the
 * profile on a worker thread and posts a runnable to the UI thread that fills each text view. The
 * views must be bound before that runnable runs, because it writes to them directly.
 */
package com.taldadex.hamro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldadex.hamro.data.model.UserInfo;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.CommonTools;

public class ViewProfileAboutFragment extends BaseFragment {


    TextView txtAboutViewProfile;
    TextView txtOccupationViewProfile;
    TextView txtEducationViewProfile;
    TextView txtInterestsViewProfile;
    TextView txtPlacesViewProfile;
    TextView txtExperienceViewProfile;
    TextView txtLanguageViewProfile;
    /**
     * Created in onCreate, which runs before onCreateView, so it is ready for the connectivity
     * prompt and for the profile request.
     */
    CommonActivity ca;
    String userId;
    /**
     * Set on the UI thread to a localized male or female label followed by ", ", or to empty when
     * the profile has no gender.
     */
    String gender;

    public ViewProfileAboutFragment() {
        // Required empty public constructor
    }

    /**
     * The id is stored under "USER_ID", the same key onCreateView reads. Fragment arguments are
     * kept when the system recreates the fragment.
     */
    public static ViewProfileAboutFragment newInstance(String userID) {
        ViewProfileAboutFragment fragment = new ViewProfileAboutFragment();

        Bundle args = new Bundle();
        args.putString("USER_ID", userID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ca = new CommonActivity(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_view_profile_about, container, false);

        txtAboutViewProfile = rootView.findViewById(R.id.txtAboutViewProfile);
        txtOccupationViewProfile = rootView.findViewById(R.id.txtOccupationViewProfile);
        txtEducationViewProfile = rootView.findViewById(R.id.txtEducationViewProfile);
        txtInterestsViewProfile = rootView.findViewById(R.id.txtInterestsViewProfile);
        txtPlacesViewProfile = rootView.findViewById(R.id.txtPlacesViewProfile);
        txtExperienceViewProfile = rootView.findViewById(R.id.txtExperienceViewProfile);
        txtLanguageViewProfile = rootView.findViewById(R.id.txtLanguageViewProfile);

        // With no connectivity the user is prompted and the bare layout is returned, so no request
        // is made and the text views keep their layout defaults.
        if (!new CommonActivity(mActivity).hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
            return rootView;
        }

        // This relies on the fragment having been built through newInstance. A fragment made with
        // only the empty constructor has no arguments bundle.
        userId = getArguments().getString("USER_ID");

        if(userId != null)
            loadUserProfile(userId);

        return rootView;
    }

    private void loadUserProfile(final String userId){
        // The service call runs on its own thread so the UI thread is not blocked. Only the view
        // updates are posted back through runOnUiThread, since views may be changed only on that
        // thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {

                final UserInfo user = new UserServices().getUserProfile(userId, ca.getUserId_2(), ca);

                // A null profile ends the thread with no UI update, and the views stay as
                // inflated.
                if(user == null)
                    return;

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        gender = "";
                        if(user != null && user.getGender() != null){
                            // A gender code of 1 gives the male label; any other non-null code
                            // gives the female label.
                            if(user.getGender() == 1)
                                gender = mActivity.getString(R.string.male) + ", ";
                            else
                                gender = mActivity.getString(R.string.female) + ", ";
                        }

                        txtAboutViewProfile.setText(CommonTools.ifEmpty(user.getAbout()));
                        txtOccupationViewProfile.setText(CommonTools.ifEmpty(user.getOccupation()));
                        txtEducationViewProfile.setText(CommonTools.ifEmpty(user.getEducation()));
                        txtInterestsViewProfile.setText(CommonTools.ifEmpty(user.getInterests()));

                        //Languages
                        String[] languages;
                        Context context;

                        // getContext returns null once the fragment is detached, which can happen
                        // before this posted runnable runs. The application context can still read
                        // the string array.
                        if (getContext() != null)
                            context = getContext();
                        else
                            context = mActivity.getApplicationContext();

                        languages = context.getResources().getStringArray(R.array.Languages);
                        // The stored language codes are indexes into the Languages array. For
                        // example, language 2 with sec_language 0 gives the third entry, then ",
                        // ", then the first entry.
                        String language1 = user.getLanguage() == null? null : languages[user.getLanguage()];
                        String language2 = user.getSec_language() == null? null : languages[user.getSec_language()];

                        String fullLanguages = "";

                        // The second language appears only together with the first. For example, a
                        // profile with only sec_language set shows an empty text.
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
