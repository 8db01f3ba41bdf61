/*
 * Shows a list of the signed-in user, a guest placeholder and the user's friends so one image,
 * picked by the "imageId" extra, can be resent to the rows the user selects, plus an optional
 * guest with a postal address. onCreate checks connectivity and then, after a 600 ms delay, builds
 * the list header, the search filter, the guest-address dialog with linked region and comuna
 * spinners, and the row click handling. It then calls llenarGridAmigos, which fetches friends and
 * starts llenandoElementos to build the rows in the background and bind the adapter. Selected
 * friend ids collect in amigosResend, and guest data in guestJson plus the guest flag. The resend
 * button passes both to moduloAlbum.reenviarPostal.
 */
package tellafen.ale.fotoapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnviarActivity extends ActionBarActivity{

	/**
	 * Set to the most recent instance in onCreate, so any code that reads it gets the last created
	 * screen.
	 */
	public static EnviarActivity self;
	//DATOS DE LA APP
	private long restantesDia = 0;
	private ActionBar actionBar;
	private ProgressDialog progDialogNuevos = null;
	private checkConnect detectconnection;
	/**
	 * Ids (longs) of the selected friends, in click order; the guest row's -5 is tracked by the
	 * guest flag and guestJson instead. The resend button treats a serialized "[]" with no guest
	 * as nothing selected.
	 */
	private JSONArray amigosResend = new JSONArray();
	private long imageId = 0;
	private EditText TextoResendPostal,etSearchResend;
	private Button btnSearchResend,btnResend,btnCancelResend;
	/**
	 * Created only in llenandoElementos.onPostExecute; the search watcher and row clicks call into
	 * it and rely on the list having loaded first.
	 */
	private adapterResendPaper adapterAmigosPaper;
	/**
	 * The list the adapter shows: either the full backup or the current search result, refilled in
	 * place so the adapter keeps the same list object.
	 */
	private List<amigos> amigosResendList;
	private List<amigos> amigosSearchTemp;
	/**
	 * Filled on the background thread by llenandoElementos, then copied into the shown list and
	 * the backup on the UI thread.
	 */
	private List<amigos> amigosResendTemp;
	/**
	 * Full unfiltered rows; the search box filters from here and restores from here when cleared.
	 */
	private List<amigos> amigosResendRespaldo;
	//guest
	private JSONObject guestJson = new JSONObject();
	/**
	 * Fields of the guest dialog; they are cleared whenever the guest is cancelled or deselected,
	 * so the next guest starts blank.
	 */
	private EditText guestNombre,guestApellido,guestDireccion,guestDeptoDir,guestNumeroDir;
	/**
	 * Its positive button is rewired in onShow so a failed validation keeps the dialog open.
	 */
	private AlertDialog mDialogDireccion;
	private LinearLayout layoutMessage;
	private Spinner regionGuestSelector,comunaGuestSelector;
	private EditText mensajeImagen;
	private List<amigos> amigosSearch;
	//Handler para el gif
	private Handler mUIThreadHandler = new Handler();
	private GIFView gif_preview_data ;
	private RelativeLayout contenedorReenviar;
	//objetos de usuario
	private moduloUsuario modUser;
	private moduloAmigos modAmigos;
	private moduloAlbum modAlbum;
	private moduloRegion modRegion;
	//recuadro de ubicacion del guest
	private Region ubicacionGuest;
	//guest
	private boolean guest = false;
	//progress dialog reenviar
	private ProgressDialog progDialogReEnviar = null;
	/**
	 * Read once in onCreate; when false no list or handlers are built and only a toast is shown.
	 */
	private Boolean InternetAvailable = false;

	//Parallax
	private ParallaxListView gvResendPostal;
	//region y comuna
	private String listTotalRegionesEdit,listActualComunas;
	//respuesta con la lista de amigos
	JSONObject jsonObjectListAmigosNuevos = null; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reenviar_postal);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// Published before anything else so code holding EnviarActivity.self reaches this
		// instance.
		self = this;
		//inicio variables que usa el modulo
		modUser = new moduloUsuario(this);
		modAmigos = new moduloAmigos(this);
		modAlbum = new moduloAlbum(this);
		modRegion = new moduloRegion(this);
		//inidio GIFviews
		gif_preview_data = (GIFView) findViewById(R.id.gif_preview_resend);
		//contenedor de vista
		contenedorReenviar =(RelativeLayout) findViewById(R.id.contenedor_resend_all);
		//actionsBar
		actionBar = getSupportActionBar();
		// setDisplayOptions replaces every other display option with DISPLAY_SHOW_HOME.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setIcon(R.drawable.ic_logo_bar);
		//orientacion
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		//funcion para revisar conexion a internet
		detectconnection = new checkConnect(this);
		//prueba hay internet desde la clase CheckConnect
		InternetAvailable = detectconnection.InternetConnecting();
		//cancelar el reenvio
		btnCancelResend = (Button) findViewById(R.id.btnCancelResend);
		btnCancelResend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Everything below depends on the network, so with no connection the screen shows only the
		// cancel button.
		if (InternetAvailable) {
			//recibe desde cualquier Activity los datos
			
			if (getIntent().getExtras() !=null) {
				// Without extras imageId stays 0, and that value is what reenviarPostal receives.
				this.imageId = getIntent().getExtras().getLong("imageId");
			}
			//handler para generar el gif
			mUIThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//inicia las variables de amigos
					amigosSearch = new ArrayList<amigos>();
					// Runs on the UI thread 600 ms after onCreate, through mUIThreadHandler; all
					// list-related fields and handlers are only set from here, so they are null
					// during that window.
					amigosResendList = new ArrayList<amigos>();
					amigosResendTemp = new ArrayList<amigos>();
					amigosResendRespaldo = new ArrayList<amigos>();
					amigosSearchTemp = new ArrayList<amigos>();
					//gridViewAmigos
					gvResendPostal = (ParallaxListView)findViewById(R.id.gridViewSearchResend);
					//cargar el header a la listview Reenviar Postal
					LayoutInflater inflater = (LayoutInflater) getSystemService (
							Context.LAYOUT_INFLATER_SERVICE);
					View listHeader = inflater.inflate(R.layout.header_resend_postal, null, false);
					//datos del header
					layoutMessage = (LinearLayout) listHeader.findViewById(R.id.layoutContentMensajeResend);
					TextoResendPostal = (EditText) listHeader.findViewById(R.id.messageResendET);
					etSearchResend = (EditText) listHeader.findViewById(R.id.editTextSearchAmigoResendPostal);
					//efecto paralax
					gvResendPostal.addParallaxedHeaderView(listHeader);
					//cuadro de busqueda de amigos
					etSearchResend.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// The field's length decides: any text filters, an empty field
							// restores the full backup list.
							if (s.length() >= 1) { //si hay mas de 1 caracter
								//lista temporal de amigos 
								List<amigos> tempArrayList = new ArrayList<amigos>();
								// Case-insensitive substring match on the name; typing "an" keeps
								// every row whose lowercase name contains "an", including the
								// user's own row and the "invita un amigo" row if they match.
								for (amigos amigo : amigosResendRespaldo) {
									if (amigo.nombre.toLowerCase().contains(s.toString().toLowerCase())) {
										tempArrayList.add(amigo);
									}
								}
								// The message header is hidden while a filter is active and shown
								// again when the box is emptied.
								if (layoutMessage.getVisibility() == View.VISIBLE) {
									layoutMessage.setVisibility(View.GONE);
								}
								// The list is refilled in place rather than replaced, because the
								// adapter holds a reference to this exact list.
								amigosResendList.clear();
								amigosResendList.addAll(tempArrayList);
							}else if (s.length() == 0) {
								amigosResendList.clear();
								amigosResendList.addAll(amigosResendRespaldo);
								if (layoutMessage.getVisibility() == View.GONE) {
									layoutMessage.setVisibility(View.VISIBLE);
								}
								
							}
							//verifica que amigos estan seleccionados y lo pone en el array
							long amigosLength = amigosResend.length();
							// Filtering changes row positions, so all checks are cleared and
							// rebuilt from amigosResend by matching ids to their new index in the
							// shown list.
							adapterAmigosPaper.restoreChecked();
							for (int i = 0;i<amigosLength;i++) {
								for (amigos amigo : amigosResendList) {
									try {
										// Ids are compared as strings, so the long 42 in
										// amigosResend matches a friend whose idAmigo prints as
										// "42".
										if (String.valueOf(amigo.idAmigo).equals(amigosResend.get(i).toString())) {
											adapterAmigosPaper.toggleCheckedTrue(amigosResendList.indexOf(amigo));
										}
										//es guest
										if (guest && String.valueOf(amigo.idAmigo).equals("-5")) {
											adapterAmigosPaper.toggleCheckedTrue(amigosResendList.indexOf(amigo));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// A single refresh after all check changes redraws the rows once.
							adapterAmigosPaper.notifyDataSetChanged();
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {}
						
						@Override
						public void afterTextChanged(Editable s) {}
					});
					//final accion de enviar mensaje
					btnResend = (Button) findViewById(R.id.btnOkResend);
					btnResend.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// At least one friend or a guest is required; an empty array
							// serializes as "[]".
							if (amigosResend.toString().equals("[]") && !guest) {
								Toast.makeText(EnviarActivity.this, "debe agregar por lo menos un amigo o un invitado", Toast.LENGTH_SHORT).show();
							}else {
								progDialogReEnviar = ProgressDialog.show(EnviarActivity.this,"", "ENVIANDO POSTAL ...", true);
								// reenviarPostal is called directly on the UI thread; the screen
								// closes only when it returns true, and on false the dialog is
								// dismissed and the selection kept for a retry.
								if (modAlbum.reenviarPostal(imageId,TextoResendPostal.getText().toString(),amigosResend,guest,guestJson)) {
									progDialogReEnviar.dismiss();
									finish();		
								}else{
									progDialogReEnviar.dismiss();
								}
							}
							
						}
					});
					//postales restantes total
					restantesDia = modAlbum.postalesRestantes();

					// Holds the region and comuna ids chosen in the guest dialog; 0 means not
					// chosen, and validation rejects values ≤ 0.
					ubicacionGuest = new Region();
					//generar alerta de  ubicacion
					AlertDialog.Builder builderDireccion = new AlertDialog.Builder(EnviarActivity.this);
			        LayoutInflater inflaterDireccion = getLayoutInflater();
			        View dialoglayoutDireccion = inflaterDireccion.inflate(R.layout.new_guest, null);
			        builderDireccion.setView(dialoglayoutDireccion);
			        builderDireccion.setTitle("Agregar invitado");
					guestNombre = (EditText)dialoglayoutDireccion.findViewById(R.id.etNombreGuest);
					guestApellido = (EditText)dialoglayoutDireccion.findViewById(R.id.etApellidoGuest);
					guestDireccion = (EditText)dialoglayoutDireccion.findViewById(R.id.DireccionGuest);
					guestNumeroDir =(EditText) dialoglayoutDireccion.findViewById(R.id.NumeroGuest);
					guestDeptoDir =(EditText) dialoglayoutDireccion.findViewById(R.id.DeptoGuest);
					regionGuestSelector = (Spinner)dialoglayoutDireccion.findViewById(R.id.spinnerRegionGuest);
					//llamar a Json de regiones para llenar el spinerRegiones
					listTotalRegionesEdit = modRegion.getRegiones();
					List<String> RegionesList = new ArrayList<String>();			
					// Index 0 is a placeholder, so the spinner's position 0 always means no
					// region.
					RegionesList.add(0, "Seleccione Region");					
							try {
								JSONArray jsonArray = new JSONArray(listTotalRegionesEdit);
								for (int i=0;i<jsonArray.length();i++) {
									JSONObject jsonArrayItemProv = null;
									try {
										jsonArrayItemProv = new JSONObject(jsonArray.getString(i));
										try {
											// Each region is inserted at the index equal to its
											// id, so the spinner position equals the region id;
											// this needs ids to arrive so that each id is at most
											// the current size (e.g. ids 1, 2, 3 in order),
											// otherwise List.add throws IndexOutOfBoundsException,
											// which the JSONException handlers do not catch.
											RegionesList.add(Integer.parseInt(jsonArrayItemProv.getString("id")), jsonArrayItemProv.getString("nombre"));	
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							}catch (JSONException e) {
								e.printStackTrace();
							}
					
					
					// The same dropdown layout is passed as item layout and dropdown layout.
					ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(EnviarActivity.this,
					        android.R.layout.simple_spinner_dropdown_item, RegionesList);
					regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					regionGuestSelector.setAdapter(regionAdapter);
					comunaGuestSelector = (Spinner)dialoglayoutDireccion.findViewById(R.id.spinnerComunaGuest);
					List<String> comunasList = new ArrayList<String>();
					comunasList.add(0, "Seleccione comuna");
					ArrayAdapter<String> comunaAdapter = new ArrayAdapter<String>(EnviarActivity.this,
					        android.R.layout.simple_spinner_dropdown_item, comunasList);
							comunaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					comunaGuestSelector.setAdapter(comunaAdapter);
					// The comuna spinner stays disabled until a real region is picked.
					comunaGuestSelector.setEnabled(false);
					//si el region guest esta en 0 la comuna no se enciende
					regionGuestSelector.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// The region is matched back to its id by its display name, not by
							// position.
							String itemRegion = parent.getItemAtPosition(position).toString();
							// Clearing the adapter first keeps the old region's comunas from
							// staying selectable while the new list loads, and the old comuna id
							// goes with them.
							comunaGuestSelector.setAdapter(null);
							// The old comuna list is dropped and the chosen comuna reset to 0, so
							// a comuna from a previous region can never pass validation.
							ubicacionGuest.setComunaUser(0);
							// For an ArrayAdapter the row id equals the position, so id > 0 skips
							// the "Seleccione Region" placeholder.
							if (id>0) {
									comunaGuestSelector.setEnabled(true);
									try {
										JSONArray jsonArray = new JSONArray(listTotalRegionesEdit);
										for (int i=0;i<jsonArray.length();i++) {
											JSONObject jsonArrayItemProv = new JSONObject(jsonArray.getString(i));
											// First name match wins; the break stops at the first
											// region with this name.
											if (jsonArrayItemProv.getString("nombre").equals(itemRegion)) {
												ubicacionGuest.setRegionUser(Long.parseLong(jsonArrayItemProv.getString("id")));
												break;
											}
										}
										// Comunas are fetched for the region id just set, and
										// listActualComunas is kept so the comuna listener can map
										// names back to ids.
										listActualComunas = modRegion.getComuna(ubicacionGuest.getRegionUser());
										List<String> comunasList = new ArrayList<String>();
										comunasList.add(0, "Seleccione comuna");										
										JSONArray jsonArray1 = new JSONArray(listActualComunas);
										for (int i=0;i<jsonArray1.length();i++) {
											JSONObject jsonArrayItemProv = null;
											jsonArrayItemProv = new JSONObject(jsonArray1.getString(i));
											comunasList.add(jsonArrayItemProv.getString("nombre"));
										}
												
										// comunas
										ArrayAdapter<String> comunaAdapter = new ArrayAdapter<String>(EnviarActivity.this,
												android.R.layout.simple_spinner_dropdown_item, comunasList);
												comunaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
												comunaGuestSelector.setAdapter(comunaAdapter);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}else{
								// Choosing the placeholder again resets the comuna spinner to its
								// placeholder only and disables it.
								List<String> comunasList = new ArrayList<String>();
								comunasList.add(0, "Seleccione comuna");								
										// comunas
										ArrayAdapter<String> comunaAdapter = new ArrayAdapter<String>(EnviarActivity.this,
												android.R.layout.simple_spinner_dropdown_item, comunasList);
												comunaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
												comunaGuestSelector.setAdapter(comunaAdapter);
										comunaGuestSelector.setEnabled(false);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						} 
					});
					//spinner de comunas
					comunaGuestSelector.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							String  itemComuna = parent.getItemAtPosition(position).toString();
							Log.d("id", String.valueOf(id));
							// Position 0 is the "Seleccione comuna" placeholder and leaves the
							// comuna id at 0.
							if (id > 0) {
								JSONArray jsonArray;
								try {
									jsonArray = new JSONArray(listActualComunas);
									for (int i=0;i<jsonArray.length();i++) {
										JSONObject jsonArrayItemProv;
										jsonArrayItemProv = new JSONObject(jsonArray.getString(i));
										// The comuna id is found by name inside the list fetched
										// for the current region.
										if (jsonArrayItemProv.getString("nombre").equals(itemComuna)) {
											ubicacionGuest.setComunaUser(Long.parseLong(jsonArrayItemProv.getString("id")));
											Log.d("comuna seleccionada", String.valueOf(ubicacionGuest.getComunaUser()));
											break;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {	
						}		
					});
					// No listener here; the real OK handler is attached in onShow so that clicking
					// OK does not close the dialog automatically.
					builderDireccion.setPositiveButton("OK", null);
					// Cancel clears the form, unsets the guest and cancels the dialog, which also
					// fires any OnCancelListener set by the row click.
					builderDireccion.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//restaurar datos
							guestDireccion.setText("");
							guestNombre.setText("");
							guestApellido.setText("");
							regionGuestSelector.setSelection(0);
							comunaGuestSelector.setSelection(0);
							guest = false;
							dialog.cancel();
						}
					});
					mDialogDireccion = builderDireccion.create();
					mDialogDireccion.setOnShowListener(new DialogInterface.OnShowListener() {
					    @Override
					    public void onShow(DialogInterface dialog) {
					        // The positive button only exists once the dialog is shown, so its
					        // listener is attached here.
					        Button b = mDialogDireccion.getButton(AlertDialog.BUTTON_POSITIVE);
					        b.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {
					                // Every field except the apartment must be filled, and both
					                // spinners must hold real ids.
					                if (guestDireccion.getText().toString().equals("") 
					                		|| guestNumeroDir.getText().toString().equals("")
					                		||  ubicacionGuest.getRegionUser()<=0
					                		|| ubicacionGuest.getComunaUser()<=0
					                		|| guestNombre.getText().toString().equals("")
					                		|| guestApellido.getText().toString().equals("")
					                		
					                		) {
					                	Toast.makeText(EnviarActivity.this, "solo el departamento puede quedar en blanco", Toast.LENGTH_SHORT).show();
									}else{
										// A fresh object each time, so accumulate never turns a
										// key into an array from an earlier guest.
										guestJson = new JSONObject();
										try {
											guestJson.accumulate("region", ubicacionGuest.getRegionUser());
											guestJson.accumulate("commune", ubicacionGuest.getComunaUser());
											// Street, number and apartment are joined with "¬";
											// "Prat", "120" and an empty apartment give
											// "Prat¬120¬".
											guestJson.accumulate("addressi", guestDireccion.getText().toString()+"¬"+guestNumeroDir.getText().toString()+"¬"+guestDeptoDir.getText().toString());
											guestJson.accumulate("nombre", guestNombre.getText().toString());
											guestJson.accumulate("apellido", guestApellido.getText().toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// The guest flag becomes true only after validation
										// passes, and the resend button then accepts a guest with
										// no friends.
										guest=true;
					                    mDialogDireccion.dismiss();	
									}
					                
					            }
					        });
					    }
					});
					
					
					
					//click a los elementos del listview reenviar
					gvResendPostal.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
							CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.checkTextViewPostal);
							// The row's checkbox state decides whether this click selects or
							// deselects.
							if (!ctv.isChecked() ) {
								// The row is checked first and unchecked again below if the daily
								// limit is reached.
								adapterAmigosPaper.toggleCheckedTrue((int) id);
								//si no sobrepasa
								if (amigosResend.length() < restantesDia) {
									// Row tags hold the row's id; -5 is the guest placeholder row,
									// which opens the address dialog instead of adding an id.
									if (Long.parseLong(view.getTag().toString())==-5) {
										mDialogDireccion.show();
										// A new cancel listener is set on every guest click;
										// cancelling undoes the guest: clears the form, unchecks
										// the row and sets guest to false.
										mDialogDireccion.setOnCancelListener(new OnCancelListener() {			
											@Override
											public void onCancel(DialogInterface dialog) {
												view.setBackgroundColor(getResources().getColor(R.color.BLANCO));
												guestDireccion.setText("");
												guestNumeroDir.setText("");
												guestDeptoDir.setText("");
												guestNombre.setText("");
												guestApellido.setText("");
												regionGuestSelector.setSelection(0);
												comunaGuestSelector.setSelection(0);
												//eliminar el elemento que se haya creado
												try {
													// RemoveJSONArray returns a new array, so the field
													// is reassigned after each removal.
													for (int i = 0;i<amigosResend.length();i++) {
														if ( amigosResend.get(i).toString().equals("-5") ) {
															amigosResend = RemoveJSONArray(amigosResend, i);
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												guest=false;
												adapterAmigosPaper.toggleCheckedFalse((int) id);
												adapterAmigosPaper.notifyDataSetChanged();
											}
										});
									}else{
										// Friends are stored by id as longs, matching the string
										// comparison used in the search watcher.
										amigosResend.put(Long.parseLong(view.getTag().toString()));
									}
									view.setBackgroundColor(getResources().getColor(R.color.BG_SEARCH_FRIENDS));
								} else {
									// Over the limit: the check made above is undone and the row
									// colour reset.
									adapterAmigosPaper.toggleCheckedFalse((int) id);
									view.setBackgroundColor(getResources().getColor(R.color.BLANCO));
									Toast.makeText(EnviarActivity.this, "te quedan solo "+restantesDia+" para enviar", Toast.LENGTH_SHORT).show();
								}
								adapterAmigosPaper.notifyDataSetChanged();
								
								
							}else{
								adapterAmigosPaper.toggleCheckedFalse((int) id);
								view.setBackgroundColor(getResources().getColor(R.color.BLANCO));
								// Deselecting the guest row clears the form and the flag;
								// guestJson keeps its last contents but is ignored while guest is
								// false.
								if (Long.parseLong(view.getTag().toString())==-5) {
									guestDireccion.setText("");
									guestNumeroDir.setText("");
									guestDeptoDir.setText("");
									guestNombre.setText("");
									guestApellido.setText("");
									regionGuestSelector.setSelection(0);
									comunaGuestSelector.setSelection(0);
									guest=false;
								}else{
									//eliminar del array
									try {
										// Removes the entry whose string form equals the row's
										// tag.
										for (int i = 0;i<amigosResend.length();i++) {
											if ( amigosResend.get(i).toString().equals(view.getTag().toString()) ) {
												amigosResend = RemoveJSONArray(amigosResend, i);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								adapterAmigosPaper.notifyDataSetChanged();
							}
						}
					});
					//llenar el grid
					llenarGridAmigos();
				}
				//timer del handler
			}, 600);
		}else{
			Toast.makeText(this, "no hay internet", Toast.LENGTH_LONG).show();
		}
	}
	//Quitar objeto de JSONArray
	private static JSONArray RemoveJSONArray(JSONArray allArray, int pos){
		 
		  // Builds a copy of every element except the one at pos; a pos outside the array returns
		  // a full copy.
		  JSONArray finalArray = new JSONArray();
		 
		  try {
		   for(int i=0; i < allArray.length(); i++){
		    if(i != pos)
		     finalArray.put(allArray.get(i));
		   }
		  }
		  catch (Exception e) {
		   e.printStackTrace();
		  }
		  return finalArray;
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only when the screen is closing, the reverse slide animation matches the one set in
		// onCreate.
		if (isFinishing()) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_enviar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Tab navigation goes through the main screen's TabHost, so MainApp.self must be set while
		// this screen is open.
		TabHost tabHostMain = MainApp.self.getTabHost();
		switch (id) {
			case R.id.menu_amigos:
				// Tab index 3 is where the friends and add-friend entries both lead; the screen
				// then closes to reveal it.
				tabHostMain.setCurrentTab(3);
				finish();
				break;
			case R.id.menu_ayuda:
				Intent intentAyuda = new Intent();
				intentAyuda.setAction(Intent.ACTION_VIEW); 
				intentAyuda.addCategory(Intent.CATEGORY_BROWSABLE);
				intentAyuda.setData(Uri.parse(getString(R.string.url_ayuda)));
				startActivity(intentAyuda);
				break;
			case R.id.menu_termycond:
				Intent intentTerm = new Intent();
				intentTerm.setAction(Intent.ACTION_VIEW); 
				intentTerm.addCategory(Intent.CATEGORY_BROWSABLE);
				intentTerm.setData(Uri.parse(getString(R.string.url_termycond)));
				startActivity(intentTerm);
				break;
			case R.id.menu_plopriva:
				Intent intentPol = new Intent();
				intentPol.setAction(Intent.ACTION_VIEW);
				intentPol.addCategory(Intent.CATEGORY_BROWSABLE);
				intentPol.setData(Uri.parse(getString(R.string.url_priv)));
				startActivity(intentPol);
				break;
			case R.id.menu_setting:
				Intent goEditIntent = new Intent(getApplicationContext(),EditActivity.class);
				goEditIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(goEditIntent);
				break;
			case R.id.menu_logout:
				modUser.cerrarSesion();
				break;
			case android.R.id.home:
				// The home button selects tab 0 and closes this screen.
				tabHostMain.setCurrentTab(0);
				finish();
				break;
			case R.id.btnSearchBarra:
				//redireccion a search
				Intent goSearchIntent = new Intent(getApplicationContext(),searchActivity.class);
				goSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(goSearchIntent);
				break;
			case R.id.btnAddAmigoBarra:
				//redireccion Amigos aca hay que ir a la pestana
				tabHostMain.setCurrentTab(3);
				finish();
				break;	
			default:
				break;
		}
		// The base class still receives every item after the switch.
		return super.onOptionsItemSelected(item);
	}
	
	//llenar la lista de amigos
	public void llenarGridAmigos(){
		//primera llamada opcion 5
			try {
				//buscar nuevos
				jsonObjectListAmigosNuevos = new JSONObject(modAmigos.modulollamarAmigos(5, 1));
				// The response code "e" decides the path: 1 loads rows in the background, 0
				// reports an internal error, and any other number reports a connection error.
				String respuesta = jsonObjectListAmigosNuevos.getString("e");
				if (Integer.parseInt(respuesta)==1) {
					//siguiente metodo recolectar los datos CARGAR ADAPTER
					new llenandoElementos().execute();
				}else if (Integer.parseInt(respuesta)==0) {
					if (progDialogNuevos != null) {
						progDialogNuevos.dismiss();
					}
					Toast.makeText(EnviarActivity.this,"Ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
				}else{
					if (progDialogNuevos != null) {
						progDialogNuevos.dismiss();
					}
					Toast.makeText(EnviarActivity.this, "Error de conexion", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	//progreso
	private void tareaLarga()
	{
		try
		{
			// Sleeps 100 ms, so 20 friends add at least two seconds to the background load while
			// the loading GIF stays visible.
			Thread.sleep(100);
		}
		catch(InterruptedException e)
		{}
	}
	
	/**
	 * Builds the rows off the UI thread in doInBackground and binds them to the list in
	 * onPostExecute, which runs on the UI thread.
	 */
	private class llenandoElementos extends AsyncTask<Void, Integer, Boolean>{
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The temp list is emptied first so a repeated load does not duplicate rows. Rows
				// are then added in a fixed order: the user's own row (type -1), the guest
				// placeholder with id -5, then the friends from "r".
				amigosResendTemp.clear();
		    	JSONArray jsonArray = new JSONArray(jsonObjectListAmigosNuevos.getString("r"));
		    	//primer caso agregar al usuario actual
		    	amigosResendTemp.add(new amigos(Login.userApp.getNombre()+" "+Login.userApp.getApellido(), Login.userApp.getUrl_avatar().replace("\\/", "/"), Login.userApp.getUser_id(), -1,0));
		    	//fin primer caso
		    	//datos de los nuevos amigos
		    	long lengthAmigos = jsonArray.length();
		    	//agregar a un invitado
		    	amigosResendTemp.add(new amigos("invita un amigo", "imgInvitar", -5, 1,0));
		    	// Each friend costs one tareaLarga sleep before parsing.
		    	for (int i = 0;i<lengthAmigos;i++) {
		    		tareaLarga();
		    		JSONObject jsonArrayItemProv = new JSONObject(jsonArray.getString(i)); 
		    		// Friend avatar URLs have backslashes stripped and "_m" replaced with "_s",
		    		// e.g. "a\/b_m.jpg" becomes "a/b_s.jpg".
		    		amigosResendTemp.add(new amigos(jsonArrayItemProv.getString("nombre")+" "+jsonArrayItemProv.getString("apellido"), jsonArrayItemProv.getString("avatar_url").replace("\\", "").replace("_m", "_s"), jsonArrayItemProv.getLong("user_id"), 1,0));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returns true even after a JSONException, so the rows parsed before the error are
			// still shown.
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result==true) {
				amigosResendList.clear();
				amigosResendRespaldo.clear();
				// The backup and the shown list get the same rows, so clearing the search later
				// restores exactly this set.
				amigosResendRespaldo.addAll(amigosResendTemp);
				amigosResendList.addAll(amigosResendTemp);
				adapterAmigosPaper = new adapterResendPaper(EnviarActivity.this, amigosResendList);
				gvResendPostal.setAdapter(adapterAmigosPaper);
				//quitar el gifview
				if (gif_preview_data.getVisibility()==View.VISIBLE) {
					gif_preview_data.setVisibility(View.GONE);
					contenedorReenviar.setVisibility(View.VISIBLE);
				}					
			}
		}
		@Override
		protected void onCancelled() {
			// Shows a toast if the load task is cancelled.
			Toast.makeText(EnviarActivity.this, "carga cancelada!", Toast.LENGTH_SHORT).show();
		}		
	}
}
