/*
 * Runs the friends screen: a ViewFlipper of four pages (requests, friends, suggestions and follow
 * relations) switched by four buttons styled as tabs, plus a nested flipper between suggested and
 * nearby users, and text boxes that either filter a list or search the server. Each page is filled
 * by one of the llamandoHilo methods. Each one calls moduloAmigos on a new thread, reads the
 * reply's "e" code and "r" array, and rebuilds a temp list. It then copies that list, on the UI
 * thread, into the list bound to the page's adapter and notifies it. The temp and shown lists are
 * activity fields shared by every call of the same loader. Nearly all setup waits in a runnable
 * posted for 2000 ms after onCreate, and onOptionsItemSelected runs it at once when a menu item
 * comes first.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab buttons, the two flippers and self are static, so they hold the views and instance of
 * whichever activity last set them, not of a particular instance.
 */
public class AmigosActivity extends ActionBarActivity {
	//Titulos de Tabs Amigos
	static Button tabAmigos1;
	static Button tabAmigos2;
	static Button tabAmigos3;
	static Button tabAmigos4;
	
	/**
	 * Holds the dialog that changeViewAsync shows in onPreExecute and dismisses in onPostExecute;
	 * it stays null until the settings item is first chosen.
	 */
	private ProgressDialog progDailog; 
	/**
	 * Read from getSupportActionBar in onCreate and read again when the delayed setup runs.
	 */
	private ActionBar actionBar;
    

	/**
	 * Assigned to this right after super.onCreate, so it names the most recently created instance.
	 */
	public static AmigosActivity self;
	
	//Vista Flipper principal para los Tabs
	public static ViewFlipper viewCercSug;
	/**
	 * By the tab listeners, child 0 of vistaContenedorAmigos is the page loaded by
	 * llamandoHiloNoAmigos, 1 the friend list, 2 the page loaded by llamandoHiloSugeridos and 3
	 * the follow page. In viewCercSug, child 0 goes with the suggestion loader and child 1 with
	 * the nearby loader.
	 */
	public static ViewFlipper vistaContenedorAmigos;
	/**
	 * btnChangeSugCer moves viewCercSug to child 1 and loads nearby users; btnChangeCerSur moves
	 * it back to child 0 and loads suggestions.
	 */
	private LinearLayout btnChangeSugCer;
	private LinearLayout btnChangeCerSur;

	//GIF de espera
	private GIFView gifCercanos;
	/**
	 * Each loader shows its own spinner only while a reply is being turned into entries, and hides
	 * it when it publishes. gifListaSolicitud is the exception: the setup shows it before the
	 * first request load.
	 */
	private GIFView gifSugeridos;
	private GIFView gifListaAmigos;
	private GIFView gifListaAmigosSeguir;
	private GIFView gifListaSolicitud;
	
	
	/**
	 * All three are created by the delayed setup with the application context. modAmigos serves
	 * every loader, and onOptionsItemSelected reads a null modAmigos as the sign that setup has
	 * not run yet. modUser handles logout from the menu.
	 */
	private moduloUsuario modUser;
	private moduloAlbum modAlbum;
	private moduloAmigos modAmigos;
	
    /**
     * Source of the slide animations, always set in pairs: from-right goes with to-left, and
     * from-left with to-right.
     */
    private funciones_generales funciones = new funciones_generales();
	
	//Caja de Busquedas
	private EditText editTextBuscador;
	private SwipeRefreshLayout swipeLayout;
	
	private long ultimaFoto = 0;

	/**
	 * Created while the activity object is constructed, so it posts to that thread's looper, which
	 * for an activity is the main thread; it times both the 2000 ms setup and the 1000 ms search
	 * delay.
	 */
	private Handler mUIThreadHandler = new Handler();
	// The delayed setup of onCreate, kept so a menu item chosen before it runs can run it at once
	private Runnable preparar;
	
	/**
	 * amigosLista is the list adapterAmigos was built on in setup. Only UI-thread code clears and
	 * refills it, copying from amigosListaTemp, which the worker thread of llamandoHiloAmigos
	 * fills. Every other shown/temp pair below splits the work the same way.
	 */
	List<amigos> amigosLista;
	private List<amigos> amigosListaTemp;
	private adapterAmigos adapterAmigos;
	private ListView listViewAmigos;
	private EditText buscadorListaAmigos;
	
	/**
	 * Pending requests and invitations, loaded by llamandoHiloNoAmigos and shown in
	 * listViewNuevos; the main search box hides that list while results are shown.
	 */
	private List<amigos> amigosNuevos;
	private List<amigos> amigosNuevosTemp;
	private adapterAmigosNuevos adapterNuevos;
	private ListView listViewNuevos; 
	
	private EditText buscadorCercanos;

	/**
	 * Search results from llamandoHiloBuscar, shown in listViewBuscar. Each search thread builds
	 * its own local list, which shadows the amigosBuscarTemp field.
	 */
	private List<amigos> amigosBuscar;
	private List<amigos> amigosBuscarTemp;
	private adapterAmigosBuscar adapterBuscar;
	private ListView listViewBuscar;
	
	/**
	 * Suggested users from llamandoHiloSugeridos; buscadorCercanos filters this list together with
	 * usuariosCercanos.
	 */
	private List<amigo_sugerido> amigosSugeridos;
	private List<amigo_sugerido> amigosSugeridosTemp;
	private adapterSugeridos adapterSugeridos;
	private ListView listViewSugeridos;
	
	
	/**
	 * Nearby users from llamandoHiloCercanos; that loader rebuilds them only when the reply's
	 * count differs from the shown count.
	 */
	private List<amigo_cercano> usuariosCercanos;
	private List<amigo_cercano> usuariosCercanosTemp;
	private adapterCercanos adapterCercanos;
	private ListView listViewCercanos;
	
	
	/**
	 * Follow relations from llamandoHiloSeguir, in up to two sections, each led by a header row.
	 */
	private List<amigo_seguir> amigosSeguir;
	private List<amigo_seguir> amigosSeguirTemp;
	private adapterAmigosSeguir adapterSeguir;
	private ListView listViewSeguir;
	private EditText buscadorListaSeguir;
	
	
	//Listas temporales
	private ArrayList<amigos> tempArrayListAmigos;
	/**
	 * Fresh lists built on each keystroke by the text filters and handed to a new adapter;
	 * filtering never modifies the loaded lists.
	 */
	private ArrayList<amigo_seguir> tempArrayListSeguir;
	private ArrayList<amigo_cercano> tempArrayListCercanos;
	private ArrayList<amigo_sugerido> tempArrayListSugeridos;
	
