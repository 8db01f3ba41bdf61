package tellafen.ale.fotoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CuentaTest extends PruebaBase {

	@Test
	public void sinSesionGuardadaAbreLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		assertEquals(Login.class.getName(), siguiente.getComponent().getClassName());
		Robolectric.buildActivity(Login.class, siguiente).setup();
	}
}
