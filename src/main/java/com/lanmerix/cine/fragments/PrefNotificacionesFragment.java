/*
 * Shows the notification and theme settings and keeps the user's choices in sync with messaging
 * topics for the currently selected cinema complex. onCreate inflates the preference XML, applies
 * a custom font to each item and reads the current complex name from stored JSON. Each topic
 * checkbox records itself in mCheckbox, sets its own state and calls setSubscription, which builds
 * a topic name from the complex name and the topic and subscribes or unsubscribes according to
 * that checkbox. Toggling the dark theme opens a restart dialog; only when the dialog calls
 * onClickRestart are the theme and checkbox updated and the app relaunched.
 */
package com.lanmerix.cine.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ComplejosActivity;
import com.lanmerix.cine.activities.PreferenceActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.dialog.DialogRestartApp;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.utils.custom_ui.FontSpan;

import java.util.Arrays;
import java.util.List;

public class PrefNotificacionesFragment extends PreferenceFragment implements OnBackPressedListener, DialogRestartApp.IDialogListener {

    /**
     * Each constant's intValue is its index in mTopics, and mTopics holds the same text at that
     * index as the constant's toString.
     */
    public enum Topic {

        COUPON("Cupon", 0),
        PROMOTION("NuevaPromocion", 1),
        BILLBOARD("CarteleraRenovada", 2),
        NEW_MOVIE("NuevaPelicula", 3);

        private String stringValue;
        private int intValue;

