/*
 * Shows a picture framed on a white 1697 by 1131 canvas and lets the user choose who receives it
 * before moving on to the message screen. onCreate decodes the image named in the intent and
 * builds a guest-address dialog, whose region spinner refills the comuna spinner. It then wires
 * the recipient list and the search box, fetches the friend list on the calling thread, and fills
 * the list on a background task. Selected friend ids collect in listaAmigos, capped by
 * restantesDia, while a single guest is kept apart in guestJson and the guest flag. The next-menu
 * action packs both into a JSON string and starts AddTextPostal with the image extras passed
 * along.
 */
package tellafen.ale.fotoapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding all selection state in fields shared by the click, search, dialog and
 * async-task callbacks, so every callback reads and rewrites the same listaAmigos, guest and
 * adapterAmigos.
 */
public class PreviewPapper extends ActionBarActivity  {

    /**
     * Ids of the checked friends, stored as longs and sent as "users"; the invite item (-5) is
     * tracked by the guest flag instead of being counted here.
     */
    private JSONArray listaAmigos = new JSONArray();
    /**
     * Guest data built by the dialog's OK button, sent as "guest" only while guest is true.
     */
    private JSONObject guestJson =new JSONObject();
    /**
     * Region and commune ids picked in the guest dialog; 0 means nothing chosen, and the OK button
     * requires both to be above 0.
     */
    private Region ubicacionGuest;
    private boolean guest = false;
    private Spinner regionGuestSelector,comunaGuestSelector;
    private EditText guestNombre,guestApellido,guestDireccion,guestNumDireccion,guestDeptoDireccion,buscarAmigoPostal;

