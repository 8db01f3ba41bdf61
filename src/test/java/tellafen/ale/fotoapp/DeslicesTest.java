/*
 * Robolectric tests that drive rows through the real adapters, calling getView and clicking views
 * inside the returned rows instead of rendering the screens. Work that loads in the background is
 * awaited with esperar before any adapter count or view text is read. Several tests pass a row
 * built for one position back to getView as convertView for another, so state left in a recycled
 * row shows up. Live updates are read from MainApp's static notifyNumber and from the tab
 * activities held by its LocalActivityManager.
 */
package tellafen.ale.fotoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Links, live notifications, the postcard detail and the lists whose wiring faults kept them from working. */
public class DeslicesTest extends PruebaBase {

	/** A link tapped outside the app: the manifest sends it to SplashActivity, which opens MainApp, which opens the target. */
	static Intent abrirEnlace(String ruta) throws Exception {
		Intent enlace = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tellafen.example/" + ruta));
		// Resolving with flags 0 proves the manifest's filter, not app code, picks SplashActivity
		// for this URL.
		assertEquals(SplashActivity.class.getName(), contexto().getPackageManager().resolveActivity(enlace, 0).activityInfo.name);
		Intent main = siguiente(Robolectric.buildActivity(SplashActivity.class, enlace).setup().get());
		return siguiente(abrirMainApp(main).get());
	}

	@Test
	public void enlacesAbrenPostalYPerfil() throws Exception {
		Cuenta otra = nuevaCuenta("Berta");
		Cuenta yo = nuevaCuenta("Ana");
		long id = postal(yo, 4, "Enlace");
		Intent detalle = abrirEnlace("postal/" + id);
		assertEquals(detailsActivity.class.getName(), detalle.getComponent().getClassName());
		// The detail intent must carry the postcard id in ImagenId and the profile intent the
		// account id in AmigoId; a missing extra reads back as 0 and fails.
		assertEquals(id, detalle.getLongExtra("ImagenId", 0));
		Intent perfil = abrirEnlace("profile/" + otra.id);
		assertEquals(PerfilAmigo.class.getName(), perfil.getComponent().getClassName());
		assertEquals(otra.id, perfil.getLongExtra("AmigoId", 0));
	}

	@Test
	public void notificacionLlegaEnVivoYSeRetira() throws Exception {
		Cuenta otra = nuevaCuenta("Carla");
		moduloAmigos deOtra = new moduloAmigos(contexto());
		moduloPerfil perfilDeOtra = new moduloPerfil(contexto());
		Cuenta yo = nuevaCuenta("Dario");
		MainApp main = abrirMainApp(null).get();
		// deOtra and perfilDeOtra were created while Carla's account was the newest, and the
		// expectations below treat their calls as hers; the invitation must raise the badge to "1"
		// with no reload.
		deOtra.invitarAmigo(yo.id);
		esperar(() -> MainApp.notifyNumber.getVisibility() == View.VISIBLE);
		assertEquals("1", MainApp.notifyNumber.getText().toString());

		// Tab 1 hosts the notify activity; its list must grow live from one row to two, and
		// clicking row 0, the follow, opens Carla's profile.
		main.getTabHost().setCurrentTab(1);
		ListView lista = main.getLocalActivityManager().getActivity("notify").findViewById(R.id.list_content_notify);
		esperar(() -> lista.getAdapter().getCount() == 1);
		perfilDeOtra.followData(yo.id);
		esperar(() -> lista.getAdapter().getCount() == 2);
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.notif_content).performClick();
		Intent perfil = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(PerfilAmigo.class.getName(), perfil.getComponent().getClassName());
		assertEquals(otra.id, perfil.getLongExtra("AmigoId", 0));

