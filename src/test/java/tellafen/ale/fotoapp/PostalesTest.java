/*
 * Drives the postcard screens against a test server: timeline filters, refresh and paging, likes,
 * the full-screen view, hashtag search, the detail with its comments, editing, tracking,
 * reporting, resending, the help links, and behaviour with no network or no server. The static
 * abrir logs an account in, opens MainApp and returns its TimeLine tab once the loading gif is
 * hidden; detalle opens detailsActivity from that tab's first row, and most tests chain the two.
 * vista and textos walk a view tree depth-first: the first finds a view of a class, the second
 * collects every TextView text in order, which is how lists and dialogs are read. Tests that point
 * CallSoap.SERVIDOR at localhost:1 or drop the active network check that a toast appears and that
 * no stale rows show.
 */
package tellafen.ale.fotoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The postcard screens: timeline, detail, tracking, resend, search, and the menus' help links. */
public class PostalesTest extends PruebaBase {

	/** MainApp started with c's login; its timeline tab once the first page is in. */
	static TimelineActivity abrir(Cuenta c) throws Exception {
		// Logs c in before MainApp starts, so its session is c's.
		c.entrar();
		abrirMainApp(null);
		TimelineActivity t = (TimelineActivity) MainApp.self.getLocalActivityManager().getActivity("TimeLine");
		// The loading gif hides once the first page is in.
		esperar(() -> t.findViewById(R.id.gif_view_timeline).getVisibility() == View.GONE);
		return t;
	}

	@Test
	public void timelinePorFiltroRefrescoMasAntiguasMeGustaYPantallaCompleta() throws Exception {
		Cuenta yo = nuevaCuenta("Yo"), amigo = nuevaCuenta("Amigo"), seguido = nuevaCuenta("Seguido"), otro = nuevaCuenta("Otro");
		amigos(yo, amigo);
		postal(amigo, 3, "del amigo");
		postal(seguido, 4, "del seguido");
		postal(otro, 4, "de otro");
		postal(yo, 2, "mia");
		sigue(yo, seguido);
		TimelineActivity t = abrir(yo);
		ListView lista = (ListView) t.findViewById(R.id.listviewtimelinecontent);
		// "all" and "others" also show other tests' public postcards: only ours are checked there
		Cuenta[] nuestras = {yo, amigo, seguido, otro};
		// Rows come newest first: "mia" was made last, "del amigo" first.
		assertEquals(List.of("mia", "de otro", "del seguido", "del amigo"), postales(lista, nuestras));
		Spinner filtro = (Spinner) t.findViewById(R.id.spinnerTimelinePriv);
		// porFiltro[i - 1] holds what filter i must show, e.g. filter 2 shows only "del amigo".
		String[][] porFiltro = {{"mia"}, {"del amigo"}, {"del seguido"}, {"de otro", "del seguido"}};
		for (int i = 1; i <= 4; i++) {
			filtro.setSelection(i);
			List<String> esperadas = List.of(porFiltro[i - 1]);
			// Only filter 4 is narrowed to our four accounts.
			Cuenta[] de = i == 4 ? nuestras : new Cuenta[0];
			esperar(() -> postales(lista, de).equals(esperadas));
		}
		filtro.setSelection(0);
		// Back on filter 0, all four of ours show again.
		esperar(() -> postales(lista, nuestras).size() == 4);

		View fila = lista.getChildAt(0);
		TextView meGusta = (TextView) fila.findViewById(R.id.tvCantLikeTimeline);
		fila.findViewById(R.id.btnLikeTimeline).performClick();
		// The count goes to 1 and then back to 0, so a second tap undoes the first.
		esperar(() -> meGusta.getText().toString().equals("1"));
		fila.findViewById(R.id.btnLikeTimeline).performClick();
		esperar(() -> meGusta.getText().toString().equals("0"));

		fila.findViewById(R.id.btnFullScreenTimelineItem).performClick();
		// The full-screen dialog's image must be a TouchImageView, and its drawable arrives after
		// the dialog opens.
		ImageView grande = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_fullscreen);
		assertTrue(grande instanceof TouchImageView);
		esperar(() -> grande.getDrawable() != null);
		ShadowDialog.getLatestDialog().dismiss();

