/*
 * Robolectric checks of the main tabs, own and others' profiles, the friends tab and the nearby
 * list, built on PruebaBase helpers such as nuevaCuenta, amigos, sigue, postal, gps, esperar and
 * siguiente. Each case first sets up accounts and their relations through the modules, then logs
 * one account in and drives that account's screens: buttons, lists and spinners. Lists fill in
 * after a screen opens, so the checks wait with esperar on a condition instead of reading at once.
 * fila also idles the main looper before it reads a row. The static helpers open MainApp, switch
 * tabs by index, and find rows, views and button icons.
 */
package tellafen.ale.fotoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Main tabs, own and others' profiles, the friends screen and the nearby list after sign-up. */
public class AmigosPerfilesTest extends PruebaBase {
	/**
	 * The invitation goes out as whoever is logged in, so de logs in first.
	 */
	static void invita(Cuenta de, Cuenta a) {
		de.entrar();
		new moduloAmigos(contexto()).invitarAmigo(a.id);
	}

	/**
	 * Logs c in before MainApp opens, so its tabs load c's data.
	 */
	static ActivityController<MainApp> abrir(Cuenta c) {
		c.entrar();
		return abrirMainApp(null);
	}

	/**
	 * Indexes as the cases check them: 0 timeline, 1 notifications, 2 new postcard, 3 friends, 4
	 * own profile.
	 */
	static void tocarPestana(int i) {
		MainApp.self.getTabHost().getTabWidget().getChildAt(i).performClick();
	}

	/**
	 * Tabs run as child activities of MainApp, so the selected tab is the local manager's current
	 * activity.
	 */
	static Activity pestanaActual() {
		return MainApp.self.getLocalActivityManager().getCurrentActivity();
	}

	/** The friends tab of c, once its first load is done (its loaders share the module's reply slots). */
	static AmigosActivity pestanaAmigos(Cuenta c) throws Exception {
		abrir(c);
		tocarPestana(3);
		AmigosActivity a = (AmigosActivity) pestanaActual();
		// Counts as loaded once the new-friends list has an adapter and the request loading gif is
		// hidden.
		esperar(() -> ((ListView) vista(a, R.id.listNewFriends)).getAdapter() != null && vista(a, R.id.gif_view_solicitud).getVisibility() == View.GONE);
		return a;
	}

	static PerfilAmigo perfilDe(Cuenta c) {
		// setup takes the profile through create, start and resume for whichever account is logged
		// in at that moment.
		return Robolectric.buildActivity(PerfilAmigo.class, new Intent(contexto(), PerfilAmigo.class).putExtra("AmigoId", c.id)).setup().get();
	}

