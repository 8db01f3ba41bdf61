/*
 * Robolectric tests of the profile editor reached from MainApp's profile tab: changing name and
 * surname, picking avatar and background among one's own postcards, verifying the account with a
 * code, and saving while the server cannot be reached. editarDesdePerfil opens MainApp, switches
 * to the profile tab and clicks its edit view, keeping the MainApp controller and PerfilActivity
 * in app and perfil. volverAlPerfil uses app, so it must come after editarDesdePerfil. elegir
 * returns the url of the picture it clicked, which a test then compares with Login.userApp.
 */
package tellafen.ale.fotoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EditarPerfilTest extends PruebaBase {
	/**
	 * Set by editarDesdePerfil; volverAlPerfil pauses and resumes it around the save.
	 */
	ActivityController<MainApp> app;
	PerfilActivity perfil;

	@Test
	public void nombreYApellidoCambianEnElPerfil() throws Exception {
		Cuenta c = nuevaCuenta("Nombre");
		EditActivity editar = editarDesdePerfil();
		// The form starts filled with the account's current name.
		assertEquals(c.nombre, ((TextView) editar.findViewById(R.id.etNombreEdit)).getText().toString());
		CuentaTest.escribir(editar, R.id.etNombreEdit, "Renata");
		CuentaTest.escribir(editar, R.id.etApellidoEdit, "Soto");
		volverAlPerfil(editar);
		TextView nombre = (TextView) perfil.findViewById(R.id.nombreUserTv);
		// Name and surname are shown joined by one space; esperar is used because the profile may
		// show them only after resuming.
		esperar(() -> nombre.getText().toString().equals("Renata Soto"));
	}

	@Test
	public void avatarYFondoSeEligenEntreLasPostalesPropias() throws Exception {
		Cuenta c = nuevaCuenta("Fotos");
		// Exactly two postcards, matching the two grid children elegir waits for.
		for (int i = 0; i < 2; i++)
			postal(c, 2, "Postal " + i);
		EditActivity editar = editarDesdePerfil();
		String avatar = elegir(editar, "avatar", 0), fondo = elegir(editar, "fondo", 1);
		volverAlPerfil(editar);
		esperar(() -> Login.userApp.getUrl_fondo().equals(fondo));
		// The avatar is stored with "_f" replaced by "_m": a picked url ending "a_f.jpg" is saved
		// as "a_m.jpg".
		assertEquals(avatar.replace("_f", "_m"), Login.userApp.getUrl_avatar());
	}

	@Test
	public void codigoErradoYLuegoElCorrectoVerificanLaCuenta() throws Exception {
		Cuenta c = nuevaCuenta("Codigo");
		String pide = contexto().getString(R.string.ingrese_codigo_verificacion);
		EditActivity editar = editarDesdePerfil();
		assertTrue(ShadowToast.showedToast(pide));
		CuentaTest.escribir(editar, R.id.etCodigoEdit, "AAAAAAAAAA");
		CuentaTest.pulsar(editar, "Verificar");
		assertEquals("El codigo ingresado no es valido", ShadowToast.getTextOfLatestToast());
		// A rejected code leaves verificado at 0.
		assertEquals(0, Login.userApp.getVerificado());
		CuentaTest.escribir(editar, R.id.etCodigoEdit, servidor.codigoEmitido(c.email));
		CuentaTest.pulsar(editar, "Verificar");
		assertEquals(1, Login.userApp.getVerificado());
		// Once verified, the code entry layout is hidden.
		assertEquals(View.GONE, editar.findViewById(R.id.layoutCodigoEdit).getVisibility());
		ShadowToast.reset();
		// A fresh MainApp must keep verificado at 1 and no longer prompt for the code; the cleared
		// toasts make that checkable.
		abrirMainApp(null);
		assertEquals(1, Login.userApp.getVerificado());
		assertFalse(ShadowToast.showedToast(pide));
	}

	@Test
	public void sinServidorGuardarAvisaMalaConexionYSeQueda() throws Exception {
		nuevaCuenta("Caido");
		EditActivity editar = editarDesdePerfil();
		// Points CallSoap at a local port so the save request fails.
		CallSoap.SERVIDOR = "http://localhost:1";
		// if the failed call left the reply slot unwritten, the wait would end only on this late fake success
		Thread falso = new Thread(() -> {
			try {
				Thread.sleep(20000);
				moduloPerfil.respuestaServidorGeneralPerfil = "{\"e\":1}";
			} catch (InterruptedException e) {
			}
		});
		falso.start();
		CuentaTest.pulsar(editar, "Guardar");
		// Interrupting once the press returns keeps the fake reply from being written later; the
		// empty catch just lets the thread end.
		falso.interrupt();
		assertEquals(contexto().getString(R.string.mala_conexion), ShadowToast.getTextOfLatestToast());
		assertFalse(editar.isFinishing());
	}

	/** MainApp, its profile tab, and EditActivity opened from the profile header's edit button. */
	EditActivity editarDesdePerfil() throws Exception {
		app = abrirMainApp(null);
		// Tab index 4 is the one whose activity is registered as "Perfil".
		MainApp.self.getTabHost().setCurrentTab(4);
		perfil = (PerfilActivity) MainApp.self.getLocalActivityManager().getActivity("Perfil");
		// The edit view may be added after the tab switch, so it is awaited before the click.
		esperar(() -> perfil.findViewById(R.id.edit_perfil_view) != null);
		perfil.findViewById(R.id.edit_perfil_view).performClick();
		return abrir(EditActivity.class);
	}

	/** Saves, and MainApp comes back to the front, as when EditActivity closes. */
	void volverAlPerfil(EditActivity editar) {
		// Pausing MainApp before the save and resuming it after mimics EditActivity covering it
		// and then closing.
		app.pause();
		CuentaTest.pulsar(editar, "Guardar");
		assertTrue(editar.isFinishing());
		app.resume();
	}

	/** Lists one's postcards for the avatar or the background and clicks one; returns its url. */
	static String elegir(EditActivity editar, String origen, int posicion) throws Exception {
		GridView fotos = (GridView) editar.findViewById(R.id.gridFotosEdit);
		CuentaTest.pulsar(editar, "Elegir " + origen);
		// Checking origen keeps a list still shown for the other origen from being clicked; two
		// children means both postcards are laid out.
		esperar(() -> fotos.getAdapter() != null && ((adapter_edit) fotos.getAdapter()).origen.equals(origen) && fotos.getChildCount() == 2);
		shadowOf(fotos).performItemClick(posicion);
		// The url comes from the clicked item's img_timeline.
		return ((timeline) fotos.getAdapter().getItem(posicion)).img_timeline;
	}
}