		postal(amigo, 3, "nueva");
		// Seven newer postcards, so the refreshed first page of 8 starts at "vieja 5".
		for (int i = 0; i < 6; i++) postal(otro, 4, "vieja " + i);
		yo.entrar();
		// The refresh listener is read from SwipeRefreshLayout's private mListener and called
		// directly, as a pull gesture would.
		SwipeRefreshLayout.OnRefreshListener refrescar = (SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(t.findViewById(R.id.swipe_container), "mListener");
		refrescar.onRefresh();
		esperar(() -> postales(lista).size() == 8 && postales(lista).get(0).equals("vieja 5"));
		String fin = "no hay mas elementos que cargar";
		// Each round scrolls to the third row from the end, which asks for an older page, and
		// waits until the rows grow or the end toast shows.
		while (!fin.equals(ShadowToast.getTextOfLatestToast())) {
			int n = postales(lista).size();
			lista.setSelection(n - 3);
			esperar(() -> postales(lista).size() > n || fin.equals(ShadowToast.getTextOfLatestToast()));
		}
		// All eleven of ours, newest first, across every loaded page.
		assertEquals(List.of("vieja 5", "vieja 4", "vieja 3", "vieja 2", "vieja 1", "vieja 0", "nueva", "mia", "de otro", "del seguido", "del amigo"),
				postales(lista, nuestras));
	}

	@Test
	public void busquedaDesdeUnHashtagDelTimeline() throws Exception {
		Cuenta yo = nuevaCuenta("Yo"), viajero = nuevaCuenta("Viajero");
		postal(viajero, 4, "la primera #viaje");
		// Eight of yo's postcards are newer than viajero's, so a first page of 8 leaves viajero's
		// for the next page.
		for (int i = 0; i < 8; i++) postal(yo, 4, "postal " + i + " #viaje");
		TimelineActivity t = abrir(yo);
		TextView descripcion = (TextView) t.findViewById(R.id.listviewtimelinecontent).findViewById(R.id.tvDescriptionTimelineItem);
		((Spanned) descripcion.getText()).getSpans(0, descripcion.length(), URLSpan.class)[0].onClick(descripcion);
		// Tapping the hashtag's link span starts a VIEW intent to searchactivity with the tag as
		// its path.
		Intent enlace = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, enlace.getAction());
		assertEquals("content://tellafen.ale.fotoapp.searchactivity/#viaje", enlace.getDataString());

		searchActivity busqueda = Robolectric.buildActivity(searchActivity.class, enlace).setup().get();
		View resultados = busqueda.findViewById(R.id.contenedor_buscador_principal);
		// A "hastags" header with the one tag.
		esperar(() -> textos(resultados).equals(List.of("hastags", "#viaje")));
		SearchView texto = vista(busqueda.getWindow().getDecorView(), SearchView.class);
		texto.setQuery("vi", false);
		avanzar(500);
		// After "vi" and half a second, the results are unchanged.
		assertEquals(List.of("hastags", "#viaje"), textos(resultados));
		texto.setQuery("viaje", false);
		// "viaje" also lists people: a "Personas" header, Viajero Prueba and an empty text.
		esperar(() -> textos(resultados).equals(List.of("hastags", "#viaje", "Personas", "Viajero Prueba", "")));