	/**
	 * Only the layout and action bar are set up before onCreate returns; the lists, adapters and
	 * listeners come from the posted runnable.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		self = this;
		setContentView(R.layout.activity_amigos);
		actionBar = getSupportActionBar();
		// setDisplayOptions with one flag replaces all display options, so only the home icon is
		// enabled. The next two lines give it the ic_logo_bar indicator and enable it as up, so it
		// arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Everything below runs 2000 ms after onCreate returns. That includes creating modAmigos,
		// the lists, the adapters and every listener. Until then those fields are null. Any method
		// of this class that touches them must not be reached before this runnable has run: the
		// llamandoHilo loaders and the filters. onOptionsItemSelected runs it at once if it has not
		// run yet.
		mUIThreadHandler.postDelayed(preparar = new Runnable() {
		      public void run() {
		                
				actionBar = getSupportActionBar();
				
				// The modules are given the application context rather than the activity.
				modUser = new moduloUsuario(getApplicationContext());
				modAlbum = new moduloAlbum(getApplicationContext());
				modAmigos = new moduloAmigos(getApplicationContext());
				
				
				// Portrait orientation is requested only when this runnable runs, not in onCreate
				// itself.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				 
				  gifCercanos = (GIFView)findViewById(R.id.gif_view_cercanos);
				  gifSugeridos = (GIFView)findViewById(R.id.gif_view_sugeridos);
				  gifListaAmigos = (GIFView)findViewById(R.id.gif_view_lista_amigos);
				  gifListaAmigosSeguir = (GIFView)findViewById(R.id.gif_view_seguir);
				  gifListaSolicitud = (GIFView)findViewById(R.id.gif_view_solicitud);
				
				//Capturamos las Cajas de Texto
				  
				  buscadorListaAmigos = (EditText)findViewById(R.id.et_search_amigos_list);
				  buscadorCercanos = (EditText)findViewById(R.id.et_search_cercanos_list);
	
				  editTextBuscador = (EditText)findViewById(R.id.editTextSearchAmigo);
				  buscadorListaSeguir = (EditText)findViewById(R.id.et_search_amigos_seguir);
				 
				
				//Inicializar las listas
				  amigosLista = new ArrayList<amigos>();
				  // Each shown list and its temp list are separate objects. The adapters below are
				  // built on the shown lists, which is why the loaders publish with clear and
				  // addAll on them instead of assigning new lists.
				  amigosListaTemp = new ArrayList<amigos>();
				  
				  amigosNuevos = new ArrayList<amigos>();
				  amigosNuevosTemp = new ArrayList<amigos>();
				  
			
				  usuariosCercanos = new ArrayList<amigo_cercano>();
				  usuariosCercanosTemp = new ArrayList<amigo_cercano>();
	
				  amigosBuscar = new ArrayList<amigos>();
				  amigosBuscarTemp = new ArrayList<amigos>();
				  
				  amigosSugeridos = new ArrayList<amigo_sugerido>();
				  amigosSugeridosTemp = new ArrayList<amigo_sugerido>();
				  
				  amigosSeguir = new ArrayList<amigo_seguir>();
				  amigosSeguirTemp = new ArrayList<amigo_seguir>();
				  
				// Inicializo, Llamo Adaptador, le paso la lista vacía y me vinculo a la vista de Lista de Amigos
			         listViewAmigos = (ListView) findViewById(R.id.list_content_amigos);
				     // The text filters below replace adapterAmigos with a new adapter over a
				     // filtered copy. A loader that publishes later calls notifyDataSetChanged on
				     // whatever adapter the field holds at that moment.
				     adapterAmigos = new adapterAmigos(AmigosActivity.this, amigosLista);
				     listViewAmigos.setAdapter(adapterAmigos);
				     
				 // Inicializo, Llamo Adaptador, le paso la lista vacía y me vinculo a la vista Lista de Solicitudes
				     listViewNuevos = (ListView) findViewById(R.id.listNewFriends);
				     adapterNuevos = new adapterAmigosNuevos(AmigosActivity.this, amigosNuevos);
				     listViewNuevos.setAdapter(adapterNuevos);
				     
				// Inicializo, Llamo Adaptador, le paso la lista vacía y me vinculo a la vista Lista de Busqueda
				     listViewBuscar = (ListView) findViewById(R.id.listSearchNewFriends);
				     adapterBuscar = new adapterAmigosBuscar(AmigosActivity.this, amigosBuscar);
				     listViewBuscar.setAdapter(adapterBuscar);
				     
				 // Inicializo, Llamo Adaptador, le paso la lista vacía y me vinculo a la vista lista de Sugeridos
				     listViewSugeridos = (ListView) findViewById(R.id.list_sugeridos_container);
				     adapterSugeridos = new adapterSugeridos(AmigosActivity.this, amigosSugeridos);
				     listViewSugeridos.setAdapter(adapterSugeridos);
				     
				 // Inicializo, Llamo Adaptador, le paso la lista vacía y me vinculo a la vista Lista de Cercanos
				     listViewCercanos = (ListView) findViewById(R.id.list_cercanos_container);
				     adapterCercanos = new adapterCercanos(AmigosActivity.this, usuariosCercanos);
				     listViewCercanos.setAdapter(adapterCercanos);
				     
				 // Inicializo, Llamo Adaptador, le paso la lista vacía y me vinculo a la vista Lista La pestaña Seguir	 
				     listViewSeguir = (ListView) findViewById(R.id.list_content_amigos_seguir);
				     adapterSeguir = new adapterAmigosSeguir(AmigosActivity.this, amigosSeguir);
				     listViewSeguir.setAdapter(adapterSeguir);
				     
				     
				   //Recogemos los botones que nos permitiran navegar por el flipper que contiene los amigos,
					 // las cercanias yu las sugerencias
					 btnChangeSugCer = (LinearLayout)findViewById(R.id.btnIrCercanosView);
					 btnChangeCerSur = (LinearLayout)findViewById(R.id.btnIrSugeridosView);
					 
					 
					 // Recogemos los botones que simulan los TabHost de Amigos
					 tabAmigos1 = (Button)findViewById(R.id.btnNuevosListAmigos);
					 tabAmigos2 = (Button)findViewById(R.id.btnListaListAmigos);
					 tabAmigos3 = (Button)findViewById(R.id.btnSuguerenciasListAmigos);
					 tabAmigos4 = (Button)findViewById(R.id.btnSeguidoresListAmigos);
					
					 
					 // Recogemos el Flipper que contiene los tabs de Amigos
					 vistaContenedorAmigos = (ViewFlipper)findViewById(R.id.viewFlipperTabAmigos);
					 
					 //Flipper que contiene las vistas de cercanos y sugeridos
					 viewCercSug = (ViewFlipper)findViewById(R.id.viewCercaSug);

					 
					//Listeners de los botones que navegan en el flipper de cercanos y sugeridos
					 btnChangeSugCer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// The slide plays only when moving away from child 0. A click while
							// child 1 is already shown skips the animation but still reloads the
							// nearby list.
							if(viewCercSug.getDisplayedChild()==0)
							{
								 viewCercSug.setInAnimation(funciones.inFromRightAnimation());
								 viewCercSug.setOutAnimation(funciones.outToLeftAnimation());
								 viewCercSug.setDisplayedChild(1);
							}
							
							llamandoHiloCercanos();
							
						}
					});
					 
					 btnChangeCerSur.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {			
								// Mirror of the listener above: it slides back only from child 1
								// and reloads suggestions on every click.
								if(viewCercSug.getDisplayedChild()==1)
								{
									 viewCercSug.setInAnimation(funciones.inFromLeftAnimation());
									 viewCercSug.setOutAnimation(funciones.outToRightAnimation());
									 viewCercSug.setDisplayedChild(0);
								}
									    	
								llamandoHiloSugeridos();
							}
						});
					 
						
						//Listeners de los botones de los tabs de la vista de amigos
					 tabAmigos1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// A click on the tab already shown does nothing, not even a
								// reload. Child 0 is the leftmost page, so it always enters from
								// the left.
								if(vistaContenedorAmigos.getDisplayedChild()!=0)
								{
									 vistaContenedorAmigos.setInAnimation(funciones.inFromLeftAnimation());
									 vistaContenedorAmigos.setOutAnimation(funciones.outToRightAnimation());
									 vistaContenedorAmigos.setDisplayedChild(0);
									 
									 tabAmigos1.setBackgroundResource(R.drawable.btn_tab_style);
									 tabAmigos2.setBackgroundResource(R.drawable.btn_tab_unselect);
									 tabAmigos3.setBackgroundResource(R.drawable.btn_tab_unselect);
									 tabAmigos4.setBackgroundResource(R.drawable.btn_tab_unselect);
									 
									 tabAmigos1.setTextColor(getResources().getColor(R.color.BLUE_TAB));
									 tabAmigos2.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 tabAmigos3.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 tabAmigos4.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 
									 // 3 is passed as listaNoAmigosInvitados and 2 as
									 // listNoAmigosPendientes, the same pair used at setup and by
									 // the search box.
									 llamandoHiloNoAmigos(3, 2);
									 
								}
							
							}
						});
						
						tabAmigos2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								if(vistaContenedorAmigos.getDisplayedChild()!=1)
								{
									// The direction follows page order. From child 0, page 1 lies
									// to the right and slides in from the right; from child 2 or 3
									// it lies to the left and slides in from the left.
									if(vistaContenedorAmigos.getDisplayedChild()==0)
									{
										 vistaContenedorAmigos.setInAnimation(funciones.inFromRightAnimation());
										 vistaContenedorAmigos.setOutAnimation(funciones.outToLeftAnimation());
									}
									else
									if(vistaContenedorAmigos.getDisplayedChild()==3 || vistaContenedorAmigos.getDisplayedChild()==2)
									{
										vistaContenedorAmigos.setInAnimation(funciones.inFromLeftAnimation());
										vistaContenedorAmigos.setOutAnimation(funciones.outToRightAnimation());
									}
									
									 vistaContenedorAmigos.setDisplayedChild(1);
									
									 tabAmigos2.setBackgroundResource(R.drawable.btn_tab_style);
									 tabAmigos1.setBackgroundResource(R.drawable.btn_tab_unselect);
									 tabAmigos3.setBackgroundResource(R.drawable.btn_tab_unselect);
									 tabAmigos4.setBackgroundResource(R.drawable.btn_tab_unselect);
									 
									 tabAmigos2.setTextColor(getResources().getColor(R.color.BLUE_TAB));
									 tabAmigos1.setTextColor(getResources().getColor(R.color.DARK_GRAY));
									 tabAmigos3.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 tabAmigos4.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									
									 // Passes 1 as the second argument of modulollamarAmigos.
									 llamandoHiloAmigos(1);
								
								}
							
							}
						});
					 
						tabAmigos3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {			
								
								if(vistaContenedorAmigos.getDisplayedChild()!=2)
								{
									 vistaContenedorAmigos.setInAnimation(funciones.inFromRightAnimation());
									 
									 // From child 0 or 1 the page lies to the right; from child 3
									 // it lies to the left, so the pair chosen here decides the
									 // slide.
									 if(vistaContenedorAmigos.getDisplayedChild()==0 || vistaContenedorAmigos.getDisplayedChild()==1)
									 {
										vistaContenedorAmigos.setInAnimation(funciones.inFromRightAnimation());
										vistaContenedorAmigos.setOutAnimation(funciones.outToLeftAnimation());
									 }
									 
									 else
										 if(vistaContenedorAmigos.getDisplayedChild()==3)
										 {
											vistaContenedorAmigos.setInAnimation(funciones.inFromLeftAnimation());
											vistaContenedorAmigos.setOutAnimation(funciones.outToRightAnimation());
										 }
								
									
									  vistaContenedorAmigos.setDisplayedChild(2);
								
									 
									 tabAmigos3.setBackgroundResource(R.drawable.btn_tab_style);
									 tabAmigos1.setBackgroundResource(R.drawable.btn_tab_unselect);
									 tabAmigos2.setBackgroundResource(R.drawable.btn_tab_unselect);
									 tabAmigos4.setBackgroundResource(R.drawable.btn_tab_unselect);
									 
									 
									 tabAmigos3.setTextColor(getResources().getColor(R.color.BLUE_TAB));
									 tabAmigos4.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 tabAmigos2.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 tabAmigos1.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 
									 llamandoHiloSugeridos();
								}
							}
						});
					 
						tabAmigos4.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {			
								
								if(vistaContenedorAmigos.getDisplayedChild()!=3)
								{
								
									 // Child 3 is the last page, so it always enters from the
									 // right.
									 vistaContenedorAmigos.setInAnimation(funciones.inFromRightAnimation());
									 vistaContenedorAmigos.setOutAnimation(funciones.outToLeftAnimation());
									 vistaContenedorAmigos.setDisplayedChild(3);
								
									
									 tabAmigos4.setBackgroundResource(R.drawable.btn_tab_style);
									 tabAmigos1.setBackgroundResource(R.drawable.btn_tab_unselect);
									 tabAmigos3.setBackgroundResource(R.drawable.btn_tab_unselect);
									 tabAmigos2.setBackgroundResource(R.drawable.btn_tab_unselect);
									 
									 
									 tabAmigos4.setTextColor(getResources().getColor(R.color.BLUE_TAB));
									 tabAmigos3.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 tabAmigos2.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 tabAmigos1.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
									 
									 // Loads both follow sections into the page just shown.
									 llamandoHiloSeguir();
								
								}
							}
						});
					 
				 
					 //Agregamos el Listener cambiante al cuadro de búsqueda para saber cuando ha sido modificado
					 editTextBuscador.addTextChangedListener(new TextWatcher() {
						 
						   @Override
						   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						
						   @Override
						   public void onTextChanged(CharSequence s, int start, int before, int count) {}

						   
						   @Override
						   public void afterTextChanged(Editable s)
						   {
							   
							   // A length above 2 searches the server and swaps the request list
							   // for the results. A length of exactly 1 reloads requests and swaps
							   // back. Lengths 0 and 2 change nothing. Typing "a", "an", "ana"
							   // reloads requests, then does nothing, then searches. Deleting back
							   // to "an" keeps the results shown until only one character is left.
							   if(s.length()>2)
							   {
								   // Every change that leaves more than two characters schedules
								   // its own search. Typing "anabel" one letter at a time
								   // therefore queues four searches, for "ana", "anab", "anabe"
								   // and "anabel".
								   llamandoHiloBuscar(s.toString());
								   
								   
								   if(listViewNuevos.getVisibility()==View.VISIBLE)
								   {
									   listViewNuevos.setVisibility(View.GONE);
								   }
								   if(listViewBuscar.getVisibility()==View.GONE)
								   {
									   listViewBuscar.setVisibility(View.VISIBLE);
								   }
								   
							   }
							   
							   // Only a length of exactly one restores the request list. Clearing
							   // three or more characters in one step leaves the search results
							   // shown.
							   if(s.length()==1)
							   {
								   llamandoHiloNoAmigos(3, 2);
								   
								   
								   if(listViewNuevos.getVisibility()==View.GONE)
								   {
									   listViewNuevos.setVisibility(View.VISIBLE);
								   }
								   if(listViewBuscar.getVisibility()==View.VISIBLE)
								   {
									   listViewBuscar.setVisibility(View.GONE);
								   }
								   
							   }
							   
						   }
						  });

					 
					//Agregamos el Listener cambiante al cuadro de búsqueda para saber cuando ha sido modificado
					 buscadorListaAmigos.addTextChangedListener(new TextWatcher() {
						 
						   @Override
						   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						
						   @Override
						   public void onTextChanged(CharSequence s, int start, int before, int count)
						   {
							   
							   // Any text left in the box, after an insertion or a deletion,
							   // filters on the whole current text; an empty box takes the else
							   // branch, which shows the full list.
							   if(s.length()>0)
							   {
								   //Si hay algo que buscar realizamos la comprobación
									tempArrayListAmigos = new ArrayList<amigos>();
									         for(amigos amigo: amigosLista) 
									         {
									            // Both sides are lowercased, so the match is a
									            // case-insensitive substring test. A query of "ANA"
									            // keeps any entry whose nombre holds "ana" in any
									            // case, anywhere in the name.
									            if(amigo.nombre.toLowerCase().contains(s.toString().toLowerCase()))
									            {
									            	tempArrayListAmigos.add(amigo);
									            }
									         }
									    
									   //Llamo al ArrayAdapter que contiene el layout que cree anteriormente
									   //Y por ultimo le  aplicamos el adaptador a la lista
									        adapterAmigos = new adapterAmigos(AmigosActivity.this,tempArrayListAmigos);
									        // A new adapter is made on every keystroke.
									        // amigosLista itself is left untouched, so an empty
									        // box brings back the full loaded list.
									        listViewAmigos.setAdapter(adapterAmigos);
							   }
							   else
								{
								   //Si el cuadro de texto no tiene nada mostramos la lista original y nos evitamos el hilo
								   //Para que no se recargue la lista original sin necesidad
								   adapterAmigos = new adapterAmigos(AmigosActivity.this,amigosLista);
							       listViewAmigos.setAdapter(adapterAmigos);
								} 
						   }

						   @Override
						   public void afterTextChanged(Editable s) {}
						  });
					 
					 
					//Agregamos el Listener cambiante al cuadro de búsqueda para saber cuando ha sido modificado
					 buscadorListaSeguir.addTextChangedListener(new TextWatcher() {
						 
						   @Override
						   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						
						   @Override
						   public void onTextChanged(CharSequence s, int start, int before, int count)
						   {
							   
							   // Same rule as the friend filter above, applied to nombreSeguir.
							   // Header rows are matched by their text like any other row.
							   if(s.length()>0)
							   {
								   //Si hay algo que buscar realizamos la comprobación
									tempArrayListSeguir = new ArrayList<amigo_seguir>();
									         for(amigo_seguir amigo: amigosSeguir) 
									         {
									            if(amigo.nombreSeguir.toLowerCase().contains(s.toString().toLowerCase()))
									            {
									            	tempArrayListSeguir.add(amigo);
									            }
									         }
									    
									   //Llamo al ArrayAdapter que contiene el layout que cree anteriormente
									   //Y por ultimo le  aplicamos el adaptador a la lista
									        adapterSeguir = new adapterAmigosSeguir(AmigosActivity.this,tempArrayListSeguir);
									        listViewSeguir.setAdapter(adapterSeguir);
							   }
							   else
								{
								   //Si el cuadro de texto no tiene nada mostramos la lista original y nos evitamos el hilo
								   //Para que no se recargue la lista original sin necesidad
								   adapterSeguir = new adapterAmigosSeguir(AmigosActivity.this,amigosSeguir);
								   listViewSeguir.setAdapter(adapterSeguir);
								} 
						   }

						   @Override
						   public void afterTextChanged(Editable s) {}
						  });
					 
					 
					 buscadorCercanos.addTextChangedListener(new TextWatcher() {
						 
						   @Override
						   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						
						   @Override
						   public void onTextChanged(CharSequence s, int start, int before, int count) 
						   {
							   // One box filters two lists at once: nearby users and suggestions
							   // both get the same query, whichever child of viewCercSug is on
							   // screen.
							   if(s.length()>0)
							   {
								   //Si hay algo que buscar realizamos la comprobación
									tempArrayListCercanos = new ArrayList<amigo_cercano>();
									tempArrayListSugeridos = new ArrayList<amigo_sugerido>();
									
									         for(amigo_cercano amigo: usuariosCercanos) 
									         {
									            if(amigo.nombre.toLowerCase().contains(s.toString().toLowerCase()))
									            {
									            	tempArrayListCercanos.add(amigo);
									            }
									         }
									         for(amigo_sugerido amigo_sug: amigosSugeridos) 
									         {
									            if(amigo_sug.nombre.toLowerCase().contains(s.toString().toLowerCase()))
									            {
									            	tempArrayListSugeridos.add(amigo_sug);
									            }
									         }
									    
									   //Llamo al ArrayAdapter que contiene el layout que cree anteriormente
									   //Y por ultimo le  aplicamos el adaptador a la lista
									        adapterCercanos = new adapterCercanos(AmigosActivity.this,tempArrayListCercanos);
									        // Both list views get new adapters here. Later
									        // publishes from llamandoHiloCercanos and
									        // llamandoHiloSugeridos notify these adapters over the
									        // filtered copies.
									        listViewCercanos.setAdapter(adapterCercanos);
									        
									        adapterSugeridos = new adapterSugeridos(AmigosActivity.this,tempArrayListSugeridos);
									        listViewSugeridos.setAdapter(adapterSugeridos);
							   }
							   else
								{
								   //Si el cuadro de texto no tiene nada mostramos la lista original y nos evitamos el hilo
								   //Para que no se recargue la lista original sin necesidad
								   adapterCercanos = new adapterCercanos(AmigosActivity.this,usuariosCercanos);
							       listViewCercanos.setAdapter(adapterCercanos);
							       
							       adapterSugeridos = new adapterSugeridos(AmigosActivity.this,amigosSugeridos);
							       listViewSugeridos.setAdapter(adapterSugeridos);
								} 
						   }

						   @Override
						   public void afterTextChanged(Editable s) {}
						  });
					 
					 
					// Asincrónica = ejecuta en segundo plano
						
						gifListaSolicitud.setVisibility(View.VISIBLE);
						    				    
						 // The request spinner made visible just before is hidden by
						 // llamandoHiloNoAmigos when it publishes. This first load is the only one
						 // that shows it.
						 llamandoHiloNoAmigos(3,2);
		    	  
		      }
		    }, 2000);
		

	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Interceptamos el botón de retorno
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean handled = false;
	    switch (keyCode)
	    {
	        // Back is consumed: it switches MainApp's tab host to its first tab, so this activity
	        // is not finished by it. Every other key goes to the default handling.
	        case KeyEvent.KEYCODE_BACK:
	        	MainApp.self.getTabHost().setCurrentTab(0);	      
	        	handled = true;
	            break;
	     
	        default:
	        
	        	handled = super.onKeyDown(keyCode, event);
	    }
	 
	    return handled;
	}
	
	//Función que ejecuta el Call de búsqueda
	public void llamandoHiloBuscar(final String q)
	{
		
		// Each call posts its own runnable, and none are removed. An earlier query still runs a
		// second later, and whichever reply is published last decides the shown results.
		mUIThreadHandler.postDelayed(new Runnable() {
		      public void run() {
		                
		    	  // The length is checked again here. A query of length 1 reaches the empty
		    	  // branch, and no request is sent.
		    	  if(q.length()>2){
		    		   
		    		   new Thread(new Runnable() {
						
							@Override
							public void run() {
								// Each search thread fills a list of its own and hands it to the UI
								// thread, so concurrent searches never share one list.
								final List<amigos> amigosBuscarTemp = new ArrayList<amigos>();
								try {
									 // Reply codes: 0 shows the internal-error message, 1 carries
									 // the results in "r", and any other code shows the
									 // poor-connection message. In every case the local list is
									 // published below.
									 JSONObject jsonObjectListAmigosNuevos = new JSONObject(modAmigos.BuscaAmigoCall(1, q, 1));
									  switch(jsonObjectListAmigosNuevos.getInt("e")){
						    			   case 0:
						    				   runOnUiThread(new Runnable() {
						    					   @Override
						    					   public void run() {
						    						   Toast.makeText(AmigosActivity.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
						    					   }
						    				   });
						    				break;
						    			   case 1:
						    				   // amigosBuscarTemp is this thread's own list, filled off
						    				   // the UI thread.
						    				   amigosBuscarTemp.clear();
						    				   // "r" is read with getString and parsed again, so it
						    				   // works whether the value is a JSON array or a
						    				   // string holding one.
						    				   JSONArray jsonArrayListAmigos = new JSONArray(jsonObjectListAmigosNuevos.getString("r"));

											   if(jsonArrayListAmigos.length()>0)
											   {
												   
												   int numBuscados = jsonArrayListAmigos.length(); 
												   for(int i = 0; i < numBuscados; i++){
													   // The display name is nombre, a space, then
													   // apellido. The avatar URL has every backslash
													   // removed and every "_m" turned into "_s", so a path
													   // ending "\/p_m.jpg" becomes "/p_s.jpg".
													   amigosBuscarTemp.add( new amigos(jsonArrayListAmigos.getJSONObject(i).getString("nombre")+" "+jsonArrayListAmigos.getJSONObject(i).getString("apellido"), 
											        		   jsonArrayListAmigos.getJSONObject(i).getString("avatar_url").replace("\\", "").replace("_m", "_s"), 
											        		   jsonArrayListAmigos.getJSONObject(i).getLong("user_id"), 1, 0));
													   
												   }
											   }
						    				   
						    				   break;
						    			   default:
						    				   runOnUiThread(new Runnable() {
						    					   @Override
						    					   public void run() {
						    						   Toast.makeText(AmigosActivity.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
						    					   }
						    				   });
						    				   break;
						    		   }
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
								// This runs even after an error toast or a JSONException,
								// publishing whatever this thread's amigosBuscarTemp holds.
								runOnUiThread(new Runnable() {
	 							   @Override
								   public void run() {
		 								   // Runs on the UI thread, so the list behind
		 								   // adapterBuscar only changes there.
		 								   amigosBuscar.clear();
		 								   amigosBuscar.addAll(amigosBuscarTemp);
		 								   adapterBuscar.notifyDataSetChanged();
								   }
								});
							}
		    		   }).start();
		    	   }
		    	   else
		    		   if(q.length()==1){
		    		   
		    	   }
		    	  
		      }
		    }, 1000);
	}

	
	//Función que ejecuta el Call cuando se desea ver nuestra lista de amigos
	public void llamandoHiloAmigos(final int listaAmigos)
	{
		
		  // Called from tabAmigos2 and the friends menu item. It loads the friend list on a new
		  // thread and always ends by publishing amigosListaTemp.
		  new Thread(new Runnable(){
		            public void run(){
		                
		            	try {
				    		   // Reply codes: -1 internal error, 0 an empty list, 1 friends in
				    		   // "r", anything else poor connection. After -1 or another code,
				    		   // amigosListaTemp still holds what the previous call built, and
				    		   // that is published again.
				    		   JSONObject jsonObjectListAmigos = new JSONObject(modAmigos.modulollamarAmigos(5, listaAmigos));
				    		   
				    		   switch(jsonObjectListAmigos.getInt("e")){
				    			   case -1:
				    				   runOnUiThread(new Runnable() {
				    					   @Override
				    					   public void run() {
				    						   Toast.makeText(AmigosActivity.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
				    					   }
				    				   });
				    				   break;
				    			   case 0:
				    				   // An empty list: nothing of the previous one stays
				    				   amigosListaTemp.clear();
				    				   runOnUiThread(new Runnable() {
				    					   @Override
				    					   public void run() {
				    						   Toast.makeText(AmigosActivity.this, getString(R.string.lista_sin_amigos), Toast.LENGTH_SHORT).show();
				    					   }
				    				   });
				    				   break;
				    			   case 1:
				    				   
				    				   JSONArray jsonListaAmigos = new JSONArray(jsonObjectListAmigos.getString("r"));
				    				   
				    				   // The temp list is rebuilt from every reply, so it holds
				    				   // exactly the friends the server lists now.
				    					   runOnUiThread(new Runnable() {
					    						   @Override
					    						   public void run() {
					    							   // The spinner appears only after the reply has
					    							   // arrived, while entries are being built; the
					    							   // request itself runs with no spinner.
					    							   gifListaAmigos.setVisibility(View.VISIBLE);
					    						       
					    				    	}
					    				   });
				    					   // Cleared and refilled on this worker thread; every
				    					   // call of this method shares amigosListaTemp.
				    					   amigosListaTemp.clear();
				    					   int numAmigos = jsonListaAmigos.length(); 
						    			   for(int i = 0; i < numAmigos; i++){
						    				   			   
						    				 	amigosListaTemp.add( new amigos(jsonListaAmigos.getJSONObject(i).getString("nombre")+" "+jsonListaAmigos.getJSONObject(i).getString("apellido"), 
						        		   			 		   jsonListaAmigos.getJSONObject(i).getString("avatar_url").replace("\\", "").replace("_m", "_s"), 
						        		   			 		   jsonListaAmigos.getJSONObject(i).getLong("user_id"), 1, 0));
													 
						    				 	}
				    				   break;
				    			   default:
				    				   runOnUiThread(new Runnable() {
				    					   @Override
				    					   public void run() {
				    						   Toast.makeText(AmigosActivity.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
				    					   }
				    				   });
				    				   break;
				    		   }
		    		   } catch (JSONException e) {
		    			   e.printStackTrace();
		    		   }
				    		
		            	
		            	// Runs after every outcome. This includes a JSONException partway through
		            	// the loop, which leaves amigosListaTemp partly rebuilt.
		            	runOnUiThread(new Runnable() {
 							   @Override
							   public void run() {
		            	
		            			   if(gifListaAmigos.getVisibility()==View.VISIBLE)
		            			   {
		            				   gifListaAmigos.setVisibility(View.GONE);
		            			   }

								   // The only place in the shown code where amigosLista changes
								   // after setup.
								   amigosLista.clear();
								   amigosLista.addAll(amigosListaTemp);
								   adapterAmigos.notifyDataSetChanged();
									      
							   }
						});
		            	
		           }
		  }).start();                                   
	}
	
	
	//Función que ejecuta el Call cuando se desea ver nuestra lista de solicitudes
	public void llamandoHiloNoAmigos(final int listaNoAmigosInvitados, final int listNoAmigosPendientes)
	{
		
		  // Called at setup, from tabAmigos1, from the search box at one character and from the
		  // add-friend item. It combines two request lists into amigosNuevosTemp and publishes it.
		  new Thread(new Runnable(){
		            public void run(){
		                
		            	try {
				    		   // Both requests run one after the other on this thread; the second
				    		   // starts only once the first reply string has come back.
				    		   JSONObject jsonObjectListNoAmigosInvitados = new JSONObject(modAmigos.moduloLlamarNoAmigos(5, listaNoAmigosInvitados));
				    		   JSONObject jsonObjectListNoAmigosPendientes = new JSONObject(modAmigos.moduloLlamarNoAmigos(5, listNoAmigosPendientes));
				    		   
				    		   // An empty list comes as e==0 without "r". Entries are built when
				    		   // each reply reports e==1 or e==0 and at least one e==1. Otherwise
				    		   // nothing is added and the message below is shown.
				    		   int eInvitados = jsonObjectListNoAmigosInvitados.getInt("e"), ePendientes = jsonObjectListNoAmigosPendientes.getInt("e");
				    		   // Worked cases: invitados 0 and pendientes 0 sum to 0, so this
				    		   // block is skipped and the branch below shows the no-requests
				    		   // message. Invitados 1 with pendientes -1 also skips it. Code 1 is
				    		   // neither 0 nor -1, so the poor-connection message shows.
				    		   if((eInvitados==1 || eInvitados==0) && (ePendientes==1 || ePendientes==0) && eInvitados+ePendientes>0)
				    		   {
				    			   
				    			   // optString falls back to "[]" when "r" is absent, which is how
				    			   // an e==0 reply becomes an empty array here.
				    			   JSONArray ArrayListaNoAmigosInvitados = new JSONArray(jsonObjectListNoAmigosInvitados.optString("r", "[]"));
				    			   JSONArray ArrayListaNoAmigosPendientes = new JSONArray(jsonObjectListNoAmigosPendientes.optString("r", "[]"));
				    			   
				    			   
				    			   // The temp list is rebuilt from every such reply, so it holds
				    			   // exactly the requests the server lists now.
					    			   
					    			   amigosNuevosTemp.clear();
					    			   
					    			   if(ArrayListaNoAmigosPendientes.length()>0 ||  ArrayListaNoAmigosInvitados.length()>0)
				    				   
				    				   {
					    				   //Solicitudes pendientes
					    				   if(ArrayListaNoAmigosPendientes.length()>0)
						    			   {
					    					   
							    				// Pending requests are added first, so they sit
							    				// above invitations. Pending entries get 3 as the
							    				// fourth argument and invitations get 2. Both take
							    				// "f" from their "rel" object as the fifth.
							    				int numPendientes = ArrayListaNoAmigosPendientes.length();
					    				   		
												for(int i = 0; i < numPendientes; i++)
												{
													// Each element is read as a string and parsed again,
													// so it may be an object or a string holding one.
													JSONObject jsonArrayItemAmigo = new JSONObject(ArrayListaNoAmigosPendientes.getString(i));
								
													// These avatar URLs only have "_m" turned into "_s";
													// unlike the other loaders, backslashes are kept.
													amigosNuevosTemp.add(new amigos(jsonArrayItemAmigo.getString("nombre")+" "+jsonArrayItemAmigo.getString("apellido"),
																					jsonArrayItemAmigo.getString("avatar_url").replace("_m", "_s"), 
																					jsonArrayItemAmigo.getLong("user_id"),
																					3,
																					jsonArrayItemAmigo.getJSONObject("rel").getInt("f")) );	
												   
												}
						    			   }
								   
						    			   if(ArrayListaNoAmigosInvitados.length()>0)
						    			   {
						    				   
						    				   int numInvitados = ArrayListaNoAmigosInvitados.length();
						    				   
						    				   for(int i = 0; i < numInvitados; i++)
												{
						    					   
						    					   JSONObject jsonArrayItemAmigo = new JSONObject(ArrayListaNoAmigosInvitados.getString(i));
						    					   
												   amigosNuevosTemp.add( new amigos(jsonArrayItemAmigo.getString("nombre")+" "+jsonArrayItemAmigo.getString("apellido"), 
								        		   			 						jsonArrayItemAmigo.getString("avatar_url").replace("_m", "_s"), 
								        		   			 						jsonArrayItemAmigo.getLong("user_id"),
								        		   			 						2,
								        		   			 						jsonArrayItemAmigo.getJSONObject("rel").getInt("f")) );
												   
												}
						    			   }
										   
					    				   }
				    				   
				    		   }
				    		   else 
				    			   if(jsonObjectListNoAmigosInvitados.getInt("e")==0)
				    		   {
				    			   // The message chosen from here on depends only on the invitados
				    			   // reply's code. The pendientes reply's code is not consulted in
				    			   // these branches. An empty list: nothing of the previous one stays.
				    			   amigosNuevosTemp.clear();
				    			   runOnUiThread(new Runnable() {
				    				   @Override
				    				   public void run() {
				    					   Toast.makeText(AmigosActivity.this, getString(R.string.lista_sin_solicitudes), Toast.LENGTH_SHORT).show();
				    				   }
				    			   });
				    		   }
				    			   else 
					    			   if(jsonObjectListNoAmigosInvitados.getInt("e")==-1)
					    		   {
					    			   runOnUiThread(new Runnable() {
					    				   @Override
					    				   public void run() {
					    					   Toast.makeText(AmigosActivity.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
					    				   }
					    			   });
					    		   }
					    		   else
				    			   {
				    				   runOnUiThread(new Runnable() {
				    					   @Override
				    					   public void run() {
				    						   Toast.makeText(AmigosActivity.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
				    					   }
				    				   });
				    			   }
				    		   
				    	   } catch (JSONException e) {
				    		   e.printStackTrace();
				    	   }
		            	
		            	
		            	// Publishes after every outcome. After an internal-error or
		            	// poor-connection reply, amigosNuevosTemp still holds the previous call's
		            	// entries, and they are shown again.
		            	runOnUiThread(new Runnable() {
 							   @Override
							   public void run() {
		            	
		            		   if(gifListaSolicitud.getVisibility()==View.VISIBLE)
		            		   {
		            			   gifListaSolicitud.setVisibility(View.GONE);
		            		   }

		            		   amigosNuevos.clear();
		            		   amigosNuevos.addAll(amigosNuevosTemp);
		            		   adapterNuevos.notifyDataSetChanged();
									      
							   }
						});

		             }
		  }).start();
		  
	}
	
	//Función que ejecuta el Call cuando se desea ver con quién tengo relación de "seguimiento"
		public void llamandoHiloSeguir()
		{
			
			// Called only from tabAmigos4. It builds the follow page from two replies and always
			// ends by publishing amigosSeguirTemp.
			new Thread(new Runnable() {
				@Override
				public void run() {
			
			    	try {
			    		   // The reply to 7 fills the "SEGUIDORES" section and the reply to 8 the
			    		   // "SIGUIENDO" section; both go through moduloLlamarNoAmigos.
			    		   final JSONObject jsonObjectListAmigosSiguen = new JSONObject(modAmigos.moduloLlamarNoAmigos(5, 7));
			    		   final JSONObject jsonObjectListAmigosSigues = new JSONObject(modAmigos.moduloLlamarNoAmigos(5, 8));
			    		   
			    		   // An empty list comes as e==0 without "r"; it is read as an empty array.
			    		   if(jsonObjectListAmigosSiguen.getInt("e")==0) jsonObjectListAmigosSiguen.put("r", new JSONArray());
			    		   if(jsonObjectListAmigosSigues.getInt("e")==0) jsonObjectListAmigosSigues.put("r", new JSONArray());
			    		   // Either reply with e==1 is enough to enter here, but "r" is then read
			    		   // from both replies. A reply of another code without an "r" array throws
			    		   // JSONException, which is caught below, and the list is republished from
			    		   // amigosSeguirTemp as it stood.
			    		   if(jsonObjectListAmigosSiguen.getInt("e")==1 || jsonObjectListAmigosSigues.getInt("e")==1)
			    		   {
			    			  
			    			   // Se suman 2 por las cabeceras de seccion
			    			   if(amigosSeguir.size()!=(jsonObjectListAmigosSiguen.getJSONArray("r").length() + jsonObjectListAmigosSigues.getJSONArray("r").length()+2))

			    			   {
			    				   // This block runs only when the shown count differs from both
			    				   // lengths plus two headers. With 3 and 2 entries, 7 rows are
			    				   // expected; if 7 are shown, amigosSeguirTemp is left as it was
			    				   // and republished. With 3 and 0 entries only 4 rows are built,
			    				   // never the 5 expected, so each call rebuilds.
			    				   runOnUiThread(new Runnable() {
			    						   @Override
			    						   public void run() {
			    							   gifListaAmigosSeguir.setVisibility(View.VISIBLE);
			    						       
			    				    	}
			    				   });

			    				   
								   amigosSeguirTemp.clear();
		    				   
				    				   if((jsonObjectListAmigosSiguen.getJSONArray("r").length()>0))
				    				   {
											
									    		   int numSiguen = jsonObjectListAmigosSiguen.getJSONArray("r").length();
									    		   
									    		   // Header rows carry the section title as their name,
									    		   // "no_avatar", zeros and true as the last argument.
									    		   // A section with no entries gets no header.
									    		   amigosSeguirTemp.add(new amigo_seguir("SEGUIDORES","no_avatar",0,0,0,0,true));
									    		   for(int i = 0; i < numSiguen; i++){
									    			   
									    			   
									    			   JSONObject jsonArrayItemAmigoSiguen = jsonObjectListAmigosSiguen.getJSONArray("r").getJSONObject(i);
									    			   
									    			   
									    			   // Each entry gets the full name, the cleaned avatar
									    			   // URL, "user_id", then 0, "rel"."f" and "state",
									    			   // with false as the last argument; only the header
									    			   // rows pass true.
									    			   amigosSeguirTemp.add(new amigo_seguir(jsonArrayItemAmigoSiguen.getString("nombre")
									    					   				+" "
									    					   				+jsonArrayItemAmigoSiguen.getString("apellido"), 
									        		   			 		   jsonArrayItemAmigoSiguen.getString("avatar_url").replace("\\", "").replace("_m", "_s"), 
									        		   			 		   jsonArrayItemAmigoSiguen.getLong("user_id"),
									        		   			 		   0,
									        		   			 		   jsonArrayItemAmigoSiguen.getJSONObject("rel").getInt("f"),
									        		   			 		   jsonArrayItemAmigoSiguen.getInt("state"),
									        		   			 		   false) );
									    				   
									    			}
							    			   
				    				   }
									 if((jsonObjectListAmigosSigues.getJSONArray("r").length()>0))
									   {
										 
										 		int numSigo = jsonObjectListAmigosSigues.getJSONArray("r").length();
												
									    		   // The followed section always follows the followers
									    		   // section, so its header comes second.
									    		   amigosSeguirTemp.add(new amigo_seguir("SIGUIENDO","no_avatar",0,0,0,0,true));
									    		   for(int i = 0; i < numSigo; i++){
									    			   
									    			   JSONObject jsonArrayItemAmigoSeguido = jsonObjectListAmigosSigues.getJSONArray("r").getJSONObject(i);
									    			   
									    			   amigosSeguirTemp.add(new amigo_seguir(jsonArrayItemAmigoSeguido.getString("nombre")
									    					   									+" "+
									    					   									jsonArrayItemAmigoSeguido.getString("apellido"), 
									        		   			 		   jsonArrayItemAmigoSeguido.getString("avatar_url").replace("\\", "").replace("_m", "_s"), 
									        		   			 		   jsonArrayItemAmigoSeguido.getLong("user_id"),
									        		   			 		                     0,
									        		   			 										 jsonArrayItemAmigoSeguido.getJSONObject("rel").getInt("f"),
									        		   			 										 jsonArrayItemAmigoSeguido.getInt("state"),
									        		   			 										 false)	);
									    				   
									    			}
										 
									   }
				    			   
					    		   }
			    				   
			    		   }
			    			   else 
			    				   if(jsonObjectListAmigosSiguen.getInt("e")==0)
			    			   {
			    				   // An empty list: nothing of the previous one stays
			    				   amigosSeguirTemp.clear();
			    				   // Both codes 0 land here: each reply got an empty "r", neither
			    				   // is 1, and the followers code picks this branch. From here on
			    				   // the followed reply's code is not read. A followers code of -1
			    				   // gives the internal message, and any other code the
			    				   // poor-connection one.
			    				   runOnUiThread(new Runnable() {
			    					   @Override
			    						   public void run() {
											   Toast.makeText(AmigosActivity.this, getString(R.string.lista_sin_seguidores), Toast.LENGTH_SHORT).show();
										   }
									   });
			    					  
			    			   }
			    				   else 
				    				   if(jsonObjectListAmigosSiguen.getInt("e")==-1)
				    			   {
				    				   
				    				   runOnUiThread(new Runnable() {
				    					   @Override
				    						   public void run() {
				    						   Toast.makeText(AmigosActivity.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
				    						   }
										   });
				    					  
				    			   }
				    			   
			    				   else
			    			   {
			    				   runOnUiThread(new Runnable() {
			    					   @Override
			    					   public void run() {
			    						   Toast.makeText(AmigosActivity.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
			    					   }
			    				   });
			    			   }
			    		   
			    	   } catch (JSONException e) {
			    		   e.printStackTrace();
			    	   }
			

					// Publishes after every outcome. After a JSONException or an error code,
					// amigosSeguirTemp keeps its contents and is shown again.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							   
							   if(gifListaAmigosSeguir.getVisibility()==View.VISIBLE)
							   {
								   gifListaAmigosSeguir.setVisibility(View.GONE);
							   }
							   
							   amigosSeguir.clear();
							   amigosSeguir.addAll(amigosSeguirTemp);
							   adapterSeguir.notifyDataSetChanged();
							   
							 }
					});
				
				}
			}).start();                                   
		}
	
	
		//Función que ejecuta el Call cuando se desea ver Quién está cerca de ti
		public void llamandoHiloCercanos()
		{
			    			
			// Called from btnChangeSugCer; loads nearby users on a new thread and publishes them
			// only when the count changed.
			new Thread(new Runnable() {
				@Override
				public void run() {
			try {
	    		   // The reply to 5 fills the nearby list.
	    		   JSONObject jsonObjectListAmigos = new JSONObject(modAmigos.moduloLlamarNoAmigos(5, 5));
	    		  
	    		   switch(jsonObjectListAmigos.getInt("e")){
	    			   case -1:
	    				   runOnUiThread(new Runnable() {
	    					   @Override
	    					   public void run() {
	    						   Toast.makeText(AmigosActivity.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
	    					   }
	    				   });
	    				   break;
	    			   // Unlike the friend list, code 0 only shows the message, and the temp list
	    			   // is left as it was.
	    			   case 0:
	    				   runOnUiThread(new Runnable() {
	    					   @Override
	    					   public void run() {
	    						   Toast.makeText(AmigosActivity.this, getString(R.string.lista_sin_cercanos), Toast.LENGTH_SHORT).show();
	    					   }
	    				   });
	    				   break;
	    			   case 1:
	    				   
	    				   JSONArray jsonListaAmigos = new JSONArray(jsonObjectListAmigos.getString("r"));
			    		   
			    		   // The temp list is rebuilt only when the reply's length differs from
			    		   // the shown count. With 4 shown and 4 received, it stays as built
			    		   // before, even if the users are different.
			    		   if((usuariosCercanos.size() != jsonListaAmigos.length()))
			    		   {
			    			   runOnUiThread(new Runnable() {
	    						   @Override
	    						   public void run() {
	    							   gifCercanos.setVisibility(View.VISIBLE);
	    						       
	    				    	}
	    				   });
			 
						   usuariosCercanosTemp.clear();
			    			
						   
						   int numCercanos = jsonListaAmigos.length();
						   for(int i = 0; i < numCercanos; i++){
							    
									   // The try around each item means a malformed entry is
									   // skipped and the loop goes on, so the temp list can end up
									   // shorter than the reply.
									   try {
										
										JSONObject jsonArrayItemAmigo = new JSONObject(jsonListaAmigos.getString(i));
			            		   		
										   // "km" is read as an int and passed after "state",
										   // before "rel"."f".
										   usuariosCercanosTemp.add( new amigo_cercano(  jsonArrayItemAmigo.getString("nombre")
			            		   															+" "+ 
			            		   															jsonArrayItemAmigo.getString("apellido"),
			            		   															jsonArrayItemAmigo.getString("avatar_url").replace("\\", "").replace("_m", "_s"), 
			            		   															jsonArrayItemAmigo.getLong("user_id"),
			            		   															jsonArrayItemAmigo.getInt("state"),
			            		   															jsonArrayItemAmigo.getInt("km"),
			            		   															jsonArrayItemAmigo.getJSONObject("rel").getInt("f") ) );
		            		   			
										} catch (JSONException e) {
											e.printStackTrace();
										}
				            	 
				            }
	    				   
			    		   }
	    				   
	    				   break;
	    			   default:
	    				   runOnUiThread(new Runnable() {
	    					   @Override
	    					   public void run() {
	    						   Toast.makeText(AmigosActivity.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
	    					   }
	    				   });
	    				   break;
	    		   }
		   } catch (JSONException e) {
	    		   e.printStackTrace();
	    	   }
			  
			
			runOnUiThread(new Runnable() {
				   @Override
				   public void run() {
					   if(gifCercanos.getVisibility()==View.VISIBLE)
					   {
						   gifCercanos.setVisibility(View.GONE);
					   }
					  
					   // The shown list is replaced only when the sizes differ. With 5 shown and a
					   // reply of 6 in which one item is skipped, the temp list also holds 5, so
					   // nothing on screen changes.
					   if(usuariosCercanos.size()!=usuariosCercanosTemp.size())
					   {
				    		
				            usuariosCercanos.clear();
				            usuariosCercanos.addAll(usuariosCercanosTemp);
				            adapterCercanos.notifyDataSetChanged();
				       }
					   
			    }
		});
		}
		}).start();
		}
		
		
		//Función que ejecuta el Call cuando se desea ver los amigos sugeridos
		public void llamandoHiloSugeridos()
		{
			    			
			// Called from btnChangeCerSur and tabAmigos3; loads suggestions on a new thread with
			// the same count rules as the nearby loader.
			new Thread(new Runnable() {
				@Override
				public void run() {
			try {
	    		   // The reply to 6 fills the suggestion list.
	    		   JSONObject jsonObjectListAmigos = new JSONObject(modAmigos.moduloLlamarNoAmigos(5, 6));
	    		  
	    		   switch(jsonObjectListAmigos.getInt("e")){
	    			   case -1:
	    				   runOnUiThread(new Runnable() {
	    					   @Override
	    					   public void run() {
	    						   Toast.makeText(AmigosActivity.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
	    					   }
	    				   });
	    				   break;
	    			   case 0:
	    				   runOnUiThread(new Runnable() {
	    					   @Override
	    					   public void run() {
	    						   Toast.makeText(AmigosActivity.this, getString(R.string.lista_sin_sugeridos), Toast.LENGTH_SHORT).show();
	    					   }
	    				   });
	    				   break;
	    			   case 1:
	    				   
	    				   JSONArray jsonListaAmigos = new JSONArray(jsonObjectListAmigos.getString("r"));
			    		   
			    		   // Same rule as nearby users: the temp list is rebuilt only when the
			    		   // reply's length differs from the shown count.
			    		   if((amigosSugeridos.size() != jsonListaAmigos.length()))
			    		   {
			    			   
			    			   amigosSugeridosTemp.clear();
			    			   runOnUiThread(new Runnable() {
	    						   @Override
	    						   public void run() {
			    			   		   gifSugeridos.setVisibility(View.VISIBLE);
	    						       
	    				    	}
	    				   });
			    			   
						   
						   int numSugeridos = jsonListaAmigos.length();
						   
						   // There is no per-item try here. A malformed entry ends the loop
						   // through the outer catch, and the entries added before it are what
						   // gets published.
						   for(int i = 0; i < numSugeridos; i++){
							    
										JSONObject jsonArrayItemAmigo = new JSONObject(jsonListaAmigos.getString(i));
			            		   		
										   // "c" is read as an int and passed fourth, before
										   // "rel"."f" and "state".
										   amigosSugeridosTemp.add( new amigo_sugerido( jsonArrayItemAmigo.getString("nombre")
			            		   															+" "+
			            		   															jsonArrayItemAmigo.getString("apellido"),
			            		   															jsonArrayItemAmigo.getString("avatar_url").replace("\\", "").replace("_m", "_s"), 
			            		   															jsonArrayItemAmigo.getLong("user_id"),
			            		   															jsonArrayItemAmigo.getInt("c"),
			            		   															jsonArrayItemAmigo.getJSONObject("rel").getInt("f"),
			            		   															jsonArrayItemAmigo.getInt("state")) );
				            	 
				            }
	    				   
			    		   }
	    				   
	    				   break;
	    			   default:
	    				   runOnUiThread(new Runnable() {
	    					   @Override
	    					   public void run() {
	    						   Toast.makeText(AmigosActivity.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
	    					   }
	    				   });
	    				   break;
	    		   }
		   } catch (JSONException e) {
	    		   e.printStackTrace();
	    	   }
			  
			
			runOnUiThread(new Runnable() {
				   @Override
				   public void run() {
					   if(gifSugeridos.getVisibility()==View.VISIBLE)
					   {
						   gifSugeridos.setVisibility(View.GONE);
					   }
					   
					   // A temp list of the same size as the shown one is not copied in.
					   if(amigosSugeridos.size()!=amigosSugeridosTemp.size())
					   {
				    		
							amigosSugeridos.clear();
							amigosSugeridos.addAll(amigosSugeridosTemp);
							adapterSugeridos.notifyDataSetChanged();
				       }
					   
			    }
		});
		}
		}).start();
		}
		
		
		//Creación del Menu de opciones
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			
			// Builds the action bar items from the menu_amigos resource.
			getMenuInflater().inflate(R.menu.menu_amigos, menu);
			return true;
		}
		 
		
		//Listener de las opciones del Menu
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			
			// A menu item chosen before the delayed setup of onCreate has run finds its fields null,
			// so the setup runs now instead
			if(modAmigos == null)
			{
				// The posted runnable is removed before it is run here, so the setup runs only
				// once. Afterwards modAmigos is set and this check is skipped.
				mUIThreadHandler.removeCallbacks(preparar);
				preparar.run();
			}
			// Used only by the home item below.
			TabHost tabHostMain = MainApp.self.getTabHost();
			switch(item.getItemId())
			{
			
			// The three link items each open a URL from a string resource with a browsable
			// ACTION_VIEW intent.
			case R.id.menu_termycond:
				Intent intentTerm = new Intent(); 
				intentTerm.setAction(android.content.Intent.ACTION_VIEW); 
				intentTerm.addCategory(Intent.CATEGORY_BROWSABLE);
				intentTerm.setData(Uri.parse(getString(R.string.url_termycond))); 
				startActivity(intentTerm);
				break;
			case R.id.menu_ayuda:
				Intent intentAyuda = new Intent(); 
				intentAyuda.setAction(android.content.Intent.ACTION_VIEW); 
				intentAyuda.addCategory(Intent.CATEGORY_BROWSABLE);
				intentAyuda.setData(Uri.parse(getString(R.string.url_ayuda))); 				
				startActivity(intentAyuda);
				break;
			case R.id.menu_plopriva:
				Intent intentPP = new Intent(); 
				intentPP.setAction(android.content.Intent.ACTION_VIEW); 
				intentPP.addCategory(Intent.CATEGORY_BROWSABLE);
				intentPP.setData(Uri.parse(getString(R.string.url_priv))); 				
				startActivity(intentPP);
				break;
			
			case R.id.menu_setting:
				Intent goEditIntent = new Intent(this, EditActivity.class);
				goEditIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// EditActivity is started through changeViewAsync, which shows a loading dialog
				// around the start.
				new changeViewAsync().execute(goEditIntent);
				break;
					
			case R.id.menu_logout:
				
				// Logout is handed to moduloUsuario.
				modUser.cerrarSesion();	
				break;
			case R.id.menu_amigos:
				
				 // Same steps as the tabAmigos2 listener, but with no check for the page already
				 // shown, so choosing it while page 1 is visible still reloads the friend list.
				 if(vistaContenedorAmigos.getDisplayedChild()==0)
				 {
					 
					 vistaContenedorAmigos.setInAnimation(funciones.inFromRightAnimation());
					 vistaContenedorAmigos.setOutAnimation(funciones.outToLeftAnimation());
				 }
				 else
					 if(vistaContenedorAmigos.getDisplayedChild()==3 || vistaContenedorAmigos.getDisplayedChild()==2)
					 {
						 vistaContenedorAmigos.setInAnimation(funciones.inFromLeftAnimation());
						 vistaContenedorAmigos.setOutAnimation(funciones.outToRightAnimation());
					 }
					 
				 vistaContenedorAmigos.setDisplayedChild(1);
				
				 tabAmigos2.setBackgroundResource(R.drawable.btn_tab_style);
				 tabAmigos1.setBackgroundResource(R.drawable.btn_tab_unselect);
				 tabAmigos3.setBackgroundResource(R.drawable.btn_tab_unselect);
				 tabAmigos4.setBackgroundResource(R.drawable.btn_tab_unselect);
				 
				 tabAmigos2.setTextColor(getResources().getColor(R.color.BLUE_TAB));
				 tabAmigos1.setTextColor(getResources().getColor(R.color.DARK_GRAY));
				 tabAmigos3.setTextColor(getResources().getColor(R.color.DARK_GRAY));
				 tabAmigos4.setTextColor(getResources().getColor(R.color.DARK_GRAY));
				 
				 llamandoHiloAmigos(1);
			
				break;		
				
			case R.id.btnSearchBarra:	
				Intent goSearchIntent = new Intent(this, searchActivity.class);
				// Started directly, with no loading dialog, unlike the settings item.
				goSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(goSearchIntent);
				break;
				
				
			// Same effect as the back key: the first tab of MainApp's tab host.
			case android.R.id.home:
				
				 tabHostMain.setCurrentTab(0);
				
				 break;
				
				
			case R.id.btnAddAmigoBarra:
					
					 // Same steps as the tabAmigos1 listener, including doing nothing while page 0
					 // is shown.
					 if(vistaContenedorAmigos.getDisplayedChild()!=0)
					 {
						 vistaContenedorAmigos.setInAnimation(funciones.inFromLeftAnimation());
						 vistaContenedorAmigos.setOutAnimation(funciones.outToRightAnimation());
						 vistaContenedorAmigos.setDisplayedChild(0);
						 
						 tabAmigos1.setBackgroundResource(R.drawable.btn_tab_style);
						 tabAmigos2.setBackgroundResource(R.drawable.btn_tab_unselect);
						 tabAmigos3.setBackgroundResource(R.drawable.btn_tab_unselect);
						 tabAmigos4.setBackgroundResource(R.drawable.btn_tab_unselect);
						 
						 tabAmigos1.setTextColor(getResources().getColor(R.color.BLUE_TAB));
						 tabAmigos2.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
						 tabAmigos3.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
						 tabAmigos4.setTextColor(getResources().getColor(R.color.DARK_GRAY)); 
						 
						 llamandoHiloNoAmigos(3, 2);
						 
					 }
				
				break;	
				
			}
			
			// Every item, handled above or not, also goes to the superclass, and its result is
			// returned.
			return super.onOptionsItemSelected(item);
		}
		
		/**
		 * onPreExecute shows an indeterminate loading dialog on the UI thread. doInBackground
		 * calls startActivity on the background thread, and onPostExecute dismisses the dialog
		 * back on the UI thread.
		 */
		private class changeViewAsync extends AsyncTask<Intent, Void, Boolean> {
			protected void onPreExecute() {
				progDailog = ProgressDialog.show(AmigosActivity.this, "", " Cargando...", true);
				
			}

			@Override
			protected Boolean doInBackground(Intent... params) {

				// params[0] is the single intent passed to execute by the settings item.
				startActivity(params[0]);
				return true;

			}

			protected void onPostExecute(Boolean result) {
	
				// Dismisses whatever dialog progDailog holds now. That is the one this task
				// showed, unless a later task has replaced the field since.
				progDailog.dismiss();
				
			}

		}
	
}
