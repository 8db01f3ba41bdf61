/*
 * Shows another user's profile: a header with avatar, background, name, counters, a follow button
 * and friendship buttons, placed above a parallax list of that user's postcards. onCreate waits
 * one second, then builds the helper modules, views and adapter and starts llamarDataUsuario. That
 * task fetches the profile and uses its "state" to choose which friendship buttons show. For state
 * 1 it wires the privacy spinner; for states 0, 2 and 3 it loads the public postcards. A
 * first-page task replaces the list, and later pages are fetched when scrolling nears the end,
 * using the shared ultimoTiempo cursor, the masCola flag and the current filter arrays. The
 * friendship handlers call moduloAmigos and switch the buttons according to the reply's "e" code.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server call goes through the modulo* helpers. Their replies are JSON strings whose "e"
 * field picks the branch. In this class 1 is success, and most handlers give 0, -1 and any other
 * value their own toast.
 */
public class PerfilAmigo extends ActionBarActivity {
    /**
     * Set to the running instance in onCreate, so other code can reach the current profile screen
     * through a static field.
     */
    public static PerfilAmigo self;

    /**
     * This is the adapter's backing list. It is changed only in the two onPostExecute methods,
     * which run on the UI thread.
     */
    List fotosPerfilAmigo;
    /**
     * Fill area of the first-page task only. The paging task declares its own list of the same
     * name, which hides this one.
     */
    List fotosPerfilAmigoTemp;

    private TextView cant_postales_amigo,cant_reenviadas_amigo,cant_seguidores_amigo,cant_amigos_amigo,ubicacion_perfil_amigo,nombrePerfilAmigo;
    private ImageButton btnSeguirPerfilUsuario,btnInvitarPerfilAmigo,btnAceptarPerfilAmigo,btnRechazarPerfilAmigo,btnDesInvitarPerfilAmigo,btnEliminarPerfilAmigo;
    private ImageView imagePerfilAmigo,imageFondoPerfilAmigo;

    /**
     * Origin filter sent with every album request. Each ver* method replaces it with a new array;
     * onScroll reads the field, so later pages keep the current filter.
     */
    private JSONArray origenPostal = new JSONArray();
    /**
     * Permission filter sent alongside origenPostal. It holds one value per view, or all three for
     * the "all" view; for example verTodasPerfil sends [2, 3, 4].
     */
    private JSONArray permisoPostal = new JSONArray();

    private RelativeLayout contenedorPerfilAmigoInfo,layoutAccionPerfilAmigo;
    ParallaxListView listViewImagenesPerfilAmigo;

    /**
     * Wraps fotosPerfilAmigo directly, so changes to that list appear only after
     * notifyDataSetChanged.
     */
    private adapterTimeline2 adapterTimelinePerfilAmigo;


    private ActionBar actionBar;

    private Spinner fotos_priv_perfil_amigo;
    private String[] priv_listas;

    /**
     * Four icons in the same order as priv_listas. Spinner position 0 pairs text 0 with icon 0,
     * and so on up to position 3.
     */
    private Integer[] priv_image = {R.drawable.ic_star_privacy_24_bl,R.drawable.ic_avatar_24_bl, R.drawable.ic_amigos_24_bl,R.drawable.ic_world_24_bl};

    moduloAlbum modAlbum;
    moduloUsuario modUser;
    moduloPerfil modPerfil;
    moduloAmigos modAmigos;

    funciones_generales funciones = new funciones_generales();

    /**
     * Created on the main thread, so the runnable posted from onCreate runs on the UI thread.
     */
    private Handler mUIThreadHandler = new Handler();

    /**
     * True after a non-empty page has arrived; the scroll listener only requests older pages while
     * it is set.
     */
    private boolean masCola = false;
    /**
     * Paging cursor: the "time" of the last item of the latest page, sent to albumCola to ask for
     * what follows. 0 means no cursor, and then no paging request is sent.
     */
    private long ultimoTiempo = 0;
    /**
     * Last parsed album reply. Both postcard tasks write it from their background threads.
     */
    private JSONObject jsonObjectListTimelineNuevo = null;
    private GIFView gifPreviewData;

    /**
     * Id of the profile being shown. Bundle.getLong returns 0 when there are no extras or the
     * "AmigoId" key is missing.
     */
    private long idAmigo;

