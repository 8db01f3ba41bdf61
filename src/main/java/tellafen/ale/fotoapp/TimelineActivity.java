/*
 * Shows a scrolling photo timeline whose contents depend on a filter picked in a spinner. Each
 * selection builds a new pair of JSON arrays (origenPostal and permisoPostal), resets the cursor
 * ultimoTiempo and calls llamadoHilo. llamadoHilo fetches a first page through moduloAlbum on a
 * worker thread, parses it into timeline rows and replaces the list on the UI thread. Scrolling
 * near the end calls llamadoHiloCola, which fetches the rows after ultimoTiempo and appends them;
 * pull-to-refresh reruns llamadoHilo with the current filter. Both loaders compare their origin
 * array's identity with the current one, so results of a filter left meanwhile are not shown.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineActivity extends ActionBarActivity {

    /**
     * Dialog shown by changeViewAsync while the settings screen is being opened; set in
     * onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progDailog;
    moduloAlbum modAlbum;
    moduloUsuario modUsuario;
    /**
     * Both statics are assigned in onCreate, so they point at the most recently created instance.
     */
    public static TimelineActivity self;
    public static ListView listTime;
    /**
     * Backing list of adapterTime; the shown code changes it only inside runOnUiThread blocks,
     * followed by notifyDataSetChanged.
     */
    List<timeline> timeLine;
    private adapterTimeline2 adapterTime;
    private ActionBar actionBar;
    private Spinner spinnerShowPriv;
    ScrollView scrollTimeline;
    String[] priv_listas;
    /**
     * Icons matched by index to priv_listas (five each); MyCustomAdapter reads both arrays by
     * spinner position, so they must stay the same length and order.
     */
    Integer[] priv_image = {R.drawable.ic_star_privacy_24_bl,R.drawable.ic_avatar_24_bl,R.drawable.ic_amigos_24_bl,R.drawable.ic_user_cercano_24,R.drawable.ic_world_24_bl};
    private SwipeRefreshLayout swipeLayout;
    private GIFView gifTimeline,gifTimelineCola;
    funciones_generales funciones = new funciones_generales();
    //variable de albumphoto
    private JSONArray origenPostal =new JSONArray();
    /**
     * origenPostal and permisoPostal are the current filter. They are replaced with new arrays on
     * every selection rather than cleared, because the loaders use the origin array's reference as
     * a token to tell a current result from a stale one.
     */
    private JSONArray permisoPostal =new JSONArray();
    //variable de ultimo tiempo
    private long ultimoTiempo=0;
    /**
     * Shown and dismissed at once, so after onCreate this field holds a dismissed dialog.
     */
    ProgressDialog progDialogNuevos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        self=this;
        gifTimeline = (GIFView)findViewById(R.id.gif_view_timeline);
        gifTimelineCola = (GIFView)findViewById(R.id.gif_view_timeline_cola);
        modAlbum = new moduloAlbum(this);
        modUsuario = new moduloUsuario(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        spinnerShowPriv = (Spinner) findViewById(R.id.spinnerTimelinePriv);

        // Spinner position i shows priv_listas[i] with priv_image[i]; the same index picks the
        // filter case in onItemSelected.
        priv_listas =new String[] {getResources().getString(R.string.filtro_trimeline_todas),getResources().getString(R.string.filtro_trimeline_mias),getResources().getString(R.string.filtro_trimeline_amigos),getResources().getString(R.string.filtro_trimeline_sigo),getResources().getString(R.string.filtro_trimeline_otros)};
        spinnerShowPriv.setAdapter(new MyCustomAdapter(this, R.layout.spinner_item, priv_listas,priv_image));



        progDialogNuevos = ProgressDialog.show(this, "", " Cargando fotos...", true);
        progDialogNuevos.dismiss();


        // The adapter gets this same list object, so later clear and addAll calls on timeLine are
        // what it displays.
        timeLine=new ArrayList<timeline>();
        listTime = (ListView) findViewById(R.id.listviewtimelinecontent);
        adapterTime =new adapterTimeline2(this,timeLine);

        listTime.setAdapter(adapterTime);


        swipeLayout =(SwipeRefreshLayout) findViewById(R.id.swipe_container);


        // onCreate starts no load itself; the first fetch comes from the spinner reporting its
        // initial selection to this listener.
        spinnerShowPriv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter uses the position as the item id, so id equals the spinner index.
                // Only the origin array differs between cases: position 0 gives origin [1,2,3,4],
                // 1 gives [1], 2 gives [2], 3 gives [4], 4 gives [3]. The permission array is
                // always [2,3,4].
                switch((int) id) {
                    case 0:
                        gifTimeline.setVisibility(View.VISIBLE);
                        origenPostal = new JSONArray();
                        permisoPostal =new JSONArray();
                        origenPostal.put(1);
                        origenPostal.put(2);
                        origenPostal.put(3);
                        origenPostal.put(4);

                        permisoPostal.put(2);
                        permisoPostal.put(3);
                        permisoPostal.put(4);

                        // Clearing the cursor stops tail loads for the old filter until
                        // llamadoHilo sets a new one.
                        ultimoTiempo=0;
                        listTime.setSelection(0);
                        // -1 is passed as the user id on every filter call in this class.
                        llamadoHilo(origenPostal,permisoPostal,-1);
                        break;
                    case 1:
                        origenPostal = new JSONArray();
                        permisoPostal =new JSONArray();
                        origenPostal.put(1);

                        permisoPostal.put(2);
                        permisoPostal.put(3);
                        permisoPostal.put(4);

                        ultimoTiempo=0;
                        listTime.setSelection(0);
                        llamadoHilo(origenPostal,permisoPostal,-1);
                        break;
                    case 2:
                        gifTimeline.setVisibility(View.VISIBLE);
                        origenPostal = new JSONArray();
                        permisoPostal =new JSONArray();
                        origenPostal.put(2);

                        permisoPostal.put(2);
                        permisoPostal.put(3);
                        permisoPostal.put(4);

                        ultimoTiempo=0;
                        listTime.setSelection(0);
                        llamadoHilo(origenPostal,permisoPostal,-1);
                        break;
                    case 3:
                        gifTimeline.setVisibility(View.VISIBLE);
                        origenPostal = new JSONArray();
                        permisoPostal =new JSONArray();
                        origenPostal.put(4);

                        permisoPostal.put(2);
                        permisoPostal.put(3);
                        permisoPostal.put(4);

                        ultimoTiempo=0;
                        listTime.setSelection(0);
                        llamadoHilo(origenPostal,permisoPostal,-1);
                        break;
                    case 4:
                        gifTimeline.setVisibility(View.VISIBLE);
                        origenPostal = new JSONArray();
                        permisoPostal =new JSONArray();
                        origenPostal.put(3);

                        permisoPostal.put(2);
                        permisoPostal.put(3);
                        permisoPostal.put(4);

                        ultimoTiempo=0;
                        listTime.setSelection(0);
                        llamadoHilo(origenPostal,permisoPostal,-1);
                        break;
                    }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // Kept off until onScroll sees the first row at the top. Nothing in the shown code turns
        // it off again.
        swipeLayout.setEnabled(false);

        listTime.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            //firstVisibleItem:  posicion del primer elemento visibiile
            //  visibleItemCount  cantidad de item visible
            //  totalItemCount cantidad total de fotos
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With an empty or very short list firstVisibleItem is 0, so this branch wins and
                // the tail-load branch below is not reached.
                if(firstVisibleItem==0){
                    swipeLayout.setEnabled(true);
                }
                else if (firstVisibleItem>=totalItemCount-3){
                    //hay mas elementos para bajar
                    if(ultimoTiempo>0&& gifTimelineCola.getVisibility() == View.GONE) {
                        // The tail gif doubles as an in-flight flag: it goes VISIBLE here and GONE
                        // when the load ends. For example, with 20 rows, reaching first visible
                        // row 17 (20-3) starts one tail load, and further scroll events do nothing
                        // until that load finishes.
                        gifTimelineCola.setVisibility(View.VISIBLE);
                        llamadoHiloCola(origenPostal,permisoPostal,-1,ultimoTiempo);
                    }
                    //no hay mas fotos anteriores
                    else if(gifTimelineCola.getVisibility() == View.GONE){
                        Toast.makeText(TimelineActivity.this, "no hay mas elementos que cargar", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // refreshContent only posts a new llamadoHilo call; setRefreshing(false) happens when that
        // load's UI step runs.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshContent();
            }
        });

    }


    private void refreshContent(){

        // The runnable goes to a Handler on the main looper and passes whatever filter arrays are
        // current when it runs, so its result passes the staleness check in llamadoHilo.
        new Handler().postAtTime(new Runnable() {
            public void run() {
                llamadoHilo(origenPostal,permisoPostal,-1);
            }
        }, 500);
    }



    /**
     * Loads the first page for a filter and replaces the whole list. The network and JSON work
     * runs on a new Thread, and all view and list changes are posted back with runOnUiThread. The
     * UI step overwrites ultimoTiempo with this page's cursor, which later tail loads pass to
     * llamadoHiloCola.
     */
    private void llamadoHilo(final JSONArray _origen, final JSONArray _permiso, final long _user_id){
        Thread threadListTimeline = new Thread(new Runnable() {
            public void run() {
                // Rows and cursor are gathered apart from the other loads, and the UI step takes
                // them over; after an error there are none.
                final List<timeline> timeLineTemp = new ArrayList<timeline>();
                // A one-element array lets the UI runnable read the value set on the worker
                // thread. It stays 0 unless a successful page has rows.
                final long[] tiempo = {0};
                try {
                    // The reply must be a JSON object whose field e is 1 for success, with the
                    // rows as a JSON array string in r. Text that is not JSON lands in the catch
                    // block with the cursor still 0.
                    JSONObject jsonObjectListTimelineNuevo = new JSONObject(modAlbum.album(_origen,_permiso,_user_id));
                    if (jsonObjectListTimelineNuevo.getInt("e")==1) {
                        timeline jasonTimeT;
                        JSONObject jsonArrayItemTimeline =new JSONObject();
                        Log.d("string timeline", jsonObjectListTimelineNuevo.toString());
                        JSONArray jsonArray = new JSONArray (jsonObjectListTimelineNuevo.getString("r"));

                        if(jsonArray.length()>0){
                            // The cursor is the image time of the last element of the page; it is
                            // read before the loop, so it is set even if a later row fails to
                            // parse.
                            jsonArrayItemTimeline = new JSONObject(jsonArray.getString(jsonArray.length()-1));
                            tiempo[0]=jsonArrayItemTimeline.getJSONObject("image").getLong("time");
                        }else{
                            tiempo[0]=0;
                        }

                        int cantFotos= jsonArray.length();
                        for (int i = 0; i < cantFotos; i++) {
                            jsonArrayItemTimeline = new JSONObject(jsonArray.getString(i));
                            // Each row takes user and image fields. URLs have every backslash
                            // removed, then a suffix swapped: an avatar "a\/b_m.jpg" becomes
                            // "a/b_s.jpg", and an image ending "_f.jpg" becomes "_m.jpg". replace
                            // changes every match, not just the last. The name is nombre and
                            // apellido joined by a space.
                            jasonTimeT = new timeline(
                                    jsonArrayItemTimeline.getJSONObject("user").getLong("user_id"),
                                    jsonArrayItemTimeline.getJSONObject("user").getString("avatar_url").replace("\\", "").replace("_m", "_s"),
                                    jsonArrayItemTimeline.getJSONObject("image").getLong("image_id"),
                                    jsonArrayItemTimeline.getJSONObject("user").getString("nombre") + " " + jsonArrayItemTimeline.getJSONObject("user").getString("apellido"),
                                    jsonArrayItemTimeline.getJSONObject("image").getString("image_url").replace("\\", "").replace("_f", "_m"),
                                    funciones.pasarTime(jsonArrayItemTimeline.getJSONObject("image").getLong("time")),
                                    jsonArrayItemTimeline.getJSONObject("image").getString("desc"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("p"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("c"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("l"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("p"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("c"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("l"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getInt("t"),
                                    jsonArrayItemTimeline.getJSONObject("image").getInt("type"));
                            timeLineTemp.add(jasonTimeT);
                        }
                    }else if(jsonObjectListTimelineNuevo.getInt("e")==0){
                        // An e of 0 and any value other than 0 or 1 each show their own toast; in
                        // both cases no rows are added and the cursor stays 0.
                        runOnUiThread(new Runnable(){
                            public void run() {
                                Toast.makeText(TimelineActivity.this, "Ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }else{
                        runOnUiThread(new Runnable(){
                            public void run() {
                                Toast.makeText(TimelineActivity.this, "Error de conexion", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A JSONException inside the loop keeps the rows parsed before it and the
                    // cursor already read, and the UI step below still applies them.
                    e.printStackTrace();
                    Log.d("run segundo Hilo",e.getMessage());
                }
                // Always runs, error or not. It stops the refresh indicator, hides the loading gif
                // and swaps in the new rows, unless the filter was changed meanwhile: then the
                // newer load does all that.
                runOnUiThread(new Runnable(){
                    public void run() {
                        // Reference comparison: each spinner selection makes a new origin array,
                        // so only a load started with the current array passes.
                        if (_origen != origenPostal) return;
                        ultimoTiempo = tiempo[0];
                        swipeLayout.setRefreshing(false);
                        if(gifTimeline.getVisibility() == View.VISIBLE){
                            gifTimeline.setVisibility(View.GONE);
                        }
                        // Clear then addAll inside one UI step, so the adapter never sees a
                        // half-built list. After a failed load this leaves the list empty and,
                        // through the cursor of 0, stops tail loading.
                        timeLine.clear();
                        timeLine.addAll(timeLineTemp);
                        adapterTime.notifyDataSetChanged();
                    }
                });
            }
        });
        threadListTimeline.start();
    }


    /**
     * Fetches the rows after lastTime for a filter and appends them. It runs on its own Thread
     * like llamadoHilo. onScroll only starts it when the tail gif is GONE, which keeps one tail
     * load running at a time.
     */
    private void llamadoHiloCola(final JSONArray origen,final JSONArray permiso,final long user_id ,final long lastTime){
        Thread threadLisTimelineCola = new Thread(new Runnable() {
            public void run() {
                // Like llamadoHilo, it keeps its own rows and cursor; after an error the cursor
                // stays at lastTime and no row is added.
                final List<timeline> timeLineTemp = new ArrayList<timeline>();
                // Starts at lastTime, so a reply with e other than 1, or text that is not JSON,
                // keeps the old cursor and the next scroll to the end retries the same page.
                final long[] tiempo = {lastTime};
                try {
                    // Same reply format as in llamadoHilo, with lastTime sent as an extra argument
                    // to albumCola.
                    JSONObject jsonObjectListTimelineNuevo = new JSONObject(modAlbum.albumCola(origen,permiso,user_id,lastTime));
                    if (jsonObjectListTimelineNuevo.getInt("e")==1) {
                        JSONArray jsonArray = new JSONArray (jsonObjectListTimelineNuevo.getString("r"));
                        JSONObject jsonArrayItemTimeline;

                        if(jsonArray.length()>0){
                            jsonArrayItemTimeline = new JSONObject(jsonArray.getString(jsonArray.length()-1));
                            tiempo[0]=jsonArrayItemTimeline.getJSONObject("image").getLong("time");
                        }else{
                            // An empty page sets the cursor to 0, which the UI step reports with a
                            // toast and which keeps onScroll from requesting further pages.
                            tiempo[0]=0;
                        }
                        timeline jasonTimeT;
                        int cantFotosCola= jsonArray.length();
                        for (int i = 0; i < cantFotosCola; i++) {
                            jsonArrayItemTimeline = new JSONObject(jsonArray.getString(i));
                            jasonTimeT = new timeline(
                                    jsonArrayItemTimeline.getJSONObject("user").getLong("user_id"),
                                    jsonArrayItemTimeline.getJSONObject("user").getString("avatar_url").replace("\\", "").replace("_m", "_s"),
                                    jsonArrayItemTimeline.getJSONObject("image").getLong("image_id"),
                                    jsonArrayItemTimeline.getJSONObject("user").getString("nombre") + " " + jsonArrayItemTimeline.getJSONObject("user").getString("apellido"),
                                    jsonArrayItemTimeline.getJSONObject("image").getString("image_url").replace("\\", "").replace("_f", "_m"),
                                    funciones.pasarTime(jsonArrayItemTimeline.getJSONObject("image").getLong("time")),
                                    jsonArrayItemTimeline.getJSONObject("image").getString("desc"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("p"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("c"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("l"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("p"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("c"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("l"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getInt("t"),
                                    jsonArrayItemTimeline.getJSONObject("image").getInt("type"));
                            timeLineTemp.add(jasonTimeT);
                        }


                    }else if(jsonObjectListTimelineNuevo.getInt("e")==0){
                        runOnUiThread(new Runnable(){
                            public void run() {
                                Toast.makeText(TimelineActivity.this, "Ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }else{
                        runOnUiThread(new Runnable(){
                            public void run() {
                                Toast.makeText(TimelineActivity.this, "Error de conexion", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("run segundo Hilo cola",e.getMessage());
                }

                // Ends the refresh indicator even when the result is discarded as stale.
                runOnUiThread(new Runnable(){
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        // A page of a filter left meanwhile only ends the load: it neither moves
                        // the new filter's cursor nor joins its list.
                        if (origen != origenPostal) { gifTimelineCola.setVisibility(View.GONE); return; }
                        // Overwrites the cursor for the current filter with this page's last time,
                        // or with 0 after an empty page.
                        ultimoTiempo = tiempo[0];
                        //si ultimotiempo no es positivo no hay mas fotos anteriores
                        if(ultimoTiempo<=0){
                            Toast.makeText(TimelineActivity.this, "no hay mas elementos que cargar", Toast.LENGTH_SHORT).show();
                        }
                        //quito el gif animate
                        if(gifTimelineCola.getVisibility() == View.VISIBLE){
                            gifTimelineCola.setVisibility(View.GONE);}

                        // Appended in reply order after the rows already shown; the shown code
                        // does not check for rows already in the list.
                        timeLine.addAll(timeLineTemp);
                        adapterTime.notifyDataSetChanged();
                    }
                });
            }
        });
        threadLisTimelineCola.start();
    }


    /**
     * Inflates menu_timeline and returns true so the menu is shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cargado por defecto en ActionBar si está presente
        getMenuInflater().inflate(R.menu.menu_timeline, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every handled item; only the final else asks the superclass.
        boolean Response = true;

        // Gestionar los clicks en los items de barra de acción aquí.
        int id = item.getItemId();
        // This check is separate from the chain below, so after scrolling to the top the home id
        // also falls through to the final else and super.onOptionsItemSelected.
        if( id == android.R.id.home){
            listTime.smoothScrollToPosition(0);
        }
        // The logout, terms, privacy and help items are handled here; the last three open the URL
        // from a string resource in a browsable ACTION_VIEW intent.
        if (id == R.id.menu_logout) {
            modUsuario.cerrarSesion();
        } else if (id == R.id.menu_termycond) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(getString(R.string.url_termycond)));
            startActivity(intent);

        } else if (id == R.id.menu_plopriva) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(getString(R.string.url_priv)));
            startActivity(intent);

        } else if (id == R.id.menu_ayuda) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(getString(R.string.url_ayuda)));
            startActivity(intent);
        } else if (id == R.id.btnAddAmigoBarra) {
            // Both friend items switch the tab host of the static MainApp.self to tab index 3, so
            // they need a MainApp instance to have set that field.
            TabHost tabHostMain = MainApp.self.getTabHost();
            tabHostMain.setCurrentTab(3);
        } else if (id == R.id.menu_amigos) {
            TabHost tabHostMain = MainApp.self.getTabHost();
            tabHostMain.setCurrentTab(3);
        } else if (id == R.id.btnSearchBarra) {
            // FLAG_ACTIVITY_NO_ANIMATION opens the search screen without a transition.
            Intent Searchintent;
            Searchintent = new Intent(this, searchActivity.class);
            Searchintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(Searchintent);
        } else if (id == R.id.menu_setting) {
            Intent goEditIntent;
            goEditIntent = new Intent(this, EditActivity.class);
            // Settings open through changeViewAsync, which shows a loading dialog around the
            // startActivity call.
            new changeViewAsync().execute(goEditIntent);
        } else {
            Response = super.onOptionsItemSelected(item);
        }

        return Response;
    }


    /**
     * Takes the intent to start as its single parameter. onPreExecute and onPostExecute run on the
     * UI thread and show and dismiss progDailog, and doInBackground calls startActivity with
     * params[0] on the task's worker thread.
     */
    private class changeViewAsync extends AsyncTask<Intent, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progDailog = ProgressDialog.show(TimelineActivity.this, "", " Cargando...", true);
        }

        @Override
        protected Boolean doInBackground(Intent... params) {
            startActivity(params[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progDailog.dismiss();
        }
    }


    /**
     * Spinner adapter that draws its closed view and dropdown rows through getCustomView. Labels
     * and icons come from the activity's priv_listas and priv_image fields, not from the
     * constructor's image argument.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects,Integer[] image) {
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
         * Inflates a new spinner_item row on every call without reusing convertView. The position
         * indexes both arrays, so a position past their length would throw.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater=getLayoutInflater();
            View row=inflater.inflate(R.layout.spinner_item, parent, false);
            TextView label=(TextView)row.findViewById(R.id.text_spinner);
            label.setText(priv_listas[position]);

            ImageView icon=(ImageView)row.findViewById(R.id.icon_spinner);
            icon.setImageResource(priv_image[position]);

            return row;
        }
    }

}
