/*
 * Decides where the app starts. A stored-login check chooses between the login screen and a server
 * session check, and that check runs off the UI thread only when a connection is detected. The
 * background task sends the current location to the session check and parses the reply as JSON.
 * Back on the UI thread, its "e" status opens the login, data-filling or main screen. For status
 * 1, a view link in the launching intent adds an id and a view name as extras, and every branch
 * that starts a screen also finishes the splash.
 */
package tellafen.ale.fotoapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private static String TAG = SplashActivity.class.getName();
	private static long SLEEP_TIME = 2;
	private Thread mSplashThread;
	private JSONObject gpsActual = new JSONObject();
	private SessionManager session;
	private moduloUsuario modUser;
	/**
	 * Set together with valueSend and fromUrl only when the launching link matches a known path,
	 * then passed to MainApp as extras.
	 */
	private long idUrl;
	private String valueSend;
	private boolean fromUrl = false;
	private checkConnect detectconnection;
	private Boolean InternetAvailable = false;
	private user userLogin;
	public static SplashActivity self; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		session = new SessionManager(getApplicationContext());
		modUser = new moduloUsuario(getApplicationContext());
		if (session.checkLogin()) {
			detectconnection = new checkConnect(getApplicationContext());
			InternetAvailable = detectconnection.InternetConnecting();
			// With no connection only a toast is shown and no screen is started, so the splash
			// stays open.
			if (InternetAvailable) {
				// The location is read here on the UI thread before the task starts, and
				// doInBackground then reads the stored gpsActual.
				gpsActual = modUser.getLocation();
				new revisarSession().execute();
			}else{
				
				Toast.makeText(getApplicationContext(),
						"su equipo no tiene internet", Toast.LENGTH_SHORT)
				.show();
			}
		}else{
			Intent loginIntent = new Intent(SplashActivity.this,
					Login.class);
			startActivity(loginIntent);
			finish();
		}
	}
	/**
	 * Its result is never null, since a parse failure becomes an empty object, so onPostExecute
	 * can always call has on it.
	 */
	private class revisarSession extends AsyncTask<Void, Void, JSONObject> {
		JSONObject jsonObjectReceptor = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try{
			// A reply that is not valid JSON yields an empty object, which lacks "e" and so takes
			// the else branch in onPostExecute.
			jsonObjectReceptor = new JSONObject(modUser.checkSession(gpsActual));
			}catch(JSONException e){
				e.printStackTrace();
				jsonObjectReceptor = new JSONObject() ;
			}
			return jsonObjectReceptor;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObjectWork) {
			try{
			// A missing "e" key is handled like an internal error and sends the user to login.
			if(jsonObjectWork.has("e")){
			int estadoResp = jsonObjectWork.getInt("e");
			switch (estadoResp) {
			case -1:
				Toast.makeText(getApplicationContext(), getString(R.string.interno), Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(SplashActivity.this,
						Login.class);
				startActivity(loginIntent);
			    finish();
				break;
			case 0:
				Intent IntentLlenado = new Intent(SplashActivity.this,
						LlenarDatosActivity.class);
				startActivity(IntentLlenado);
			    finish();
				break;
			case 1:
				// If the reply lacks "email", getString throws JSONException, and the catch below
				// sends the user to login instead of the main screen.
				Login.userApp.setEmail(jsonObjectWork.getString("email"));
				Intent i;
				i = new Intent (SplashActivity.this, MainApp.class);
				Intent intent = getIntent();
				String action = intent.getAction();
				// Deep link: /postal/<id> opens an image, /profile/<id> opens a friend
				if (Intent.ACTION_VIEW.equals(action)) {
					List<String> segments = intent.getData()
					.getPathSegments();
					// At least two path segments, the second a number, are needed, e.g. /postal/42
					// gives idUrl 42 with vistaPedida "ImagenId".
					if (segments.size() > 1 && segments.get(0).equals("postal") && segments.get(1).matches("[0-9]+")) {
						idUrl = Long.parseLong(segments.get(1));
						valueSend = "ImagenId";
						fromUrl = true;
	
					} else if (segments.size() > 1 && segments.get(0).equals("profile") && segments.get(1).matches("[0-9]+")) {
						idUrl = Long.parseLong(segments.get(1));
						valueSend = "AmigoId";
						fromUrl = true;
	
					}
				}
				// fromUrl becomes true only when a path matches, so a plain launch or an unmatched
				// link opens MainApp without extras.
				if(fromUrl){
					i.putExtra("idUrl",idUrl);
					i.putExtra("vistaPedida",valueSend);
				}
				startActivity(i);
				finish();
				break;
	
			// Any status other than -1, 0 or 1 ends on the login screen with a generic message.
			default:
				Toast.makeText(getApplicationContext(), "Error al iniciar sesion", Toast.LENGTH_SHORT).show();
				 Intent loginDefaultIntent = new Intent(SplashActivity.this,
							Login.class);
					startActivity(loginDefaultIntent);
				    finish();
				break;
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.interno), Toast.LENGTH_SHORT).show();

			 Intent loginTempIntent = new Intent(SplashActivity.this,
						Login.class);
				startActivity(loginTempIntent);
			    finish();
		}
			}catch(Exception e){
				// Any exception thrown while handling the reply or the launching intent ends here,
				// on the login screen.
				Log.d("servidor session error", e.toString());
				Toast.makeText(getApplicationContext(), getString(R.string.interno), Toast.LENGTH_SHORT).show();
				 Intent loginIntent = new Intent(SplashActivity.this,
							Login.class);
					startActivity(loginIntent);
				    finish();
			}
	}
	}
}
