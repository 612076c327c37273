/*
 * Persists app-wide settings and user profile values as key/value pairs in one private
 * SharedPreferences file, with a static setter and getter pair for each key. Every method opens
 * the same file through the Context it is given, so a value written from one screen or service is
 * seen by every later reader in the app. Setters always save with commit(), which writes the
 * change synchronously before returning. Getters return a fixed default, which differs from key to
 * key, when the key has never been written. The class keeps no state of its own besides the key
 * and file names, so callers control the order of reads and writes.
 */
package com.lanmerix.cine.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

/**
 * The string value of each constant is the literal key stored on the device. Changing a value
 * strands data that installed copies have already saved under the old key, and those values would
 * then read back as the getter's default.
 */
public class ApplicationData {

    /**
     * The value type stored under each key is fixed by its setter: boolean, long, int or String.
     * SharedPreferences throws ClassCastException when a key is read with a different typed getter
     * than it was written with, so a key must keep a single type.
     */
    public static final String CLAVE_USER_FIDELIZAR = "requiresLoyalty";
    public static final String CLAVE_USER_ES_CLIENTE = "isClient";
    public static final String CLAVE_FCM_TOKEN = "fcm_token";
    public static final String CLAVE_FCM_USER_ID = "fcm_user_id";
    public static final String CLAVE_PENDING_FCM_TOKEN = "pending_fcm_token";
    public static final String CLAVE_RESET_COMPLEJO = "reset_complejo_default";
    public static final String CLAVE_ULTIMA_NOTIFICACION_GEOFENCE = "ultima_notificacion_geofence";
    public static final String CLAVE_AVATAR_URL = "avatar_url";
    public static final String CLAVE_USER_NAME = "user_name";
    public static final String CLAVE_USER_LASTNAME = "user_last_name";
    public static final String CLAVE_USER_DISPLAY_NAME = "user_display_name";
    public static final String CLAVE_USER_DNI = "user_dni";
    public static final String CLAVE_USER_TELEFONO = "user_telefono";
    public static final String CLAVE_USER_BIRTHDATE = "user_birthdate";
    public static final String CLAVE_REGISTRATION_EMAIL = "registration_email";
    public static final String CLAVE_DATA_UP_TO_DATE = "data_up_to_date";

    public static final String CLAVE_USER_EMAIL = "user_email";
    public static final String CLAVE_ULTIMA_VISITA = "ultima_visita";
    public static final String CLAVE_VISITAS_DESDE_LOGIN = "visitas_desde_login";
    public static final String CLAVE_COMPLEJO_DEFAULT = "complejo";
    public static final String CLAVE_COMPLEJO_ACTUAL = "complejo_actual_json";
    public static final String CLAVE_DOMINIO = "dominio";
    public static final String CLAVE_IP_SERVER = "ip_server";
    public static final String CLAVE_VERSION = "version";

    /**
     * Name of the single preferences file behind every method in this class. It is opened with
     * MODE_PRIVATE, which limits access to this app's user id.
     */
    private static final String COMMON_PREF = "APPDATA";
    /**
     * These constants lack the CLAVE_ prefix but are still keys in the same APPDATA file, read and
     * written by the methods near the end of the class.
     */
    public static final String LOGIN_WITH = "login_with";
    public static final String CLAVE_DEEP_LINK = "cinexo_deep_link";

    public static final String KEY_ADDRESS_RESULT = "address_result";

    public static final String PELICULA_ID_MESSAGING = "pelicula_id_messaging";
    public static final String FUNCION_ID_MESSAGING = "funcion_id_messaging";

    public static final String CLAVE_CREATE_FUNCTIONS = "create_functions";

    public static final String CLAVE_THEME_DARK = "theme_dark";