    /**
     * Locks portrait orientation, plays the slide-in transition and sets up the action bar.
     * Everything else is deferred to a runnable that runs after one second.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        setContentView(R.layout.activity_perfil_amigo);
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Published before the delayed setup, so for the first second the static field points at
        // an activity whose views and modules are still null.
        self = this;

        // The runnable runs on the main thread 1000 ms after onCreate. It creates the modules,
        // reads the friend id, inflates the header and only then starts the profile request.
        mUIThreadHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        modAlbum = new moduloAlbum(getApplicationContext());
                        modUser = new moduloUsuario(getApplicationContext());
                        modPerfil = new moduloPerfil(getApplicationContext());
                        modAmigos = new moduloAmigos(getApplicationContext());

                        // The id must be read before llamarDataUsuario is started below, because
                        // that task and every postcard request read idAmigo.
                        if (getIntent().getExtras() != null) {
                            idAmigo = getIntent().getExtras().getLong("AmigoId");
                        }

                        // The header is inflated from its own layout and is not attached to the
                        // activity's view. Its controls become reachable only after it is added to
                        // the list as a header.
                        LayoutInflater inflaterAmigo = (LayoutInflater) getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
                        contenedorPerfilAmigoInfo = (RelativeLayout) inflaterAmigo.inflate(R.layout.header_perfil_amigo, null, false);
                        nombrePerfilAmigo = (TextView) contenedorPerfilAmigoInfo.findViewById(R.id.nombreUserTv_amigo);
                        imageFondoPerfilAmigo = (ImageView)contenedorPerfilAmigoInfo.findViewById(R.id.ImgFondoPerfil_amigo);
                        btnInvitarPerfilAmigo = (ImageButton)contenedorPerfilAmigoInfo.findViewById(R.id.perfilAmigoInvitar);
                        btnAceptarPerfilAmigo = (ImageButton)contenedorPerfilAmigoInfo.findViewById(R.id.perfilAmigoAceptar);
                        btnRechazarPerfilAmigo = (ImageButton)contenedorPerfilAmigoInfo.findViewById(R.id.perfilAmigoRechazar);
                        btnDesInvitarPerfilAmigo = (ImageButton)contenedorPerfilAmigoInfo.findViewById(R.id.perfilAmigoDesInvitar);
                        btnSeguirPerfilUsuario = (ImageButton)contenedorPerfilAmigoInfo.findViewById(R.id.imgBtnSeguirUser);
                        btnEliminarPerfilAmigo = (ImageButton)contenedorPerfilAmigoInfo.findViewById(R.id.perfilAmigoEliminar);
                        cant_postales_amigo = (TextView) contenedorPerfilAmigoInfo.findViewById(R.id.tvContPostalesPerfil_amigo);
                        cant_reenviadas_amigo = (TextView) contenedorPerfilAmigoInfo.findViewById(R.id.tvContReenviadasPerfil_amigo);
                        cant_seguidores_amigo = (TextView) contenedorPerfilAmigoInfo.findViewById(R.id.tvContSeguidoresPerfil_amigo);
                        cant_amigos_amigo = (TextView) contenedorPerfilAmigoInfo.findViewById(R.id.tvContAmigosPerfil_amigo);
                        ubicacion_perfil_amigo = (TextView) contenedorPerfilAmigoInfo.findViewById(R.id.tv_ubicacion_perfil_amigo);
                        imagePerfilAmigo = (ImageView)contenedorPerfilAmigoInfo.findViewById(R.id.fotoPerfilImg_amigo);

                        // Both lists are created before the adapter, which takes fotosPerfilAmigo
                        // and keeps using that same instance.
                        fotosPerfilAmigo = new ArrayList<timeline>();
                        fotosPerfilAmigoTemp = new ArrayList<timeline>();

                        gifPreviewData = (GIFView) findViewById(R.id.gif_perfil_preview_data);

                        listViewImagenesPerfilAmigo = (ParallaxListView) findViewById(R.id.contenedor_fotos_Perfil_amigo);
                        adapterTimelinePerfilAmigo = new adapterTimeline2(PerfilAmigo.this, fotosPerfilAmigo);

                        // On older Android versions ListView accepts header views only before
                        // setAdapter, so the header is added first.
                        listViewImagenesPerfilAmigo.addParallaxedHeaderView(contenedorPerfilAmigoInfo);

                        listViewImagenesPerfilAmigo.setAdapter(adapterTimelinePerfilAmigo);

                        // The profile task drives everything else: only its onPostExecute chooses
                        // the buttons and starts the first postcard load.
                        llamarDataUsuario senalCarga = new llamarDataUsuario();
                        senalCarga.execute();

                        // The spinner lives inside the header, so it is looked up through
                        // contenedorPerfilAmigoInfo and not the activity.
                        fotos_priv_perfil_amigo = (Spinner) contenedorPerfilAmigoInfo.findViewById(R.id.perfil_privacy_spinner_amigo);

                        // The order of these four labels (all, private, friends, public) must
                        // match priv_image and the id switch in the spinner listener.
                        priv_listas = new String[]{getResources().getString(R.string.filtro_trimeline_perfil_todas), getResources().getString(R.string.filtro_trimeline_perfil_privadas),
                                getResources().getString(R.string.filtro_trimeline_perfil_amigos),getResources().getString(R.string.filtro_trimeline_perfil_publicas)};

                        // The adapter reads priv_listas and priv_image through the activity's
                        // fields; the icon array passed here is not stored.
                        fotos_priv_perfil_amigo.setAdapter(new MyCustomAdapter(PerfilAmigo.this,R.layout.spinner_item,priv_listas, priv_image));

                        // Only onScroll does work. For example, with 20 postcards plus the header
                        // (totalItemCount 21), it fires when the first visible row is 15.
                        listViewImagenesPerfilAmigo.setOnScrollListener(new AbsListView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Load the next page when scrolling near the end of the list
                                if(firstVisibleItem == totalItemCount-6){
                                    // A later page needs both a cursor and masCola. After an empty
                                    // first page, ultimoTiempo is 0 and masCola is false, so the
                                    // else branch shows the toast.
                                    if(ultimoTiempo > 0 && masCola){
                                        new llenarGridPostalesPerfilColaAsync().execute(origenPostal,permisoPostal,idAmigo);
                                    }else{
                                        // If masCola is true but ultimoTiempo is 0, nothing is
                                        // requested and no toast appears.
                                        if(!masCola){
                                            Toast.makeText(PerfilAmigo.this, "no hay mas elementos que cargar",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                },1000);
    }

    /**
     * When the activity is finishing, the reverse slide animation is used so the screen leaves to
     * the right.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()){
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        }
    }

    /**
     * Used for spinner position 0. The permission array is the union of the private, friends and
     * public views, and the origin is [2] as in all four views.
     */
    private void verTodasPerfil(){
        origenPostal = new JSONArray();
        permisoPostal = new JSONArray();
        origenPostal.put(2);
        permisoPostal.put(2);
        permisoPostal.put(3);
        permisoPostal.put(4);
        new llenarGridPostalesPerfilAsync().execute(origenPostal,permisoPostal,idAmigo);
    }
    /**
     * Also called directly for profile states 0, 2 and 3, where the spinner stays hidden.
     */
    private void verPublicasPerfil(){
        origenPostal = new JSONArray();
        permisoPostal = new JSONArray();
        origenPostal.put(2);
        permisoPostal.put(4);
        new llenarGridPostalesPerfilAsync().execute(origenPostal,permisoPostal,idAmigo);
    }
    /**
     * Used for spinner position 2.
     */
    private void verAmigosPerfil(){
        origenPostal = new JSONArray();
        permisoPostal = new JSONArray();
        origenPostal.put(2);
        permisoPostal.put(3);
        new llenarGridPostalesPerfilAsync().execute(origenPostal,permisoPostal,idAmigo);
    }
    /**
     * Used for spinner position 1.
     */
    private void verPrivadasPerfil(){
        origenPostal = new JSONArray();
        permisoPostal = new JSONArray();
        origenPostal.put(2);
        permisoPostal.put(2);
        new llenarGridPostalesPerfilAsync().execute(origenPostal,permisoPostal,idAmigo);
    }

