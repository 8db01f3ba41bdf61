/*
 * Shows the signed-in user's profile screen: a header with avatar, background, name and four
 * counters above a list of the user's photos, filtered by a privacy spinner and paged from the
 * bottom. After a one-second delay, onCreate builds the header and wires the spinner, scroll and
 * edit listeners. It then copies the profile from Login.userApp into the views and into the
 * jsonDataAcual snapshot; onResume later compares Login.userApp against that snapshot and redraws
 * only the parts that changed. Choosing a filter stores its origin and permission arrays in shared
 * fields and runs a task that replaces the list. Scrolling near the end runs a tail task that
 * reuses those arrays with the ultimoTiempo cursor and appends to the list, and both tasks update
 * masCola and ultimoTiempo, which decide whether more pages are requested.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilActivity extends ActionBarActivity {

	private Spinner fotos_priv_perfil;
	/**
	 * The three modules are created inside the delayed runnable in onCreate, so they stay null for
	 * the first second and any code touching them must run after it.
	 */
	private moduloUsuario modUser;
	private moduloPerfil modPerfil;
	private moduloAlbum modAlbum;
	/**
	 * Owned by changeViewAsync, which shows it before starting an activity and dismisses it
	 * afterwards.
	 */
	private ProgressDialog progDailog;
	/**
	 * Loading indicator for the header, hidden once llenarData has filled it.
	 */
	private GIFView gifPerfilPreview;
	/**
	 * Indicator at the list's tail, shown when a tail page is requested and hidden by the tail
	 * task's onPostExecute, or by the scroll listener once masCola is false.
	 */
	private GIFView gifPerfilCola;
	private TextView nombrePerfil, cant_postales, cant_reenviadas,
			cant_seguidores, cant_amigos;
	public ImageView imagePerfil, imageFondoPerfil;
	private RelativeLayout editar_perfil, contenedorPerfilInfo,
			layoutAccionPerfil;
	/**
	 * Labels of the privacy spinner; index i pairs with priv_image[i] and with case i in the
	 * spinner listener.
	 */
	private String[] priv_listas;
	private ActionBar actionBar;
	// Componentes del listView
	ArrayList<timeline> fotosPerfil;
	/**
	 * Used only by llenarGridPostalesPerfilAsync; each tail task has its own list of the same
	 * name.
	 */
	ArrayList<timeline> fotosPerfilTemp;
	public static ParallaxListView listViewImagenesPerfil;
	private funciones_generales funciones = new funciones_generales();
	/**
	 * Origin and permission codes of the filter chosen last; tail loads reuse them, so appended
	 * pages match the list they extend. Each ver method replaces both arrays rather than editing
	 * them.
	 */
	private JSONArray origenPostal = new JSONArray();
	private JSONArray permisoPostal = new JSONArray();

	/**
	 * Shows fotosPerfil; every change to that list, made only in the tasks' onPostExecute, is
	 * followed by notifyDataSetChanged.
	 */
	private adapterTimeline2 adapterTimelinePerfil;
	/**
	 * Snapshot of what the header shows, with every value stored as a string (counters through
	 * String.valueOf) so onResume can compare with equals.
	 */
	private JSONObject jsonDataAcual = new JSONObject();
	// llenado de la imagenes de estado
	private Integer[] priv_image = { R.drawable.ic_star_privacy_24_bl,
			R.drawable.ic_oculto_24_bl, R.drawable.ic_avatar_24_bl,
			R.drawable.ic_amigos_24_bl, R.drawable.ic_world_24_bl };
	/**
	 * True while the last response returned items, so the scroll listener may ask for more; set
	 * false when a grid or tail response has an empty "r".
	 */
	Boolean masCola = false;
	private Handler mUIThreadHandler = new Handler();
	/**
	 * Paging cursor: the "time" of the last entry in the last non-empty response, sent to
	 * albumCola; 0 means none, and the scroll listener then starts no tail load.
	 */
	private long ultimoTiempo = 0;
	/**
	 * Holds the last parsed server response; both task types write it from their background
	 * threads and read it right after.
	 */
	private JSONObject jsonObjectListTimelineNuevo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil);

		// cargo la action bar
		actionBar = getSupportActionBar();

		// DISPLAY_SHOW_HOME alone replaces every other display flag, so no title is shown; the
		// next two lines turn the home icon into an up button drawn with the app logo.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);

		actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// All view lookup and listener setup waits 1000 ms on the main thread, and the fields
		// assigned here are null before it runs. onResume posts its own check with the same delay
		// afterwards, so on first start that check runs after this block.
		mUIThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header is inflated without a parent and lives only inside the list, so its
				// views must be found through contenedorPerfilInfo, not through the activity's
				// findViewById.
				LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				contenedorPerfilInfo = (RelativeLayout) linf.inflate(
						R.layout.header_perfil, null, false);
				layoutAccionPerfil = (RelativeLayout) contenedorPerfilInfo
						.findViewById(R.id.layoutPerfilImagencontent);
				// Inicializo los modulos
				modUser = new moduloUsuario(getApplicationContext());
				modAlbum = new moduloAlbum(getApplicationContext());
				modPerfil = new moduloPerfil(getApplicationContext());

				fotosPerfil = new ArrayList<timeline>();
				fotosPerfilTemp = new ArrayList<timeline>();
				// inicializo el combo de privacidad de fotos
				fotos_priv_perfil = (Spinner) contenedorPerfilInfo
						.findViewById(R.id.perfil_privacy_spinner);
				// This order fixes the spinner positions: 0 all, 1 hidden, 2 private, 3 friends, 4
				// public, matching priv_image and the switch below.
				priv_listas = new String[] {
						getResources().getString(
								R.string.filtro_trimeline_perfil_todas),
						getResources().getString(
								R.string.filtro_trimeline_perfil_ocultas),
						getResources().getString(
								R.string.filtro_trimeline_perfil_privadas),
						getResources().getString(
								R.string.filtro_trimeline_amigos),
						getResources().getString(
								R.string.filtro_trimeline_perfil_publicas) };
				MyCustomAdapter adapterSpinnerPriv = new MyCustomAdapter(
						PerfilActivity.this, R.layout.spinner_item,
						priv_listas, priv_image);
				fotos_priv_perfil.setAdapter(adapterSpinnerPriv);
				listViewImagenesPerfil = (ParallaxListView) findViewById(R.id.contenedor_fotos_Perfil);
				adapterTimelinePerfil = new adapterTimeline2(
						PerfilActivity.this, fotosPerfil);
				listViewImagenesPerfil
						.addParallaxedHeaderView(contenedorPerfilInfo);
				listViewImagenesPerfil.setAdapter(adapterTimelinePerfil);

				// Evento de los combos del timeline
				fotos_priv_perfil
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// For an ArrayAdapter the item id equals the position, so id picks
								// the filter by its place in priv_listas. These calls are the only
								// path in this class that starts a full list load, the first one
								// included.
								switch ((int) id) {
								case 0: { // todas las fotos perfil
									verTodasPerfil();
									break;
								}
								case 1: { // ocultas fotos perfil
									verOcultasPerfil();
									break;
								}
								case 2: { // privadas fotos perfil
									verPrivadasPerfil();
									break;
								}
								case 3: { // amigos fotos perfil
									verAmigosPerfil();
									break;
								}
								case 4: { // publicas fotos perfil
									verPublicasPerfil();
									break;
								}
								}

							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
				// These two indicators sit in the activity layout, unlike the header views looked
				// up below.
				gifPerfilPreview = (GIFView) findViewById(R.id.gif_preview_perfil);
				gifPerfilCola = (GIFView) findViewById(R.id.gif_preview_perfil_cola);
				// Componentes del fondo y perfil
				nombrePerfil = (TextView) contenedorPerfilInfo
						.findViewById(R.id.nombreUserTv);
				imagePerfil = (ImageView) contenedorPerfilInfo
						.findViewById(R.id.fotoPerfilImg);
				imageFondoPerfil = (ImageView) contenedorPerfilInfo
						.findViewById(R.id.ImgFondoPerfil);
				cant_postales = (TextView) contenedorPerfilInfo
						.findViewById(R.id.tvContPostalesPerfil);
				cant_reenviadas = (TextView) contenedorPerfilInfo
						.findViewById(R.id.tvContReenviadasPerfil);
				cant_seguidores = (TextView) contenedorPerfilInfo
						.findViewById(R.id.tvContSeguidoresPerfil);
				cant_amigos = (TextView) contenedorPerfilInfo
						.findViewById(R.id.tvContAmigosPerfil);
				editar_perfil = (RelativeLayout) contenedorPerfilInfo
						.findViewById(R.id.edit_perfil_view);
				// Opens EditActivity through changeViewAsync, so a progress dialog shows while it
				// starts.
				editar_perfil.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent goEditIntent = new Intent(PerfilActivity.this,
								EditActivity.class);
						new changeViewAsync().execute(goEditIntent);
					}
				});
				listViewImagenesPerfil
						.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {

							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
								// Fires when the first visible row is exactly six before the total
								// count: with 26 items it triggers at row 20. The test is an
								// equality checked on every scroll callback, so staying at that
								// position can start more than one tail task.
								if (firstVisibleItem == ((totalItemCount) - 6)) {
									// A tail load needs both a cursor and masCola; after an empty
									// grid result both are reset, so this branch is skipped.
									if (ultimoTiempo > 0
											&& masCola == true) {

										if (gifPerfilCola.getVisibility() == View.GONE)
											gifPerfilCola
													.setVisibility(View.VISIBLE);
										// Passes the current filter arrays and -1 as user id, the
										// same arguments the ver methods give the full load.
										new llenandoElementosPerfilColaAsync()
												.execute(origenPostal,
														permisoPostal, -1);
									} else {
										// The indicator is hidden only when paging has ended; the
										// message below shows in either case.
										if (masCola == false){
											if (gifPerfilCola.getVisibility() == View.VISIBLE)
												gifPerfilCola.setVisibility(View.GONE);
										}
									
										Toast.makeText(PerfilActivity.this,
												"no hay mas elementos que cargar",
												Toast.LENGTH_SHORT).show();
									}

								}
							}
						});
				// funcion de llenado de data usuario
				llenarData();
			}

		}, 1000);
	}

	/**
	 * Each return to this activity after it was stopped warns again while Login.userApp is
	 * unverified (getVerificado() == 0).
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Activar cuenta
		if (Login.userApp.getVerificado() == 0) {
			Toast.makeText(PerfilActivity.this,
					getString(R.string.ingrese_codigo_verificacion),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each group below redraws one part of the header only when Login.userApp differs from
		// jsonDataAcual, and then writes the new value into the snapshot.
		mUIThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				modPerfil.getPerfil();
				// Any JSONException, for example from getString on a missing key, jumps past every
				// later check for this resume.
				try {
					// Name and surname are compared together; a change in either rewrites both in
					// the snapshot and the shown "nombre apellido" text.
					if (!Login.userApp.getNombre().equals(
							jsonDataAcual.getString("nombre"))
							|| !Login.userApp.getApellido().equals(
									jsonDataAcual.getString("apellido")))
						if (jsonDataAcual.getString("nombre") != null
								&& jsonDataAcual.getString("apellido") != null) {
							jsonDataAcual.put("nombre",
									Login.userApp.getNombre());
							jsonDataAcual.put("apellido",
									Login.userApp.getApellido());
							nombrePerfil.setText(Login.userApp.getNombre()
									+ " " + Login.userApp.getApellido());
						}
					// Both avatar URLs are compared after removing backslashes and turning "_m"
					// into "_s", so the same picture under another size suffix causes no reload;
					// for example "a_m.jpg" and "a_s.jpg" count as equal.
					if (!Login.userApp
							.getUrl_avatar()
							.toString()
							.replace("\\", "")
							.replace("_m", "_s")
							.equals(jsonDataAcual.getString("avatar")
									.replace("\\", "")
									.replace("_m", "_s")))
						if (jsonDataAcual.getString("avatar") != null) {
							jsonDataAcual.put("avatar", Login.userApp
									.getUrl_avatar().toString());
							// imagen de perfil principal.
							Picasso.with(getApplication())
									.load(Login.userApp.getUrl_avatar()
											.toString())
									.transform(new CircleTransform())
									.into(imagePerfil);
						}
					// The background URL is compared as it is, with no normalising.
					if (!Login.userApp.getUrl_fondo().toString()
							.equals(jsonDataAcual.getString("fondo")))
						if (jsonDataAcual.getString("fondo") != null) {
							jsonDataAcual.put("fondo", Login.userApp
									.getUrl_fondo().toString());
							// imagen de fondo
							Picasso.with(getApplication())
									.load(Login.userApp.getUrl_fondo()
											.toString()).into(imageFondoPerfil);
						}
					// The counters are compared as strings, matching how llenarData stored them; a
					// change in any one rewrites all four in the snapshot and in the views.
					if (!String.valueOf(Login.userApp.getCant_postales())
							.equals(jsonDataAcual.getString("cant_postales"))
							|| !String.valueOf(
									Login.userApp.getCant_reenviadas()).equals(
									jsonDataAcual.getString("cant_reenviadas"))
							|| !String.valueOf(
									Login.userApp.getCant_seguidores()).equals(
									jsonDataAcual
											.getString("cant_seguidores"))
							|| !String
									.valueOf(Login.userApp.getCant_amigos())
									.equals(jsonDataAcual
											.getString("cant_amigos")))

						if (jsonDataAcual.getString("cant_postales") != null
								&& jsonDataAcual
										.getString("cant_reenviadas") != null
								&& jsonDataAcual
										.getString("cant_seguidores") != null
								&& jsonDataAcual.getString("cant_amigos") != null) {
							jsonDataAcual.put("cant_postales",
									String.valueOf(Login.userApp
											.getCant_postales()));
							jsonDataAcual.put("cant_reenviadas",
									String.valueOf(Login.userApp
											.getCant_reenviadas()));
							jsonDataAcual.put("cant_seguidores",
									String.valueOf(Login.userApp
											.getCant_seguidores()));
							jsonDataAcual.put("cant_amigos", String
									.valueOf(Login.userApp.getCant_amigos()));
							cant_postales.setText(String.valueOf(Login.userApp
									.getCant_postales()));
							cant_reenviadas.setText(String
									.valueOf(Login.userApp
											.getCant_reenviadas()));
							cant_seguidores.setText(String
									.valueOf(Login.userApp
											.getCant_seguidores()));
							cant_amigos.setText(String.valueOf(Login.userApp
									.getCant_amigos()));
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}, 1000);

	}

	/**
	 * Fills the header once from Login.userApp and builds the snapshot that onResume compares
	 * against; it must run after the header views have been looked up.
	 */
	private void llenarData() {

		// imagen de perfil principal.
		if (!Login.userApp.getUrl_avatar().equals("")) {
			Picasso.with(getApplication())
					.load(Login.userApp.getUrl_avatar())
					.transform(new CircleTransform())
					.error(getResources().getDrawable(R.drawable.default_user))
					.into(imagePerfil);
		}

		// imagen de fondo
		if (!Login.userApp.getUrl_fondo().equals("")) {
			Picasso.with(getApplication()).load(Login.userApp.getUrl_fondo())
					.into(imageFondoPerfil);
		}
		// Modifico el texto del nombre y los contadores
		nombrePerfil.setText(Login.userApp.getNombre() + " "
				+ Login.userApp.getApellido());
		cant_postales.setText(String.valueOf(Login.userApp.getCant_postales()));
		cant_reenviadas.setText(String.valueOf(Login.userApp
				.getCant_reenviadas()));
		cant_seguidores.setText(String
				.valueOf(Login.userApp.getCant_seguidores()));
		cant_amigos.setText(String.valueOf(Login.userApp.getCant_amigos()));

		// accumulate stores plain values here because the snapshot is still empty; onResume later
		// changes these values with put.
		try {
			jsonDataAcual.accumulate("nombre", Login.userApp.getNombre());
			jsonDataAcual.accumulate("apellido", Login.userApp.getApellido());
			jsonDataAcual.accumulate("avatar", Login.userApp.getUrl_avatar()
					.toString());
			jsonDataAcual.accumulate("fondo", Login.userApp.getUrl_fondo()
					.toString());
			jsonDataAcual.accumulate("cant_postales",
					String.valueOf(Login.userApp.getCant_postales()));
			jsonDataAcual.accumulate("cant_reenviadas",
					String.valueOf(Login.userApp.getCant_reenviadas()));
			jsonDataAcual.accumulate("cant_seguidores",
					String.valueOf(Login.userApp.getCant_seguidores()));
			jsonDataAcual.accumulate("cant_amigos",
					String.valueOf(Login.userApp.getCant_amigos()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Hides the header's loading indicator once the values are set; the image loads may still
		// be running.
		gifPerfilPreview.setVisibility(View.GONE);
	}

	// el boton back vuelve a la primera pestaña
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as handled (true) after the main tab host switches to its first tab, so
		// this activity is not finished; other keys get the default handling.
		boolean actuado = true;
		TabHost tabHost = MainApp.self.getTabHost();
		switch (keyCode) {
		// Clic boton back
		case KeyEvent.KEYCODE_BACK: {
			tabHost.setCurrentTab(0);
			break;
		}
		default: {
			actuado = super.onKeyDown(keyCode, event);
		}
		}
		return actuado;
	}

	/**
	 * Public filter: origin 1 with permission 4. Each ver method builds fresh arrays and starts a
	 * full load with -1 as user id.
	 */
	private void verPublicasPerfil() {
		origenPostal = new JSONArray();
		permisoPostal = new JSONArray();
		origenPostal.put(1);
		permisoPostal.put(4);
		new llenarGridPostalesPerfilAsync().execute(origenPostal,
				permisoPostal, -1);

	}

	/**
	 * Hidden filter: origin 1 with permission 1.
	 */
	private void verOcultasPerfil() {
		origenPostal = new JSONArray();
		permisoPostal = new JSONArray();
		origenPostal.put(1);
		permisoPostal.put(1);
		new llenarGridPostalesPerfilAsync().execute(origenPostal,
				permisoPostal, -1);

	}

	/**
	 * Friends filter: origin 1 with permission 3.
	 */
	private void verAmigosPerfil() {
		origenPostal = new JSONArray();
		permisoPostal = new JSONArray();
		origenPostal.put(1);
		permisoPostal.put(3);
		new llenarGridPostalesPerfilAsync().execute(origenPostal,
				permisoPostal, -1);

	}

	/**
	 * The all filter asks for permissions 1 through 5 in one request, one more value than the four
	 * single filters cover.
	 */
	private void verTodasPerfil() {
		origenPostal = new JSONArray();
		permisoPostal = new JSONArray();
		origenPostal.put(1);
		permisoPostal.put(1);
		permisoPostal.put(2);
		permisoPostal.put(3);
		permisoPostal.put(4);
		permisoPostal.put(5);
		new llenarGridPostalesPerfilAsync().execute(origenPostal,
				permisoPostal, -1);

	}

	/**
	 * Private filter: origin 1 with permission 2.
	 */
	private void verPrivadasPerfil() {
		origenPostal = new JSONArray();
		permisoPostal = new JSONArray();
		origenPostal.put(1);
		permisoPostal.put(2);
		new llenarGridPostalesPerfilAsync().execute(origenPostal,
				permisoPostal, -1);
	}

	/**
	 * Returning true makes the inflated menu_perfil items show in the action bar.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_perfil, menu);
		return true;
	}

	// Barra de opciones de segun seleccionado
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case falls through to super.onOptionsItemSelected, whose result is returned even
		// for items handled here.
		Intent goSearchIntent, goEditIntent;
		TabHost tabHostMain = MainApp.self.getTabHost();
		switch (item.getItemId()) {
		// Menu de perfil
		case R.id.menu_setting: {
			goEditIntent = new Intent(getApplicationContext(),
					EditActivity.class);
			// Only the settings entry adds the brought-to-front flag; the edit button in the
			// header starts the same activity without it.
			goEditIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			new changeViewAsync().execute(goEditIntent);
			break;
		}
		case R.id.menu_logout: {
			// Closing the session is left to moduloUsuario; this activity does not finish itself
			// here.
			modUser.cerrarSesion();
			break;
		}

		// Menu de amigos
		case R.id.menu_amigos: {
			// The friends menu item and the add-friend action button both switch the main host to
			// tab 3.
			tabHostMain.setCurrentTab(3);
			break;
		}
		case R.id.menu_ayuda: {
			// Help, terms and privacy items each open a URL from string resources with a browsable
			// VIEW intent, shown by whichever app can handle it.
			Intent intentayuda = new Intent();
			intentayuda.setAction(Intent.ACTION_VIEW);
			intentayuda.addCategory(Intent.CATEGORY_BROWSABLE);
			intentayuda.setData(Uri.parse(getString(R.string.url_ayuda)));
			startActivity(intentayuda);
			break;
		}
		case R.id.menu_termycond: {
			Intent intenterm = new Intent();
			intenterm.setAction(Intent.ACTION_VIEW);
			intenterm.addCategory(Intent.CATEGORY_BROWSABLE);
			intenterm.setData(Uri.parse(getString(R.string.url_termycond)));
			startActivity(intenterm);
			break;
		}
		case R.id.menu_plopriva: {
			Intent intentpyp = new Intent();
			intentpyp.setAction(Intent.ACTION_VIEW);
			intentpyp.addCategory(Intent.CATEGORY_BROWSABLE);
			intentpyp.setData(Uri.parse(getString(R.string.url_priv)));
			startActivity(intentpyp);
			break;
		}

		// barra de accion
		case R.id.btnAddAmigoBarra: {
			tabHostMain.setCurrentTab(3);
			break;
		}
		case R.id.btnSearchBarra: {
			goSearchIntent = new Intent(getApplicationContext(),
					searchActivity.class);
			// Search opens without a transition animation.
			goSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(goSearchIntent);
			break;
		}
		// Evento de boton inicio
		case android.R.id.home: {
			// The up/home button goes to tab 0, the same as the back key.
			tabHostMain.setCurrentTab(0);
			break;

		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Metodo de cambios de vistas
	private class changeViewAsync extends AsyncTask<Intent, Void, Boolean> {

		/**
		 * Shows a modal "Cargando..." dialog, starts the given intent from doInBackground, then
		 * dismisses the dialog on the main thread; only params[0] is used.
		 */
		protected void onPreExecute() {
			progDailog = ProgressDialog.show(PerfilActivity.this, "",
					" Cargando...", true);
		}

		@Override
		protected Boolean doInBackground(Intent... params) {

			startActivity(params[0]);
			return true;
		}

		protected void onPostExecute(Boolean result) {
			progDailog.dismiss();
		}

	}

	// Adaptador de imagenes del combo de privacidad de las fotos
	private class MyCustomAdapter extends ArrayAdapter<String> {

		/**
		 * Rows come from getCustomView, which reads the outer priv_listas and priv_image by
		 * position, so both arrays need the same length as objects.
		 */
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects, Integer[] image) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		/**
		 * Serves both the closed spinner and its drop-down, so both show an icon and a label; it
		 * inflates a new spinner_item row on every call.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			View row = getLayoutInflater().inflate(R.layout.spinner_item,
					parent, false);

			TextView label = (TextView) row.findViewById(R.id.text_spinner);
			label.setText(priv_listas[position]);

			ImageView icon = (ImageView) row.findViewById(R.id.icon_spinner);
			icon.setImageResource(priv_image[position]);

			return row;
		}
	}

	// Metodo para cargar mas postales al final de la lista - origen y permiso
	private class llenandoElementosPerfilColaAsync extends
			AsyncTask<Object, Integer, Boolean> {
		// Each tail task fills a list of its own: onScroll may start the next one before this
		// one's onPostExecute has copied its page.
		ArrayList<timeline> fotosPerfilTemp = new ArrayList<timeline>();

		/**
		 * Runs on a background thread: asks albumCola for the page after the current cursor, turns
		 * a non-empty "r" into timeline rows in this task's own list, and returns true only then.
		 * An "e" of 0 or any value other than 1 shows a toast through runOnUiThread, since toasts
		 * need the main thread.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			JSONArray origen = (JSONArray) params[0];
			JSONArray permiso = (JSONArray) params[1];
			// The third argument arrives as an Integer, is unboxed to int and widened to long, so
			// passing a Long here would throw ClassCastException.
			long user_id = (int) params[2];
			Boolean cambio = false;

			try {
				// ultimoTiempo is read on this background thread; the previous response set it.
				jsonObjectListTimelineNuevo = new JSONObject(
						modAlbum.albumCola(origen, permiso, user_id,
								ultimoTiempo));

				switch (jsonObjectListTimelineNuevo.getInt("e")) {
				// Error interno de sistema

				case 0: {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(PerfilActivity.this,
									getString(R.string.interno),
									Toast.LENGTH_SHORT).show();

						}
					});
					break;
				}
				// Estado= 1 todo ok
				case 1: {
					try {
						JSONArray jsonArray = jsonObjectListTimelineNuevo
								.getJSONArray("r");

						// The cursor moves to the "time" of the last entry before any row is
						// parsed: with three entries whose times are 900, 800 and 700,
						// ultimoTiempo becomes 700. If parsing fails after this, the cursor has
						// still moved, but cambio stays false and the page is not appended.
						if (jsonArray.length() > 0) {
							if (jsonArray.length() > 0) {
								masCola = true;
								JSONObject jsonArrayItemTimeline = new JSONObject(
										jsonArray.getString(jsonArray.length() - 1));
								ultimoTiempo = jsonArrayItemTimeline
										.getJSONObject("image").getLong("time");
							} else {
								masCola = false;
								ultimoTiempo = 0;
							}
							// Reiniciando la lista de objetos de timeline
							fotosPerfilTemp.clear();
							int cantFotos = jsonArray.length();
							for (int i = 0; i < cantFotos; i++) {
								JSONObject jsonArrayItemTimeline = new JSONObject(
										jsonArray.getString(i));

								// Each row takes the avatar URL without backslashes and with "_m"
								// turned into "_s", the image URL with "_f" turned into "_m", and
								// the time formatted by funciones.pasarTime. It then takes the
								// three "stat" values, the four "rel" values and the image type.
								fotosPerfilTemp.add(new timeline(-5,
										// Imagen de avatar
										jsonArrayItemTimeline
												.getJSONObject("user")
												.getString("avatar_url")
												.replace("\\", "")
												.replace("_m", "_s"),
										// id image
										jsonArrayItemTimeline.getJSONObject(
												"image").getLong("image_id"),
										// Nombre de usuario
										jsonArrayItemTimeline
												.getJSONObject("user").getString("nombre")
												+ " "
												+ jsonArrayItemTimeline
														.getJSONObject("user")
														.getString("apellido"),
										// Imagen
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getString("image_url")
												.replace("\\", "")
												.replace("_f", "_m"),
										// fecha
										funciones.pasarTime(jsonArrayItemTimeline
												.getJSONObject("image").getLong(
														"time")),
										// descripcion de lo que escribio el
										// usuario
										jsonArrayItemTimeline.getJSONObject(
												"image").getString("desc"),
										// cantidad de like, comentarios y
										// reenvios
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("stat")
												.getLong("p"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("stat")
												.getLong("c"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("stat")
												.getLong("l"),
										// puntero (arroba, comment y like)
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("rel")
												.getLong("p"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("rel")
												.getLong("c"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("rel")
												.getLong("l"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("rel")
												.getInt("t"),
										// Tipo de imagen
										jsonArrayItemTimeline.getJSONObject(
												"image").getInt("type")));

							}
							// Only a fully parsed, non-empty page sets cambio, the signal for
							// onPostExecute to append.
							cambio = true;
						} else {
							// An empty page: nothing older is left, so paging ends.
							masCola = false;
						}
					}

					catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				// Mala conexion
				default: {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(PerfilActivity.this,
									getString(R.string.mala_conexion),
									Toast.LENGTH_SHORT).show();

						}
					});
					break;
				}
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Stays false for error codes, empty pages and parse failures; onPostExecute then only
			// hides the indicator.
			return cambio;

		}

		/**
		 * Runs on the main thread, so the shared list and the adapter are changed only here.
		 */
		protected void onPostExecute(Boolean result) {

			if (gifPerfilCola.getVisibility() == View.VISIBLE)
				gifPerfilCola.setVisibility(View.GONE);
			if (result) {
				// Appends after the rows already shown; the cursor for the next request was
				// already set in doInBackground.
				fotosPerfil.addAll(fotosPerfilTemp);
				adapterTimelinePerfil.notifyDataSetChanged();
			}
		}

	}

	// Metodo para llenar la grid de postales - origen y permiso
	private class llenarGridPostalesPerfilAsync extends
			AsyncTask<Object, Integer, Boolean> {

		/**
		 * Parses the response the same way as the tail task, but calls album without a cursor and,
		 * on success, replaces the list instead of appending to it. It fills the activity-level
		 * fotosPerfilTemp.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			JSONArray origen = (JSONArray) params[0];
			JSONArray permiso = (JSONArray) params[1];
			long user_id = (int) params[2];
			Boolean cambio = false;

			try {
				// No cursor is sent; this response sets ultimoTiempo afresh for the tail loads
				// that follow.
				jsonObjectListTimelineNuevo = new JSONObject(
						modAlbum.album(origen, permiso, user_id));
				switch (jsonObjectListTimelineNuevo.getInt("e")) {
				// Error interno de sistema

				case 0: {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(PerfilActivity.this,
									R.string.interno, Toast.LENGTH_SHORT).show();

						}
					});
					break;
				}
				// Estado= 1 todo ok
				case 1: {
					try {
						JSONArray jsonArray = jsonObjectListTimelineNuevo
								.getJSONArray("r");

						if (jsonArray.length() > 0) {
							fotosPerfilTemp.clear();
							if (jsonArray.length() > 0) {
								// A full load that returns items turns paging back on, even after
								// an earlier empty tail page set masCola false.
								masCola = true;
								JSONObject jsonArrayItemTimeline = new JSONObject(
										jsonArray.getString(jsonArray.length() - 1));
								ultimoTiempo = jsonArrayItemTimeline
										.getJSONObject("image").getLong("time");
							} else {
								masCola = false;
								ultimoTiempo = 0;
							}

							int cantFotos = jsonArray.length();
							for (int i = 0; i < cantFotos; i++) {
								JSONObject jsonArrayItemTimeline = new JSONObject(
										jsonArray.getString(i));

								fotosPerfilTemp.add(new timeline(-5,
										// Imagen de avatar
										jsonArrayItemTimeline
												.getJSONObject("user")
												.getString("avatar_url")
												.replace("\\", "")
												.replace("_m", "_s"),
										// id image
										jsonArrayItemTimeline.getJSONObject(
												"image").getLong("image_id"),
										// Nombre de usuario
										jsonArrayItemTimeline
												.getJSONObject("user").getString("nombre")
												+ " "
												+ jsonArrayItemTimeline
														.getJSONObject("user")
														.getString("apellido"),
										// Imagen
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getString("image_url")
												.replace("\\", "")
												.replace("_f", "_m"),
										// fecha
										funciones.pasarTime(jsonArrayItemTimeline
												.getJSONObject("image").getLong(
														"time")),
										// descripcion de lo que escribio el
										// usuario
										jsonArrayItemTimeline.getJSONObject(
												"image").getString("desc"),
										// cantidad de like, comentarios y
										// reenvios
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("stat")
												.getLong("p"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("stat")
												.getLong("c"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("stat")
												.getLong("l"),
										// puntero (arroba, comment y like)
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("rel")
												.getLong("p"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("rel")
												.getLong("c"),
										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("rel")
												.getLong("l"),

										jsonArrayItemTimeline
												.getJSONObject("image")
												.getJSONObject("rel")
												.getInt("t"),
										// Tipo de imagen
										jsonArrayItemTimeline.getJSONObject(
												"image").getInt("type")));

							}
							// cambio is true for a non-empty result and also, in the else branch,
							// for an empty one, so onPostExecute clears the list in both cases;
							// only error codes and parse failures leave the shown list untouched.
							cambio = true;
						} else {
							// A filter with no photos empties the list and ends paging.
							fotosPerfilTemp.clear();
							masCola = false;
							ultimoTiempo = 0;
							cambio = true;
						}
					}

					catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				// Mala conexion
				default: {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(PerfilActivity.this,
									R.string.mala_conexion, Toast.LENGTH_SHORT)
									.show();

						}
					});
					break;
				}
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return cambio;

		}

		/**
		 * Leaves gifPerfilCola as the scroll listener set it; only the tail task hides that
		 * indicator.
		 */
		protected void onPostExecute(Boolean result) {

			if (result) {
				// A new filter replaces the whole list, also with an empty one when the server
				// returns an empty "r".
				fotosPerfil.clear();
				fotosPerfil.addAll(fotosPerfilTemp);
				adapterTimelinePerfil.notifyDataSetChanged();

			}

		}
	}


}
