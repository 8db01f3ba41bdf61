/*
 * Robolectric tests that walk account flows: splash routing, login, registration, the onboarding
 * data form, location reporting and logout. Each test types into views, clicks buttons by their
 * visible label, and reads the Intent a screen started instead of launching it, so each step's
 * target can be checked on its own. The static helpers chain together: registration fills email
 * and passwords, the data form gets a name, a comuna and a birth date, and the last step checks
 * the nearby-people screen before returning what follows it. Results are read back through
 * Login.userApp, MainApp.self and the session kept by SessionManager. Emails carry
 * System.nanoTime() so repeated runs never reuse an address.
 */
package tellafen.ale.fotoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.LocalDate;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CuentaTest extends PruebaBase {

	@Test
	public void sinSesionGuardadaAbreLogin() throws Exception {
		// setup() runs the activity through create, start and resume, so the splash has already
		// chosen its route; the shadow hands back that queued intent without starting it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		assertEquals(Login.class.getName(), pantalla(siguiente));
		// Building Login from the exact intent the splash produced checks that the target screen
		// starts with whatever that intent carries.
		Robolectric.buildActivity(Login.class, siguiente).setup();
	}

	@Test
	public void registroYDatosConRegionYComunaLlevanAMainApp() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// pulsar follows the same labelled button a user taps, and the nanoTime email keeps the
		// new account from colliding with one made earlier.
		pulsar(login, "Crear una cuenta");
		registrarse(abrir(RegisterActivity.class), "nueva" + System.nanoTime() + "@prueba.cl");
		LlenarDatosActivity datos = abrir(LlenarDatosActivity.class);
		escribirNombre(datos);
		elegirComuna(datos);
		escribir(datos, R.id.DireccionLlenado, "Baquedano");
		escribir(datos, R.id.etNumeroDireccion, "120");
		// terminarPasos has already asserted that the nearby-people screen came first; the intent
		// it returns is the one after it, which must be MainApp.
		assertEquals(MainApp.class.getName(), pantalla(terminarPasos(datos)));
		// getPerfil refreshes Login.userApp from the server; sex 2 follows from the radioSexMujer
		// click in terminarPasos, and verified stays 0 because no code was typed.
		new moduloPerfil(contexto()).getPerfil();
		assertEquals("Ana", Login.userApp.getNombre());
		assertEquals(2, Login.userApp.getSexo());
		assertEquals(0, Login.userApp.getVerificado());
	}

	@Test
	public void datosConCodigoDeInvitadoPegadoVerificanLaCuenta() throws Exception {
		nuevaCuenta("Remitente");
		// The guest's surname gets nanoTime so the code lookup below matches only this guest and
		// not one left by another test.
		JSONObject postal = new JSONObject().put("image", jpeg()).put("message", "Saludos")
				.put("guest", new JSONObject().put("nombre", "Ana").put("apellido", "Invitada" + System.nanoTime())
						.put("region", 1).put("commune", 15101).put("addressi", "Calle\u00ac1\u00ac"));
		new moduloAlbum(contexto()).enviarPostalMod(postal);
		// The code issued for that guest is fetched by name and surname and then typed into a
		// brand-new account's verification field.
		String codigo = servidor.codigoInvitado("Ana", postal.getJSONObject("guest").getString("apellido"));
		registrarse(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "ana" + System.nanoTime() + "@prueba.cl");
		LlenarDatosActivity datos = abrir(LlenarDatosActivity.class);
		escribirNombre(datos);
		escribir(datos, R.id.llenarCodigoVerificacion, codigo);
		// A valid code shows the success label and hides the address section, and the flow then
		// finishes without any address being typed; the profile must read back verified 1.
		assertEquals(View.VISIBLE, datos.findViewById(R.id.tvCodigoExito).getVisibility());
		assertEquals(View.GONE, datos.findViewById(R.id.content_direccion_llenado).getVisibility());
		assertEquals(MainApp.class.getName(), pantalla(terminarPasos(datos)));
		new moduloPerfil(contexto()).getPerfil();
		assertEquals(1, Login.userApp.getVerificado());
	}

	@Test
	public void segundoIntentoDeRegistroLeeSuPropiaRespuesta() throws Exception {
		Cuenta ocupada = nuevaCuenta("Ocupada");
		RegisterActivity registro = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The same RegisterActivity instance is used twice: the taken email starts nothing and
		// toasts the server's text, and the second attempt must act on its own reply.
		assertNull(registrarse(registro, ocupada.email));
		assertEquals("email ocupado en el servidor", ShadowToast.getTextOfLatestToast());
		assertEquals(LlenarDatosActivity.class.getName(), pantalla(registrarse(registro, "libre" + System.nanoTime() + "@prueba.cl")));
		// The saved session id must differ from the taken account's id, showing that the second
		// registration stored its own account.
		assertFalse(String.valueOf(ocupada.id).equals(new SessionManager(contexto()).getUserDetails().get("id")));
	}

	@Test
	public void edadSeAceptaDesdeLos18Cumplidos() throws Exception {
		LlenarDatosActivity datos = Robolectric.buildActivity(LlenarDatosActivity.class).setup().get();
		TextView edad = (TextView) datos.findViewById(R.id.textViewEdadSeleccionada);
		// Ten days past the 18th birthday is accepted; the label pads day and month to two digits,
		// so day 5 of month 3 reads 05-03- followed by the full year.
		LocalDate cumplio = LocalDate.now().minusYears(18).minusDays(10);
		String mostrada = String.format("%02d-%02d-%d", cumplio.getDayOfMonth(), cumplio.getMonthValue(), cumplio.getYear());
		elegirFecha(datos, cumplio);
		assertEquals(mostrada, edad.getText().toString());
		// Ten days short of 18 is refused with the age toast, and the label keeps the earlier
		// accepted date.
		elegirFecha(datos, LocalDate.now().minusYears(18).plusDays(10));
		assertEquals("su edad debe ser mayor a 18 para registrarse", ShadowToast.getTextOfLatestToast());
		assertEquals(mostrada, edad.getText().toString());
	}

	@Test
	public void loginConClaveErradaSeQuedaYConLaCorrectaEntra() throws Exception {
		Cuenta c = nuevaCuenta("Clave");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		escribir(login, R.id.loginEmail, c.email);
		escribir(login, R.id.loginPass, "otra");
		// A wrong password must toast, start nothing and leave Login open, so the user can retry
		// on the same screen.
		pulsar(login, "Entrar");
		assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		escribir(login, R.id.loginPass, "secreto");
		pulsar(login, "Entrar");
		// The correct password leads through the splash, which must route to MainApp with userApp
		// set to this account's email.
		assertEquals(MainApp.class.getName(), pantalla(siguiente(abrir(SplashActivity.class))));
		assertEquals(c.email, Login.userApp.getEmail());
	}

	@Test
	public void redSocialEntraALaCuentaDeSuEmail() throws Exception {
		Cuenta c = nuevaCuenta("Social");
		// A second account exists, so the social login must match the typed email rather than some
		// other account.
		nuevaCuenta("Otra");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		escribir(login, R.id.loginEmail, c.email);
		pulsar(login, "Entrar con Facebook");
		assertEquals(MainApp.class.getName(), pantalla(siguiente(abrir(SplashActivity.class))));
		assertEquals(String.valueOf(c.id), new SessionManager(contexto()).getUserDetails().get("id"));
	}

	@Test
	public void olvideMiClave() throws Exception {
		Cuenta c = nuevaCuenta("Olvido");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		escribir(login, R.id.loginEmail, c.email);
		pulsar(login, "Olvidé mi contraseña");
		assertEquals("Te enviamos un correo para recuperar tu contraseña", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sesionGuardadaAbreMainAppYEnviaLaUbicacionParaCercanos() throws Exception {
		// A GPS fix is injected before the account exists, so the session that the splash opens
		// has a position to send.
		ubicar(-33.45, -70.66);
		Cuenta a = nuevaCuenta("Cerca");
		assertEquals(MainApp.class.getName(), pantalla(siguiente(Robolectric.buildActivity(SplashActivity.class).setup().get())));
		assertEquals(a.email, Login.userApp.getEmail());
		// asking again for the location keeps one listener
		LocationManager lm = (LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE);
		// Two calls to getLocation must add exactly one update listener to the count taken before
		// them.
		int antes = shadowOf(lm).getLocationUpdateListeners().size();
		moduloUsuario u = new moduloUsuario(contexto());
		u.getLocation();
		u.getLocation();
		assertEquals(antes + 1, shadowOf(lm).getLocationUpdateListeners().size());
		// The second account sits at another point; its nearby list must hold the first account
		// exactly once, reported as 100 km.
		ubicar(-33.05, -71.62);
		nuevaCuenta("Vecino");
		siguiente(Robolectric.buildActivity(SplashActivity.class).setup().get());
		// The reply is parsed as JSON whose "r" array holds rows with user_id and km; the loop
		// counts rows for the first account so that duplicates fail.
		JSONArray cercanos = new JSONObject(new moduloAmigos(contexto()).moduloLlamarNoAmigos(5, 5)).getJSONArray("r");
		int veces = 0;
		for (int i = 0; i < cercanos.length(); i++)
			if (cercanos.getJSONObject(i).getLong("user_id") == a.id) {
				veces++;
				assertEquals(100, cercanos.getJSONObject(i).getInt("km"));
			}
		assertEquals(1, veces);
	}

	@Test
	public void cerrarSesionDesdeMainAppYDesdeDatosVuelveALogin() throws Exception {
		nuevaCuenta("Salida");
		abrirMainApp(null);
		Activity timeline = MainApp.self.getLocalActivityManager().getActivity("TimeLine");
		// The logout item lives on the TimeLine tab's menu; clicking it must start Login and clear
		// the session so checkLogin returns false.
		shadowOf(timeline).clickMenuItem(R.id.menu_logout);
		assertEquals(Login.class.getName(), pantalla(shadowOf(timeline).getNextStartedActivity()));
		assertFalse(new SessionManager(contexto()).checkLogin());

		MainApp.self = null; // onboarding comes before MainApp ever runs
		registrarse(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "sale" + System.nanoTime() + "@prueba.cl");
		LlenarDatosActivity datos = abrir(LlenarDatosActivity.class);
		// The data form carries the same logout item and must behave the same way while
		// MainApp.self is null.
		shadowOf(datos).clickMenuItem(R.id.menu_logout);
		assertEquals(Login.class.getName(), pantalla(shadowOf(datos).getNextStartedActivity()));
		assertFalse(new SessionManager(contexto()).checkLogin());
	}

	// ---------- helpers

	static void ubicar(double lat, double longi) {
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(lat);
		aqui.setLongitude(longi);
		// simulateLocation hands this fix to the shadow LocationManager, so later location
		// requests in the app see these coordinates.
		shadowOf((LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
	}

	static String pantalla(Intent intent) {
		// Returns the target class of an explicit intent; a null intent, meaning nothing was
		// started, throws here instead.
		return intent.getComponent().getClassName();
	}

	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	static void pulsar(Activity a, String texto) {
		ArrayList<View> vistas = new ArrayList<>();
		// findViewsWithText matches substrings regardless of case, so the exact equals check below
		// keeps "Entrar" from also clicking "Entrar con Facebook"; every exact match is clicked.
		a.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		for (View v : vistas)
			if (((TextView) v).getText().toString().equals(texto)) v.performClick();
	}

	/** Types an email and the same password twice and clicks; returns the screen started, if any, left to open. */
	static Intent registrarse(RegisterActivity registro, String email) {
		escribir(registro, R.id.registerEmail, email);
		escribir(registro, R.id.registerFirstPass, "secreto");
		escribir(registro, R.id.registerSecondPass, "secreto");
		pulsar(registro, "Crear cuenta");
		// peek leaves the intent queued so a later call can still take it; null means registration
		// started nothing.
		return shadowOf(registro).peekNextStartedActivity();
	}

	static void escribirNombre(LlenarDatosActivity datos) {
		escribir(datos, R.id.NombreRegistro, "Ana");
		escribir(datos, R.id.ApellidoRegistro, "Rojas");
	}

	/** The first region and its second comuna, once the screen has taken the comuna. */
	static void elegirComuna(LlenarDatosActivity datos) throws Exception {
		Spinner regiones = (Spinner) datos.findViewById(R.id.spinnerRegionesPasos);
		Spinner comunas = (Spinner) datos.findViewById(R.id.spinnerComunaPasos);
		regiones.setSelection(1);
		// Choosing a region loads its comunas asynchronously, so the helper waits for more than
		// one item before picking one, then waits until the screen has stored comuna 15102.
		esperar(() -> comunas.getCount() > 1);
		comunas.setSelection(2);
		esperar(() -> datos.ubicacion.getComunaUser() == 15102);
	}

	static void elegirFecha(LlenarDatosActivity datos, LocalDate fecha) {
		datos.findViewById(R.id.textViewEdadSeleccionada).performClick();
		DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0 while LocalDate months count from 1, so month 5 is passed
		// as 4.
		dialogo.updateDate(fecha.getYear(), fecha.getMonthValue() - 1, fecha.getDayOfMonth());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date-set callback, so the label and any toast are
		// updated before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Next step, then sex and birth date, then finish; returns the screen started. */
	static Intent terminarPasos(LlenarDatosActivity datos) {
		datos.findViewById(R.id.irPasoGeneral).performClick();
		datos.findViewById(R.id.radioSexMujer).performClick();
		elegirFecha(datos, LocalDate.of(1990, 5, 20));
		datos.findViewById(R.id.finalizarPasosGeneral).performClick();
		// Finishing must first open cercanos_first_time; the intent queued after it is what
		// callers compare against MainApp.
		assertEquals(cercanos_first_time.class.getName(), pantalla(shadowOf(datos).getNextStartedActivity()));
		return shadowOf(datos).getNextStartedActivity();
	}

	@Test
	public void codigoTecleadoLetraALetraSeValida() throws Exception {
		Cuenta c = nuevaCuenta("Tecleo");
		LlenarDatosActivity datos = Robolectric.buildActivity(LlenarDatosActivity.class).setup().get();
		for (char letra : servidor.codigoEmitido(c.email).toCharArray())
			((EditText) datos.findViewById(R.id.llenarCodigoVerificacion)).append(String.valueOf(letra));
		assertEquals(View.VISIBLE, datos.findViewById(R.id.tvCodigoExito).getVisibility());
		assertEquals(View.GONE, datos.findViewById(R.id.content_direccion_llenado).getVisibility());
	}

	@Test
	public void otraRegionSinComunaNoPasaDelPrimerPaso() throws Exception {
		nuevaCuenta("Region");
		LlenarDatosActivity datos = Robolectric.buildActivity(LlenarDatosActivity.class).setup().get();
		escribirNombre(datos);
		escribir(datos, R.id.DireccionLlenado, "Baquedano");
		escribir(datos, R.id.etNumeroDireccion, "120");
		elegirComuna(datos);
		Spinner regiones = (Spinner) datos.findViewById(R.id.spinnerRegionesPasos);
		Spinner comunas = (Spinner) datos.findViewById(R.id.spinnerComunaPasos);
		// After a comuna was chosen, switching to region 2 reloads the list (the wait holds until
		// "Antofagasta" is at position 1) and leaves no comuna chosen, so the first step refuses
		// and the flipper stays on child 0.
		regiones.setSelection(2);
		esperar(() -> comunas.getCount() > 1 && comunas.getItemAtPosition(1).equals("Antofagasta"));
		datos.findViewById(R.id.irPasoGeneral).performClick();
		assertEquals("El nombre, apellido y la direccion completa son obligatorios", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewFlipper) datos.findViewById(R.id.flipper_llenadoDatos)).getDisplayedChild());
	}

	@Test
	public void sinFechaDeNacimientoNoTermina() throws Exception {
		Cuenta c = nuevaCuenta("SinFecha");
		LlenarDatosActivity datos = Robolectric.buildActivity(LlenarDatosActivity.class).setup().get();
		// No toast exists yet, so the age toast asserted below can only come from the finish
		// click.
		assertNull(ShadowToast.getTextOfLatestToast());
		escribirNombre(datos);
		// The issued code skips the address; with no birth date chosen, finishing gives the age
		// toast and starts nothing.
		escribir(datos, R.id.llenarCodigoVerificacion, servidor.codigoEmitido(c.email));
		datos.findViewById(R.id.irPasoGeneral).performClick();
		datos.findViewById(R.id.finalizarPasosGeneral).performClick();
		assertEquals("su edad debe ser mayor a 18 para registrarse", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(datos).getNextStartedActivity());
	}

	@Test
	public void registroSinServidorAvisaElErrorDeConexion() throws Exception {
		// Nothing listens on port 1 of localhost, so registration must fail with the
		// connection-error string and start no screen.
		CallSoap.SERVIDOR = "http://localhost:1";
		assertNull(registrarse(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "caido" + System.nanoTime() + "@prueba.cl"));
		assertEquals(contexto().getString(R.string.mala_conexion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void atrasEnMainAppLlevaLaAppAlFondo() throws Exception {
		nuevaCuenta("Atras");
		MainApp main = abrirMainApp(null).get();
		// Back on MainApp must send the task to the background instead of finishing the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf((Activity) main).isTaskMovedToBack());
	}
}
