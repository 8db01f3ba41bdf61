/*
 * Collects a user's profile over two pages of a ViewFlipper and sends it in one JSON request. The
 * first page takes name and surname plus either a verification code or a region, comuna and street
 * address. The second page takes birth date and sex. The next button, the back key and the
 * action-bar up arrow move between pages with slide animations and swap which of the two buttons
 * shows. The visibility of the address block is the shared switch: a code that moduloPerfil
 * accepts hides the block, and both the page check and the request builder read it to choose
 * between sending "code" or "location". Region and comuna spinners are filled from JSON text
 * returned by moduloRegion, the chosen ids are kept in a Region object, and a reply of success
 * opens the main screens and closes this one.
 */
package tellafen.ale.fotoapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scroll listener interface is implemented with empty callbacks at the end of the class; the
 * behaviour lives in the listeners wired up in onCreate.
 */
public class LlenarDatosActivity extends ActionBarActivity implements
	     AbsListView.OnScrollListener {
	
	/**
	 * Holds the most recently created instance, assigned at the start of onCreate.
	 */
	public static LlenarDatosActivity self;
	
	/**
	 * Raw JSON array text of every region, read once in onCreate and parsed again on each region
	 * pick to map a name back to its id.
	 */
	static String listTotalRegiones;
	/**
	 * JSON array text of the comunas for the region picked last; the comuna listener searches it
	 * by name to find the comuna id.
	 */
	static String listActualComunas;
	
		static volatile String respuestaServidorRegiones = "NC"; //solicitud de informacion de regiones 
	    static volatile String respuestaServidorProvincias = "NC"; //solicitud de informacion de provicias
	    static volatile String respuestaServidorComunas = "NC"; //solicirud de informacion de comunas
	    static volatile String respuestaServidorPasos = "NC"; 
	    static volatile String respuestaServidorCodVerif = "NC"; 
	    static volatile String respuestaServidorCerrarSesion = "NC"; 
	    
	moduloRegion modRegion;
	public moduloUsuario modUser;
	private moduloPerfil modPerfil;
	
			
	
	//DatePicker variables
    private ViewFlipper vistaContenedor;
    private TextView edadSeleccionada;
    private ImageButton openCalendar;
    static final int DATE_DIALOG_ID = 0;
    private TextView codigoExito;
    
     // variables para guardar la fecha de nacimiento seleccionada
    private int mDay;
    /**
     * Zero-based month as Calendar and DatePickerDialog use it, so March is 2.
     */
    private int mMonth;
    private int mYear;
    
    private ActionBar actionBar;
    private Button irPasoGeneral;
    private Button finalizarPasosGeneral;
   
    private RadioGroup sexSelector;
    
    private EditText codigoVerif;
    
	private EditText nombreUser;
	private EditText apellidoUser;
	private Button firstPostalUser;
	private EditText direccionUser;
	private EditText numeroDireccion;
	private EditText deptoDireccion;
    
	
	//variables para guardar valor de sexo
	private funciones_generales funciones = new funciones_generales(); //contiene las opciones generales para validar, convertir y comprobar sobre los datos
	private Integer sexoSeleccionado = 3; //3: hombre; 2: mujer; por defecto sera hombre
	/**
	 * Birth date as milliseconds since the epoch; 0 means no date has been accepted yet, and the
	 * finish button refuses to send while it is 0.
	 */
	private long valorEdad = 0;

	    //cargar information en combos multipes
		private List comunasList;
		private SessionManager session;

		private Spinner regionSelector;
		private Spinner comunaSelector;
		
		/**
		 * Carries the picked region and comuna ids; leaving page one needs both above zero when
		 * the address block is shown.
		 */
		Region ubicacion; // objeto de region
	
		private JSONObject jsonObjectRegiones = new JSONObject(); 
	    private JSONObject jsonObjectComunas = new JSONObject(); 
	    
	    private JSONObject jsonUserData = new JSONObject(); 
	    private JSONObject jsonLocationData = new JSONObject(); 
	    private JSONObject jsonSession = new JSONObject(); 
	    private JSONObject jsonFinPasos = new JSONObject(); 
	    private JSONObject jsonPasos = new JSONObject(); 
	    
	    
	    /**
	     * Only stores the picked date; updateDisplay then decides whether the age is accepted.
	     */
	    private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                updateDisplay();
	            }
	    };
	    /**
	     * Turns the stored date into the birth-date value and the label, padding day and month to
	     * two digits so the text always parses as yyyy-MM-dd.
	     */
	    public void updateDisplay() {
	        // Month is 0 based, so you have to add 1
	    	String dayView = mDay+""; //method1 to convert int to String
	    	String monthView = (mMonth+1)+""; //method 2 to convert int to String

	        if(mDay < 10){
	        	dayView = "0".concat(mDay+""); //method1 to convert int to String
	        }
	        if(mMonth+1 < 10){
	        	monthView = "0".concat((mMonth+1)+""); //method 2 to convert int to String
	        }
	  
	        // The date is accepted only when funciones.getEdad returns true; on refusal valorEdad
	        // and the label keep their previous values, so a date accepted earlier still stands.
	        if(funciones.getEdad(mYear, mMonth, mDay)){
	        
	        	// Example: picking 5 March 1990 gives mMonth 2, so monthView "03" and dayView
	        	// "05"; "1990-03-05" is parsed as midnight in the zone set below, and that
	        	// instant's milliseconds become valorEdad.
	        	SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
	            formatoDelTexto.setTimeZone(TimeZone.getTimeZone("IST"));
	            Date fecha = null;
	            try {
	                fecha = formatoDelTexto.parse(mYear+"-"+monthView+"-"+dayView);
	            } catch (ParseException ex) {
	                ex.printStackTrace();
	            }
	            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
	            formatter.setTimeZone(TimeZone.getTimeZone("IST"));
	            long nowLong = fecha.getTime();
	            valorEdad = nowLong;
	            
	            
	        	// The label shows the accepted date as day-month-year, here "05-03-1990".
	        	edadSeleccionada.setText(
		                new StringBuilder()
		                        // Month is 0 based so add 1
		                		.append(dayView).append("-")
		                		.append(monthView).append("-")
		                        .append(mYear)); 	
	        	}else{
	        		Toast.makeText(this, "su edad debe ser mayor a 18 para registrarse", Toast.LENGTH_SHORT).show();
	        	}
	    }
	  

	

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_llenar_datos);
		
		// Set before any module or view is built, so the static reference exists for the whole
		// life of the instance.
		self = this;
		//instanciar los Mudulos
		modPerfil = new moduloPerfil(getApplicationContext());
		
		//mostrar icono en el actionbar
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setIcon(R.drawable.ic_logo_bar);
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        // Session, region and user modules are built from the application context, not the
        // activity, so they do not hold on to this screen.
        session = new SessionManager(getApplicationContext());
        modRegion  = new moduloRegion(getApplicationContext());
        modUser = new moduloUsuario(getApplicationContext());        
        
        
        sexSelector = (RadioGroup) findViewById(R.id.radioGroupSex);
        // Only the two known radio ids change the value; any other id leaves the previous choice,
        // starting from the default of 3.
        sexSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radioSexHombre:
					sexoSeleccionado = 3;
					break;
					
				case R.id.radioSexMujer:
					sexoSeleccionado = 2;
					break;
				}
				
			}
		}); 
        
        codigoVerif = (EditText)findViewById(R.id.llenarCodigoVerificacion);
        final LinearLayout direccionLlenado = (LinearLayout)findViewById(R.id.content_direccion_llenado);
        codigoExito = (TextView)findViewById(R.id.tvCodigoExito);
        
        codigoVerif.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The code is checked whenever the field holds ten or more characters, typed or
				// pasted; a shorter field shows the address block again and hides the success
				// label.
				if(s.length() > 9){
					// When the code is accepted, hiding the address block is what later makes the
					// page check ask only for names and makes the request send "code" instead of
					// "location".
					if(modPerfil.validarCodigo(s.toString())){
						direccionLlenado.setVisibility(View.GONE); //borrar la opcion de escribir ubicacion !! 
						codigoExito.setVisibility(View.VISIBLE); //seteo por codigo correcto !
						
					}else{
						direccionLlenado.setVisibility(View.VISIBLE); //escribir ubicacion !!
						codigoExito.setVisibility(View.GONE); //desactivar codigo usuario
					}
				}else{
					direccionLlenado.setVisibility(View.VISIBLE);
					codigoExito.setVisibility(View.GONE);
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// A fresh Region per screen; its ids are compared against zero before the first page may
		// be left.
		ubicacion = new Region();
        //seleccionar REGION
        regionSelector = (Spinner) findViewById(R.id.spinnerRegionesPasos);
        listTotalRegiones = modRegion.getRegiones();       
        List<String> RegionesList = new ArrayList<String>();
        // Position 0 is a prompt, so real regions start at position 1 and their spinner item ids
        // are 1 and up.
        RegionesList.add(0, "Seleccione Region");
        
		// If the whole text fails to parse, the spinner shows only the prompt; a single bad item
		// is skipped by the inner catch.
		try {
			JSONArray jsonArray = new JSONArray(listTotalRegiones);
			for(int i = 0; i < jsonArray.length(); i++){
				try {
					JSONObject jsonArrayItem = new JSONObject(jsonArray.getString(i));
					// Each region is inserted at the index equal to its id, which needs ids
					// arriving as 1, 2, 3 in order so each index is at most the current list size.
					RegionesList.add(Integer.parseInt(jsonArrayItem.getString("id")), jsonArrayItem.getString("nombre"));
				} catch (JSONException e) {
				
					e.printStackTrace();
				}			
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
        
        
        
        // ArrayAdapter uses the position as the item id, which is why the listeners below can
        // treat id 0 as the prompt.
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,RegionesList); 
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        regionSelector.setAdapter(regionAdapter); //indentificar listView para accionar el adaptador
        
        comunaSelector = (Spinner) findViewById(R.id.spinnerComunaPasos);
        comunasList = new ArrayList();
        comunasList.add(0, "Seleccione comuna");        // Creating adapter for spinner 
        ArrayAdapter dataAdapterComuna = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, comunasList); // Drop down layout style - list view with radio button 
        dataAdapterComuna.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comunaSelector.setAdapter(dataAdapterComuna); //indentificar listView para accionar el adaptador
        // The comuna spinner stays disabled, showing only its prompt, until a real region is
        // picked.
        comunaSelector.setEnabled(false);
        
        regionSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		String itemRegion = parent.getItemAtPosition(position).toString(); 
        		// Clears the comuna list, and the comuna picked in the previous region, before the
        		// list is rebuilt for the new region or reset to the prompt.
        		comunaSelector.setAdapter(null);
        		ubicacion.setComunaUser(0);
                // id equals the position here, so 0 is the "Seleccione Region" prompt.
                if(id > 0){
        			comunaSelector.setEnabled(true);
                	try {
                		
                		// The region id is found by matching the shown name against the JSON, not
                		// from the position; the first entry with that name wins.
                		JSONArray jsonArray = new JSONArray(listTotalRegiones);
                		for(int i = 0; i < jsonArray.length(); i++){
                			JSONObject jsonArrayItem = new JSONObject(jsonArray.getString(i));
        					if(jsonArrayItem.getString("nombre").equals(itemRegion)){
        						ubicacion.setRegionUser(Long.parseLong(jsonArrayItem.getString("id")));
								break;
							}
						}

						// Replaces the stored comuna JSON so the comuna listener searches the list
						// for this region.
						listActualComunas = modRegion.getComuna(ubicacion.getRegionUser());
	                    
           
						// Comunas are appended after the prompt in the order the JSON lists them,
						// so the JSON's first comuna sits at position 1.
						comunasList = new ArrayList();
	    		        comunasList.add(0, "Seleccione comuna");		        
	                    JSONArray jsonArray1 = new JSONArray(listActualComunas);
						for(int i = 0; i < jsonArray1.length(); i++){
							JSONObject jsonArrayItemProv = new JSONObject(jsonArray1.getString(i));
							comunasList.add(jsonArrayItemProv.getString("nombre"));
						}
						
	                    ArrayAdapter dataAdapterComuna = new ArrayAdapter(LlenarDatosActivity.this, android.R.layout.simple_spinner_dropdown_item, comunasList); // Drop down layout style - list view with radio button 
	                    dataAdapterComuna.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                    
	                    comunaSelector.setAdapter(dataAdapterComuna); //indentificar listView para accionar el adaptador
					} catch (JSONException e) {
						e.printStackTrace();
					}				

                }else{ 
            		// Picking the prompt resets the comuna list and disables it; the region id of
            		// an earlier pick stays in ubicacion, but the page check still fails because
            		// the comuna id was set to 0 above.
            		comunasList = new ArrayList();
	    	        comunasList.add(0, "Seleccione comuna");
	    	        // Creating adapter for spinner 
	    	        ArrayAdapter dataAdapterComuna = new ArrayAdapter(LlenarDatosActivity.this, android.R.layout.simple_spinner_dropdown_item, comunasList); // Drop down layout style - list view with radio button 
	    	        dataAdapterComuna.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	        comunaSelector.setAdapter(dataAdapterComuna); //indentificar listView para accionar el adaptador
	    	        comunaSelector.setEnabled(false);
                } 
            }           
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
     
		comunaSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String itemComuna = parent.getItemAtPosition(position).toString(); 
				Log.d("id", String.valueOf(id));
				// The prompt at position 0 changes nothing; any other pick looks up the comuna id
				// by its name in listActualComunas.
				if(id > 0){
					
					try {
						JSONArray jsonArray = new JSONArray(listActualComunas);
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonArrayItem = new JSONObject(jsonArray.getString(i));
							if(jsonArrayItem.getString("nombre").equals(itemComuna)){
								ubicacion.setComunaUser(Long.parseLong(jsonArrayItem.getString("id")));
								Log.d("comuna seleccionada", String.valueOf(ubicacion.getComunaUser()));
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

        irPasoGeneral = (Button)findViewById(R.id.irPasoGeneral);
        finalizarPasosGeneral = (Button) findViewById(R.id.finalizarPasosGeneral);
        vistaContenedor = (ViewFlipper) findViewById(R.id.flipper_llenadoDatos);
        // The EditText fields read in this listener are looked up further down in onCreate; that
        // works because a click can only arrive after onCreate has returned.
        irPasoGeneral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// establecer las acciones de animaciones
				vistaContenedor.setInAnimation(inFromRightAnimation());
				vistaContenedor.setOutAnimation(outToLeftAnimation());
				//parte donde se analiza que los campos esten llenos antes de mostrar la siguiente vista
				//primera vista con datos de ubicacion visibles (sin codigo valido)
				if(vistaContenedor.getDisplayedChild()==0 && direccionLlenado.getVisibility()==View.VISIBLE){
					// The apartment field is optional and is never checked.
					if (nombreUser.getText().toString().equals("") || apellidoUser.getText().toString().equals("") ||
							direccionUser.getText().toString().equals("")|| 
							numeroDireccion.getText().toString().equals("") || ubicacion.getRegionUser() <= 0 || ubicacion.getComunaUser() <=0) {
						Toast.makeText(getApplicationContext(),
								"El nombre, apellido y la direccion completa son obligatorios", Toast.LENGTH_LONG).show();
						
						if(nombreUser.getText().toString().equals("")){
							nombreUser.requestFocus();
						}else if(apellidoUser.getText().toString().equals("")){
							apellidoUser.requestFocus();
						}else if(ubicacion.getRegionUser() > 0){
							comunaSelector.clearFocus();
						}else if(ubicacion.getComunaUser() > 0){
							regionSelector.clearFocus();
						}else if(direccionUser.getText().toString().equals("")){
							direccionUser.requestFocus();
						}else if(numeroDireccion.getText().toString().equals("")){
							numeroDireccion.requestFocus();
						}	
					}else{
						// Moving on shows the up arrow, hides the next button while keeping its
						// space, shows the finish button, closes the keyboard and flips to the
						// second page.
						actionBar.setDisplayHomeAsUpEnabled(true);
						irPasoGeneral.setVisibility(View.INVISIBLE);
						finalizarPasosGeneral.setVisibility(View.VISIBLE);				
						hideSoftKeyboard();
						vistaContenedor.showNext();
					}
				}else if(vistaContenedor.getDisplayedChild()==0 && direccionLlenado.getVisibility()==View.GONE){
						// With an accepted code only the name and surname must be filled.
						if (nombreUser.getText().toString().equals("") || apellidoUser.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(),
									"El nombre y el apellido son obligatorios", Toast.LENGTH_LONG).show();						
							if(nombreUser.getText().toString().equals("")){
								nombreUser.requestFocus();
							}else if(apellidoUser.getText().toString().equals("")){
								apellidoUser.requestFocus();
							}
						}else{
							actionBar.setDisplayHomeAsUpEnabled(true);
							irPasoGeneral.setVisibility(View.INVISIBLE);
							finalizarPasosGeneral.setVisibility(View.VISIBLE);				
							hideSoftKeyboard();
							vistaContenedor.showNext();
						}
					
				}
				/*cuando ingresa un codigo la vista cambia acortanddo la cantidad de opciones pero pasara igual que cuando pulsa el boton
				como el layout tiene su valor en visible o gone podemos averiguar si tiene codigo o no */ 				

			}
		});
        
        
       

        // These lookups must stay inside onCreate, since the click listeners above and the finish
        // handler read the fields.
        nombreUser = (EditText)findViewById(R.id.NombreRegistro);
        apellidoUser = (EditText)findViewById(R.id.ApellidoRegistro);  
        direccionUser = (EditText)findViewById(R.id.DireccionLlenado);
        numeroDireccion = (EditText) findViewById(R.id.etNumeroDireccion);
        deptoDireccion = (EditText) findViewById(R.id.etDeptoDireccion);        
      
        //DatePicker initLoad 
        openCalendar = (ImageButton)findViewById(R.id.BtnSelectEdad);
        // updateDisplay writes to it once a date is picked.
        edadSeleccionada = (TextView)findViewById(R.id.textViewEdadSeleccionada); 
        // The label and the calendar button both open the same managed date dialog.
        edadSeleccionada.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID); //set date for birthday user.
				
			}
		});
        openCalendar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID); //set date for birthday user.
				
			}
		});
        
      
    
        // get the current date
        final Calendar c = Calendar.getInstance();
        // The picker opens on today's date until the user picks one; the label stays empty and
        // valorEdad 0 until a date at least 18 years back is picked.
        mYear = c.get(Calendar.YEAR);
        // Seeds the date fields with today, which is where the picker opens the first time.
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        
        finalizarPasosGeneral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing is sent until updateDisplay has accepted a birth date.
				if(valorEdad == 0){
					Toast.makeText(getApplicationContext(), "su edad debe ser mayor a 18 para registrarse", Toast.LENGTH_SHORT).show();
					return;
				}
				// Fresh objects on each click matter because accumulate on a key that already
				// exists turns its value into an array, so a second attempt would otherwise send
				// doubled fields.
				jsonUserData = new JSONObject();
				jsonLocationData = new JSONObject();
				jsonSession = new JSONObject();
				jsonPasos = new JSONObject();
				
				// The same visibility switch as in the page check decides whether the location
				// object is filled.
				if(direccionLlenado.getVisibility() == View.GONE){
					//user todos los datos del usuario, menos la ubicacion porque tiene codigo y osn algo como {"code": 1235-1840-1638}
					
					try {
						jsonUserData.accumulate("nombre", nombreUser.getText().toString());
						jsonUserData.accumulate("apellido", apellidoUser.getText().toString());
						jsonUserData.accumulate("fecha_nac", valorEdad);
						jsonUserData.accumulate("sexo", sexoSeleccionado);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if(direccionLlenado.getVisibility() == View.VISIBLE){
					//user todos los datos del usuario, incluyendo la ubicacion  y osn algo como {"user":{}, "location":{{"addressi":{}}}}
					
					try {
						jsonUserData.accumulate("nombre", nombreUser.getText().toString());
						jsonUserData.accumulate("apellido", apellidoUser.getText().toString());
						jsonUserData.accumulate("fecha_nac", valorEdad);
						jsonUserData.accumulate("sexo", sexoSeleccionado);
						
						jsonLocationData.accumulate("region", ubicacion.getRegionUser());
						jsonLocationData.accumulate("commune", ubicacion.getComunaUser());
						// Street, number and apartment are joined with the same separator escape;
						// an empty apartment still leaves a trailing separator, so the value
						// always has three parts.
						jsonLocationData.accumulate("addressi", direccionUser.getText().toString()+"\254"+numeroDireccion.getText()+"\254"+deptoDireccion.getText().toString());						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}	
				
				//toda esta funcion es comun a ambas posibilidades
				JSONObject jsonDevice = new JSONObject();
				  JSONObject jsonObjectSessionActual = new JSONObject();
				  
				  try {			
						// prepara informaciond del dispositivo
						jsonDevice.accumulate("type", "android");
						jsonDevice.accumulate("os", funciones.getDeviceVersion());
						jsonDevice.accumulate("model", funciones.getDeviceName());
						
						 // The stored session details are parsed as JSON and must hold a numeric
						 // "id" and a "hash", which is sent as "token".
						 jsonObjectSessionActual = new JSONObject(String.valueOf(session.getUserDetails()));
						 // Any JSONException in this block skips the rest of it, yet the request
						 // below is still sent with whatever jsonPasos holds by then.
						 jsonSession.accumulate("id", jsonObjectSessionActual.getLong("id"));
						 jsonSession.accumulate("token", jsonObjectSessionActual.getString("hash"));
						 
						 /*
						 {
								  "session":{
								    "id": 98,
								    "token": 632218746
								  },
								  "code":1235-1235-1235-1234,
								  "user":{
								    "nombre":"juan",
								    "apellido":"perez",
								    "sexo":2,
								    "fecha_nac":1342424886963
								  },
								  "device":{
								    "type": "android",
								    "model": "samsung s5",
								    "os": "android 4.4.1",
								  },
								  "a":1
								}
								
								*/
						 
						 
						 jsonPasos.accumulate("session", jsonSession); //genero json con informacion de sesion
						 jsonPasos.accumulate("user", jsonUserData); //genero json con informacion de usuario
						 jsonPasos.accumulate("device", jsonDevice); //genero json con informacion de dispositivo
						 // Exactly one of "code" or "location" is added, matching the branch
						 // chosen above.
						 if(direccionLlenado.getVisibility() == View.GONE){
							 jsonPasos.accumulate("code", codigoVerif.getText().toString());
						 }else if(direccionLlenado.getVisibility() == View.VISIBLE){
							 jsonPasos.accumulate("location", jsonLocationData);
						 }
						 
						 jsonPasos.accumulate("a", 1);
						 
						} catch (JSONException e) {
							e.printStackTrace();
						}
				  try {
					// modPerfil.finPasos takes the request as JSON text and its reply is read here
					// as JSON with a field "e".
					JSONObject jsonagendarResult = new JSONObject(modPerfil.finPasos(jsonPasos.toString())); //enviar informacion network
					String respuesta = jsonagendarResult.getString("e");					
					
					// "e" of 1 means accepted, 0 a data error, and any other number is shown as a
					// connection error.
					if(Integer.parseInt(respuesta) == 1){
						Toast.makeText(getApplicationContext(), "Gracias, ahora puedes usar tellaFen :)", Toast.LENGTH_LONG).show();
			            // MainApp is started first and cercanos_first_time after it, so the latter
			            // is placed above it; finish then removes this screen from the back stack.
			            Intent IntentIrApp = new Intent(LlenarDatosActivity.this, MainApp.class);			
			            startActivity(IntentIrApp);	
			            
			            Intent intentSugerir = new Intent(LlenarDatosActivity.this, cercanos_first_time.class);			 			            
			            startActivity(intentSugerir);	
			            
			            finish();
					}else if(Integer.parseInt(respuesta) == 0) {
						Toast.makeText(getApplicationContext(), "error en recepcion de datos", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "Error de conexion", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
        
	}

	/**
	 * Clears focus on every text field, then asks the input method manager to hide the keyboard
	 * for each field's window.
	 */
	protected void hideSoftKeyboard() {
		nombreUser.clearFocus();
		apellidoUser.clearFocus();
		direccionUser.clearFocus();
		codigoVerif.clearFocus();
		numeroDireccion.clearFocus();
		deptoDireccion.clearFocus();
		
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(nombreUser.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(apellidoUser.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(direccionUser.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(codigoVerif.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(numeroDireccion.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(deptoDireccion.getWindowToken(), 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_llenar_datos, menu);
		return true;
	}
	
	
	/**
	 * With showDialog the activity builds the dialog once per id and shows that same instance
	 * again, so the date passed here is the one held on the first open.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        switch (id) {
        case DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth ,mDay);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
	
	
	
	
    /**
     * The back key is always consumed here; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Leaving the second page removes the up arrow, since the first page has no page
        	// before it.
        	if(vistaContenedor.getDisplayedChild()==1){ //estoy en la vista numero 2
        		actionBar.setDisplayHomeAsUpEnabled(false);
        	}
        	// On the first page back closes the screen.
        	if(vistaContenedor.getDisplayedChild()==0){ //estoy en la vista numero 1
        		finish();
        	}
        	
			vistaContenedor.setInAnimation(inFromLeftAnimation());
			vistaContenedor.setOutAnimation(outToRightAnimation());
        	vistaContenedor.showPrevious();
        	// After stepping back the next button returns and the finish button hides, unless the
        	// page now shown has index 2.
        	if(!(vistaContenedor.getDisplayedChild()==2)){
    			irPasoGeneral.setVisibility(View.VISIBLE);
    			finalizarPasosGeneral.setVisibility(View.INVISIBLE);        		
        	}
        	
        	break;

        default:
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }
	

    /**
     * The up arrow steps back like the back key but does not close the screen, and it still falls
     * through to the superclass call.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
        	if(vistaContenedor.getDisplayedChild()==1){ //estoy en la vista numero 2
        		actionBar.setDisplayHomeAsUpEnabled(false);
        	}

			vistaContenedor.setInAnimation(inFromLeftAnimation());
			vistaContenedor.setOutAnimation(outToRightAnimation());
			vistaContenedor.showPrevious();
        	if(!(vistaContenedor.getDisplayedChild()==2)){
    			irPasoGeneral.setVisibility(View.VISIBLE);
    			finalizarPasosGeneral.setVisibility(View.INVISIBLE);        		
        	}
		}

		// Logout ends the session through moduloUsuario and closes this screen.
		if (id == R.id.menu_logout) {			
			modUser.cerrarSesion();
            finish();			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
    
    // These are the Animation for The ViewFlipper
	private Animation inFromRightAnimation() {

		// Slides a page in from one parent width to the right over 500 ms, speeding up; used with
		// outToLeftAnimation when moving forward.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight; 
	}

	private Animation outToLeftAnimation() {
		// Slides the current page out one parent width to the left, the partner of
		// inFromRightAnimation.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		// Mirror of the forward pair: the earlier page comes in from the left when going back.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		// Pushes the current page out to the right when going back.
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	 /**
	  * Requires at least 9 characters before asking moduloPerfil; shorter input shows a toast and
	  * returns false.
	  */
	 private boolean validarCodigo(){
		 boolean codigo = false;
		 
		 // Length above 8 means nine or more characters, one fewer than the text watcher's
		 // threshold of ten.
		 if(codigoVerif.getText().length() > 8){
			 codigo = modPerfil.validarCodigo(codigoVerif.getText().toString());
		 }else{
			Toast.makeText(this, "el codigo no tiene el largo solicitado", Toast.LENGTH_SHORT).show(); 
		 }
		 return codigo;
	 }	

	/**
	 * Empty bodies only satisfy AbsListView.OnScrollListener.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
}