	@SuppressWarnings("unchecked")
	/** Pages a profile's 9 postcards to the end: the page after the last one is empty, so paging ends with the no-more toast. */
	static void hastaElFinal(ListView lista) throws Exception {
		// Selecting six rows from the end brings the list near its bottom, which asks for the next
		// page: 8 postcards come first, then the 9th.
		lista.setSelection(lista.getAdapter().getCount() - 6);
		esperar(() -> postales(lista).size() == 9);
		esperar(() -> {
			// The selection is repeated on every check, so the empty page after the 9th postcard
			// keeps being asked for until its toast shows.
			lista.setSelection(lista.getAdapter().getCount() - 6);
			return "no hay mas elementos que cargar".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(9, postales(lista).size());
	}

	static <T> List<String> filas(ListView lista, Function<T, String> texto) {
		List<String> r = new ArrayList<>();
		// Null items are skipped, so only data rows are turned into text.
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (lista.getAdapter().getItem(i) != null) r.add(texto.apply((T) lista.getAdapter().getItem(i)));
		return r;
	}

	static List<String> nombres(ListView lista) {
		// Friend rows are amigos objects, named by their nombre field.
		return filas(lista, (amigos a) -> a.nombre);
	}

	/** The row shown at pos, after the list has drawn its last change. */
	static View fila(ListView lista, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		// Children exist only for drawn rows, headers included. For example, pos 0 with one header
		// and first visible position 0 is child 1.
		return lista.getChildAt(pos + lista.getHeaderViewsCount() - lista.getFirstVisiblePosition());
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T vista(Activity a, int id) {
		return (T) a.findViewById(id);
	}

	static void tocar(View v, int id) {
		v.findViewById(id).performClick();
	}

	static boolean visible(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int icono(View v, int id) {
		// Button states are compared by the drawable resource the icon was created from.
		return shadowOf(((ImageButton) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pestanasPrincipalesYGlobo() throws Exception {
		Cuenta ana = nuevaCuenta("Ana");
		// Beto's invitation gives Ana one notification, so the badge shows 1.
		invita(nuevaCuenta("Beto"), ana);
		ActivityController<MainApp> main = abrir(ana);
		TabHost tabs = main.get().getTabHost();
		TextView globo = MainApp.notifyNumber;
		esperar(() -> globo.getVisibility() == View.VISIBLE);
		assertEquals("1", globo.getText().toString());
		assertTrue(pestanaActual() instanceof TimelineActivity);
		tocarPestana(1);
		assertTrue(pestanaActual() instanceof notifyActivity);
		// Opening the notifications tab hides the badge.
		esperar(() -> globo.getVisibility() == View.GONE);
		tocarPestana(2);
		assertTrue(pestanaActual() instanceof new_postal);
		// The new-postcard tab starts CameraActivity.
		assertEquals(CameraActivity.class.getName(), siguiente(main.get()).getComponent().getClassName());
		// the host: the camera covers the tabs
		main.pause();
		// After the pause, the timeline tab, index 0, is selected.
		assertEquals(0, tabs.getCurrentTab());
		main.resume();
		tocarPestana(3);
		assertTrue(pestanaActual() instanceof AmigosActivity);
		tocarPestana(4);
		assertTrue(pestanaActual() instanceof PerfilActivity);
	}

	@Test
	public void perfilPropioConSusPostalesPorPrivacidad() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto");
		amigos(ana, beto);
		sigue(beto, ana);
		// Ana ends with nine postcards: the type 1 one first, then eight of type 4. The first page
		// shows eight, newest first.
		postal(ana, 1, "oculta");
		for (int i = 1; i <= 8; i++) postal(ana, 4, "publica " + i);
		abrir(ana);
		tocarPestana(4);
		ListView lista = vista(pestanaActual(), R.id.contenedor_fotos_Perfil);
		esperar(() -> lista.getAdapter() != null && postales(lista).size() == 8);
		assertEquals("Ana Prueba", ((TextView) lista.findViewById(R.id.nombreUserTv)).getText().toString());
		assertEquals("9", ((TextView) lista.findViewById(R.id.tvContPostalesPerfil)).getText().toString());
		// Beto counts once as a friend and once as a follower.
		assertEquals("1", ((TextView) lista.findViewById(R.id.tvContAmigosPerfil)).getText().toString());
		assertEquals("1", ((TextView) lista.findViewById(R.id.tvContSeguidoresPerfil)).getText().toString());
		assertEquals("publica 8", postales(lista).get(0));
		lista.setSelection(lista.getAdapter().getCount() - 6);
		esperar(() -> postales(lista).size() == 9);
		// The ninth postcard, loaded by scrolling, is the oldest one, the type 1 postcard.
		assertEquals("oculta", postales(lista).get(8));
		Spinner privacidad = lista.findViewById(R.id.perfil_privacy_spinner);
		// Spinner position 1 keeps only type 1, and position 4 keeps the eight of type 4 with the
		// oldest last.
		privacidad.setSelection(1);
		esperar(() -> postales(lista).equals(List.of("oculta")));
		privacidad.setSelection(4);
		esperar(() -> postales(lista).size() == 8 && postales(lista).get(7).equals("publica 1"));
	}

	@Test
	public void perfilAjenoSegunQuienLoMira() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto"), carla = nuevaCuenta("Carla");
		amigos(ana, beto);
		postal(ana, 1, "solo mia");
		postal(ana, 3, "para amigos");
		postal(ana, 4, "para todos");
		beto.entrar();
		PerfilAmigo amigo = perfilDe(ana);
		// As Ana's friend, Beto sees only types 3 and 4, two of the three, while the counter still
		// says 3.
		esperar(() -> amigo.listViewImagenesPerfilAmigo != null && postales(amigo.listViewImagenesPerfilAmigo).size() == 2);
		ListView lista = amigo.listViewImagenesPerfilAmigo;
		assertEquals(List.of("para todos", "para amigos"), postales(lista));
		assertEquals("Ana Prueba", ((TextView) lista.findViewById(R.id.nombreUserTv_amigo)).getText().toString());
		assertEquals("3", ((TextView) lista.findViewById(R.id.tvContPostalesPerfil_amigo)).getText().toString());
		assertEquals("1", ((TextView) lista.findViewById(R.id.tvContAmigosPerfil_amigo)).getText().toString());
		assertTrue(visible(lista, R.id.perfilAmigoEliminar));
		((Spinner) lista.findViewById(R.id.perfil_privacy_spinner_amigo)).setSelection(3);
		// The friend spinner at position 3 leaves only the type 4 postcard.
		esperar(() -> postales(lista).equals(List.of("para todos")));

		carla.entrar();
		PerfilAmigo ajeno = perfilDe(ana);
		// Carla is not a friend, so she sees only the type 4 postcard, an invite button and no
		// privacy spinner.
		esperar(() -> ajeno.listViewImagenesPerfilAmigo != null && postales(ajeno.listViewImagenesPerfilAmigo).size() == 1);
		View cabecera = ajeno.listViewImagenesPerfilAmigo;
		assertTrue(visible(cabecera, R.id.perfilAmigoInvitar));
		assertEquals(View.GONE, cabecera.findViewById(R.id.perfil_privacy_spinner_amigo).getVisibility());
		// Each tap on follow toggles the icon and moves the follower counter from 0 to 1 and back.
		tocar(cabecera, R.id.imgBtnSeguirUser);
		assertEquals(R.drawable.ic_siguiendo, icono(cabecera, R.id.imgBtnSeguirUser));
		assertEquals("1", ((TextView) cabecera.findViewById(R.id.tvContSeguidoresPerfil_amigo)).getText().toString());
		tocar(cabecera, R.id.imgBtnSeguirUser);
		assertEquals(R.drawable.ic_siguiendo_off, icono(cabecera, R.id.imgBtnSeguirUser));
		assertEquals("0", ((TextView) cabecera.findViewById(R.id.tvContSeguidoresPerfil_amigo)).getText().toString());
	}

	@Test
	public void relacionDesdeElPerfil() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto"), carla = nuevaCuenta("Carla");
		// Ana and Carla both invite Beto, so Beto's view of each of their profiles offers accept
		// and reject.
		invita(ana, beto);
		invita(carla, beto);
		beto.entrar();
		PerfilAmigo perfil = perfilDe(ana);
		esperar(() -> perfil.listViewImagenesPerfilAmigo != null && visible(perfil.listViewImagenesPerfilAmigo, R.id.perfilAmigoAceptar));
		View c = perfil.listViewImagenesPerfilAmigo;
		// Each button leads to the next state: accept gives remove, remove gives invite, invite
		// gives cancel, and cancel gives invite again.
		tocar(c, R.id.perfilAmigoAceptar);
		assertTrue(visible(c, R.id.perfilAmigoEliminar));
		tocar(c, R.id.perfilAmigoEliminar);
		assertTrue(visible(c, R.id.perfilAmigoInvitar));
		tocar(c, R.id.perfilAmigoInvitar);
		assertTrue(visible(c, R.id.perfilAmigoDesInvitar));
		tocar(c, R.id.perfilAmigoDesInvitar);
		assertTrue(visible(c, R.id.perfilAmigoInvitar));

		PerfilAmigo otro = perfilDe(carla);
		esperar(() -> otro.listViewImagenesPerfilAmigo != null && visible(otro.listViewImagenesPerfilAmigo, R.id.perfilAmigoRechazar));
		// Rejecting Carla's invitation brings back the invite button and shows a toast.
		tocar(otro.listViewImagenesPerfilAmigo, R.id.perfilAmigoRechazar);
		assertTrue(visible(otro.listViewImagenesPerfilAmigo, R.id.perfilAmigoInvitar));
		assertEquals("Amigo Rechazado", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void solicitudesRecibidasYEnviadas() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto"), carla = nuevaCuenta("Carla"), dana = nuevaCuenta("Dana");
		invita(beto, ana);
		invita(carla, ana);
		// Two received invitations and the one Ana sent to Dana fill the same list, in that order.
		invita(ana, dana);
		AmigosActivity a = pestanaAmigos(ana);
		ListView nuevos = vista(a, R.id.listNewFriends);
		esperar(() -> nombres(nuevos).size() == 3);
		assertEquals(List.of("Beto Prueba", "Carla Prueba", "Dana Prueba"), nombres(nuevos));
		// Accept, reject and discard each take their row out at once, and only the accepted Beto
		// ends up in the friends list.
		tocar(fila(nuevos, 0), R.id.btnAceptarNuevoAmigo);
		assertEquals(List.of("Carla Prueba", "Dana Prueba"), nombres(nuevos));
		tocar(fila(nuevos, 0), R.id.btnRechazarNuevoAmigo);
		assertEquals(List.of("Dana Prueba"), nombres(nuevos));
		tocar(fila(nuevos, 0), R.id.btnDescartarNuevoAmigo);
		assertEquals(List.of(), nombres(nuevos));
		vista(a, R.id.btnListaListAmigos).performClick();
		ListView lista = vista(a, R.id.list_content_amigos);
		esperar(() -> nombres(lista).equals(List.of("Beto Prueba")));
	}

	@Test
	public void buscarPersonasPorNombre() throws Exception {
		Cuenta ana = nuevaCuenta("Ana");
		nuevaCuenta("Eulalia");
		AmigosActivity a = pestanaAmigos(ana);
		EditText buscar = vista(a, R.id.editTextSearchAmigo);
		ListView resultados = vista(a, R.id.listSearchNewFriends);
		// fewer than three letters: no search, the requests stay
		buscar.append("E");
		buscar.append("u");
		// Time moves forward to show that two letters never start a search.
		avanzar(1500);
		assertEquals(View.GONE, resultados.getVisibility());
		buscar.append("l");
		// The third letter finds Eulalia.
		esperar(() -> nombres(resultados).equals(List.of("Eulalia Prueba")));
		View f = fila(resultados, 0);
		// Inviting turns the row's button into cancel, and cancelling turns it back; following
		// sets the following icon.
		tocar(f, R.id.btnInvitarAmigoBuscar);
		assertEquals("Invitacion Enviada", ShadowToast.getTextOfLatestToast());
		f = fila(resultados, 0);
		assertTrue(visible(f, R.id.btnCancelarInvitacionBuscar));
		tocar(f, R.id.btnCancelarInvitacionBuscar);
		assertTrue(visible(f, R.id.btnInvitarAmigoBuscar));
		tocar(f, R.id.btnSeguirUserBuscar);
		assertEquals(R.drawable.ic_siguiendo, icono(f, R.id.btnSeguirUserBuscar));
	}

	@Test
	public void amigosConFiltroQuitarYPostalAUno() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto"), carla = nuevaCuenta("Carla");
		amigos(ana, beto);
		amigos(ana, carla);
		AmigosActivity a = pestanaAmigos(ana);
		vista(a, R.id.btnListaListAmigos).performClick();
		ListView lista = vista(a, R.id.list_content_amigos);
		esperar(() -> nombres(lista).equals(List.of("Beto Prueba", "Carla Prueba")));
		EditText filtro = vista(a, R.id.et_search_amigos_list);
		// a letter deleted from the filter still filters on what is left
		filtro.setText("carx");
		filtro.getText().delete(3, 4);
		// What is left, "car", matches only Carla, regardless of case.
		assertEquals(List.of("Carla Prueba"), nombres(lista));
		// Removing a friend takes the row out while the filter is still on; emptying the filter
		// shows Beto again.
		tocar(fila(lista, 0), R.id.btnEliminarAmigoLista);
		assertEquals("Amigo Eliminado", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), nombres(lista));
		filtro.setText("");
		assertEquals(List.of("Beto Prueba"), nombres(lista));
		// The individual send button opens the camera with Beto's id as amigoPrevio.
		tocar(fila(lista, 0), R.id.sendPostalIndividual);
		Intent camara = siguiente(MainApp.self);
		assertEquals(CameraActivity.class.getName(), camara.getComponent().getClassName());
		assertEquals(beto.id, camara.getLongExtra("amigoPrevio", 0));
	}

	@Test
	public void sugeridosYCercanos() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto"), carla = nuevaCuenta("Carla"), dana = nuevaCuenta("Dana");
		// Carla, a friend of Ana's friend Beto, is suggested; Dana, who invited Ana, is nearby.
		amigos(ana, beto);
		amigos(beto, carla);
		invita(dana, ana);
		gps(ana, -53.16, -70.91);
		// 0.06 degrees of longitude at latitude -53.16 is about 4 km, shown as "a 4km. de ti".
		gps(dana, -53.16, -70.85);
		AmigosActivity a = pestanaAmigos(ana);
		vista(a, R.id.btnSuguerenciasListAmigos).performClick();
		ListView sugeridos = vista(a, R.id.list_sugeridos_container);
		esperar(() -> filas(sugeridos, (amigo_sugerido s) -> s.nombre).size() > 0);
		assertEquals("Carla Prueba", filas(sugeridos, (amigo_sugerido s) -> s.nombre).get(0));
		// Inviting a suggestion shows its discard button.
		tocar(fila(sugeridos, 0), R.id.btnInvitarCercano);
		assertTrue(visible(fila(sugeridos, 0), R.id.btnDescartarCercano));

		vista(a, R.id.btnIrCercanosView).performClick();
		ListView cercanos = vista(a, R.id.list_cercanos_container);
		esperar(() -> filas(cercanos, (amigo_cercano c) -> c.nombre).size() > 0);
		assertEquals("Dana Prueba", filas(cercanos, (amigo_cercano c) -> c.nombre).get(0));
		View f = fila(cercanos, 0);
		assertEquals("a 4km. de ti", ((TextView) f.findViewById(R.id.tvDistanciaCercano)).getText().toString());
		// Dana's pending invitation is answered from the nearby row, and accepting shows the
		// reject button.
		tocar(f, R.id.btnAceptarCercano);
		assertTrue(visible(f, R.id.btnRechazarCercano));
		// Tapping a name opens that profile, passing AmigoId.
		tocar(f, R.id.nombreListCercano);
		assertEquals(dana.id, siguiente(MainApp.self).getLongExtra("AmigoId", 0));
	}

	@Test
	public void seguidoresYSeguidos() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto"), carla = nuevaCuenta("Carla");
		// Beto follows Ana, and Ana follows Carla.
		sigue(beto, ana);
		sigue(ana, carla);
		AmigosActivity a = pestanaAmigos(ana);
		vista(a, R.id.btnSeguidoresListAmigos).performClick();
		ListView lista = vista(a, R.id.list_content_amigos_seguir);
		esperar(() -> filas(lista, (amigo_seguir s) -> s.nombreSeguir).size() == 4);
		// The section headers come as rows too, each placed before its people.
		assertEquals(List.of("SEGUIDORES", "Beto Prueba", "SIGUIENDO", "Carla Prueba"), filas(lista, (amigo_seguir s) -> s.nombreSeguir));
		// Carla, whom Ana follows, shows the following icon. Beto follows Ana but is not followed
		// back, so his icon is off until tapped.
		assertEquals(R.drawable.ic_siguiendo, icono(fila(lista, 3), R.id.btnSeguirAmigoSeguir));
		View f = fila(lista, 1);
		assertEquals(R.drawable.ic_siguiendo_off, icono(f, R.id.btnSeguirAmigoSeguir));
		tocar(f, R.id.btnSeguirAmigoSeguir);
		assertEquals(R.drawable.ic_siguiendo, icono(f, R.id.btnSeguirAmigoSeguir));
		tocar(f, R.id.btnInvitarAmigoSeguir);
		assertTrue(visible(f, R.id.btnDescartarAmigoSeguir));
	}

	@Test
	public void cercanosTrasElRegistro() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto");
		// 0.05 degrees of longitude at latitude -18.48 is about 5.3 km, shown as "a 5km. de ti".
		gps(beto, -18.48, -70.31);
		gps(ana, -18.48, -70.36);
		abrir(ana);
		// MainApp is opened first, and the profile launch from the avatar tap is then read from
		// MainApp.self.
		cercanos_first_time c = Robolectric.buildActivity(cercanos_first_time.class).setup().get();
		ListView lista = vista(c, R.id.list_cercanos_container_first);
		esperar(() -> filas(lista, (amigo_cercano a) -> a.nombre).size() > 0);
		assertEquals("Beto Prueba", filas(lista, (amigo_cercano a) -> a.nombre).get(0));
		View f = fila(lista, 0);
		assertEquals("a 5km. de ti", ((TextView) f.findViewById(R.id.tvDistanciaCercano)).getText().toString());
		tocar(f, R.id.btnInvitarCercano);
		assertTrue(visible(f, R.id.btnDescartarCercano));
		tocar(f, R.id.btnDescartarCercano);
		assertTrue(visible(f, R.id.btnInvitarCercano));
		tocar(f, R.id.btnSeguirCercano);
		assertEquals(R.drawable.ic_siguiendo, icono(f, R.id.btnSeguirCercano));
		tocar(f, R.id.imageListCercano);
		assertEquals(beto.id, siguiente(MainApp.self).getLongExtra("AmigoId", 0));
		// The close button finishes the screen.
		tocar(c.getWindow().getDecorView(), R.id.cerrarCercanosFirst);
		assertTrue(c.isFinishing());
	}

