package tellafen.ale.fotoapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	/** Runs the main looper, and its clock, for ms milliseconds of app time. */
	static void avanzar(long ms) throws Exception {
		long hasta = System.currentTimeMillis() + ms;
		esperar(() -> System.currentTimeMillis() >= hasta);
	}
}
