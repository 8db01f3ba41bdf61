/*
 * Shows the list of tracking entries for one image, fetched by id from moduloAlbum and parsed from
 * JSON. onCreate binds an adapter to trackingList and then calls llamadoHilo. llamadoHilo fills
 * trackingListTemp on a worker thread and copies it into trackingList on the UI thread. The action
 * bar menu switches tabs on the shared MainApp tab host, opens browser URLs taken from string
 * resources, or starts the search and edit screens. The edit screen is started through
 * changeViewAsync so a progress dialog shows meanwhile.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tracking_activity extends ActionBarActivity {
    private ActionBar actionBar;
    private ListView listTracking;
    /**
     * Backing list handed to the adapter; it is refilled in place with clear and addAll and then
     * notifyDataSetChanged, and only on the UI thread.
     */
    private List trackingList ;
    /**
     * Filled by the worker thread and read on the UI thread once the worker has queued its final
     * callback.
     */
    private List trackingListTemp ;
    private long idImagen;
    private adapter_tracking adapterTracking;
    private moduloAlbum modAlbum;
    private ProgressDialog progDailog;
    moduloUsuario modUsuario;
    private TextView sin_seguimiento;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Without extras idImagen stays 0, and that 0 is still sent to getTracking.
        if (getIntent().getExtras()!=null){
            idImagen = getIntent().getExtras().getLong("ImagenId");
        }
        modAlbum = new moduloAlbum(this);
        modUsuario = new moduloUsuario(this);
        trackingList  = new ArrayList<>();
        trackingListTemp   = new ArrayList();
        listTracking = (ListView) findViewById(R.id.lv_tracking_content);
        sin_seguimiento = (TextView) findViewById(R.id.tv_sin_seguimiento);
        adapterTracking = new adapter_tracking(this,trackingList);
        listTracking.setAdapter(adapterTracking);
        // Runs last because the worker's UI callback uses listTracking, sin_seguimiento and
        // adapterTracking, which must already be set.
        llamadoHilo(idImagen);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tracking_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item matched in the chain below returns true; only unmatched ids fall through to
        // super.
        boolean resp = true;
        int id = item.getItemId();
        TabHost tabHostMain = null;
        // This check stands apart from the chain below, so home switches to tab 0 and then also
        // reaches the final else, whose super result is returned.
        if (id == android.R.id.home) {

            tabHostMain = MainApp.self.getTabHost();
            tabHostMain.setCurrentTab(0);

        }


        if (id == R.id.menu_logout) {

            modUsuario.cerrarSesion();

        } else if (id == R.id.menu_termycond) {
            // Opens the URL stored in a string resource in a browser through an implicit
            // ACTION_VIEW intent.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(getString(R.string.url_termycond)));
            startActivity(i);

        } else if (id == R.id.menu_plopriva) {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(getString(R.string.url_priv)));
            startActivity(i);

        } else if (id == R.id.menu_ayuda) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(getString(R.string.url_ayuda)));
            startActivity(i);

        }else if(id == R.id.btnAddAmigoBarra){
            tabHostMain = MainApp.self.getTabHost();
            tabHostMain.setCurrentTab(3);

        }else if(id == R.id.menu_amigos){
            tabHostMain = MainApp.self.getTabHost();
            tabHostMain.setCurrentTab(3);

        }else if(id == R.id.btnSearchBarra){
            Intent goSearchIntent = new Intent(getApplicationContext(), searchActivity.class);
            goSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goSearchIntent);

        }else if(id == R.id.menu_setting){
            Intent goEditIntent = new Intent(getApplicationContext(), EditActivity.class);
            goEditIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // Started through changeViewAsync rather than directly, so the progress dialog is
            // shown around the start.
            new changeViewAsync().execute(goEditIntent);

        }else{
            resp = super.onOptionsItemSelected(item);

        }

        return resp;
    }

    private void llamadoHilo(final long img_id) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                JSONArray jsonArray = null;
                try {
                    JSONObject jsonObjectList = new JSONObject(modAlbum.getTracking(img_id));
                    // Field "e" selects the outcome: 1 means "r" holds the entries as a JSON array
                    // string, 0 gives the internal-problem toast, and any other value gives the
                    // connection-error toast.
                    if (jsonObjectList.getInt("e") == 1) {
                        // Cleared first so that a second call does not append to the previous
                        // results.
                        trackingListTemp.clear();
                        jsonArray = new JSONArray(jsonObjectList.getString("r"));

                        for (int i = 0; jsonArray.length() > i; i++) {
                            JSONObject jsonArrayItemTracking = new JSONObject(jsonArray.getString(i));
                            // Each entry keeps user_id, track and a display name built as nombre,
                            // a space, then apellido, e.g. "Ana" and "Ruiz" give "Ana Ruiz". If a
                            // later element fails to parse, the entries added so far stay in the
                            // list and are still shown.
                            trackingListTemp.add(new tracking(jsonArrayItemTracking.getLong("user_id"),jsonArrayItemTracking.getLong("track"),jsonArrayItemTracking.getString("nombre")+ " "+jsonArrayItemTracking.getString("apellido")));
                        }

                    } else if (jsonObjectList.getInt("e") == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(tracking_activity.this, "Ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(tracking_activity.this, "Error de conexion", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e1) {
                    // A reply that doesn't parse is shown as a connection error, and the UI
                    // callback below still runs.
                    e1.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(tracking_activity.this, "Error de conexion", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                //cargar tracking

                runOnUiThread(new Runnable() {
                    public void run() {
                        // When the fetch failed or returned no entries, the list is hidden and the
                        // empty message is shown instead. In the non-empty branch visibility is
                        // left as the layout set it.
                        if (trackingListTemp.isEmpty()){
                            listTracking.setVisibility(View.GONE);
                            sin_seguimiento.setVisibility(View.VISIBLE);
                        }else{
                            trackingList.clear();
                            trackingList.addAll(trackingListTemp);
                            adapterTracking.notifyDataSetChanged();
                        }

                    }
                });
            }
        });
        t.start();
    }


    private class changeViewAsync extends AsyncTask<Intent,Void,Boolean> {
        @Override
        protected void onPreExecute() {
            // Indeterminate dialog kept in a field so onPostExecute can dismiss it.
            progDailog = ProgressDialog.show(tracking_activity.this, "",  " Cargando...", true);
        }

        @Override
        protected Boolean doInBackground(Intent... intent) {
            // Returns true once startActivity has been called; the value is not read in
            // onPostExecute.
            startActivity(intent[0]);
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {

            progDailog.dismiss();
        }
    }
}
