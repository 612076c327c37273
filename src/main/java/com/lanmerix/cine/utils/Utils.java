/*
 * Static helpers shared across the app that hold no state of their own: text formatting, login
 * checks, model mapping, link parsing, list lookups, building an HTTP client and reading the
 * theme. Helpers that need stored user data or settings read them through ApplicationData with the
 * Context they are given. The list lookups scan in order, stop at the first match and return false
 * or null when nothing matches.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mercadopago.lite.util.JsonUtil;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.Step;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class Utils {

	/**
	 * Splits the minutes into whole hours and leftover minutes and joins localized units, using
	 * the plural string only when a count is above 1. For example, 125 gives 2 hours and 5
	 * minutes, so the result is "2 " + text_duracion_horas + " 5 " + text_duracion_minutos. An
	 * input of 0 gives "", and a negative input also gives "" because both parts stay at or below
	 * zero.
	 */
	public static String minutosToHorasString(Context context, int minutos) {
		int horas;
		String tiempo = "";


		horas    = minutos/60;
		minutos = minutos%60;

		if (horas > 0) {
			if (horas > 1) {
				tiempo = (String.valueOf(horas) + " " + context.getResources().getString(R.string.text_duracion_horas));
			} else {
				tiempo = (String.valueOf(horas) + " " + context.getResources().getString(R.string.text_duracion_hora));
			}
		}

		// The separator is added whenever an hours part exists, so 60 minutes returns the hour
		// text followed by a trailing space.
		if (!tiempo.isEmpty()) {
			tiempo = tiempo + " ";
		}

		if (minutos > 0) {
			if (minutos > 1) {
				tiempo = tiempo + (String.valueOf(minutos) + " " + context.getResources().getString(R.string.text_duracion_minutos));
			} else {
				tiempo = tiempo + (String.valueOf(minutos) + " " + context.getResources().getString(R.string.text_duracion_minuto));
			}
		}


		return tiempo;
	}

	/**
	 * True only when Google Play Services reports SUCCESS and no registration email is stored. A
	 * device without Play Services is never asked to log in. The stored email must be non-null
	 * here because equals is called on it.
	 */
	public static boolean shouldLogIn(Context context){

		boolean informacionPersonal = ApplicationData.getRegistrationEmail(context).equals("");
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

		return status == ConnectionResult.SUCCESS && informacionPersonal;

	}

	/**
	 * Logged in means the stored user email is non-null and non-empty. The preference is read
	 * twice.
	 */
	public static boolean isLogIn(Context context){

		return ApplicationData.getUserEmail(context) != null && !ApplicationData.getUserEmail(context).isEmpty();

	}

	/**
	 * Copies the listed fields one by one, so any Pelicula field not listed keeps its default. A
	 * null Estreno returns null rather than an empty Pelicula.
	 */
	public static Pelicula estrenoToPelicula(Estreno estreno){

		Pelicula pelicula = null;

		if(estreno != null){
			pelicula = new Pelicula();
			pelicula.setCartelera(estreno.getCartelera());
			pelicula.setClasificacion(estreno.getClasificacion());
			pelicula.setTipo(estreno.getTipo());
			pelicula.setNombre(estreno.getNombre());
			pelicula.setImagenes(estreno.getImagenes());
			pelicula.setSinopsis(estreno.getSinopsis());
			pelicula.setCodigo(estreno.getCodigo());
			pelicula.setGenero(estreno.getGenero());
			pelicula.setDuracion(estreno.getDuracion());
			pelicula.setUrlTrailer(estreno.getUrlTrailer());
			pelicula.setFechaEstreno(estreno.getFechaEstreno());
		}


		return pelicula;
	}

	/**
	 * Null and empty input return false before the platform email pattern is applied.
	 */
	public static boolean isEmailValid(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}


	/**
	 * Returns "v" followed by the manifest versionName, or "" if the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		String appVersion = "";

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = "v" + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appVersion;
	}

	/**
	 * Positive when date2 is later than date1. TimeUnit.convert truncates toward zero, so a
	 * 90-minute gap asked for in HOURS gives 1.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillisec = date2.getTime() - date1.getTime();
		return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
	}

	public static String getYoutubeVideoId(String youtubeUrl)
	{
		String video_id="";
		try {
			String pattern_1 = "(?<=www.youtube.com/embed/).*";
			String pattern_2 = "(?<=www.youtube.com/watch\\?v=).*";

			Pattern compiledPattern_1 = Pattern.compile(pattern_1);
			Pattern compiledPattern_2 = Pattern.compile(pattern_2);

			Matcher matcher_1 = compiledPattern_1.matcher(youtubeUrl);
			Matcher matcher_2 = compiledPattern_2.matcher(youtubeUrl);
			if(matcher_1.find()){
				video_id = matcher_1.group(0);
			}else if(matcher_2.find()){
				video_id = matcher_2.group(0);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return video_id;

	}

	/**
	 * Round-trips obj through JSON, so the map keys are the names the JsonUtil serializer writes
	 * for obj's fields.
	 */
	public static Map<String, Object> convertToMap(Object obj) {
		Gson gson = JsonUtil.getInstance().getGson();
		String json = JsonUtil.getInstance().toJson(obj);
		Type type = new TypeToken<Map<String, Object>>(){}.getType();
		Map<String, Object> resMap = gson.fromJson(json, type);
		return  resMap;
	}

	/**
	 * Scans in order and stops at the first coupon whose codigo matches. An empty list returns
	 * false.
	 */
	public static boolean checkContainsCoupons(List<Cupon> cuponList, Cupon value) {

		boolean exists = false;
		for (Cupon o : cuponList){
			if (o.getCodigo() == value.getCodigo()) {
				exists = true;
				break;
			}
		}

		return exists;
	}

	/**
	 * Calls equals on each list element, so a null element throws. A null value is passed to
	 * equals and does not throw.
	 */
	public static <T> boolean checkContainsObject(List<T> list, T value) {

		boolean exists = false;
		for (T o : list){
			if (o.equals(value)) {
				exists = true;
				break;
			}
		}

		return exists;
	}


	/**
	 * Matches on the step name. A Step whose getStep() is null throws.
	 */
	public static boolean stepContains(ArrayList<Step> steps, String value){

		boolean exist = false;

		for(Step step: steps){
			if(step.getStep().equals(value)){
				exist = true;
				break;
			}
		}

		return exist;
	}
	/**
	 * Same scan as stepContains, but it compares getMethod() instead of the step name.
	 */
	public static boolean stepMethodContains(ArrayList<Step> steps, String value){

		boolean exist = false;

		for(Step step: steps){
			if(step.getMethod().equals(value)){
				exist = true;
				break;
			}
		}

		return exist;
	}

	/**
	 * Returns the url of the first step whose name equals value, or null if none does.
	 */
	public static String getStepURL(ArrayList<Step> steps,String value){
		String url = null;

		for (Step step: steps){
			if(step.getStep().equals(value)){
				url = step.getUrl();
				break;
			}
		}

		return url;
	}
	public static String inputStreamToString(InputStream is) {
		try {
			int n = is.available();
			byte[] b = new byte[n];
			is.read(b, 0, n);
			return new String(b);

		} catch (IOException e) {
			return null;
		}
	}

	public static OkHttpClient.Builder getUnsafeOkHttpClient() {
		try {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

			// BODY level logs headers and full request and response bodies for every call made
			// through this builder.
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			// Create a trust manager that does not validate certificate chains
			final TrustManager[] trustAllCerts = new TrustManager[]{
					new X509TrustManager() {
						@Override
						public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
						}

						@Override
						public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
						}

						@Override
						public java.security.cert.X509Certificate[] getAcceptedIssuers() {
							return new X509Certificate[0];
						}
					}
			};

			// Install the all-trusting trust manager
			final SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, trustAllCerts, new SecureRandom());

			// Create an ssl socket factory with our all-trusting manager
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// Connect, read and write each get 60 seconds, replacing OkHttp's shorter defaults.
			builder.connectTimeout(60, TimeUnit.SECONDS);
			builder.readTimeout(60, TimeUnit.SECONDS);
			builder.writeTimeout(60, TimeUnit.SECONDS);
			builder.addInterceptor(interceptor);
			builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustAllCerts[0]);

			builder.hostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});

			return builder;
		} catch (Exception e) {
			// Checked exceptions from SSLContext creation and init are rethrown unchecked, so
			// callers never receive a null builder.
			throw new RuntimeException(e);
		}
	}

	/**
	 *
	 * @param packageManager Package Manager instance
	 * @return True if there is a Huawei app market service on the device.
	 */
	public static boolean isAppGalleryInstalled(PackageManager packageManager){
		// Only the lookup of a fixed package name matters. NameNotFoundException means it is
		// absent, and the returned info is ignored.
		try {
			packageManager.getPackageInfo("com.huawei.appmarket", 0);
			return true;
		} catch (PackageManager.NameNotFoundException exception) {
			return false;
		}
	}

	public static Boolean isDarkTheme(Context context) {

		boolean darkTheme = false;
		// On API 29 and later, the system night-mode bits decide the result. Earlier versions fall
		// back to the theme flag stored in ApplicationData. A mask matching no case leaves the
		// result false.
		if (Build.VERSION.SDK_INT >= 29) {
			int mask = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			switch (mask) {
				case Configuration.UI_MODE_NIGHT_YES:
					darkTheme = true;
					break;
				case Configuration.UI_MODE_NIGHT_NO:
				case Configuration.UI_MODE_NIGHT_UNDEFINED:
					darkTheme = false;
					break;
			}
		} else {
			darkTheme = ApplicationData.getThemeDark(context);
		}
		return darkTheme;
	}

}