    private ImageView ivPreviewPapper;
    private ActionBar actionBar;
    private Button enviarFoto;
    /**
     * Raw JSON text of all regions and of the current region's communes, kept so the spinner
     * listeners can map a chosen name back to its id.
     */
    private String listTotalRegionesEdit,listActualComunas;
    private Uri uriImagen;
    private JSONObject jsonObjectImagenPostal;
    private JSONObject jsonObjectEnviarPostal;
    private Dialog mDialog;
    private Dialog mDialogDireccion;
    List<amigos> amigosData;
    List<amigos> amigosDataTest;
    private ListView gvAmigosData;
    adapterPaper adapterAmigos;
    moduloUsuario modUser;
    moduloPerfil modPerfil;
    /**
     * Static handle to the latest instance, set in onCreate.
     */
    public static PreviewPapper self;
    private GIFView gif_preview_amigos;
    LinearLayout contentDataPreview;
    ArrayList<amigos> tempArrayList;
    final int PIC_CROP = 2;
    final int SELECT_PICTURE = 3;
    SessionManager session;
    /**
     * Limit read from modAlbum.postalesRestantes() in onCreate; a new friend can only be checked
     * while listaAmigos holds fewer ids than this.
     */
    private long restantesDia=0;
    moduloAlbum modAlbum;
    moduloAmigos modAmigo;
    moduloRegion modRegion;
    private ProgressDialog progDialogPreview = null;
    ProgressDialog progDialogEnviar =null;
    /**
     * previo and amigoPrevio mark a friend id passed in through the "amigoPrevio" extra that
     * should start out checked; a nonzero value turns previo on.
     */
    private boolean previo=false;
    private long amigoPrevio=0;
    /**
     * When set by the "eraseAfter" extra, onDestroy deletes the image at uriImagen if the file at
     * fileFinal still exists.
     */
    private boolean estadoErase=false;
    private String fileFinal = "";
    private funciones_generales funciones = new funciones_generales();
    /**
     * Friend-list response, written by llenarGridAmigos and read later by llenandoElementos, so
     * the task must only run after this is set.
     */
    JSONObject jsonObjectListAmigosNuevos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_papper);
        self =this;
        modUser = new moduloUsuario(getApplicationContext());
        modPerfil = new moduloPerfil(getApplicationContext());
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        gif_preview_amigos = (GIFView) findViewById(R.id.gif_list_preview_paper_amigos);

        contentDataPreview = (LinearLayout) findViewById(R.id.linearContentPreviewPapper);
        // Shown before any loading starts; llenarGridAmigos dismisses it on each of its outcomes.
        progDialogPreview = ProgressDialog.show(PreviewPapper.this, "",
                " Conectando...", true);
        session = new SessionManager(getApplicationContext());
        modAlbum = new moduloAlbum(getApplicationContext());
        modAmigo = new moduloAmigos(getApplicationContext());
        modRegion = new moduloRegion(getApplicationContext());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        buscarAmigoPostal = (EditText) findViewById(R.id.editTextSearchAmigoEnviarPostal);
        ivPreviewPapper = (ImageView) findViewById(R.id.imgViewSelectedPostal);

        // A missing "amigoPrevio" extra reads as 0, which leaves previo false.
        if(getIntent().getExtras()!=null){
            Bundle recogerDatos = getIntent().getExtras();
            amigoPrevio = recogerDatos.getLong("amigoPrevio");
            if(amigoPrevio!=0){
                previo=true;
            }
        }

        // The image is processed only when the "desdeGaleria" Uri is present; otherwise a toast is
        // shown and the screen goes on without a picture.
        if(getIntent().getExtras()!=null && getIntent().getExtras().getParcelable("desdeGaleria")!=null) {
            Bundle recogerDatos = getIntent().getExtras();
            estadoErase = recogerDatos.getBoolean("eraseAfter");
            Log.d("erase after",String.valueOf(estadoErase));
            fileFinal = recogerDatos.getString("pathData");
            uriImagen = recogerDatos.getParcelable("desdeGaleria");
            try {
                // Decodes the whole stream at full size before scaling; a decode failure that is
                // not an IOException is not caught by the handler below.
                InputStream is= getContentResolver().openInputStream(uriImagen);
                BufferedInputStream bis = new BufferedInputStream(is);
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                // Portrait images are scaled to height 1131 and centered horizontally on the white
                // canvas; the width comes from funciones.getScala with mode 2.
                if(bitmap.getHeight() > bitmap.getWidth()){
                    bitmap = Bitmap.createScaledBitmap(bitmap,funciones.getScala(bitmap.getWidth(), bitmap.getHeight(),2),1131, true);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, (1697-bitmap.getWidth())/2, 0, null);
                    ivPreviewPapper.setImageBitmap(bmpWithBorder);
                }else if(bitmap.getHeight() == bitmap.getWidth()){
                    bitmap = Bitmap.createScaledBitmap(bitmap,1131,1131, true);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, (1697-bitmap.getWidth())/2, 0, null);
                    ivPreviewPapper.setImageBitmap(bmpWithBorder);
                }else{
                    // Landscape images are scaled to width 1697, with height from getScala mode 1,
                    // and centered vertically by (1131 - height) / 2.
                    bitmap = Bitmap.createScaledBitmap(bitmap,1697,funciones.getScala(bitmap.getWidth(), bitmap.getHeight(),1), true);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, (1131-bitmap.getHeight())/2, null);
                    ivPreviewPapper.setImageBitmap(bmpWithBorder);
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(this, "Error en procesamiento de imagen, por favor intente nuevamente", Toast.LENGTH_LONG).show();
                // A read failure closes the screen right away, so no recipient list is loaded.
                finish();
            }
        }else{
            Toast.makeText(this,"No llegó imagen",Toast.LENGTH_SHORT).show();
        }

        // Read once here; the limit does not change while the screen stays open.
        restantesDia = modAlbum.postalesRestantes();
        modPerfil.getPerfil();


        ubicacionGuest = new Region();
        final AlertDialog.Builder builderDireccion = new AlertDialog.Builder(this);
        LayoutInflater inflaterDireccion = getLayoutInflater();
        //nueva dirección

        View dialoglayoutDireccion = inflaterDireccion.inflate(R.layout.new_guest,null);

        builderDireccion.setView(null);
        builderDireccion.setView(dialoglayoutDireccion);
        builderDireccion.setTitle("Datos de invitado");

        //definiendo los componentes;
        guestNombre = (EditText)dialoglayoutDireccion.findViewById(R.id.etNombreGuest);
        guestApellido = (EditText)dialoglayoutDireccion.findViewById(R.id.etApellidoGuest);
        guestDireccion = (EditText)dialoglayoutDireccion.findViewById(R.id.DireccionGuest);
        guestNumDireccion = (EditText)dialoglayoutDireccion.findViewById(R.id.NumeroGuest);
        guestDeptoDireccion = (EditText)dialoglayoutDireccion.findViewById(R.id.DeptoGuest);
        regionGuestSelector = (Spinner) dialoglayoutDireccion.findViewById(R.id.spinnerRegionGuest);
        // Cached for the region listener, which parses this same text again to map names back to
        // ids.
        listTotalRegionesEdit = modRegion.getRegiones();
        List<String> RegionesList = new ArrayList<String>();
        // Position 0 is a placeholder, so the ArrayAdapter item id 0 later means no region.
        RegionesList.add(0,"Seleccione Region");
        try {
            JSONArray jsonArray = new JSONArray(modRegion.getRegiones());
            for(int i = 0 ; i < jsonArray.length();i++){
                JSONObject jsonArrayItem = new JSONObject(jsonArray.getString(i));
                // Each name is inserted at the index equal to its region id, so a region's spinner
                // position matches its id. With ids 1, 2, 3 arriving in that order, the list
                // becomes placeholder, 1, 2, 3. An id larger than the list's current size would
                // throw IndexOutOfBoundsException, which this JSONException handler does not
                // catch.
                RegionesList.add(Integer.parseInt(jsonArrayItem.getString("id")) ,jsonArrayItem.getString("nombre"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,RegionesList);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionGuestSelector.setAdapter(regionAdapter);


        comunaGuestSelector = (Spinner) dialoglayoutDireccion.findViewById(R.id.spinnerComunaGuest);

        List<String> comunasList = new ArrayList<String>();
        comunasList.add(0,"Seleccione comuna");
        ArrayAdapter<String> comunaAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,comunasList);
        comunaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comunaGuestSelector.setAdapter(comunaAdapter);
        // The comuna spinner stays disabled until a real region is picked.
        comunaGuestSelector.setEnabled(false);
        regionGuestSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // ArrayAdapter item ids equal positions, so id > 0 skips the placeholder. The region
            // id is found by matching the name, not the position, and then the commune list for
            // that id is fetched and shown.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String  itemRegion = parent.getItemAtPosition(position).toString();
                // The old comuna adapter, and the old comuna id, are dropped before the lookup, so
                // if parsing fails below the spinner is left with no adapter at all.
                comunaGuestSelector.setAdapter(null);
                ubicacionGuest.setComunaUser(0);
                if(id > 0){
                    comunaGuestSelector.setEnabled(true);
                    try {

                        JSONArray jsonArray = new JSONArray(listTotalRegionesEdit);
                        for(int i = 0 ; i < jsonArray.length();i++){
                            JSONObject jsonArrayItem = new JSONObject(jsonArray.getString(i));
                            if(jsonArrayItem.getString("nombre").equals(itemRegion)){
                                ubicacionGuest.setRegionUser(Long.parseLong(jsonArrayItem.getString("id")));
                                Log.d("region seleccionada",String.valueOf(ubicacionGuest.getRegionUser()));
                                break;
                            }
                        }

                        // Uses whatever region id the name loop set; if no name matched, the
                        // previous region id stays.
                        listActualComunas = modRegion.getComuna(ubicacionGuest.getRegionUser());
                        List<String> comunasList = new ArrayList<String>();
                        comunasList.add(0,"Seleccione comuna");
                        JSONArray jsonArray1 = new JSONArray(listActualComunas);
                        for(int i = 0 ; i < jsonArray1.length();i++){
                            JSONObject jsonArrayItem = new JSONObject(jsonArray1.getString(i));
                            comunasList.add(jsonArrayItem.getString("nombre"));
                        }
                        ArrayAdapter<String> comunaAdapter = new ArrayAdapter<String>(PreviewPapper.this,android.R.layout.simple_spinner_dropdown_item,comunasList);
                        comunaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        comunaGuestSelector.setAdapter(comunaAdapter);






                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Choosing the placeholder resets the comuna spinner to its single placeholder
                    // entry and disables it again.
                    List<String> comunasList = new ArrayList<String>();
                    comunasList.add(0,"Seleccione comuna");
                    ArrayAdapter<String> comunaAdapter = new ArrayAdapter<String>(PreviewPapper.this,android.R.layout.simple_spinner_dropdown_item,comunasList);
                    comunaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    comunaGuestSelector.setAdapter(comunaAdapter);
                    comunaGuestSelector.setEnabled(false);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        comunaGuestSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Resolves the chosen commune name to its id through the JSON cached in
            // listActualComunas; the placeholder (id 0) leaves the commune id at the 0 set by the
            // region listener.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String  itemComuna = parent.getItemAtPosition(position).toString();
                Log.d("id",String.valueOf(id));
                if(id > 0){
                    try {
                        JSONArray jsonArray = new JSONArray(listActualComunas);
                        for(int i = 0 ; i < jsonArray.length();i++){
                            JSONObject jsonArrayItem = new JSONObject(jsonArray.getString(i));
                            if(jsonArrayItem.getString("nombre").equals(itemComuna)){
                                ubicacionGuest.setComunaUser(Long.parseLong(jsonArrayItem.getString("id")));
                                Log.d("comuna seleccionada",String.valueOf(ubicacionGuest.getComunaUser()));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        builderDireccion.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Street, number, first name, last name, region and commune are all required,
                // while the apartment field is optional. When any is missing, only a toast is
                // shown and guest stays false.
                if(!guestDireccion.getText().toString().equals("") && !guestNumDireccion.getText().toString().equals("") && ubicacionGuest.getRegionUser()>0 && ubicacionGuest.getComunaUser()>0 && !guestNombre.getText().toString().equals("") && !guestApellido.getText().toString().equals("") ) {
                    // A fresh object each time, because accumulate on an existing key would turn
                    // its value into an array.
                    guestJson = new JSONObject();
                    try {
                        guestJson.accumulate("region",ubicacionGuest.getRegionUser());
                        guestJson.accumulate("commune",ubicacionGuest.getComunaUser());
                        // Street, number and apartment are joined with "¬". For example, "Av X",
                        // "12", "B" gives "Av X¬12¬B".
                        guestJson.accumulate("addressi",guestDireccion.getText().toString()+"¬"+guestNumDireccion.getText().toString()+"¬"+guestDeptoDireccion.getText().toString());
                        guestJson.accumulate("nombre",guestNombre.getText().toString());
                        guestJson.accumulate("apellido",guestApellido.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // From here on, the next-menu action sends the guest even if listaAmigos is
                    // empty.
                    guest = true;
                    dialog.dismiss();
                }else{
                    Toast.makeText(PreviewPapper.this,"debe ingresar todos los datos para invitar a alguien",Toast.LENGTH_SHORT).show();
                }
            }
        });
        builderDireccion.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                guestDireccion.setText("");
                guestNombre.setText("");
                guestApellido.setText("");
                guestNumDireccion.setText("");
                regionGuestSelector.setSelection(0);
                comunaGuestSelector.setSelection(0);
                // cancel() fires the OnCancelListener that the list's click handler sets, which
                // unchecks the invite item.
                dialog.cancel();
            }
        });

        // Built once and reused each time the invite item is tapped; its fields keep their values
        // between showings unless a reset clears them.
        mDialogDireccion= builderDireccion.create();






        amigosData = new ArrayList<>();
        gvAmigosData = (ListView) findViewById(R.id.gridViewSearchEnviarPostalData);
        // Checked state is driven by adapterAmigos.toggleChecked; the background color marks
        // selection in the view.
        gvAmigosData.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE);

        gvAmigosData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override

            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The CheckedTextView shows the state before this click: not checked means the
                // click selects, checked means it deselects.
                CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.checkTextViewPostal);
                if (!ctv.isChecked()) {
                    // The item is toggled first and toggled back in the quota branch below. For
                    // example, with restantesDia = 3, a third friend is accepted while two ids are
                    // stored, and at three the click is undone with a toast.
                    adapterAmigos.toggleChecked(position);
                    if (listaAmigos.length() < restantesDia) {
                        // -5 es el item "invita un amigo": pide los datos del invitado
                        if(Long.parseLong(view.getTag().toString())==-5){
                            mDialogDireccion.show();
                            // Set again on each selection of the invite item, replacing the
                            // previous listener; cancelling clears the form, restores the white
                            // background and unchecks the item at this position.
                            mDialogDireccion.setOnCancelListener(new DialogInterface.OnCancelListener(){
                                @TargetApi(Build.VERSION_CODES.KITKAT)

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    view.setBackgroundColor(getResources().getColor(R.color.BLANCO));
                                    guestDireccion.setText("");
                                    guestNumDireccion.setText("");
                                    guestNombre.setText("");
                                    guestApellido.setText("");
                                    regionGuestSelector.setSelection(0);
                                    comunaGuestSelector.setSelection(0);
                                    int totalLista = listaAmigos.length();
                                    for(int i = 0 ; i < totalLista; i++){
                                        try {
                                            if (listaAmigos.get(i).toString().equals("-5")) {
                                                listaAmigos = RemoveJSONArray(listaAmigos, i);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    adapterAmigos.toggleChecked(position);

                                }
                            });
                        }else{
                            // The view tag holds the friend id as text; it is parsed to long so
                            // the array matches the values put in from amigoPrevio.
                            listaAmigos.put(Long.parseLong(view.getTag().toString()));
                        }
                        view.setBackgroundColor(getResources().getColor(R.color.BG_SEARCH_FRIENDS));
                    }else{
                        adapterAmigos.toggleChecked(position);
                        view.setBackgroundColor(getResources().getColor(R.color.BLANCO));
                        Toast.makeText(PreviewPapper.this, "te quedan solo "+restantesDia+" para enviar", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // Deselecting removes the id from listaAmigos. If it was the preselected
                    // friend, previo is cleared and amigoPrevio is set to -6 so it no longer
                    // matches any tag.
                    adapterAmigos.toggleChecked(position);
                    view.setBackgroundColor(getResources().getColor(R.color.BLANCO));
                    if(Long.parseLong(view.getTag().toString())!=-5){
                        int totalLista = listaAmigos.length();
                        for(int i = 0 ; i < totalLista; i++){
                            try {
                                if(listaAmigos.get(i).toString().equals(view.getTag().toString())){
                                    listaAmigos = RemoveJSONArray(listaAmigos,i);
                                }

                                if(String.valueOf(amigoPrevio).equals(view.getTag().toString())){
                                    previo=false;
                                    amigoPrevio=-6;
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }else{
                        // Deselecting the invite item drops the guest and clears the form, so the
                        // next selection starts empty.
                        guest = false;
                        guestDireccion.setText("");
                        guestNumDireccion.setText("");
                        guestNombre.setText("");
                        guestApellido.setText("");
                        regionGuestSelector.setSelection(0);
                        comunaGuestSelector.setSelection(0);
                    }


                }

            }
        });

        tempArrayList = new ArrayList<amigos>();
        buscarAmigoPostal.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text length decides: any text filters, an empty field restores the full
                // list.
                if (s.length() >= 1) {
                    // Filters by case-insensitive substring of the name; for example, "an" matches
                    // "Ana" and "JUAN". A new adapter has no checks, so every id still in
                    // listaAmigos is checked again by its index in the filtered list.
                    ArrayList<amigos> tempArrayList = new ArrayList<amigos>();
                    for (amigos amigo : amigosData) {
                        if (amigo.nombre.toLowerCase().contains(s.toString().toLowerCase())) {
                            tempArrayList.add(amigo);
                        }
                    }

                    // The preview image is hidden while filtering to leave room for the results
                    // and shown again once the field is empty.
                    ivPreviewPapper.setVisibility(View.GONE);
                    adapterAmigos = new adapterPaper(PreviewPapper.this, tempArrayList);
                    gvAmigosData.setAdapter(adapterAmigos);
                    try {
                        for(int i = 0;i < listaAmigos.length() ; i++){
                            for (amigos amigo : tempArrayList) {
                                if(String.valueOf(amigo.idAmigo).equals(listaAmigos.get(i).toString())){
                                    adapterAmigos.toggleChecked(tempArrayList.indexOf(amigo));
                                }
                             }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (s.length() == 0) {

                    // Restores the full list and replays the checks from listaAmigos, because the
                    // rebuilt adapter starts with none checked.
                    adapterAmigos = new adapterPaper(PreviewPapper.this, amigosData);
                    gvAmigosData.setAdapter(adapterAmigos);
                    try {
                        for(int i = 0;i < listaAmigos.length() ; i++){
                            for (amigos amigo : amigosData) {

                                if(String.valueOf(amigo.idAmigo).equals(listaAmigos.get(i).toString())){
                                    adapterAmigos.toggleChecked(amigosData.indexOf(amigo));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (ivPreviewPapper.getVisibility() == View.GONE) {
                        ivPreviewPapper.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Added before loading, so onPostExecute can find it in listaAmigos and check that row.
        if(previo){
            listaAmigos.put(amigoPrevio);
        }
        // Only the friend list field and the shared adapter state are used by the method; the
        // other arguments do not change its behavior.
        llenarGridAmigos(gvAmigosData, amigosData, "postal", this);


    }
    /**
     * Returns a new array without the element at pos, since this code does not rely on
     * JSONArray.remove. For example, [7, 9, 4] with pos 1 gives [7, 4]; a pos outside the range
     * returns a full copy.
     */
    private static JSONArray RemoveJSONArray(JSONArray allArray, int pos) {
        JSONArray finalArray = new JSONArray();
        try {

            for (int i = 0; i < allArray.length(); i++) {
                if (i != pos) {
                    finalArray.put(allArray.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalArray;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reverse slide runs only when the activity is leaving, not when it is just paused.
        if(isFinishing())
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Calls modAmigo.modulollamarAmigos(5, 1) on the calling thread and reads the field "e" of the
     * reply: 1 starts the list-filling task, 0 shows an internal-problem toast, and any other
     * value shows a connection error. The progress dialog is dismissed on every path, including a
     * JSON parse failure.
     */
    public void llenarGridAmigos(ListView gv, List list, String tipoItem, Context contexts) {
        String respuesta;
        try {
            jsonObjectListAmigosNuevos = new JSONObject(modAmigo.modulollamarAmigos(5, 1));
            respuesta = jsonObjectListAmigosNuevos.getString("e");
            if (Integer.parseInt(respuesta) == 1) {
                llenandoElementos dataElem = new llenandoElementos();
                // Started before the dialog is dismissed; the task draws its own loading GIF until
                // the list is ready.
                dataElem.execute();
                progDialogPreview.dismiss();

            } else if (Integer.parseInt(respuesta) == 0) {
                progDialogPreview.dismiss();
                Toast.makeText(PreviewPapper.this, "Ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
            } else {
                progDialogPreview.dismiss();
                Toast.makeText(PreviewPapper.this, "Error de conexion", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            progDialogPreview.dismiss();

        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes through the content resolver using uriImagen, while the existence check uses the
        // file path given in "pathData".
        if(estadoErase){
            File file = new File(fileFinal);
            if(file.exists()){
                getContentResolver().delete(uriImagen, null, null);
            }
        }
    }
    /**
     * Pauses the background thread 100 ms for each friend, so 20 friends take at least 2 seconds
     * to load.
     */
    private void tareaLarga() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }
    /**
     * Builds amigosData off the UI thread and then binds it to the ListView on the UI thread.
     */
    private class llenandoElementos extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONArray jsonArray = new JSONArray(jsonObjectListAmigosNuevos.getString("r"));
                // The list always starts with the logged-in user from Login.userApp, followed by
                // the invite item with id -5, and then the friends from the reply field "r".
                amigosData.add(new amigos(Login.userApp.getNombre() + " " + Login.userApp.getApellido(), Login.userApp.getUrl_avatar().replace("\\/", "/"), Login.userApp.getUser_id(), -1, 0));
                amigosData.add(new amigos("invita un amigo","imgInvitar",-5L,1,0));
                for (int i = 0; i < jsonArray.length(); i++) {
                    tareaLarga();
                    JSONObject jsonArrayItemProv = new JSONObject(jsonArray.getString(i));
                    // Avatar URLs lose all backslashes and have "_m" replaced with "_s".
                    amigosData.add(new amigos(jsonArrayItemProv.getString("nombre") + " " + jsonArrayItemProv.getString("apellido"), jsonArrayItemProv.getString("avatar_url").replace("\\", "").replace("_m", "_s"), jsonArrayItemProv.getLong("user_id"), 1, 0));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns true even after a JSON error, so onPostExecute still shows whatever entries
            // were added.
            return true;
        }
        @Override
        protected void onPreExecute() {

            gif_preview_amigos.setVisibility(View.VISIBLE);

        }



        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {



                if(gif_preview_amigos.getVisibility() ==View.VISIBLE) {
                    gif_preview_amigos.setVisibility(View.GONE);
                    contentDataPreview.setVisibility(View.VISIBLE);
                }
                //llenar grillas amigos
                if(previo){
                    adapterAmigos = new adapterPaper(PreviewPapper.this, amigosData);
                    gvAmigosData.setAdapter(adapterAmigos);
                    try {
                        for(int i = 0;i < listaAmigos.length() ; i++){
                            for (amigos amigo : amigosData) {
                                if(String.valueOf(amigo.idAmigo).equals(listaAmigos.get(i).toString())){
                                    adapterAmigos.toggleChecked(amigosData.indexOf(amigo));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    adapterAmigos = new adapterPaper(PreviewPapper.this, amigosData);
                    gvAmigosData.setAdapter(adapterAmigos);
                }

            }

        }

        @Override
        protected void onCancelled() {
            Toast.makeText(PreviewPapper.this, "carga cancelada!", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview_papper, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean accionMenuSelected = true;


        int id = item.getItemId();

        //si es igual a home menu (flecha atras)
        if (id == android.R.id.home) {
            // For the home item the code goes on past this if: since the id is not the next
            // button, the final else also calls the superclass handler.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }

        if (id == R.id.btnSiguentePreviewMenu) {
            // Comparing the serialized array with "[]" tests for no friend ids; a confirmed guest
            // alone is enough to continue.
            if(listaAmigos.toString().equals("[]") && !guest){
                Toast.makeText(this,"debe agregar por lo menos un amigo o un invitado",Toast.LENGTH_SHORT).show();
            }else{
                new enviarPostalDataAsync().execute();
            }

        } else {
            accionMenuSelected = super.onOptionsItemSelected(item);
        }

        return accionMenuSelected;
    }

    /**
     * Builds the send payload and opens AddTextPostal, passing on the image Uri, the erase flag
     * and the path unchanged so the next screen can do the same cleanup.
     */
    private class enviarPostalDataAsync extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            jsonObjectImagenPostal = new JSONObject();
            jsonObjectEnviarPostal = new JSONObject();
            try {
                // The payload has the shape {"users":[ids],"guest":{...}}, with "guest" present
                // only when a guest was confirmed.
                jsonObjectEnviarPostal.accumulate("users",listaAmigos);
                if(guest){
                    jsonObjectEnviarPostal.accumulate("guest",guestJson);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Intent addMessage = new Intent(PreviewPapper.this,AddTextPostal.class);
            addMessage.putExtra("desdeGaleria", uriImagen);
            addMessage.putExtra("eraseAfter", estadoErase);
            addMessage.putExtra("pathData", fileFinal);
            // Every backslash is removed from the serialized JSON, which also turns any "\/"
            // escape back into "/".
            addMessage.putExtra("jsonSendFinal",jsonObjectEnviarPostal.toString().replace("\\",""));
            addMessage.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            startActivity(addMessage);
            return true;
        }
        @Override
        protected void onPreExecute() {
            progDialogEnviar = ProgressDialog.show(PreviewPapper.this, "",
                    "Cargando imagen ...", true);

        }



        @Override
        protected void onPostExecute(final Boolean result) {



            if(result){
                // The progress dialog from onPreExecute is closed once the next screen has been
                // started.
                progDialogEnviar.dismiss();
            }

        }

        @Override
        protected void onCancelled() {
            Toast.makeText(PreviewPapper.this, "carga cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

}
