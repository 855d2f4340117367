/*
 * A helper built with a Context and used as a plain object rather than started as a screen; most
 * methods work through the context field. It stores and reads strings in private SharedPreferences
 * files. The "Login" file holds the user's ID and TOKEN, and byte arrays are kept as
 * space-separated decimal text. Those stored values feed the signed JWTs that generateToken
 * builds, and the remaining methods show Snackbars, swap fragments and check connectivity. With
 * the no-argument constructor, context stays null, so any method that reaches it fails; the ones
 * wrapped in try return false or null instead.
 */
package com.taldadex.hamro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.taldadex.hamro.utils.DateUtils;

import io.jsonwebtoken.Header;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKey;

public class CommonActivity extends Activity {

    private static final String TAG = "";
    /**
     * Every preference, resource, system-service and startActivity call goes through this context,
     * so it must be set before those methods are used.
     */
    public Context context;

    public CommonActivity(Context context) {
        this.context = context;
    }

    public CommonActivity() {
    }

    /**
     * Writes into the fixed "Login" file, the same file read by getUserId_2, getUserToken and
     * clearUserData; commit writes synchronously. True means no exception was thrown, and commit's
     * own boolean is not checked.
     */
    public boolean saveUserData(String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("Login",
                    Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as saveUserData but for any named preferences file; each file name maps to its own
     * private store.
     */
    public boolean save(String fileName, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Arrays go through byteArrayToString first. An empty array becomes null, and
     * SharedPreferences treats a null string as removing the key, so loadByte later returns null
     * for it.
     */
    public boolean save(String fileName, String key, byte[] value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE).edit();
            editor.putString(key, byteArrayToString(value));
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each byte is written in signed decimal followed by one space, so {1, -2} becomes "1 -2 ",
     * with the trailing space included.
     */
    public String byteArrayToString(byte[] ba) {
        if (ba.length == 0)
            return null;
        String s = "";
        for (byte b : ba) {
            s += b + " ";
        }
        return s;
    }

    public byte[] stringToByteArray(String ba) {
        if (ba == null)
            return null;

        // split drops trailing empty strings, so "1 -2 " gives ["1", "-2"] and the bytes {1, -2}
        // come back. An empty string gives [""], and parseInt then throws.
        String[] sb = ba.split(" ");
        byte[] b = new byte[sb.length];
        for (int i = 0; i < sb.length; i++) {
            b[i] = (byte) Integer.parseInt(sb[i]);
        }
        return b;
    }

    /**
     * Reads the given key from "Login" and returns null when it is absent; the second argument is
     * not used in the lookup.
     */
    public String getUserData(String key, String value) {
        try {
            return context.getSharedPreferences("Login",
                    Context.MODE_PRIVATE).getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String load(String fileName, String key) {
        try {
            return context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE).getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing key yields null from getString, which stringToByteArray passes through; text that
     * does not parse is caught here and also gives null.
     */
    public byte[] loadByte(String fileName, String key) {
        try {
           return stringToByteArray(context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE).getString(key, null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns every key of the file with its stored value, or null if the lookup throws.
     */
    public Map<String, ?> loadAll(String fileName) {
        try {
            return context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE).getAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getUserId_2() {
        try {
            return context.getSharedPreferences("Login",
                    Context.MODE_PRIVATE).getString("ID", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getUserToken() {
        try {
            return context.getSharedPreferences("Login",
                    Context.MODE_PRIVATE).getString("TOKEN", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empties the whole "Login" file, removing the ID and TOKEN that getToken relies on.
     */
    public void clearUserData() {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("Login",
                    Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String fileName, String key) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE).edit();
            editor.remove(key);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The HMAC key is vCode joined with a fresh random UUID, and that same UUID becomes the
     * token's id. Issuer is the given key, or the stored user ID when key is null. Any failure
     * returns null.
     */
    public String generateToken(String key, String vCode) {
        try {
            String s = UUID.randomUUID().toString();
            // A UUID string is 36 characters, so the key bytes always reach the 32-byte (256-bit)
            // minimum that hmacShaKeyFor demands for HS256, even when vCode is empty or null
            // (string concatenation turns null into the text "null").
            SecretKey hmacKey = Keys.hmacShaKeyFor((vCode + s).getBytes());
            // Expiry is now plus 6 * 100 * 1000 = 600,000 ms, which is 10 minutes; not-before and
            // issued-at are both now.
            return Jwts.builder()
                    .setSubject("TOKEN_V01")
                    .setAudience("www.service.example")
                    .setNotBefore(DateUtils.getNow())
                    .setIssuer(key == null ? getUserId_2() : key)
                    .setExpiration(new Date(DateUtils.getNow().getTime() + 6 * 100 * 1000)) //10 min expired
                    .setIssuedAt(DateUtils.getNow())
                    .setId(s)
                    .setHeaderParam(Header.TYPE, Header.JWT_TYPE)
                    .signWith(hmacKey, SignatureAlgorithm.HS256)
                    .compact();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Signs with the stored TOKEN as the secret part and the stored ID as issuer, so a login must
     * have saved both first.
     */
    public String getToken() {
        try {
            return generateToken(null, getUserToken());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getToken(String phone, String vCode) {
        try {
            // Keeps only the last 10 characters as issuer, e.g. "00123456789" (11 chars) gives
            // "0123456789". A phone shorter than 10 characters, or null, throws and returns null.
            return generateToken(phone.substring(phone.length() - 10), vCode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs an active network that is both available and connected; a missing network or any
     * exception gives false.
     */
    public boolean hasInternetAccess() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            return (network != null && network.isAvailable() && network.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    /**
     * A looser test than hasInternetAccess: any active network counts, connected or not.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * The TAG parameter, not the class field, names the log entry.
     */
    public void openFragment(FragmentActivity  activity, Fragment fragment, String TAG) {
        try {
            Log.d(TAG, "openFragment: " + fragment.getClass().getSimpleName());
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Bundle data = new Bundle();
            // Gives the fragment an empty Bundle when it has no arguments, so its code can read
            // getArguments without a null check.
            fragment.setArguments(fragment.getArguments() != null ? fragment.getArguments() : data);
            transaction.replace(R.id.main_content, fragment);
            // Back then pops this replace and shows the previous content of main_content.
            transaction.addToBackStack(null);
            // Unlike commit, this does not throw when called after the activity has saved its
            // state, but the change may then be lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Anchored on the activity's root content view; the Settings action opens the system settings
     * screen from that activity.
     */
    public void checkInternetConnection(Activity activity) {
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), context.getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(context.getResources().getColor(R.color.primaryColor));

        snackbar.setAction(context.getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSetting = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(intentSetting);
            }
        });
        show(snackbar);
    }

    /**
     * Anchored on any given view; the Settings action starts from the stored context instead of an
     * activity.
     */
    public void checkInternetConnection(View v) {
        Snackbar snackbar = Snackbar
                .make(v, context.getString(R.string.check_internet_connection), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(context.getResources().getColor(R.color.primaryColor));

        snackbar.setAction(context.getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSetting = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intentSetting);
            }
        });
        show(snackbar);
    }

    /**
     * Same pattern as checkInternetConnection, but the action opens the location source settings.
     */
    public void checkLocation(Activity activity) {
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), context.getString(R.string.enable_location), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(context.getResources().getColor(R.color.primaryColor));

        snackbar.setAction(context.getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intentSetting);
            }
        });
        show(snackbar);
    }

    /**
     * showMessage uses LENGTH_LONG and showMessageShort uses LENGTH_SHORT; neither has an action,
     * and both go through show.
     */
    public void showMessage(View view, String message) {
        show(Snackbar.make(view, message, Snackbar.LENGTH_LONG));
    }

    public void showMessageShort(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        show(snackbar);
    }

    /**
     * A snackbar shown while another is on screen waits for it, and Snackbar's manager holds the
     * waiting one only weakly: it is kept here until it shows, so that no garbage collection drops it.
     */
    private static Snackbar waiting;

    /**
     * addCallback returns the same snackbar, so waiting holds it until onShown fires.
     */
    private static void show(Snackbar snackbar) {
        waiting = snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar shown) {
                // Cleared only when it still refers to this snackbar, so a newer one stored by a
                // later show() is kept.
                if (waiting == shown) waiting = null;
            }
        });
        snackbar.show();
    }

    /**
     * The action opens EditProfileAboutFullActivity for the stored user ID.
     */
    public void updateProfile(Activity activity) {
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), context.getString(R.string.update_profile_info_first), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(context.getResources().getColor(R.color.primaryColor));

        snackbar.setAction(context.getString(R.string.edit_profile), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setting = new Intent(context, EditProfileAboutFullActivity.class);
                setting.putExtra("USER_ID", getUserId_2());
                // NEW_TASK lets the start work from the stored context, which need not be an
                // Activity.
                setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(setting);
            }
        });
        show(snackbar);
    }
}
