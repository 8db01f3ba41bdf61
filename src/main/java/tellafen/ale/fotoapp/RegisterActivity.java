/*
 * Registration screen. It validates an email and two password entries, then hashes the password
 * with md5Key, keyed by the lowercased email. The request is sent as JSON on a Caller thread, and
 * the UI thread polls respuestaServidorRegistro until it changes. The reply's "e" code then
 * chooses an error toast or, on success, storing the session and moving on to LlenarDatosActivity.
 * The screen also shows links to the terms and the privacy policy.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ActionBarActivity {
    private EditText reg_correo;
    private EditText reg_first_pass;
    private EditText reg_sec_pass;
    private TextView condiciones;
    private TextView terminos;
    private funciones_generales func;
    private JSONObject jsonObject = new JSONObject();
    /**
     * Sentinel "NC" means no reply yet. The field is static and volatile, so a change made from
     * another thread becomes visible to the polling loop in registroCompleto.
     */
    static volatile String respuestaServidorRegistro = "NC";
    private SessionManager session;
    private checkConnect detectconnection;
    private Boolean InternetAvailable = false;
    
    private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		//Se fuerza a mantener vertical
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//inicio la barra de titulo
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.custom_action_bar);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		//Se crea el objetos de las funciones
		func = new funciones_generales();
		
		reg_correo = (EditText) findViewById(R.id.registerEmail);
		reg_first_pass = (EditText) findViewById(R.id.registerFirstPass);
		reg_sec_pass = (EditText) findViewById(R.id.registerSecondPass);
		session = new SessionManager(getApplicationContext());
		
		terminos = (TextView) findViewById(R.id.tvTerminosPrivRegister);
		// The link targets come from string resources. LinkMovementMethod, set below, makes the
		// links in the rendered HTML clickable.
		String textHTML = "<html>Al crear una cuenta aceptas los " +
				"<a href=\""+getString(R.string.url_termycond)+"\">terminos y condiciones</a> " +
				"y las <a href=\""+getString(R.string.url_priv)+"\">politicas de privacidad</a>" +
						"</html>";
        terminos.setText(Html.fromHtml(textHTML));
        terminos.setMovementMethod(LinkMovementMethod.getInstance());
	}


	//Registro completo del cliente enviando los datos y recibiendo la informacion
	public void registroCompleto(View v){
				
		// Checks run in this order: all fields filled, valid email, length, matching passwords,
		// connectivity. Each failure shows its own toast and sends nothing.
		if(!reg_correo.getText().toString().equals("") && 
				!reg_first_pass.getText().toString().equals("") && 
				!reg_sec_pass.getText().toString().equals("")){
			Log.d("email registro", String.valueOf(reg_correo.getText().toString().matches(getString(R.string.exp_email))));
			if (func.isValidEmail(reg_correo.getText().toString())){
				// Only one entry needs 6 or more characters here, but the equality check that
				// follows makes both equal. Example: "abcdef" and "abc" pass this test and then
				// fail the match.
				if(reg_first_pass.getText().length()>=6 || reg_sec_pass.getText().length()>=6){
					if(reg_first_pass.getText().toString().equals(reg_sec_pass.getText().toString())){	
						detectconnection = new checkConnect(getApplicationContext());
						InternetAvailable = detectconnection.InternetConnecting();
						if (InternetAvailable)
						{
							ProgressDialog progDailog = ProgressDialog.show(this,
									"",
									" Conectando...", true);
							try {
								jsonObject = new JSONObject();
								try {
									jsonObject.accumulate("a", 2);
									jsonObject.accumulate("email", reg_correo.getText().toString());
									// Because the hash key is the lowercased email, "User@Mail"
									// and "user@mail" give the same hash, while the email field is
									// sent exactly as typed.
									jsonObject.accumulate("password",funciones_generales.md5Key(reg_first_pass.getText().toString(), 
											reg_correo.getText().toString().toLowerCase()));
								} catch (JSONException e) {
									// Se imprime el error
									e.printStackTrace();
								}

								String DataRegister = jsonObject.toString();

								// Se envia al servidor la informacion
								// Se inicia el thread de comunicacion
								Caller RegisterServer = new Caller();
								RegisterServer.method = "usuario";
								RegisterServer.DataSesion = DataRegister;
								RegisterServer.estadoLogin = "a2";

								RegisterServer.join();
								// Reset just before start so the loop waits for this request's
								// reply rather than a leftover value.
								respuestaServidorRegistro = "NC";
								RegisterServer.start();
								// Compares by reference against the literal and blocks the calling
								// thread, sleeping 10 ms per pass until the field refers to a
								// different string.
								while (respuestaServidorRegistro == "NC") {
									try {
										Thread.sleep(10);
										progDailog.show();
									} catch (Exception e) {
										progDailog.cancel();
									}
								}
							} catch (Exception e) {
								progDailog.cancel();
							}
							progDailog.show();
							JSONObject respuestaServidoJson;
							try {
								// The reply must be JSON with an integer "e": -1 gives the
								// internal error toast, 0 means the email is taken, 1 means
								// success, and any other value gives the bad connection toast. A
								// reply that does not parse falls into the JSONException branch
								// with that same toast.
								respuestaServidoJson = new JSONObject(
										respuestaServidorRegistro);
								int SessionResponse = respuestaServidoJson
										.getInt("e");
								switch (SessionResponse) {
								case -1:
									Toast.makeText(getApplicationContext(),
											getString(R.string.interno), Toast.LENGTH_SHORT).show();
									respuestaServidorRegistro = "NC";
									progDailog.cancel();
									break;
								case 0:
									Toast.makeText(getApplicationContext(),
											"email ocupado en el servidor", Toast.LENGTH_SHORT).show();
									respuestaServidorRegistro = "NC";
									progDailog.cancel();
									break;
								case 1:
									// On success, the token and id from the "session" object are
									// saved before opening LlenarDatosActivity. finish then
									// removes this screen from the back stack.
									JSONObject userHash = respuestaServidoJson
											.getJSONObject("session");
									progDailog.cancel();
									session.createLoginSession(userHash.getString("token"), 
											userHash.getString("id"));
									// Se va a completar los datos del usuario
									Toast.makeText(getApplicationContext(),
											"Gracias por registrarte en Examplia", Toast.LENGTH_SHORT).show();
									Intent IntentLlenado = new Intent(this,
											LlenarDatosActivity.class);
									startActivity(IntentLlenado);
									finish();
									break;
								default:
									respuestaServidorRegistro = "NC";
									progDailog.cancel();
									Toast.makeText(getApplicationContext(),
											getString(R.string.mala_conexion),
											Toast.LENGTH_SHORT).show();
									break;
								}
							} catch (JSONException e) {
								progDailog.cancel();
								Toast.makeText(getApplicationContext(),
										getString(R.string.mala_conexion),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									getApplicationContext(),
									"Su equipo no tiene internet :P",
									Toast.LENGTH_SHORT).show();
						}

					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.registra_pass_no_coincide), Toast.LENGTH_SHORT).show();				
					}
				}else{
          Toast.makeText(getApplicationContext(), getString(R.string.registra_pass_corta), Toast.LENGTH_SHORT).show();
        }
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.registra_email_invalido), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.registra_datos_vacios), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Builds len characters, each drawn uniformly from the 62 letters and digits in AB. Example:
	 * len 4 gives a 4-character string, and len 0 or less returns an empty string.
	 */
	public static String getRandomCaptcha(int len) 
    {
		final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		final int n = AB.length();
		
		String str_random = new String();
		Random rnd = new Random();
		for (int i = 0; i < len; i++) {
			str_random += AB.charAt(rnd.nextInt(n));
		}
		return str_random;
	}
	
	//Cancelar el registro y regresar al login
	public void cancelarRegistroCompleto(View v){
		
		// Returns to Login, and finish drops this screen so back does not reopen it.
		Intent backLoginIntent = new Intent(this, Login.class);
		startActivity(backLoginIntent);
		finish();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_register, menu);
		return true;
	}

}