    /**
     * Like every setter here, this uses commit() rather than apply(), so the disk write runs on
     * the calling thread and the value is stored before the method returns.
     */
    public static void setResetComplejoDefault(Context c, boolean reset) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLAVE_RESET_COMPLEJO, reset);
        editor.commit();
    }

    /**
     * The default is true, so until false has been stored (for example on a fresh install) the
     * reset reads as requested.
     */
    public static boolean getResetComplejoDefault(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(CLAVE_RESET_COMPLEJO, true);
    }

    /**
     * The pending token has its own key, separate from CLAVE_FCM_TOKEN, so both values can be held
     * at once. Writing one never changes the other.
     */
    public static void setPendingFcmToken(Context c, String token) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_PENDING_FCM_TOKEN, token);
        editor.commit();
    }

    public static String getPendingFcmToken(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // The default is an empty string, so an unset pending token reads as "" rather than null.
        return sp.getString(CLAVE_PENDING_FCM_TOKEN, "");
    }

    public static void setFcmToken(Context c, String token) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_FCM_TOKEN, token);
        editor.commit();
    }

    public static String getFcmToken(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_FCM_TOKEN, "");
    }

    public static void setFcmUserId(Context c, String userId) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_FCM_USER_ID, userId);
        editor.commit();
    }

    public static String getFcmUserId(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_FCM_USER_ID, "");
    }

    public static void setAvatarUrl(Context c, String url) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_AVATAR_URL, url);
        editor.commit();
    }

    /**
     * Unlike most string getters, this returns a single space when nothing is stored. An isEmpty()
     * check on the result is false even when no URL was ever saved.
     */
    public static String getAvatarUrl(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_AVATAR_URL, " ");
    }

    public static void setUserDisplayName(Context c, String name) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_USER_DISPLAY_NAME, name);
        editor.commit();
    }

    public static String getUserDisplayName(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_USER_DISPLAY_NAME, "");
    }

    public static void setDataUpToDate(Context c, boolean upToDate) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLAVE_DATA_UP_TO_DATE, upToDate);
        editor.commit();
    }

    /**
     * This reads false until setDataUpToDate(true) has been committed, so fresh installs start out
     * marked as not up to date.
     */
    public static boolean isDataUpToDate(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(CLAVE_DATA_UP_TO_DATE, false);
    }

    /**
     * Any long is stored as given. The class does no conversion or check on the value.
     */
    public static void setUltimaVisita(Context c, long fecha) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(CLAVE_ULTIMA_VISITA, fecha);
        editor.commit();
    }

    public static long getUltimaVisita(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // This returns 0 when the key was never written, so 0 is the only value that means no
        // stored visit.
        return sp.getLong(CLAVE_ULTIMA_VISITA, 0L);
    }

    /**
     * Counting is a read-modify-write done by the caller through getVisitasDesdeLogin and this
     * setter. This class does no arithmetic on the count.
     */
    public static void setVisitasDesdeLogin(Context c, int visitas) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(CLAVE_VISITAS_DESDE_LOGIN, visitas);
        editor.commit();
    }

    public static int getVisitasDesdeLogin(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getInt(CLAVE_VISITAS_DESDE_LOGIN, 0);
    }

    /**
     * The registration email uses a different key from CLAVE_USER_EMAIL. Setting one leaves the
     * other unchanged.
     */
    public static void setRegistrationEmail(Context c, String email) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_REGISTRATION_EMAIL, email);
        editor.commit();
    }

    public static String getRegistrationEmail(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_REGISTRATION_EMAIL, "");
    }

    public static void setUserEmail(Context c, String email) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_USER_EMAIL, email);
        editor.commit();
    }

    public static String getUserEmail(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_USER_EMAIL, "");
    }

    /**
     * The default complex id is kept under a different key from the JSON held by
     * setComplejoActual. The two are written and read independently.
     */
    public static void setComplejoDefault(Context c, String id) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_COMPLEJO_DEFAULT, id);
        editor.commit();
    }

    public static String getComplejoDefault(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_COMPLEJO_DEFAULT, "");
    }

    /**
     * The JSON text is stored as given, with no parsing or validation. Callers that parse the
     * result of getComplejoActual must handle the "" default returned when nothing is stored.
     */
    public static void setComplejoActual(Context c, String json) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_COMPLEJO_ACTUAL, json);
        editor.commit();
    }

    public static String getComplejoActual(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_COMPLEJO_ACTUAL, "");
    }

    /**
     * Both the domain and the server IP are stored as plain strings under separate keys. Each
     * getter returns "" when its key is unset.
     */
    public static void setDominio(Context c, String dominio) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_DOMINIO, dominio);
        editor.commit();
    }

    public static String getDominio(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_DOMINIO, "");
    }

    public static void setIpServer(Context c, String ip) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_IP_SERVER, ip);
        editor.commit();
    }

    public static String getIpServer(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_IP_SERVER, "");
    }

    public static void setVersion(Context c, String version) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_VERSION, version);
        editor.commit();
    }

    public static String getVersion(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_VERSION, "");
    }


    public static void setUserPhone(Context c, String telefono) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_USER_TELEFONO, telefono);
        editor.commit();
    }

    public static String getUserPhone(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // The default is a single space, not "", which matches getUserName, getUserLastName and
        // getAvatarUrl.
        return sp.getString(CLAVE_USER_TELEFONO, " ");
    }

    /**
     * The DNI is stored as a long, so any leading zeros in its text form are not kept.
     */
    public static void setUserDni(Context c, long dni) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(CLAVE_USER_DNI, dni);
        editor.commit();
    }

    public static long getUserDni(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // This returns 0 when no DNI has been saved, so 0 is the value that means unset.
        return sp.getLong(CLAVE_USER_DNI, 0);
    }

    public static void setUserName(Context c, String name) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_USER_NAME, name);
        editor.commit();
    }

    public static String getUserName(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_USER_NAME, " ");
    }

    public static void setUserLastName(Context c, String lastName) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_USER_LASTNAME, lastName);
        editor.commit();
    }

    public static String getUserLastName(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(CLAVE_USER_LASTNAME, " ");
    }

    /**
     * The Date is stored as its epoch-millisecond value from getTime(). A null birthdate throws
     * NullPointerException before anything is written.
     */
    public static void setUserBirthdate(Context c, Date birthdate) {
        long dateAsTimestamp = birthdate.getTime();

        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(CLAVE_USER_BIRTHDATE, dateAsTimestamp);
        editor.commit();
    }

    /**
     * Example: a stored value of 1000 returns new Date(1000). When the key is missing, getLong
     * yields 0 and the Date captured at the start of the call, the current time, is returned
     * instead.
     */
    public static Date getUserBirthdate(Context c) {
        Date initialDate = new Date();
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        long dateAsTimestamp = sp.getLong(CLAVE_USER_BIRTHDATE, 0);
        // A stored 0 serves as the not-set marker, so a birthdate saved at exactly the epoch
        // instant also comes back as the current time.
        if (dateAsTimestamp == 0) {
            return initialDate;
        }
        try {
            return new Date(dateAsTimestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initialDate;
    }

    public static void setIsClient(Context c, boolean isClient) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLAVE_USER_ES_CLIENTE, isClient);
        editor.commit();
    }

    public static boolean getIsClient(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(CLAVE_USER_ES_CLIENTE, false);
    }

    /**
     * The long is stored as given. The getter returns 0 until a value has been written, which
     * callers can use to tell that no geofence notification time was saved.
     */
    public static void setClaveUltimaNotificacionGeofence(Context c, long ultimaNotificacion) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(CLAVE_ULTIMA_NOTIFICACION_GEOFENCE, ultimaNotificacion);
        editor.commit();
    }


    public static long getClaveUltimaNotificacionGeofence(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getLong(CLAVE_ULTIMA_NOTIFICACION_GEOFENCE, 0);
    }

    public static void setRequiresLoyalty(Context c, boolean requiresLoyalty) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLAVE_USER_FIDELIZAR, requiresLoyalty);
        editor.commit();
    }

    public static boolean getRequiresLoyalty(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // The default is true, so a user is treated as requiring loyalty until false has been
        // explicitly stored.
        return sp.getBoolean(CLAVE_USER_FIDELIZAR, true);
    }

    public static void setLoginWith(Context c, String value) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOGIN_WITH, value);
        editor.commit();
    }

    public static String getLoginWith(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // The default is a single space, so an unset login method reads as " " rather than "" or
        // null.
        return sp.getString(LOGIN_WITH, " ");
    }

    public static String getPeliculaIdMessaging(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // The default is null, not "", so callers can tell an id that was never stored apart from
        // an empty string that was.
        return sp.getString(PELICULA_ID_MESSAGING, null);
    }

    /**
     * Under the SharedPreferences contract, putString with a null value removes the key. Passing
     * null therefore clears the id, and getPeliculaIdMessaging returns null again.
     */
    public static void setPeliculaIdMessaging(Context c, String value) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PELICULA_ID_MESSAGING, value);
        editor.commit();
    }

    public static String getFuncionIdMessaging(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // As with the movie id, a null default tells callers that no id is pending. Storing null
        // through setFuncionIdMessaging removes the key.
        return sp.getString(FUNCION_ID_MESSAGING, null);
    }

    public static void setFuncionIdMessaging(Context c, String value) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FUNCION_ID_MESSAGING, value);
        editor.commit();
    }

    public static void setCreateFunctions(Context c, boolean create) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLAVE_CREATE_FUNCTIONS, create);
        editor.commit();
    }

    /**
     * This reads false until the flag has been committed as true.
     */
    public static boolean getCreateFunctions(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(CLAVE_CREATE_FUNCTIONS, false);
    }

    public static void setThemeDark(Context c, boolean theme) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLAVE_THEME_DARK, theme);
        editor.commit();
    }

    public static boolean getThemeDark(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // This reads false until setThemeDark(true) has been stored, so the dark theme is off by
        // default.
        return sp.getBoolean(CLAVE_THEME_DARK, false);
    }

    public static void setAddressResult(Context c, String value) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ADDRESS_RESULT, value);
        editor.commit();
    }

    public static String getAddressResult(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        // The default is null, so a result that was never set, or was cleared by storing null,
        // reads as absent.
        return sp.getString(KEY_ADDRESS_RESULT, null);
    }

    /**
     * The link is kept as a raw string, and turning it into a Uri is left to getDeepLink. Passing
     * null removes the key.
     */
    public static void setDeepLink(Context c, String link) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CLAVE_DEEP_LINK, link);
        editor.commit();
    }

    /**
     * Uri.parse does not validate its input, so any stored string, even a malformed one, yields a
     * Uri. The method returns null only when no link is stored.
     */
    public static Uri getDeepLink(Context c) {
        SharedPreferences sp = c.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        String deeplink = sp.getString(CLAVE_DEEP_LINK, null);
        if (deeplink != null) {
            return Uri.parse(deeplink);
        }
        return null;
    }
}
