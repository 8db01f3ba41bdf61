package tellafen.ale.fotoapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import redsocial.CuentaRedSocial;

/**
 * Log in with email and password or with the social network, recover the password, or go to
 * register. A login goes where SplashActivity sends a stored one.
 */
public class Login extends ActionBarActivity {
	// The user of the app, filled by moduloPerfil.getPerfil; it exists before any Login runs.
	public static user userApp = new user();
	private EditText loginEmail;
	private EditText loginPass;
	private moduloUsuario modUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		//Se fuerza a mantener vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		loginEmail = (EditText) findViewById(R.id.loginEmail);
		loginPass = (EditText) findViewById(R.id.loginPass);
		modUser = new moduloUsuario(this);
	}

	public void iniciarSesion(View v) {
		String email = loginEmail.getText().toString();
		String pass = loginPass.getText().toString();
		if (email.equals("") || pass.equals("")) {
			Toast.makeText(this, getString(R.string.registra_datos_vacios), Toast.LENGTH_SHORT).show();
		} else if (modUser.Login(email, funciones_generales.md5Key(pass, email.toLowerCase()))) {
			entrar(email);
		}
	}

	public void iniciarSesionRedSocial(View v) {
		CuentaRedSocial cuenta = new CuentaRedSocial(loginEmail.getText().toString());
		if (modUser.LoginRedSocial(CuentaRedSocial.TIPO, cuenta.email, cuenta.id, cuenta.token)) {
			entrar(cuenta.email);
		}
	}

	public void recuperarPass(View v) {
		if (modUser.forgot_password(loginEmail.getText().toString())) {
			Toast.makeText(this, "Te enviamos un correo para recuperar tu contraseña", Toast.LENGTH_SHORT).show();
		}
	}

	public void irRegistro(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
		finish();
	}

	// La sesion ya quedo guardada: SplashActivity la revisa y abre LlenarDatosActivity o MainApp
	private void entrar(String email) {
		userApp.setEmail(email);
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
}