    /**
     * Public, with a single View parameter, which is the form android:onClick handlers take. The
     * request runs on the calling thread, and the reply's "e" code picks the toast and button
     * change.
     */
    public void InvitarAmigoPerfil(View view) {
        JSONObject jsonObject;
        try {
            // Success swaps the invite button for the cancel-invite button. Codes 0, -1 and any
            // other value leave the buttons as they are, and a JSONException is only logged.
            jsonObject = new JSONObject(modAmigos.invitarAmigo(idAmigo));
            if (jsonObject.getInt("e") == 1) {
                Toast.makeText(getApplicationContext(), "Invitacion Enviada", Toast.LENGTH_SHORT).show();
                btnInvitarPerfilAmigo.setVisibility(View.GONE);
                btnDesInvitarPerfilAmigo.setVisibility(View.VISIBLE);
            } else if (jsonObject.getInt("e") == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_persona_reinvitada), Toast.LENGTH_SHORT).show();
            } else if (jsonObject.getInt("e") == -1) {
                Toast.makeText(getApplicationContext(), getString(R.string.interno), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success all pending-request buttons hide and the remove-friend button shows, which
     * matches the layout llamarDataUsuario uses for state 1.
     */
    public void AceptarAmigoPerfil(View view) {
        JSONObject jsonObject;
        String estado ;
        try {
            jsonObject = new JSONObject(modAmigos.aceptarAmigo(idAmigo));
            // The code is read as a string and then parsed. Android's getString turns a numeric
            // value into its text, so both 1 and "1" give 1.
            estado = jsonObject.getString("e");
            if (Integer.parseInt(estado) == 1) {
                Toast.makeText(getApplicationContext(), "Amigo Aceptado", Toast.LENGTH_SHORT).show();
                btnAceptarPerfilAmigo.setVisibility(View.GONE);
                btnRechazarPerfilAmigo.setVisibility(View.GONE);
                btnDesInvitarPerfilAmigo.setVisibility(View.GONE);
                btnEliminarPerfilAmigo.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(estado) == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_persona_reinvitada), Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(estado) == -1) {
                Toast.makeText(getApplicationContext(), getString(R.string.interno), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the accept, reject and cancel buttons hide and invite shows again, which matches
     * the layout for state 0.
     */
    public void RechazarAmigoPerfil(View view) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(modAmigos.rechazarAmigo(idAmigo));
            if (jsonObject.getInt("e") == 1) {
                Toast.makeText(getApplicationContext(), "Amigo Rechazado", Toast.LENGTH_SHORT).show();
                btnAceptarPerfilAmigo.setVisibility(View.GONE);
                btnRechazarPerfilAmigo.setVisibility(View.GONE);
                btnDesInvitarPerfilAmigo.setVisibility(View.GONE);
                btnInvitarPerfilAmigo.setVisibility(View.VISIBLE);
            } else if (jsonObject.getInt("e") == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
            } else if (jsonObject.getInt("e") == -1) {
                Toast.makeText(getApplicationContext(), getString(R.string.interno), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the remove button gives way to invite. The postcard list and spinner are left as
     * they are.
     */
    public void EliminarAmigoPerfil(View view) {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(modAmigos.eliminarAmigo(idAmigo));
            if (jsonObject.getInt("e") == 1) {
                Toast.makeText(getApplicationContext(), "Amigo Eliminado", Toast.LENGTH_SHORT).show();
                btnEliminarPerfilAmigo.setVisibility(View.GONE);
                btnInvitarPerfilAmigo.setVisibility(View.VISIBLE);
            } else if (jsonObject.getInt("e") == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
            } else if (jsonObject.getInt("e") == -1) {
                Toast.makeText(getApplicationContext(), getString(R.string.interno), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_perfil_amigo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every branch of the else-if chain below except the final else, which
        // returns the superclass result.
        boolean handled = true;
        int id = item.getItemId();

        // Home goes back to the main screen: it switches MainApp's tab to 0 if MainApp is running,
        // otherwise it starts MainApp, and then closes this profile.
        if (id ==  android.R.id.home) {
            if (MainApp.self != null) {
                MainApp.self.getTabHost().setCurrentTab(0);
            } else {
                Intent main = new Intent(PerfilAmigo.this, MainApp.class);
                startActivity(main);
            }
            finish();
        }

        // Home is not part of this else-if chain. After finishing, its id matches none of the
        // items below, so it reaches the final else and returns the superclass result.
        if (id == R.id.menu_logout) {
            modUser.cerrarSesion();

        }else if(id == R.id.menu_termycond){
            // The terms, privacy and help items each open a URL from a string resource with a VIEW
            // intent in the BROWSABLE category.
            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntent.setData(Uri.parse(getString(R.string.url_termycond)));
            startActivity(browserIntent);
        }else if(id == R.id.menu_plopriva){
            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntent.setData(Uri.parse(getString(R.string.url_priv)));
            startActivity(browserIntent);
        }else if(id == R.id.menu_ayuda){
            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntent.setData(Uri.parse(getString(R.string.url_ayuda)));
            startActivity(browserIntent);
        }else if (id == R.id.btnAddAmigoBarra || id == R.id.menu_amigos){
            // Both this item and menu_amigos switch MainApp's tabs to index 3 (with no MainApp,
            // they open it, as home does) and close this profile.
            if (MainApp.self != null) {
                TabHost tabHostMain = MainApp.self.getTabHost();
                tabHostMain.setCurrentTab(3);
            } else {
                startActivity(new Intent(PerfilAmigo.this, MainApp.class));
            }
            finish();
        }else if (id == R.id.btnSearchBarra) {
            Intent goSearchIntent = new Intent(getApplicationContext(), searchActivity.class);
            goSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goSearchIntent);
        } else if (id == R.id.menu_setting) {
            Intent goEditIntent = new Intent(getApplicationContext(), EditActivity.class);
            startActivity(goEditIntent);
        } else {
            // Items this activity does not handle go to the superclass, and that result is
            // returned as is.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Spinner adapter in which the closed view and the drop-down rows share one layout built by
     * getCustomView.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects, Integer[] image) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);

        }

        /**
         * Inflates a new row on every call instead of reusing convertView. Position indexes
         * priv_listas and priv_image, which both have four entries.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_item, parent, false);


            TextView label = (TextView) row.findViewById(R.id.text_spinner);
            label.setText(priv_listas[position]);

            ImageView icon = (ImageView) row.findViewById(R.id.icon_spinner);
            icon.setImageResource(priv_image[position]);

            return row;
        }
    }



    /**
     * Fetches the page after ultimoTiempo with the current filter and appends it to the list. It
     * expects params of origin array, permission array and boxed long user id, in that order.
     */
    private class llenarGridPostalesPerfilColaAsync extends AsyncTask<Object, Integer, Boolean> {
        // Each paging task fills a list of its own: onScroll may start the next one before this
        // one's onPostExecute has copied its page.
        List fotosPerfilAmigoTemp = new ArrayList<timeline>();

        /**
         * Runs on a background thread. It updates masCola and ultimoTiempo, which onScroll reads
         * on the UI thread.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            JSONArray origen = (JSONArray) params[0];
            JSONArray permiso = (JSONArray) params[1];
            long user_id = (long) params[2];
            boolean cambio = false;

            try {
                // The cursor goes out as it stood when this task started. The new cursor is taken
                // from the last element of the reply, so it moves forward page by page.
                jsonObjectListTimelineNuevo = new JSONObject(modAlbum.albumCola(origen,permiso,user_id,ultimoTiempo ));
                switch(jsonObjectListTimelineNuevo.getInt("e")){
                    case 1:
                        JSONArray jsonArray = jsonObjectListTimelineNuevo.getJSONArray("r");
                        if (jsonArray.length() > 0) {
                            if (jsonArray.length()>0){
                                masCola = true;
                                // For example, if the last of 10 items has image.time 1500, the
                                // next scroll request asks albumCola for items after 1500.
                                JSONObject jsonArrayItemTimeline = new JSONObject( jsonArray.getString(jsonArray.length()-1));
                                ultimoTiempo = jsonArrayItemTimeline.getJSONObject("image").getLong("time");
                            }else{
                                masCola = false;
                                ultimoTiempo = 0;
                            }
                            // The list is cleared before each fill, so a task only ever appends
                            // its own page.
                            fotosPerfilAmigoTemp.clear();
                            for (int i = 0;i < jsonArray.length();i++) {
                                JSONObject jsonArrayItemTimeline = new JSONObject(jsonArray.getString(i));
                                // Each item becomes a timeline with first argument -5. Backslashes
                                // are stripped from both URLs, the avatar's "_m" becomes "_s" and
                                // the image's "_f" becomes "_m", so "a\/p_f.jpg" becomes
                                // "a/p_m.jpg". Name is "nombre apellido". The time passes through
                                // pasarTime, and the stat and rel values fill the counters.
                                fotosPerfilAmigoTemp.add(new timeline(-5,
                                        jsonArrayItemTimeline.getJSONObject("user").getString("avatar_url").replace("\\",""). replace("_m","_s"),
                                        jsonArrayItemTimeline.getJSONObject("image").getLong("image_id"),
                                        jsonArrayItemTimeline.getJSONObject("user").getString("nombre") + " " + jsonArrayItemTimeline.getJSONObject("user").getString("apellido"),
                                        jsonArrayItemTimeline.getJSONObject("image").getString("image_url").replace("\\",""). replace("_f","_m"),
                                        funciones.pasarTime(jsonArrayItemTimeline.getJSONObject("image").getLong("time")),
                                        jsonArrayItemTimeline.getJSONObject("image").getString("desc"),
                                        jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("p"),
                                        jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("c"),
                                        jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("l"),
                                        jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("p"),
                                        jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("c"),
                                        jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("l"),
                                        jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getInt("t"),
                                        jsonArrayItemTimeline.getJSONObject("image").getInt("type")));
                            }
                            // This is reached only when the loop finishes. A JSONException in any
                            // item jumps to the catch with cambio still false, so a partly parsed
                            // page is dropped.
                            cambio = true;
                        } else {
                            // An empty page: nothing older is left, so paging ends.
                            masCola = false;
                        }
                        break;
                    // In this task only 0 gets the internal-error toast; any other code, including
                    // -1, gets the connection toast. Neither changes masCola or ultimoTiempo.
                    case 0:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(PerfilAmigo.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    default:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(PerfilAmigo.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is true only when a non-empty page was parsed completely. An empty page adds
            // nothing and clears masCola, so the next scroll to the end shows the no-more toast.
            return cambio;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // This appends, whereas the first-page task clears the list first. The adapter's
                // list is changed only here and in the other onPostExecute, on the UI thread; the
                // background steps fill only their temp lists.
                fotosPerfilAmigo.addAll(fotosPerfilAmigoTemp);
                adapterTimelinePerfilAmigo.notifyDataSetChanged();
            }
        }
    }



    /**
     * Loads the first page for the current filter and replaces the whole list. It takes the same
     * three params as the paging task, but fills the activity's fotosPerfilAmigoTemp.
     */
    private class llenarGridPostalesPerfilAsync extends AsyncTask<Object, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            JSONArray origen = (JSONArray) params[0];
            JSONArray permiso = (JSONArray) params[1];
            long user_id = (long) params[2];
            try {
                // Unlike albumCola, no cursor is sent. The reply resets paging: masCola and
                // ultimoTiempo come from this page's last item, or become false and 0 if it is
                // empty.
                jsonObjectListTimelineNuevo = new JSONObject(modAlbum.album(origen,permiso, user_id));
                switch(jsonObjectListTimelineNuevo.getInt("e")){
                    case 1:
                        // "r" is read as a string and parsed again. Android's getString returns an
                        // array value's JSON text, so an embedded array parses the same way.
                        JSONArray jsonArray = new JSONArray(jsonObjectListTimelineNuevo.getString("r"));
                        if (jsonArray.length()>0){
                            masCola = true;
                            JSONObject jsonArrayItemTimeline = new JSONObject( jsonArray.getString(jsonArray.length()-1));
                            ultimoTiempo = jsonArrayItemTimeline.getJSONObject("image").getLong("time");
                        }else{
                            masCola = false;
                            ultimoTiempo = 0;
                        }
                        // The shared temp list is cleared only when the code is 1. For other codes
                        // it keeps whatever it last held.
                        fotosPerfilAmigoTemp.clear();
                        for (int i = 0;i < jsonArray.length();i++) {
                            JSONObject jsonArrayItemTimeline = new JSONObject(jsonArray.getString(i));
                            fotosPerfilAmigoTemp.add(new timeline(-5,
                                    jsonArrayItemTimeline.getJSONObject("user").getString("avatar_url").replace("\\",""). replace("_m","_s"),
                                    jsonArrayItemTimeline.getJSONObject("image").getLong("image_id"),
                                    jsonArrayItemTimeline.getJSONObject("user").getString("nombre") + " " + jsonArrayItemTimeline.getJSONObject("user").getString("apellido"),
                                    jsonArrayItemTimeline.getJSONObject("image").getString("image_url").replace("\\",""). replace("_f","_m"),
                                    funciones.pasarTime(jsonArrayItemTimeline.getJSONObject("image").getLong("time")),
                                    jsonArrayItemTimeline.getJSONObject("image").getString("desc"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("p"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("c"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("l"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("p"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("c"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("l"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getInt("t"),
                                    jsonArrayItemTimeline.getJSONObject("image").getInt("type")));
                        }
                        break;
                    case 0:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(PerfilAmigo.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    default:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(PerfilAmigo.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every path returns true, including error codes and JSON failures. onPostExecute
            // therefore always hides the GIF and copies the temp list over the displayed one.
            return true;
        }

        /**
         * Runs on the UI thread. Clearing then copying makes the displayed list exactly the temp
         * list, and the first load also hides the loading GIF shown by llamarDataUsuario.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if(gifPreviewData.getVisibility() == View.VISIBLE) gifPreviewData.setVisibility(View.GONE);
                fotosPerfilAmigo.clear();
                fotosPerfilAmigo.addAll(fotosPerfilAmigoTemp);
                adapterTimelinePerfilAmigo.notifyDataSetChanged();

            }
        }
    }





    /**
     * Loads the friend's profile once per activity. It decides the friendship buttons and the
     * first postcard load, and it closes the screen when no profile comes back.
     */
    private class llamarDataUsuario extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject jsonObject;
            JSONObject userHash = new JSONObject();
            try {
                // Only code 1 keeps the reply. Any other code, or a parse failure, leaves userHash
                // as an empty object, which onPostExecute treats as "no user".
                jsonObject = new JSONObject(modPerfil.getPerfilAmigo(idAmigo));
                switch (jsonObject.getInt("e")) {
                    case 1:
                        userHash = jsonObject;
                        break;
                    case 0:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.interno), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    default:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The value is never null. At worst it is an empty JSONObject, so the has("user")
            // check in onPostExecute is enough.
            return userHash;
        }

        /**
         * Shows the loading GIF. It is hidden when the first postcard page arrives or at the end
         * of a successful profile display.
         */
        @Override
        protected void onPreExecute() {
            gifPreviewData.setVisibility(View.VISIBLE);
        }

        /**
         * Fills the header from "user", "state", "sts" and "rel". A JSONException partway through
         * skips the remaining lines, including hiding the GIF.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Without a "user" object the profile cannot be shown, so the activity shows a toast
            // and finishes.
            if(jsonObject.has("user")){
                try {
                    JSONObject userHash = jsonObject.getJSONObject("user");

                    if (!userHash.getString("avatar_url").equals("")) {
                        Picasso.with(getApplicationContext()).load(userHash.getString("avatar_url")).transform(new CircleTransform()).into(imagePerfilAmigo);
                    }

                    // Each handled state shows exactly one set of friendship buttons: 1 shows
                    // remove, 2 shows cancel-invite, 3 shows accept and reject, and 0 shows
                    // invite. Any other value leaves the buttons and list untouched and loads no
                    // postcards.
                    if (jsonObject.getInt("state") == 1) {
                        btnEliminarPerfilAmigo.setVisibility(View.VISIBLE);
                        btnInvitarPerfilAmigo.setVisibility(View.GONE);
                        btnAceptarPerfilAmigo.setVisibility(View.GONE);
                        btnRechazarPerfilAmigo.setVisibility(View.GONE);
                        btnDesInvitarPerfilAmigo.setVisibility(View.GONE);

                        fotos_priv_perfil_amigo.setVisibility(View.VISIBLE);

                        // In state 1 no page is requested here directly. Postcards load when the
                        // spinner reports a selection, and each change reloads the first page with
                        // the new filter.
                        fotos_priv_perfil_amigo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // ArrayAdapter's item id equals its position, so id 0 to 3 follows
                                // priv_listas order: all, private, friends, public.
                                switch ((int) id) {
                                    case 0:
                                        verTodasPerfil();
                                        break;
                                    case 1:
                                        verPrivadasPerfil();
                                        break;
                                    case 2:
                                        verAmigosPerfil();
                                        break;
                                    case 3:
                                        verPublicasPerfil();
                                        break;
                                }
                            }

                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else if (jsonObject.getInt("state") == 2) {

                        btnEliminarPerfilAmigo.setVisibility(View.GONE);
                        btnInvitarPerfilAmigo.setVisibility(View.GONE);
                        btnAceptarPerfilAmigo.setVisibility(View.GONE);
                        btnRechazarPerfilAmigo.setVisibility(View.GONE);
                        btnDesInvitarPerfilAmigo.setVisibility(View.VISIBLE);

                        // Here the spinner is not wired, and the list shows the public filter,
                        // permission [4].
                        verPublicasPerfil();

                    } else if (jsonObject.getInt("state") == 3) {

                        btnEliminarPerfilAmigo.setVisibility(View.GONE);
                        btnInvitarPerfilAmigo.setVisibility(View.GONE);
                        btnAceptarPerfilAmigo.setVisibility(View.VISIBLE);
                        btnRechazarPerfilAmigo.setVisibility(View.VISIBLE);
                        btnDesInvitarPerfilAmigo.setVisibility(View.GONE);

                        verPublicasPerfil();

                    } else if (jsonObject.getInt("state") == 0) {

                        btnEliminarPerfilAmigo.setVisibility(View.GONE);
                        btnInvitarPerfilAmigo.setVisibility(View.VISIBLE);
                        btnAceptarPerfilAmigo.setVisibility(View.GONE);
                        btnRechazarPerfilAmigo.setVisibility(View.GONE);
                        btnDesInvitarPerfilAmigo.setVisibility(View.GONE);

                        verPublicasPerfil();

                    }

                    // The background URL gets the same "_f" to "_m" rewrite as the postcard
                    // images, but its backslashes are not stripped. An empty one keeps the
                    // layout's image, as for the avatar.
                    if (!userHash.getString("fondo_url").equals("")) {
                        Picasso.with(getApplicationContext()).load(userHash.getString("fondo_url").replace("_f","_m")).into(imageFondoPerfilAmigo);
                    }
                    nombrePerfilAmigo.setText(userHash.getString("nombre") + " " + userHash.getString("apellido"));
                    actionBar.setTitle(userHash.getString("nombre") + " " + userHash.getString("apellido"));

                    cant_postales_amigo.setText(jsonObject.getJSONObject("sts").getString("pt"));
                    cant_reenviadas_amigo.setText(jsonObject.getJSONObject("sts").getString("pr"));
                    cant_seguidores_amigo.setText(jsonObject.getJSONObject("sts").getString("fw"));
                    cant_amigos_amigo.setText(jsonObject.getJSONObject("sts").getString("fd"));
                    ubicacion_perfil_amigo.setText(userHash.getString("u_rc"));

                    // The follow icon reflects rel.f: 1 shows the following icon, and any other
                    // value shows the off icon.
                    if (jsonObject.getJSONObject("rel").getInt("f") == 1) {
                        btnSeguirPerfilUsuario.setImageResource(R.drawable.ic_siguiendo);
                    } else {
                        btnSeguirPerfilUsuario.setImageResource(R.drawable.ic_siguiendo_off);
                    }

                    // The follow button toggles through followData. Its reply supplies the new
                    // state "f" and the follower count "c" shown in the header.
                    btnSeguirPerfilUsuario.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is disabled while the call runs. Every branch with a
                            // parsed "e" re-enables it, but a JSONException leaves it disabled.
                            v.setEnabled(false);
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(modPerfil.followData(idAmigo));
                                if (jsonObject.getInt("e") == 1) {
                                    if (jsonObject.getInt("f") == 1) {
                                        btnSeguirPerfilUsuario.setImageResource(R.drawable.ic_siguiendo);
                                    } else {
                                        btnSeguirPerfilUsuario.setImageResource(R.drawable.ic_siguiendo_off);
                                    }

                                    cant_seguidores_amigo.setText(jsonObject.getString("c"));
                                    v.setEnabled(true);

                                } else if (jsonObject.getInt("e") == 0) {
                                    Toast.makeText(PerfilAmigo.this, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
                                    v.setEnabled(true);
                                } else if (jsonObject.getInt("e") == -1) {
                                    Toast.makeText(PerfilAmigo.this, "ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                                    v.setEnabled(true);
                                } else {
                                    Toast.makeText(PerfilAmigo.this, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                                    v.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Reached only when every field above parsed, so a missing key keeps the GIF
                    // visible.
                    if(gifPreviewData.getVisibility() == View.VISIBLE) gifPreviewData.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(PerfilAmigo.this, "no se pudo conseguir la informacion de tu amigo", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(PerfilAmigo.this, "carga cancelada!", Toast.LENGTH_SHORT).show();
        }
    }
}
