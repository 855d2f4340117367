/*
 * Holds app-wide constants: key names for the logged-in user's stored data under PREF_LOGIN,
 * service endpoints and chat settings, result markers, and user-facing messages grouped in two
 * nested interfaces. It extends Activity but declares no methods. Every member is static, so it is
 * used without an instance.
 */
package com.taldadex.hamro.services;

import android.app.Activity;

public class TaldadexConstants extends Activity {

    public static final String PREF_LOGIN = "Login";
    public static final String LOGIN_USER_TOKEN = "TOKEN";
    public static final String LOGIN_USER_ID = "ID";
    public static final String LOGIN_USER_NAME = "UserName";
    public static final String LOGIN_USER_FIRST_NAME = "FirstName";
    public static final String LOGIN_USER_LAST_NAME = "LastName";
    public static final String LOGIN_USER_PASS = "Password";
    public static final String LOGIN_USER_MOBILE = "Mobile";
    public static final String LOGIN_USER_LOCATION = "Location";
    public static final String LOGIN_USER_REG_DATE = "RegDate";
    public static final String LOGIN_USER_PROFILE_PIC = "ProfilePic";
    public static final String LOGIN_USER_PROFILE_PIC_ID = "ProfilePicId";
    public static final String SERVER_URL = "www.service-host.example";
    public static final String CHAT_SERVER = "service-host.example";
    public static final String CHAT_DOMAIN = "service-host.example";
    public static final Integer CHAT_PORT = 5223;
    public static final String FTP_SERVER_PERSON = "https://www.service-host.example/G/Pe/";
    public static final String FTP_SERVER_EVENT = "https://www.service-host.example/G/Ev/";
    /**
     * Base URL to which GalleryServices appends GalleryService and an action segment such as SEND
     * or MEMORIAL.
     */
    public static final String REST_SERVICE_URL = "https://www.service-host.example/Api/";
    public static final String REST_SERVICE_URL_TEST = "http://192.168.1.14:8080/Hamro/";
    public static final String APP_VERSION = "APP_VERSION";

    public static final String CHANNEL_ID = "Hamro.Notif";

    public static final String REGISTRATION_ID = "Registration ID";



    /**
     * Holds the whole element text, tags included, not just the word success.
     */
    public static final String SUCCESS_RESULT = "<result>success</result>";
    public static final String FAIL = "fail";
    public static final String PASS = "pass";


    /**
     * Interface fields are implicitly public static final, so these messages are read as
     * TaldadexConstants.group.GROUP_CREATED and so on.
     */
    public interface group{
        String GROUP_CREATED="Group Created";
        String NEW_MEMBER_IS_ADDED_TO_GROUP="New Member is Added to the Group";
        String MEMBER_IS_REMOVED_FROM_GROUP="Member is Removed from the Group";
    }


    /**
     * Validation and welcome messages for login and sign-up, grouped the same way as the group
     * messages.
     */
    public interface login {
        String USER_NAME_REQUIRED = "Username is required";
        String USER_NAME_IS_VALID = "Username is valid";
        String USER_NAME_OR_PASSWORD_IS_NOT_VALID = "Username or password is not valid";
        String USER_NAME_SHOULD_BE_ALPHANUMERIC = "Username should be Alphanumeric";
        String USER_NAME_SHOULD_BE_AT_LEAST_7_CHARACTERS = "Username should be at least 7 characters";
        String USER_NAME_OCCUPIED = "Username occupied!";
        String PASSWORD_IS_REQUIRED = "Password is required";
        String PASSWORD_IS_VALID = "";
        String PASSWORD_SHOULD_BE_AT_LEAST_7_CHARACTERS = "Password should be at least 7 characters";
        String PASSWORD_AND_CONFIRM_SHOULD_BE_EQUAL = "Password and confirm should be equal";
        String WELCOME = "Welcome";
    }
}
