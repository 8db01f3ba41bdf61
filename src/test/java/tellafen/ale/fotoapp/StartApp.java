package tellafen.ale.fotoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android hosts the app, and here Robolectric does the host's part. It launches the
 * launcher, SplashActivity, against the server at CallSoap.SERVIDOR and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void iniciar() throws Exception {
		Activity pantalla = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent siguiente = null;
		for (int i = 0; i < 500 && siguiente == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			siguiente = shadowOf(pantalla).getNextStartedActivity();
			Thread.sleep(20);
		}
		System.out.println("fotoapp (servidor " + CallSoap.SERVIDOR + "): SplashActivity -> "
				+ (siguiente == null ? "SplashActivity" : siguiente.getComponent().getShortClassName()));
	}
}
