package tellafen.ale.fotoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servidor.FotoServer;

/**
 * Starts the stand-in server once, points the app's address setting at it, and gives the tests a
 * way to wait for the app's threads and to make accounts through the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
	static FotoServer servidor;

	@Before
	public void conectarServidor() throws Exception {
		if (servidor == null)
			servidor = FotoServer.iniciar(0);
		CallSoap.SERVIDOR = servidor.url();
		Login.userApp = new user();
		// a new process: no screen of an earlier test is alive (a notify screen would mark every new notification read)
		MainApp.self = null;
		notifyActivity.self = null;
	}

	@After
	public void cerrarSocket() {
		MainApp.mConnection.disconnect();
	}

	static Context contexto() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, and its clock, until cond holds; fails after 20 s. */
	static void esperar(Callable<Boolean> cond) throws Exception {
		long fin = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > fin)
				throw new AssertionError("no llego a tiempo");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** An account, registered and onboarded through the app's own Caller and moduloPerfil. */
	static class Cuenta {
		long id;
		String token, email, nombre;

		/** Logs this account in on the device, as a login stores it. */
		void entrar() {
			new SessionManager(contexto()).createLoginSession(token, String.valueOf(id));
		}
	}

	static Cuenta nuevaCuenta(String nombre) throws Exception {
		Cuenta c = new Cuenta();
		c.nombre = nombre;
		c.email = nombre.toLowerCase() + System.nanoTime() + "@prueba.cl";
		RegisterActivity.respuestaServidorRegistro = "NC";
		Caller registro = new Caller();
		registro.method = "usuario";
		registro.estadoLogin = "a2";
		registro.DataSesion = new JSONObject().put("a", 2).put("email", c.email)
				.put("password", funciones_generales.md5Key("secreto", c.email)).toString();
		registro.run();
		JSONObject sesion = new JSONObject(RegisterActivity.respuestaServidorRegistro).getJSONObject("session");
		c.id = sesion.getLong("id");
		c.token = sesion.getString("token");
		c.entrar();
		JSONObject pasos = new JSONObject().put("a", 1).put("session", new JSONObject().put("id", c.id).put("token", c.token))
				.put("user", new JSONObject().put("nombre", nombre).put("apellido", "Prueba").put("fecha_nac", 0).put("sexo", 3))
				.put("location", new JSONObject().put("region", 1).put("commune", 15101).put("addressi", "Calle\u00ac1\u00ac"));
		new moduloPerfil(contexto()).finPasos(pasos.toString());
		return c;
	}

	/** A small picture as base64 JPEG, as postcards carry it. */
	static String jpeg() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		return Base64.getEncoder().encodeToString(jpg.toByteArray());
	}

	/** A postcard of privacy tipo sent by de to para (or to de), through moduloAlbum as AddTextPostal sends it; its id. */
	static long postal(Cuenta de, int tipo, String mensaje, Cuenta... para) throws Exception {
		JSONArray users = new JSONArray();
		for (Cuenta p : para.length > 0 ? para : new Cuenta[] {de}) users.put(p.id);
		de.entrar();
		return new JSONObject(new moduloAlbum(contexto()).enviarPostalMod(new JSONObject().put("users", users)
				.put("image", jpeg()).put("message", mensaje).put("type", tipo))).getLong("image_id");
	}

	/** a invites b and b accepts; b stays logged in. */
	static void amigos(Cuenta a, Cuenta b) {
		a.entrar();
		new moduloAmigos(contexto()).invitarAmigo(b.id);
		b.entrar();
		new moduloAmigos(contexto()).aceptarAmigo(a.id);
	}

	static void sigue(Cuenta de, Cuenta a) {
		de.entrar();
		new moduloPerfil(contexto()).followData(a.id);
	}

	/** The position a session check sends, which the server keeps for the nearby lists. */
	static void gps(Cuenta c, double lat, double longi) throws Exception {
		c.entrar();
		new moduloUsuario(contexto()).checkSession(new JSONObject().put("lat", lat).put("longi", longi));
	}

	/** The descriptions of the postcards on a list, in order: all, or those of the accounts de. */
	static List<String> postales(ListView l, Cuenta... de) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof timeline t && (de.length == 0 || Arrays.stream(de).anyMatch(c -> c.id == t.duenoId)))
				r.add(t.description);
		return r;
	}

	/** The next screen that a, or a thread of it, starts. */
	static Intent siguiente(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		esperar(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Builds the next activity of class c that the app starts, as the host would. */
	static <T extends Activity> T abrir(Class<T> c) throws Exception {
		Intent[] i = new Intent[1];
		esperar(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && i[0].getComponent() != null
				&& i[0].getComponent().getClassName().equals(c.getName()));
		return c == MainApp.class ? c.cast(abrirMainApp(i[0]).get()) : Robolectric.buildActivity(c, i[0]).setup().get();
	}

	/** Opens MainApp as Android would: the Notification_service it starts is created before the socket's first message. */
	static ActivityController<MainApp> abrirMainApp(Intent intent) {
		ActivityController<MainApp> main = Robolectric.buildActivity(MainApp.class, intent).create();
		Robolectric.buildService(Notification_service.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		return main.start().postCreate(null).resume().visible().topActivityResumed(true);
	}

	/** Runs the main looper, and its clock, for ms milliseconds of app time. */
	static void avanzar(long ms) throws Exception {
		long hasta = System.currentTimeMillis() + ms;
		esperar(() -> System.currentTimeMillis() >= hasta);
	}
}
