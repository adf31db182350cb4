package com.jaltator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;

import com.jaltator.gui.utils.PreferenceConnector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The application: gives static access to itself, its context and resources, keeps the activities
 * that register themselves so exit() can close them, and holds the key of the app's encryption.
 */
public class IPTVApplication extends Application {

    private static IPTVApplication instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static IPTVApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    /**
     * The app's private, writable files folder.
     */
    public static File getDefaultAssetsPath(Context context) {
        return context.getFilesDir();
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Stops tracking the activity and finishes it unless it is finishing already.
     */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every tracked activity.
     */
    public void exit() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Encrypts (Cipher.ENCRYPT_MODE) text to Base64, or decrypts (Cipher.DECRYPT_MODE) such Base64
     * back to text, with AES and the app's key. A value that cannot be decrypted, such as the
     * "null" default of an empty setting, gives "null", the value the callers read as no date.
     */
    public static String crypto(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(getCipherKey(), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * The 128-bit AES key of the stored expiry date and of the recordings. It is made at random on
     * first use and kept in the app's private preferences, so it stays the same for this install.
     */
    public static synchronized byte[] getCipherKey() {
        String stored = PreferenceConnector.readString(instance, "CIPHER_KEY", null);
        if (stored == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            PreferenceConnector.writeString(instance, "CIPHER_KEY", stored);
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }
}