		resultados.findViewById(R.id.tv_hastag_search).performClick();
		ListView lista = (ListView) abrir(SearchPostalActivity.class).findViewById(R.id.listviewSearchPostalcontent);
		esperar(() -> postales(lista).size() == 8);
		lista.setSelection(2);
		// Selecting row 2 already brings the ninth row, viajero's oldest.
		esperar(() -> postales(lista).size() == 9);
		assertEquals("la primera #viaje", postales(lista).get(8));
	}

	/** detailsActivity opened from the first row of t, once its header and comments are in. */
	static detailsActivity detalle(TimelineActivity t) throws Exception {
		t.findViewById(R.id.listviewtimelinecontent).findViewById(R.id.image_item_timeline).performClick();
		detailsActivity d = abrir(detailsActivity.class);
		// The loading gif is gone once header and comments are in.
		esperar(() -> d.findViewById(R.id.gif_preview_detail).getVisibility() == View.GONE);
		return d;
	}

	/** The comments on the detail's list, in order. */
	static List<String> comentarios(detailsActivity d) {
		ListView l = (ListView) d.findViewById(R.id.contenedor_lista_comentarios);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof comment) r.add(((comment) l.getAdapter().getItem(i)).msg_comment);
		return r;
	}

	@Test
	public void detalleDelDuenoComentariosEditarSeguimientoYEliminar() throws Exception {
		Cuenta yo = nuevaCuenta("Yo"), amigo = nuevaCuenta("Amigo");
		amigos(yo, amigo);
		long id = postal(yo, 3, "en la playa");
		amigo.entrar();
		// Nine comments written as amigo, the account last logged in.
		for (int i = 0; i < 9; i++) new moduloComentarios(contexto()).addComment(id, "comentario " + i);
		// abrir logs yo back in before the detail opens.
		detailsActivity d = detalle(abrir(yo));
		ImageView foto = (ImageView) d.findViewById(R.id.ivFullDetail);
		esperar(() -> foto.getDrawable() != null);
		assertEquals("Yo Prueba", ((TextView) d.findViewById(R.id.details_nombre_dueno)).getText().toString());
		assertFalse(((TextView) d.findViewById(R.id.details_tiempo_arriba)).getText().toString().isEmpty());
		assertEquals("en la playa", ((TextView) d.findViewById(R.id.txtDetailPrueba)).getText().toString());
		ImageView privacidad = (ImageView) d.findViewById(R.id.privacyDetail);
		assertEquals(R.drawable.ic_amigos_24, shadowOf(privacidad.getDrawable()).getCreatedFromResId());

		// The first page shows the 8 newest, starting at "comentario 1"; the more button adds
		// "comentario 0" on top.
		esperar(() -> comentarios(d).size() == 8);
		assertEquals("comentario 1", comentarios(d).get(0));
		d.findViewById(R.id.btnMoreComment).performClick();
		esperar(() -> comentarios(d).size() == 9);
		assertEquals("comentario 0", comentarios(d).get(0));
		d.findViewById(R.id.btnSendComment).performClick();
		avanzar(500);
		// An empty comment is not sent.
		assertEquals(9, comentarios(d).size());
		((EditText) d.findViewById(R.id.etMakeComment)).setText("muy linda");
		d.findViewById(R.id.btnSendComment).performClick();
		// After sending, the list is 8 long again, with the new comment last.
		esperar(() -> comentarios(d).size() == 8 && comentarios(d).get(7).equals("muy linda"));
		ListView lista = (ListView) d.findViewById(R.id.contenedor_lista_comentarios);
		ListAdapter comentarios = ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter();
		// The row view comes from the wrapped adapter at index 7, without the header offset.
		comentarios.getView(7, null, lista).findViewById(R.id.ib_delete_comment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnAceptarEliminarComentario).performClick();
		esperar(() -> comentarios(d).size() == 7 && !comentarios(d).contains("muy linda"));

		d.findViewById(R.id.btn_opciones_details).performClick();
		Dialog opciones = ShadowDialog.getLatestDialog();
		opciones.findViewById(R.id.btn_editar_detail).performClick();
		Dialog edicion = ShadowDialog.getLatestDialog();
		((EditText) edicion.findViewById(R.id.etDescripcionEditPostal)).setText("editada");
		((RadioButton) edicion.findViewById(R.id.radioPublicaEP)).setChecked(true);
		edicion.findViewById(R.id.btnAceptarEditPostal).performClick();
		esperar(() -> !edicion.isShowing());
		assertEquals("editada", ((TextView) d.findViewById(R.id.txtDetailPrueba)).getText().toString());
		// Marking it public switches the privacy icon to ic_world_24.
		assertEquals(R.drawable.ic_world_24, shadowOf(privacidad.getDrawable()).getCreatedFromResId());

		d.findViewById(R.id.btn_opciones_details).performClick();
		// opciones is the same dialog object opened again, so its buttons are reused.
		opciones.findViewById(R.id.btn_tracking_detail).performClick();
		Intent seguimiento = siguiente(d);
		assertEquals(tracking_activity.class.getName(), seguimiento.getComponent().getClassName());
		// Tracking receives the postcard's id in ImagenId.
		assertEquals(id, seguimiento.getLongExtra("ImagenId", 0));

		d.findViewById(R.id.btn_opciones_details).performClick();
		opciones.findViewById(R.id.btn_eliminar_detail).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnAceptarEliminarPostal).performClick();
		assertEquals("Postal Eliminada", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		// The deleted postcard's detail answers with e = -1.
		assertEquals(-1, new JSONObject(new moduloAlbum(d).detalleAlbum(String.valueOf(id))).getInt("e"));
	}

	@Test
	public void otroDenunciaYReenviaDentroDeLasPostalesQueLeQuedan() throws Exception {
		Cuenta yo = nuevaCuenta("Yo"), amigo = nuevaCuenta("Amigo"), tercero = nuevaCuenta("Tercero"), cuarto = nuevaCuenta("Cuarto");
		amigos(yo, amigo);
		amigos(amigo, tercero);
		amigos(amigo, cuarto);
		// Nine hidden postcards use up amigo's allowance and leave one to send, which the resend
		// toast later reports.
		for (int i = 0; i < 9; i++) postal(amigo, 1, "oculta " + i);
		long id = postal(yo, 3, "de yo");
		detailsActivity d = detalle(abrir(amigo));
		d.findViewById(R.id.btn_opciones_details).performClick();
		Dialog opciones = ShadowDialog.getLatestDialog();
		// For someone other than the owner, edit, delete and tracking are hidden.
		for (int boton : new int[] {R.id.btn_editar_detail, R.id.btn_eliminar_detail, R.id.btn_tracking_detail})
			assertEquals(View.GONE, opciones.findViewById(boton).getVisibility());
		opciones.findViewById(R.id.btn_denunciar_detail).performClick();
		Dialog denuncia = ShadowDialog.getLatestDialog();
		((RadioButton) denuncia.findViewById(R.id.radioDenunciaTres)).setChecked(true);
		denuncia.findViewById(R.id.btnAceptarDenuncia).performClick();
		esperar(() -> !denuncia.isShowing());

		opciones.findViewById(R.id.btn_resend_detail).performClick();
		EnviarActivity enviar = abrir(EnviarActivity.class);
		esperar(() -> enviar.findViewById(R.id.gif_preview_resend).getVisibility() == View.GONE);
		enviar.findViewById(R.id.btnOkResend).performClick();
		// Sending with nobody checked is refused.
		assertEquals("debe agregar por lo menos un amigo o un invitado", ShadowToast.getTextOfLatestToast());
		ListView lista = (ListView) enviar.findViewById(R.id.gridViewSearchResend);
		tocar(lista, "Tercero Prueba");
		tocar(lista, "Cuarto Prueba");
		// Cuarto is one past the remaining count, so only Tercero stays checked.
		assertEquals("te quedan solo 1 para enviar", ShadowToast.getTextOfLatestToast());
		((EditText) enviar.findViewById(R.id.messageResendET)).setText("mira esto");
		enviar.findViewById(R.id.btnOkResend).performClick();
		assertEquals("Postal Enviada :)", ShadowToast.getTextOfLatestToast());
		assertTrue(enviar.isFinishing());
		JSONArray copias = new JSONObject(new moduloAlbum(enviar).getTracking(id)).getJSONArray("r");
		assertEquals(1, copias.length());
		// One copy, sent to Tercero.
		assertEquals(tercero.id, copias.getJSONObject(0).getLong("user_id"));
	}

	/** Taps the row of the resend list that shows nombre. */
	static void tocar(ListView l, String nombre) {
		ListAdapter filas = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// Every row matching nombre is clicked, at its position plus the header count.
		for (int i = 0; i < filas.getCount(); i++)
			if (((amigos) filas.getItem(i)).nombre.equals(nombre))
				l.performItemClick(filas.getView(i, null, l), i + l.getHeaderViewsCount(), filas.getItemId(i));
	}

	@Test
	public void seguimientoDeLasCopiasDeUnaPostal() throws Exception {
		Cuenta yo = nuevaCuenta("Yo"), uno = nuevaCuenta("Uno"), dos = nuevaCuenta("Dos");
		amigos(yo, uno);
		amigos(yo, dos);
		// One postcard sent to both friends.
		postal(yo, 2, "para los dos", uno, dos);
		TimelineActivity t = abrir(yo);
		View boton = t.findViewById(R.id.listviewtimelinecontent).findViewById(R.id.btnTrackingItemTimeline);
		assertEquals(View.VISIBLE, boton.getVisibility());
		boton.performClick();
		tracking_activity seguimiento = abrir(tracking_activity.class);
		ListView lista = (ListView) seguimiento.findViewById(R.id.lv_tracking_content);
		esperar(() -> lista.getChildCount() == 2);
		// textos gives two texts per row: index 0 and 2 are the numbers, 1 and 3 the recipients.
		List<String> filas = textos(lista);
		// A positive number with no leading zero.
		assertTrue(filas.get(0).matches("Seguimiento N\u00b0 [1-9][0-9]*"));
		assertEquals(List.of("Para: Uno Prueba", "Para: Dos Prueba"), List.of(filas.get(1), filas.get(3)));
		// Tapping a copy's row opens a dialog with its status.
		lista.getChildAt(1).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& textos(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Tu postal se est\u00e1 imprimiendo."));
	}

	@Test
	public void ayudaTerminosYPrivacidadAbrenElNavegador() throws Exception {
		TimelineActivity t = abrir(nuevaCuenta("Lector"));
		int[] items = {R.id.menu_ayuda, R.id.menu_termycond, R.id.menu_plopriva};
		int[] urls = {R.string.url_ayuda, R.string.url_termycond, R.string.url_priv};
		// items[i] must open urls[i].
		for (int i = 0; i < items.length; i++) {
			shadowOf(t).clickMenuItem(items[i]);
			Intent navegador = shadowOf(t).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, navegador.getAction());
			assertTrue(navegador.hasCategory(Intent.CATEGORY_BROWSABLE));
			assertEquals(t.getString(urls[i]), navegador.getDataString());
			// The URL must be absolute, with a non-empty host.
			assertTrue(navegador.getData().isAbsolute() && !navegador.getData().getHost().isEmpty());
		}
	}

	/** The first view of class c under v. */
	static <T> T vista(View v, Class<T> c) {
		// Depth-first, each node before its children; null when nothing matches.
		if (c.isInstance(v)) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = vista(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
	}

	/** The texts shown under v, in order. */
	static List<String> textos(View v) {
		List<String> r = new ArrayList<>();
		// A parent's text comes before its children's; TextView subclasses such as buttons count
		// too.
		if (v instanceof TextView) r.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			r.addAll(textos(((ViewGroup) v).getChildAt(i)));
		return r;
	}

	@Test
	public void meGustaSobreUnaPostalBorradaAvisaElError() throws Exception {
		Cuenta yo = nuevaCuenta("Yo");
		long id = postal(yo, 4, "se borra");
		TimelineActivity t = abrir(yo);
		ListView lista = (ListView) t.findViewById(R.id.listviewtimelinecontent);
		assertEquals("se borra", postales(lista).get(0));
		// Deleted on the server while the row still shows it.
		new moduloAlbum(t).eliminarPostal(id);
		lista.getChildAt(0).findViewById(R.id.btnLikeTimeline).performClick();
		esperar(() -> ShadowToast.showedToast(t.getString(R.string.interno)));
	}

	@Test
	public void textoConComillasSaltoYBarraLlegaIgual() throws Exception {
		Cuenta yo = nuevaCuenta("Yo"), amigo = nuevaCuenta("Amigo");
		amigos(yo, amigo);
		// Quotes, a newline and a backslash, which must survive the JSON round trip.
		String texto = "Dijo \"hola\"\ny se fue \\o/";
		long id = postal(yo, 4, texto);
		moduloAlbum album = new moduloAlbum(contexto());
		assertEquals(texto, new JSONObject(album.detalleAlbum(String.valueOf(id))).getJSONObject("image").getString("descriptione"));
		// Resending with the same text must succeed.
		assertTrue(album.reenviarPostal(id, texto, new JSONArray().put(amigo.id), false, null));
	}

	@Test
	public void timelineConServidorCaidoNoRepiteNiMuestraFilasViejas() throws Exception {
		Cuenta yo = nuevaCuenta("Yo");
		// Nine postcards: a first page of 8 and one older.
		for (int i = 0; i < 9; i++) postal(yo, 2, "propia " + i);
		TimelineActivity t = abrir(yo);
		ListView lista = (ListView) t.findViewById(R.id.listviewtimelinecontent);
		SwipeRefreshLayout.OnRefreshListener refrescar = (SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(t.findViewById(R.id.swipe_container), "mListener");
		// while the older page fails, nothing is added; once the server is back, it comes
		CallSoap.SERVIDOR = "http://localhost:1";
		// Row 5 of 8 is third from the end, which asks for the older page.
		lista.setSelection(5);
		avanzar(1000);
		assertEquals(8, postales(lista, yo).size());
		CallSoap.SERVIDOR = servidor.url();
		esperar(() -> postales(lista, yo).size() == 9);
		// a refresh that fails shows none of the older page's rows
		CallSoap.SERVIDOR = "http://localhost:1";
		refrescar.onRefresh();
		// The failed refresh clears the list instead of keeping the older page's rows.
		esperar(() -> postales(lista, yo).size() < 9);
		assertEquals(List.of(), postales(lista));
		// a jump past the third row from the end still asks for the older page
		CallSoap.SERVIDOR = servidor.url();
		refrescar.onRefresh();
		esperar(() -> postales(lista, yo).size() == 8);
		// Row 7 is the last, past the third from the end.
		lista.setSelection(7);
		esperar(() -> postales(lista, yo).size() == 9);
	}

	@Test
	public void hashtagCargaMasTrasSaltarAlFinal() throws Exception {
		Cuenta yo = nuevaCuenta("Yo");
		for (int i = 0; i < 9; i++) postal(yo, 4, "salto " + i + " #saltamontes");
		// The tag is passed without its #.
		SearchPostalActivity s = Robolectric.buildActivity(SearchPostalActivity.class, new Intent().putExtra("HastagString", "saltamontes")).setup().get();
		ListView lista = (ListView) s.findViewById(R.id.listviewSearchPostalcontent);
		esperar(() -> postales(lista).size() == 8);
		lista.setSelection(7);
		esperar(() -> postales(lista).size() == 9);
	}

	@Test
	public void busquedaSinRedNoDevuelveLaAnterior() throws Exception {
		postal(nuevaCuenta("Yo"), 4, "#sinred");
		searchActivity b = Robolectric.buildActivity(searchActivity.class).setup().get();
		moduloSearch m = new moduloSearch(b);
		assertTrue(m.searchAll("sinred").has("hashtag"));
		shadowOf((ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, a new query must not return the previous hashtag results.
		assertFalse(m.searchAll("otra").has("hashtag"));
		// the search screen's own thread warns too
		avanzar(100);
		// Toasts are counted before the query, so the new warning can be told apart.
		int avisos = ShadowToast.shownToastCount();
		vista(b.getWindow().getDecorView(), SearchView.class).setQuery("otra", false);
		esperar(() -> ShadowToast.shownToastCount() > avisos);
	}

	@Test
	public void timelineSinRedAvisaEnVezDeCaerse() throws Exception {
		TimelineActivity t = abrir(nuevaCuenta("Yo"));
		shadowOf((ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((Spinner) t.findViewById(R.id.spinnerTimelinePriv)).setSelection(1);
		// A filter change with no network shows this toast.
		esperar(() -> "su equipo no tiene internet :P".equals(ShadowToast.getTextOfLatestToast()));
	}
}