		// the invitation, now the second row, is withdrawn; the follow stays
		deOtra.rechazarAmigo(yo.id);
		esperar(() -> lista.getAdapter().getCount() == 1);
		// Only the follow notification remains, with tipo_notif 2.
		assertEquals(2, ((notificacion) lista.getAdapter().getItem(0)).tipo_notif);
	}

	/** The detail screen's comment list; its first row is the postcard's header. */
	static ListView detalle(long id) throws Exception {
		Activity det = Robolectric.buildActivity(detailsActivity.class, new Intent().putExtra("ImagenId", id)).setup().get();
		ListView lista = det.findViewById(R.id.contenedor_lista_comentarios);
		// The wait ends once the adapter is set and the header shows the owner's name, which marks
		// the postcard as loaded.
		esperar(() -> lista.getAdapter() != null && ((TextView) cabecera(lista).findViewById(R.id.details_nombre_dueno)).length() > 0);
		return lista;
	}

	static View cabecera(ListView lista) {
		// Position 0 of the list's adapter is the postcard header row.
		return lista.getAdapter().getView(0, null, lista);
	}

	@Test
	public void detalleAbreHashtagYBorraTrasCancelar() throws Exception {
		Cuenta yo = nuevaCuenta("Elena");
		ListView lista = detalle(postal(yo, 4, "Hola #playa"));
		Activity det = (Activity) lista.getContext();
		TextView descripcion = cabecera(lista).findViewById(R.id.txtDetailPrueba);
		((Spanned) descripcion.getText()).getSpans(0, descripcion.length(), URLSpan.class)[0].onClick(descripcion);
		Intent buscar = shadowOf(det).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buscar.getAction());
		assertEquals("content://tellafen.ale.fotoapp.searchactivity/#playa", buscar.getDataString());
		assertEquals(searchActivity.class.getName(), contexto().getPackageManager().resolveActivity(buscar, 0).activityInfo.name);

		cabecera(lista).findViewById(R.id.btn_opciones_details).performClick();
		Dialog opciones = ShadowDialog.getLatestDialog();
		opciones.findViewById(R.id.btn_eliminar_detail).performClick();
		// Cancel closes only the confirmation, so delete is pressed again on the still-held
		// options dialog; accepting must toast and finish the detail screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelarEliminarPostal).performClick();
		opciones.findViewById(R.id.btn_eliminar_detail).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptarEliminarPostal).performClick();
		assertEquals("Postal Eliminada", ShadowToast.getTextOfLatestToast());
		assertTrue(det.isFinishing());
	}

	@Test
	public void comentariosReciclados() throws Exception {
		Cuenta duena = nuevaCuenta("Flor");
		long id = postal(duena, 4, "Muchos comentarios");
		moduloComentarios com = new moduloComentarios(contexto());
		for (String texto : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Linda", ""})
			com.addComment(id, texto);
		nuevaCuenta("Gabo");
		ListView lista = detalle(id);
		Adapter comentarios = ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter();
		esperar(() -> comentarios.getCount() == 8);
		// The row built for position 7 is reused as convertView for position 6, so the recycled
		// row must end up visible with the text Linda.
		TextView texto = comentarios.getView(6, comentarios.getView(7, null, lista), lista).findViewById(R.id.msg_comment_item);
		assertEquals(View.VISIBLE, texto.getVisibility());
		assertEquals("Linda", texto.getText().toString());

		// "more comments" keeps the owner's Tracking option hidden from others
		cabecera(lista).findViewById(R.id.btnMoreComment).performClick();
		cabecera(lista).findViewById(R.id.btn_opciones_details).performClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_tracking_detail).getVisibility());
	}

	@Test
	public void menuDeFilaActuaSobreSuPostal() throws Exception {
		Cuenta yo = nuevaCuenta("Hilda");
		long primera = postal(yo, 4, "Primera"), segunda = postal(yo, 4, "Segunda");
		MainApp main = abrirMainApp(null).get();
		ListView lista = main.getLocalActivityManager().getActivity("TimeLine").findViewById(R.id.listviewtimelinecontent);
		esperar(() -> lista.getAdapter().getCount() >= 2);
		// Row 0 is kept, and row 1 is built after it, so the kept row's menu must still act on its
		// own postcard, which the copied link below names.
		View fila = lista.getAdapter().getView(0, null, lista);
		lista.getAdapter().getView(1, null, lista);
		new moduloAlbum(contexto()).eliminarPostal(primera);

		fila.findViewById(R.id.btnMenuTimelineItem).performClick();
		// The row menu is a PopupWindow, so it is reached through the application shadow's latest
		// popup and not through the dialog shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.copiarUrlItemTimeline).performClick();
		ClipboardManager portapapeles = (ClipboardManager) contexto().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://tellafen.example/postal/" + segunda + "/view", portapapeles.getText().toString());

		// the second row's postcard is gone: reporting it would fail and keep the dialog open
		fila.findViewById(R.id.btnMenuTimelineItem).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.denunciarItemTimeline).performClick();
		Dialog denuncia = ShadowDialog.getLatestDialog();
		denuncia.findViewById(R.id.btnAceptarDenuncia).performClick();
		// The wait ends on either outcome, the dialog closing or the error toast, so the assertion
		// that follows checks a settled state.
		esperar(() -> !denuncia.isShowing() || contexto().getString(R.string.error_denuncia).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(denuncia.isShowing());
	}

	@Test
	public void cercanosMuestraAQuienSigo() throws Exception {
		Cuenta otra = nuevaCuenta("Ines"), yo = nuevaCuenta("Juan");
		// Both accounts get nearby positions and Juan follows Ines before the nearby screen opens;
		// the loading gif turning GONE marks the list as filled.
		gps(otra, -33.45, -70.66);
		gps(yo, -33.46, -70.65);
		sigue(yo, otra);
		Activity cercanos = Robolectric.buildActivity(cercanos_first_time.class).setup().get();
		ListView lista = cercanos.findViewById(R.id.list_cercanos_container_first);
		esperar(() -> cercanos.findViewById(R.id.gif_view_seguir_first).getVisibility() == View.GONE);
		int i = 0;
		// Rows are scanned for Ines's id, since her position in the list is not fixed.
		while (((amigo_cercano) lista.getAdapter().getItem(i)).idAmigo != otra.id)
			i++;
		ImageButton seguir = lista.getAdapter().getView(i, null, lista).findViewById(R.id.btnSeguirCercano);
		// The follow button must have been built from the ic_siguiendo drawable, showing the
		// existing follow.
		assertEquals(R.drawable.ic_siguiendo, shadowOf(seguir.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void busquedaDePersonasNoHeredaEstado() throws Exception {
		nuevaCuenta("Ximena");
		// Two accounts share the name Ximena, so the search yields at least two rows to swap
		// between.
		nuevaCuenta("Ximena");
		nuevaCuenta("Kevin");
		Activity amigos = Robolectric.buildActivity(AmigosActivity.class).setup().get();
		ListView lista = amigos.findViewById(R.id.listSearchNewFriends);
		esperar(() -> lista.getAdapter() != null);
		((EditText) amigos.findViewById(R.id.editTextSearchAmigo)).setText("ximena");
		esperar(() -> lista.getAdapter().getCount() >= 2);
		View fila = lista.getAdapter().getView(0, null, lista);
		fila.findViewById(R.id.btnInvitarAmigoBuscar).performClick();
		// Invite is clicked on row 0, and the same view is then rebound to row 1: it must show
		// invite and hide cancel, so the invitation state belongs to the row's item, not to the
		// view.
		lista.getAdapter().getView(1, fila, lista);
		assertEquals(View.VISIBLE, fila.findViewById(R.id.btnInvitarAmigoBuscar).getVisibility());
		assertEquals(View.GONE, fila.findViewById(R.id.btnCancelarInvitacionBuscar).getVisibility());
		// Rebinding the view to row 0 must show cancel again, restoring that item's own invitation
		// state.
		lista.getAdapter().getView(0, fila, lista);
		assertEquals(View.VISIBLE, fila.findViewById(R.id.btnCancelarInvitacionBuscar).getVisibility());
	}
}
