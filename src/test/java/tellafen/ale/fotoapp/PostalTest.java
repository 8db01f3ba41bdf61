package tellafen.ale.fotoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * Escaner replaces MediaScannerConnection.scanFile in every test of the class, so scans complete
 * at once.
 */
@Config(shadows = PostalTest.Escaner.class)
public class PostalTest extends PruebaBase {

	/** The device's media store: a picture's content Uri is content://media followed by its file path. */
	public static class Medios extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { u.getPath() });
			return c;
		}
		public ParcelFileDescriptor openFile(Uri u, String modo) throws FileNotFoundException {
			// Opened read-only whatever modo asks for.
			return ParcelFileDescriptor.open(new File(u.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		/**
		 * Deletes the file itself, reporting 1 row on success and 0 otherwise.
		 */
		public int delete(Uri u, String s, String[] a) { return new File(u.getPath()).delete() ? 1 : 0; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The device's media scanner: it indexes the file at once under its Medios Uri. */
	@Implements(MediaScannerConnection.class)
	public static class Escaner {
		/**
		 * The listener is called on the caller's thread before scanFile returns, once per path;
		 * tipos is ignored and l must not be null.
		 */
		@Implementation
		protected static void scanFile(Context c, String[] rutas, String[] tipos, MediaScannerConnection.OnScanCompletedListener l) {
			for (String ruta : rutas)
				l.onScanCompleted(ruta, Uri.parse("content://media" + ruta));
		}
	}

	@Before
	public void medios() {
		Robolectric.setupContentProvider(Medios.class, "media");
	}

	@Test
	public void fotoRecortadaLlegaAlAmigoConSuMensaje() throws Exception {
		Cuenta beto = nuevaCuenta("Beto");
		anaAmigaDe(beto);
		// Registers camera id 0 so the activity has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Tab 2 leads to CameraActivity, which abrir then fetches.
		abrirMainApp(null).get().getTabHost().setCurrentTab(2);
		Activity camara = abrir(CameraActivity.class);
		// the host shows the preview surface, and the camera opens on it
		shadowOf((SurfaceView) camara.findViewById(R.id.surfaceCamera)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
		// Lets a second of scheduled work run before the shutter is pressed.
		avanzar(1000);
		camara.findViewById(R.id.takePicBtn).performClick();
		Edit_Image editor = abrir(Edit_Image.class);
		View foto = editor.findViewById(R.id.imgViewEditImagePostal);
		// Zooms in before moving on, so the saved crop differs from the full picture.
		pellizcar(foto);
		PreviewPapper preview = alPreview(editor);
		// zoomed in, what is saved is what the view shows
		assertEquals(foto.getWidth(), BitmapFactory.decodeFile(editor.getIntent().getStringExtra("pathData")).getWidth());
		enviar(preview, 2, "Saludos desde Arica");
		// Once sent, the edited file at pathData is gone.
		assertFalse(new File(editor.getIntent().getStringExtra("pathData")).exists());
		abrir(MainApp.class);
		// her badge (Beto's acceptance) once her socket has answered the new MainApp: nothing left in flight
		esperar(() -> mensajeEnTimeline("Saludos desde Arica") && MainApp.notifyNumber.getText().toString().equals("1"));

		// Closes Ana's connection before the device switches to Beto's login.
		MainApp.mConnection.disconnect();
		beto.entrar();
		// Beto's own phone: none of Ana's notifications stored on it
		contexto().getSharedPreferences("tellafenNotif", 0).edit().clear().commit();
		abrirMainApp(null);
		// Ana's invitation and her postcard
		esperar(() -> MainApp.notifyNumber.getText().toString().equals("2") && moduloNotificacion.sesNotif.getNotif().toString().contains("\"type\":4")
				&& mensajeEnTimeline("Saludos desde Arica"));
	}

	@Test
	public void fotoDeGaleriaSinRutaLlegaAlEnvio() throws Exception {
		nuevaCuenta("Ana");
		Activity camara = Robolectric.buildActivity(CameraActivity.class).setup().get();
		avanzar(1000);
		camara.findViewById(R.id.openGalleryCamara).performClick();
		// No provider is registered for the authority "galeria", so the pick offers no file path;
		// only the stream registered next yields its bytes.
		Uri elegida = Uri.parse("content://galeria/1");
		byte[] jpeg = foto();
		shadowOf(camara.getContentResolver()).registerInputStreamSupplier(elegida, () -> new ByteArrayInputStream(jpeg));
		// Answers the gallery intent the button started, as if the user had picked elegida.
		shadowOf(camara).receiveResult(shadowOf(camara).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(elegida));
		Edit_Image editor = abrir(Edit_Image.class);
		// 600 is the width of foto(): the picked picture reaches the editor at full width.
		assertEquals(600, BitmapFactory.decodeFile(editor.getIntent().getStringExtra("pathData")).getWidth());
		enviar(alPreview(editor), 0, "Desde la galeria");
		assertEquals("Postal Enviada :)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invitadoConDireccionYPostalesQueQuedan() throws Exception {
		anaAmigaDe(nuevaCuenta("Beto"));
		// A surname unique to each run, so codigoInvitado finds only this test's guest.
		String apellido = "Paz" + System.nanoTime();
		PreviewPapper preview = conFoto();
		// A fresh account starts with 10 postcards to send; after one is sent, the next preview
		// reports 9.
		assertTrue(ShadowToast.showedToast("Te quedan 10 postales para enviar"));
		invitar(preview, apellido);
		// Tapping the guest row again is expected to leave the guest out, so the send goes to Beto
		// alone and no guest code is issued.
		tocar(preview, 1);
		enviar(preview, 2, "Solo a Beto");
		assertNull(servidor.codigoInvitado("Gina", apellido));

		preview = conFoto();
		assertTrue(ShadowToast.showedToast("Te quedan 9 postales para enviar"));
		invitar(preview, apellido);
		// Row -1: the guest checked by invitar is the only recipient.
		AddTextPostal texto = enviar(preview, -1, "Para Gina");
		assertEquals("Calle Larga\u00ac12\u00acB", new JSONObject(texto.getIntent().getStringExtra("jsonSendFinal")).getJSONObject("guest").getString("addressi"));
		assertNotNull(servidor.codigoInvitado("Gina", apellido));
	}

	/** A new account, Ana, friend of amigo, logged in on the device. */
	static void anaAmigaDe(Cuenta amigo) throws Exception {
		Cuenta ana = nuevaCuenta("Ana");
		amigos(ana, amigo);
		ana.entrar();
	}

	/** A 600x400 picture, as JPEG bytes. */
	static byte[] foto() {
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		// A blank ARGB_8888 bitmap compressed as JPEG at quality 90; tests rely on its width of
		// 600.
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, s);
		return s.toByteArray();
	}

	/** PreviewPapper with a picture of one's own, as Edit_Image opens it. */
	static PreviewPapper conFoto() throws Exception {
		// nanoTime keeps file names distinct within the cache directory.
		File f = new File(contexto().getCacheDir(), System.nanoTime() + ".jpg");
		try (FileOutputStream s = new FileOutputStream(f)) {
			s.write(foto());
		}
		Intent i = new Intent(contexto(), PreviewPapper.class).putExtra("desdeGaleria", Uri.parse("content://media" + f.getPath()))
				.putExtra("pathData", f.getPath());
		return Robolectric.buildActivity(PreviewPapper.class, i).setup().get();
	}

	static PreviewPapper alPreview(Edit_Image editor) throws Exception {
		// The editor's next menu item leads to PreviewPapper.
		shadowOf(editor).clickMenuItem(R.id.btnSigEditImage);
		return abrir(PreviewPapper.class);
	}

	/** Two fingers moving apart over the picture. */
	static void pellizcar(View v) {
		v.dispatchTouchEvent(dedos(MotionEvent.ACTION_DOWN, 60));
		// Second finger down, its index 1 shifted into the action's pointer-index bits.
		v.dispatchTouchEvent(dedos(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 260));
		// Moves with d = 20, 40, 60 put the fingers at 40/280, 20/300 and 0/320, so their gap
		// grows 200, 240, 280, 320 and the picture zooms in.
		for (int d = 20; d <= 60; d += 20)
			v.dispatchTouchEvent(dedos(MotionEvent.ACTION_MOVE, 60 - d, 260 + d));
	}

	static MotionEvent dedos(int accion, float... xs) {
		// One pointer per x, its id equal to its index, all at y = 150.
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xs[i];
			c[i].y = 150;
		}
		// Down time and event time 0, one pointer per x, x and y precision 1, every other field 0.
		return MotionEvent.obtain(0, 0, accion, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Taps row pos of PreviewPapper's list (0 oneself, 1 the guest, then friends). */
	static void tocar(PreviewPapper preview, int pos) throws Exception {
		ListView lista = (ListView) preview.findViewById(R.id.gridViewSearchEnviarPostalData);
		// Waits until row pos is laid out, e.g. pos 1 needs at least two children.
		esperar(() -> lista.getChildCount() > pos);
		lista.performItemClick(lista.getChildAt(pos), pos, pos);
		// Gives the click's dialog or state change time to happen.
		avanzar(200);
	}

	/** Adds the guest Gina (apellido), Calle Larga 12 B, in Arica. */
	static void invitar(PreviewPapper preview, String apellido) throws Exception {
		// Tapping row 1 opens the guest dialog.
		tocar(preview, 1);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etNombreGuest)).setText("Gina");
		((EditText) d.findViewById(R.id.etApellidoGuest)).setText(apellido);
		((EditText) d.findViewById(R.id.DireccionGuest)).setText("Calle Larga");
		((EditText) d.findViewById(R.id.NumeroGuest)).setText("12");
		((EditText) d.findViewById(R.id.DeptoGuest)).setText("B");
		((Spinner) d.findViewById(R.id.spinnerRegionGuest)).setSelection(1);
		// Gives the comuna spinner time to fill for the chosen region before its entry 1 is
		// picked.
		avanzar(300);
		((Spinner) d.findViewById(R.id.spinnerComunaGuest)).setSelection(1);
		avanzar(300);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		avanzar(300);
	}

	/** Checks row fila (none if negative), goes on, writes the message and sends. */
	static AddTextPostal enviar(PreviewPapper preview, int fila, String mensaje) throws Exception {
		// A negative fila taps nothing, leaving the checks already made.
		if (fila >= 0)
			tocar(preview, fila);
		// The preview's next menu item opens AddTextPostal.
		shadowOf(preview).clickMenuItem(R.id.btnSiguentePreviewMenu);
		AddTextPostal texto = abrir(AddTextPostal.class);
		((EditText) texto.findViewById(R.id.etMensajePostal)).setText(mensaje);
		texto.findViewById(R.id.btnEnviarPostal).performClick();
		return texto;
	}

	static boolean mensajeEnTimeline(String mensaje) {
		ListView l = TimelineActivity.listTime;
		// Only the first row is compared; an empty list gives false.
		return l.getCount() > 0 && ((timeline) l.getItemAtPosition(0)).description.equals(mensaje);
	}

	@Test
	public void galeriaSinFotoElegidaDejaLaCamara() throws Exception {
		nuevaCuenta("Ana");
		Activity camara = Robolectric.buildActivity(CameraActivity.class).setup().get();
		avanzar(1000);
		camara.findViewById(R.id.openGalleryCamara).performClick();
		// RESULT_OK with no data Uri.
		Intent sinFoto = new Intent();
		// were the camera still waiting for a uri after 5 s, one is given, so that the test ends
		boolean[] esperando = new boolean[1];
		Thread reloj = new Thread(() -> {
			try {
				Thread.sleep(5000);
				esperando[0] = true;
				sinFoto.setData(Uri.parse("content://galeria/0"));
			} catch (InterruptedException e) {
			}
		});
		reloj.start();
		// receiveResult runs the camera's result handler on this thread; it must return before
		// reloj sets the data.
		shadowOf(camara).receiveResult(shadowOf(camara).getNextStartedActivity(), Activity.RESULT_OK, sinFoto);
		reloj.interrupt();
		// esperando still false means the handler came back within 5 s without being handed a Uri.
		assertFalse(esperando[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galeriaQueNoEsFotoNoAbreElEditor() throws Exception {
		nuevaCuenta("Ana");
		Activity camara = Robolectric.buildActivity(CameraActivity.class).setup().get();
		avanzar(1000);
		camara.findViewById(R.id.openGalleryCamara).performClick();
		Uri elegida = Uri.parse("content://galeria/2");
		shadowOf(camara.getContentResolver()).registerInputStreamSupplier(elegida, () -> new ByteArrayInputStream("no es una foto".getBytes()));
		shadowOf(camara).receiveResult(shadowOf(camara).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(elegida));
		// The saving dialog; once it closes, no activity may have been started.
		AlertDialog guardando = ShadowAlertDialog.getLatestAlertDialog();
		esperar(() -> !guardando.isShowing());
		assertNull(shadowOf(camara).getNextStartedActivity());
	}

	@Test
	public void invitadoSinComunaDeSuRegionNoSeGuarda() throws Exception {
		Cuenta ana = nuevaCuenta("Ana");
		long id = postal(ana, 3, "de Ana");
		new moduloPerfil(contexto()).getPerfil();
		EnviarActivity enviar = Robolectric.buildActivity(EnviarActivity.class,
				new Intent(contexto(), EnviarActivity.class).putExtra("imageId", id)).setup().get();
		// The loading gif disappears once the friends list is in.
		esperar(() -> enviar.findViewById(R.id.gif_preview_resend).getVisibility() == View.GONE);
		ListView lista = (ListView) enviar.findViewById(R.id.gridViewSearchResend);
		// HeaderViewListAdapter positions count the headers, so wrapped row 1 sits at 1 plus the
		// header count.
		lista.performItemClick(((HeaderViewListAdapter) lista.getAdapter()).getView(1 + lista.getHeaderViewsCount(), null, lista),
				1 + lista.getHeaderViewsCount(), 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Arica, then Antofagasta with no comuna of its own
		guestConRegiones(d, 1, 2);
		// The first region's comuna was chosen, but none was picked for the second region, so the
		// dialog stays open with a warning.
		assertTrue(d.isShowing());
		assertEquals("solo el departamento puede quedar en blanco", ShadowToast.getTextOfLatestToast());
		// cancelled and opened again, the spinners show no place, and none is kept
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		avanzar(300);
		lista.performItemClick(((HeaderViewListAdapter) lista.getAdapter()).getView(1 + lista.getHeaderViewsCount(), null, lista),
				1 + lista.getHeaderViewsCount(), 1);
		// The same dialog d is shown again; with no region given, only name and address are
		// filled.
		guestConRegiones(d);
		assertTrue(d.isShowing());

		PreviewPapper preview = conFoto();
		tocar(preview, 1);
		guestConRegiones(ShadowAlertDialog.getLatestAlertDialog(), 1, 2);
		// PreviewPapper's guest dialog answers the same input with a different warning.
		assertEquals("debe ingresar todos los datos para invitar a alguien", ShadowToast.getTextOfLatestToast());
	}

	/** Fills the guest form of d with a name and address, picks Arica's first comuna and then each region given, and taps OK. */
	static void guestConRegiones(AlertDialog d, int... regiones) throws Exception {
		((EditText) d.findViewById(R.id.etNombreGuest)).setText("Gina");
		((EditText) d.findViewById(R.id.etApellidoGuest)).setText("Paz");
		((EditText) d.findViewById(R.id.DireccionGuest)).setText("Calle Larga");
		((EditText) d.findViewById(R.id.NumeroGuest)).setText("12");
		// Only the first region gets a comuna; later regions replace the region without picking
		// one.
		for (int i = 0; i < regiones.length; i++) {
			((Spinner) d.findViewById(R.id.spinnerRegionGuest)).setSelection(regiones[i]);
			avanzar(300);
			if (i == 0)
				((Spinner) d.findViewById(R.id.spinnerComunaGuest)).setSelection(1);
			avanzar(300);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		avanzar(300);
	}

	@Test
	public void busquedaConTextoTrasBorrarSigueFiltrando() throws Exception {
		Cuenta ana = nuevaCuenta("Ana");
		amigos(ana, nuevaCuenta("Carla"));
		amigos(ana, nuevaCuenta("Beto"));
		ana.entrar();
		new moduloPerfil(contexto()).getPerfil();
		EnviarActivity enviar = Robolectric.buildActivity(EnviarActivity.class,
				new Intent(contexto(), EnviarActivity.class).putExtra("imageId", postal(ana, 3, "de Ana"))).setup().get();
		esperar(() -> enviar.findViewById(R.id.gif_preview_resend).getVisibility() == View.GONE);
		EditText buscar = (EditText) enviar.findViewById(R.id.editTextSearchAmigoResendPostal);
		buscar.setText("Car");
		// Deleting from index 2 to 3 turns "Car" into "Ca", which still matches only Carla.
		buscar.getText().delete(2, 3);
		ListView lista = (ListView) enviar.findViewById(R.id.gridViewSearchResend);
		assertEquals(1, ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter().getCount());

		PreviewPapper preview = conFoto();
		ListView filas = (ListView) preview.findViewById(R.id.gridViewSearchEnviarPostalData);
		// Four rows: oneself, the guest row, Carla and Beto.
		esperar(() -> filas.getAdapter() != null && filas.getAdapter().getCount() == 4);
		buscar = (EditText) preview.findViewById(R.id.editTextSearchAmigoEnviarPostal);
		buscar.setText("Car");
		buscar.getText().delete(2, 3);
		assertEquals(1, filas.getAdapter().getCount());
	}
}