        Topic(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    //nombre del prefix (por default es string vacio)
    private static String PREFIX_TOPIC = "";
    private Activity activity;
    private CheckBoxPreference mCheckbox;
    /**
     * mComplex stays null when no complex is stored, and every later subscription change is then
     * skipped.
     */
    private String mPrefix, mComplex;
    private List<String> mTopics = Arrays.asList("Cupon", "NuevaPromocion", "CarteleraRenovada", "NuevaPelicula");
    /**
     * The value chosen in the theme dialog, held until onClickRestart applies it to the checkbox.
     */
    private boolean checkedTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before the preferences are inflated so the views are created with it.
        getActivity().setTheme(R.style.PreferenceStyle);

        addPreferencesFromResource(R.xml.notificaciones_preferencias);
        activity = getActivity();

        Preference prefCategoryConfig = findPreference(getResources().getString(R.string.key_cat_configuraciones));
        Preference prefCategoryNotifications = findPreference(getResources().getString(R.string.key_cat_notificaciones));

        final CheckBoxPreference activar_notificaciones = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_activar_notif));
        final CheckBoxPreference sonido = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_sonido));
        final CheckBoxPreference vibrar = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_vibrar));

        final CheckBoxPreference luz = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_luces));

        final CheckBoxPreference tipo_cartelera = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_cartelera));
        final CheckBoxPreference tipo_peli_nueva = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_pelicula_nueva));
        final CheckBoxPreference tipo_cupon = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_cupon));
        final CheckBoxPreference tipo_promocion = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_promocion));
        final CheckBoxPreference tipo_proximidad = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_proximidad));

        final CheckBoxPreference themeDark = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_theme));

        convertPreferenceToUseCustomFont(prefCategoryConfig);
        convertPreferenceToUseCustomFont(prefCategoryNotifications);
        convertPreferenceToUseCustomFont(activar_notificaciones);
        convertPreferenceToUseCustomFont(sonido);
        convertPreferenceToUseCustomFont(vibrar);
        convertPreferenceToUseCustomFont(luz);
        convertPreferenceToUseCustomFont(tipo_cartelera);
        convertPreferenceToUseCustomFont(tipo_peli_nueva);
        convertPreferenceToUseCustomFont(tipo_cupon);
        convertPreferenceToUseCustomFont(tipo_promocion);
        convertPreferenceToUseCustomFont(tipo_proximidad);
        convertPreferenceToUseCustomFont(themeDark);

        // This must run before any checkbox change, since setPrefix depends on mComplex.
        initComplex();

        themeDark.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // mCheckbox is shared state: it names the checkbox last changed, which setPrefix
                // and onClickRestart read.
                mCheckbox = themeDark;
                boolean check = Boolean.valueOf(newValue.toString());
                checkedTheme = check;
                if (check) {
                    new DialogRestartApp(activity, PrefNotificacionesFragment.this, R.string.restartAppDark, DialogRestartApp.ETheme.DARK).show();
                } else {
                    new DialogRestartApp(activity, PrefNotificacionesFragment.this, R.string.restartAppLigth, DialogRestartApp.ETheme.LIGTH).show();
                }
                // Returning false leaves the checkbox unchanged for now; it flips only if the user
                // confirms the restart, so dismissing the dialog keeps the old state.
                return false;

            }
        });


        tipo_cupon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mCheckbox = tipo_cupon;
                boolean check = Boolean.valueOf(newValue.toString());
                // The state is set by hand before setSubscription because setPrefix reads
                // isChecked to choose subscribe or unsubscribe; returning false then stops the
                // framework from applying the change a second time.
                tipo_cupon.setChecked(check);
                setSubscription(Topic.COUPON);
                Log.d("=========>", preference.getKey());
                return false;
            }
        });

        tipo_promocion.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mCheckbox = tipo_promocion;
                boolean check = Boolean.valueOf(newValue.toString());
                tipo_promocion.setChecked(check);
                setSubscription(Topic.PROMOTION);
                Log.d("=========>", preference.getKey());
                return false;
            }
        });

        tipo_cartelera.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mCheckbox = tipo_cartelera;
                boolean check = Boolean.valueOf(newValue.toString());
                tipo_cartelera.setChecked(check);
                setSubscription(Topic.BILLBOARD);
                Log.d("=========>", preference.getKey());
                return false;
            }
        });

        tipo_peli_nueva.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mCheckbox = tipo_peli_nueva;
                boolean check = Boolean.valueOf(newValue.toString());
                tipo_peli_nueva.setChecked(check);
                setSubscription(Topic.NEW_MOVIE);
                Log.d("=========>", preference.getKey());
                return false;
            }
        });

        activar_notificaciones.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The click listener runs after the checkbox has toggled, so isChecked here is the
                // new value, and every dependent option follows it.
                sonido.setEnabled(activar_notificaciones.isChecked());
                luz.setEnabled(activar_notificaciones.isChecked());
                vibrar.setEnabled(activar_notificaciones.isChecked());
                tipo_cartelera.setEnabled(activar_notificaciones.isChecked());
                tipo_peli_nueva.setEnabled(activar_notificaciones.isChecked());
                tipo_cupon.setEnabled(activar_notificaciones.isChecked());
                tipo_promocion.setEnabled(activar_notificaciones.isChecked());
                tipo_proximidad.setEnabled(activar_notificaciones.isChecked());
                return true;
            }
        });
    }

    private void initComplex() {
        Gson gson = new Gson();
        String json = ApplicationData.getComplejoActual(getActivity());
        // An empty value means no complex is chosen yet, so the complex picker opens instead.
        if (!json.isEmpty()) {
            Complejo complejoActual = gson.fromJson(json, Complejo.class);
            mComplex = complejoActual.getNombre();
        } else {
            Intent intent = new Intent(getActivity(), ComplejosActivity.class);
            // FLAG_ACTIVITY_NO_HISTORY keeps the picker off the back stack once the user leaves
            // it.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }


    private void setSubscription(Topic topic) {
        // Every case does the same lookup; for example COUPON has index 0, which gives "Cupon".
        switch (topic) {
            case COUPON:
                setPrefix(mTopics.get(topic.intValue));
                break;
            case PROMOTION:
                setPrefix(mTopics.get(topic.intValue));
                break;
            case BILLBOARD:
                setPrefix(mTopics.get(topic.intValue));
                break;
            case NEW_MOVIE:
                setPrefix(mTopics.get(topic.intValue));
                break;
        }
    }

    private void setPrefix(String topic) {
        // With no complex known, the change is only shown on the checkbox and no topic request is
        // made.
        if (mComplex != null) {
            // All whitespace is removed from the complex name; for example "Centro Sur" becomes
            // "CentroSur" after PREFIX_TOPIC.
            mPrefix = PREFIX_TOPIC + mComplex.replaceAll("\\s+", "");
            // The topic is the prefix with accents replaced, then "_" and the topic text, e.g.
            // PREFIX_TOPIC + "CentroSur" + "_Cupon".
            String mTopic = removeTilde(mPrefix) + "_" + topic;
            if (mCheckbox.isChecked()) {
                subscribeTopic(mTopic);
            } else {
                unsubscribeTopic(mTopic);
            }
            Log.d("mTopic ===========>", mTopic);
        }
    }


    private void subscribeTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // getString needs an attached fragment, so a result arriving after detach
                        // is dropped; either way the outcome is only logged.
                        if (isAdded()) {
                            String msg = getString(R.string.msg_subscribe_success);
                            Log.d("===========>", msg);
                            if (!task.isSuccessful()) {
                                msg = getString(R.string.msg_subscribe_failed);
                                Log.d("===========>", msg);
                            }
                        }
                    }
                });
    }

    private void unsubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (isAdded()) {
                            String msg = getString(R.string.msg_unsubscribe_success);
                            Log.d("===========>", msg);
                            if (!task.isSuccessful()) {
                                msg = getString(R.string.msg_unsubscribe_failed);
                                Log.d("===========>", msg);
                            }
                        }
                    }
                });
    }


    private String removeTilde(String cadena) {
        String s = cadena;
        // Reemplaza cada caracter acentuado por su equivalente sin acento
        for (int i = 0; i < 60; i++) {
            // On each pass the character at index i in the first string is replaced everywhere by
            // the character at index i in the second, so both strings must keep at least 60
            // characters in matching order.
            s = s.replace("\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00ff"
                    .charAt(i), "AAAAAAACEEEEIIIIDNOOOOOOUUUUYBaaaaaaaceeeeiiiionoooooouuuuyy".charAt(i));
        }
        return s;
    }


    private void convertPreferenceToUseCustomFont(Preference preference) {
        // The font file is loaded from assets on every call, once per preference.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Product Sans Regular.ttf");
        FontSpan customTypefaceSpan = new FontSpan(tf);
        // Title and summary are each checked, because either can be null on a category or item.
        if (preference.getTitle() != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(preference.getTitle().toString());
            // The span covers the whole text, so the font applies to every character.
            builder.setSpan(customTypefaceSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setTitle(builder);
        }
        if (preference.getSummary() != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(preference.getSummary().toString());
            builder.setSpan(customTypefaceSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setSummary(builder);
        }

    }

    @Override
    public void onBackPressed() {
        ((PreferenceActivity) getActivity()).onBackPressed();
    }

    @Override
    public void onClickRestart(DialogRestartApp.ETheme eTheme) {
        if (eTheme == DialogRestartApp.ETheme.DARK) {
            ApplicationData.setThemeDark(getActivity(), true);
        } else {
            ApplicationData.setThemeDark(getActivity(), false);
        }
        // The checkbox takes the confirmed value only now, after the dialog's restart choice.
        mCheckbox.setChecked(this.checkedTheme);

        // The launcher intent, with CLEAR_TASK and NEW_TASK, restarts the app in a fresh task so
        // the new theme applies from the first screen, and the settings screen is finished.
        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
        ((PreferenceActivity) getActivity()).finish();
    }
}