	@Test
	public void loQuitadoNoVuelveAlRecargar() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto");
		invita(beto, ana);
		AmigosActivity a = pestanaAmigos(ana);
		ListView nuevos = vista(a, R.id.listNewFriends);
		esperar(() -> nombres(nuevos).size() == 1);
		tocar(fila(nuevos, 0), R.id.btnAceptarNuevoAmigo);
		// one letter in the search box reloads the requests
		((EditText) vista(a, R.id.editTextSearchAmigo)).append("B");
		avanzar(1500);
		// The accepted request stays gone after the reload.
		assertEquals(List.of(), nombres(nuevos));
		vista(a, R.id.btnListaListAmigos).performClick();
		ListView lista = vista(a, R.id.list_content_amigos);
		esperar(() -> nombres(lista).equals(List.of("Beto Prueba")));
		tocar(fila(lista, 0), R.id.btnEliminarAmigoLista);
		// The friends menu item reloads the list, and the removed friend must stay gone.
		shadowOf(a).clickMenuItem(R.id.menu_amigos);
		avanzar(1500);
		assertEquals(List.of(), nombres(lista));
	}

	@Test
	public void menuDeAmigosAntesDeSuPreparacion() throws Exception {
		abrir(nuevaCuenta("Ana"));
		tocarPestana(3);
		AmigosActivity a = (AmigosActivity) pestanaActual();
		// Logging out before the first load ends clears the session.
		shadowOf(a).clickMenuItem(R.id.menu_logout);
		assertEquals(false, new SessionManager(contexto()).checkLogin());
		// the first load that the setup started ends here, not in the next test
		esperar(() -> vista(a, R.id.gif_view_solicitud).getVisibility() == View.GONE);
	}

	@Test
	public void perfilPropioSinMasPaginasYFiltroVacio() throws Exception {
		Cuenta ana = nuevaCuenta("Ana");
		// Nine public postcards, one more than the first page holds.
		for (int i = 1; i <= 9; i++) postal(ana, 4, "publica " + i);
		abrir(ana);
		tocarPestana(4);
		ListView lista = vista(pestanaActual(), R.id.contenedor_fotos_Perfil);
		esperar(() -> lista.getAdapter() != null && postales(lista).size() == 8);
		hastaElFinal(lista);
		// a filter with no postcards empties the list
		((Spinner) lista.findViewById(R.id.perfil_privacy_spinner)).setSelection(1);
		esperar(() -> postales(lista).isEmpty());
	}

	@Test
	public void perfilAjenoSinMasPaginasYMenuAmigosSinPrincipal() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), carla = nuevaCuenta("Carla");
		// The same nine postcards, this time viewed by Carla.
		for (int i = 1; i <= 9; i++) postal(ana, 4, "publica " + i);
		carla.entrar();
		PerfilAmigo perfil = perfilDe(ana);
		esperar(() -> perfil.listViewImagenesPerfilAmigo != null && postales(perfil.listViewImagenesPerfilAmigo).size() == 8);
		ListView lista = perfil.listViewImagenesPerfilAmigo;
		hastaElFinal(lista);
		// opened from a notification, with no main screen: the friends item opens it
		shadowOf(perfil).clickMenuItem(R.id.menu_amigos);
		assertEquals(MainApp.class.getName(), siguiente(perfil).getComponent().getClassName());
		assertTrue(perfil.isFinishing());
	}

	@Test
	public void cercanosRecuerdanSeguirEInvitar() throws Exception {
		Cuenta beto = nuevaCuenta("Beto"), ana = nuevaCuenta("Ana");
		gps(beto, -41.47, -72.94);
		gps(ana, -41.47, -72.93);
		Activity c = Robolectric.buildActivity(cercanos_first_time.class).setup().get();
		ListView lista = vista(c, R.id.list_cercanos_container_first);
		esperar(() -> vista(c, R.id.gif_view_seguir_first).getVisibility() == View.GONE);
		// Beto's row is found by id rather than assumed to be at position 0.
		int i = filas(lista, (amigo_cercano a) -> String.valueOf(a.idAmigo)).indexOf(String.valueOf(beto.id));
		// getView with no old view builds the row fresh; passing f back later reuses it, as
		// scrolling does.
		View f = lista.getAdapter().getView(i, null, lista);
		tocar(f, R.id.btnSeguirCercano);
		tocar(f, R.id.btnInvitarCercano);
		// the row drawn again, as scrolling back does, keeps both
		lista.getAdapter().getView(i, f, lista);
		assertEquals(R.drawable.ic_siguiendo, icono(f, R.id.btnSeguirCercano));
		assertTrue(visible(f, R.id.btnDescartarCercano));
		// with the server out of reach the button stays usable
		CallSoap.SERVIDOR = "http://localhost:1";
		tocar(f, R.id.btnDescartarCercano);
		// After the failed request, the discard button is still enabled.
		assertTrue(f.findViewById(R.id.btnDescartarCercano).isEnabled());
	}

	@Test
	public void sugeridosRecuerdanSeguirEInvitar() throws Exception {
		Cuenta ana = nuevaCuenta("Ana"), beto = nuevaCuenta("Beto"), carla = nuevaCuenta("Carla");
		amigos(ana, beto);
		amigos(beto, carla);
		AmigosActivity a = pestanaAmigos(ana);
		vista(a, R.id.btnSuguerenciasListAmigos).performClick();
		ListView sugeridos = vista(a, R.id.list_sugeridos_container);
		// Carla is found by name, since other suggestions may come before her.
		esperar(() -> filas(sugeridos, (amigo_sugerido s) -> s.nombre).contains("Carla Prueba"));
		int i = filas(sugeridos, (amigo_sugerido s) -> s.nombre).indexOf("Carla Prueba");
		View f = sugeridos.getAdapter().getView(i, null, sugeridos);
		tocar(f, R.id.btnSeguirCercano);
		tocar(f, R.id.btnInvitarCercano);
		// Redrawing into the same row keeps both the follow icon and the invite state.
		sugeridos.getAdapter().getView(i, f, sugeridos);
		assertEquals(R.drawable.ic_siguiendo, icono(f, R.id.btnSeguirCercano));
		assertTrue(visible(f, R.id.btnDescartarCercano));
	}
}
