package com.taldadex.hamro;

import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/** Shared steps of the job tests: users signed up against the backend stand-in (stubs/up.sh). */
public final class TestSupport {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private TestSupport() {
    }

    /** A phone number no earlier run has used: 11 digits starting 09. */
    public static String newPhone() {
        return String.format(Locale.ROOT, "09%09d", NEXT.incrementAndGet() % 1000000000L);
    }

    /** The last code the stand-in's SMS gateway wrote for this phone (stubs dir, sms.txt). */
    public static String smsCode(String phone) throws Exception {
        Path sms = Paths.get(System.getProperty("stubs.dir", "/tmp/hamro-stubs"), "sms.txt");
        String code = null;
        for (String line : Files.readAllLines(sms, StandardCharsets.UTF_8)) {
            String[] p = line.trim().split("\\s+");
            if (p.length == 2 && p[0].equals(phone)) code = p[1];
        }
        return code;
    }

    /** Signs a new user up the way RegisterByPhone/RegistrationCode do, with a complete profile; returns the id. */
    public static String signIn(String first, String last, String location) throws Exception {
        CommonActivity ca = new CommonActivity(RuntimeEnvironment.getApplication());
        UserServices us = new UserServices();
        String phone = newPhone();
        ca.saveUserData("Mobile", phone);
        us.RegisterNewUser(phone, ca, null);
        ca.saveUserData("RegDate", DateUtils.getNow().toString());
        ca.saveUserData("CHAT_PASSWORD", "CHAT_PASSWORD_PLACEHOLDER"); // as SplashActivity saves it
        String code = smsCode(phone);
        String id = us.verifyCode(phone, code);
        ca.saveUserData("ID", id);
        ca.saveUserData("TOKEN", code);
        us.UpdateProfileAbout(Long.valueOf(id), first, last, location, null, null, 1, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, ca);
        ca.saveUserData("FirstName", first);
        ca.saveUserData("LastName", last);
        ca.saveUserData("Location", location);
        return id;
    }

    /** Lets the main looper run what the screens posted, waiting for background work a little. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
