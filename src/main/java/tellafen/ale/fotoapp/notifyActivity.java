/*
 * Shows the user's notifications in a list backed by notificaciones. A load reads the stored JSON
 * array from modNotificacion.sesNotif on a worker thread, sorts it newest first and turns each
 * entry into a notificacion according to its "e" kind. The result is then swapped in on the UI
 * thread. Other code reaches the screen through the static self and can push one entry to the top
 * with llamarNuevaVivo or drop entries by id with eliminarNuevaVivo. Back, home and several menu
 * items move the shared tab host.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class notifyActivity extends ActionBarActivity {

    private ActionBar actionBar;
    private ListView lista_notify;
    private GIFView gifNotif;
    /**
     * notificaciones backs the adapter. Each load fills a list of its own on a worker thread, which
     * is copied into it on the UI thread.
     */
    private List notificaciones;
    private funciones_generales funciones = new funciones_generales();
    private JSONArray jsonNuevasNotifaciones = new JSONArray();
    private adapter_notify adapterNotif;
    /**
     * Read once, when the activity object is constructed, from the static field on
     * Notification_service; later reassignments of that static are not seen here.
     */
    private moduloNotificacion modNotificacion = Notification_service.modNotificacion;
    public static notifyActivity self;
    private SwipeRefreshLayout swipeLayoutNotify;
    private ProgressDialog progDailog;
    private moduloUsuario modUsuario;
    private Handler mUIThreadHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        self = this;
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);


        gifNotif = (GIFView) findViewById(R.id.gif_view_notify);
        modUsuario = new moduloUsuario(this.getApplicationContext());


        // This field is never reassigned after this line; every later update mutates the list in
        // place and then calls notifyDataSetChanged.
        notificaciones = new ArrayList();

        adapterNotif = new adapter_notify(this, notificaciones);

        lista_notify = (ListView) findViewById(R.id.list_content_notify);
        lista_notify.setAdapter(adapterNotif);

        swipeLayoutNotify = (SwipeRefreshLayout) findViewById(R.id.swipe_container_notify);
        llamandoHiloNotifNuevas();
        swipeLayoutNotify.setEnabled(false);
        lista_notify.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row is the top visible item, so
                // a downward swipe in the middle of the list scrolls instead of reloading.
                if (firstVisibleItem == 0) {
                    swipeLayoutNotify.setEnabled(true);
                } else {
                    swipeLayoutNotify.setEnabled(false);
                }
            }
        });
        // Setup refresh listener which triggers new data loading
        swipeLayoutNotify.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
    }

    private void refreshContent() {
        // This Handler is created on the UI thread, so after a 500 ms delay the load starts from
        // there; the load then spawns its own worker and clears the refresh spinner when it
        // finishes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                llamandoHiloNotifNuevas();
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground and passes the whole stored notification array to
        // readNotifi.
        modNotificacion.readNotifi(modNotificacion.sesNotif.getNotif());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TabHost tabHost = MainApp.self.getTabHost();
        switch (keyCode) {
            // Back never closes this activity: it switches the tab host to tab 0 and consumes the
            // key, while other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                tabHost.setCurrentTab(0);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //Iniciar menu action bar
    //Para que en la action bar/menu del celular, se conecte el menu de la misma con esta clase
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notify, menu);
        return true;
    }

    //Se completa el click sobre cada elemento del action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home switches to tab 0 but is not matched by the chain below, so it still falls through
        // to the superclass and returns that result.
        if (id == android.R.id.home) {
            TabHost tabHost = MainApp.self.getTabHost();
            tabHost.setCurrentTab(0);
        }

        if (id == R.id.menu_logout) {
            modUsuario.cerrarSesion();

        } else if (id == R.id.menu_termycond) {

            // Each of the three document items opens a URL from a string resource in whatever app
            // handles VIEW for a browsable link.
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
            TabHost tabHost = MainApp.self.getTabHost();
            tabHost.setCurrentTab(3);
        } else if (id == R.id.menu_amigos) {
            TabHost tabHost = MainApp.self.getTabHost();
            tabHost.setCurrentTab(3);
        } else if (id == R.id.btnSearchBarra) {
            Intent goSearchIntent = new Intent(this, searchActivity.class);
            goSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goSearchIntent);
        } else if (id == R.id.menu_setting) {
            Intent goEditIntent = new Intent(this, EditActivity.class);
            // Settings is launched through changeViewAsync so that a progress dialog shows around
            // the launch.
            new changeViewAsync().execute(goEditIntent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void llamarNuevaVivo(JSONObject vivoNueva) {

        try {
            // "e" selects the shape. With 1, there is a single "user" object whose id fills the
            // user-id slot, with -7 as the postal id. With 2, there is a "users" array plus an
            // "image" whose id fills the postal-id slot, with -7 as the user id. Other values add
            // nothing, but the adapter is still notified.
            if (vivoNueva.getInt("e") == 1) {
                notificaciones.add(0, new notificacion(vivoNueva.getLong("id"), funciones.pasarTime(vivoNueva.getLong("time")), vivoNueva.getInt("type"), vivoNueva.getInt("state"), vivoNueva.getJSONObject("user").getString("nombre") + " " + vivoNueva.getJSONObject("user").getString("apellido"), vivoNueva.getJSONObject("user").getString("avatar_url"), vivoNueva.getJSONObject("user").getLong("user_id"), -7));
                // The entry goes in at index 0, the head of the list, and readIndividual is then
                // given the kind and the id.
                modNotificacion.readIndividual(1, vivoNueva.getLong("id"));
            } else if (vivoNueva.getInt("e") ==2) {


                // Unlike the full load, this path builds the name only from the first element of
                // "users".
                notificaciones.add(0, new notificacion(vivoNueva.getLong("id"), funciones.pasarTime(vivoNueva.getLong("time")), vivoNueva.getInt("type"), vivoNueva.getInt("state"), vivoNueva.getJSONArray("users").getJSONObject(0).getString("nombre") + " " + vivoNueva.getJSONArray("users").getJSONObject(0).getString("apellido"), vivoNueva.getJSONObject("image").getString("url"), -7,  vivoNueva.getJSONObject("image").getLong("id")));
                modNotificacion.readIndividual(2, vivoNueva.getLong("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapterNotif.notifyDataSetChanged();
    }

    public void eliminarNuevaVivo(long id) {
        // The loop walks backwards so a removal does not shift entries not yet visited. Every
        // entry with a matching id is removed; an id that is not present leaves the list unchanged
        // apart from the notify call.
        for (int i = notificaciones.size() - 1; i >= 0; i--)
            if (((notificacion) notificaciones.get(i)).id_notif == id) notificaciones.remove(i);
        adapterNotif.notifyDataSetChanged();
    }

    public void llamandoHiloNotifNuevas() {
        Thread threadNuevasNotificaciones = new Thread(new Runnable() {
            @Override
            public void run() {
                final List notificacionesTemp = new ArrayList();
                try {
                    JSONArray jsonNotifaciones = modNotificacion.sesNotif.getNotif();
                    jsonNotifaciones = sorting(jsonNotifaciones);
                    // The list is rebuilt only when the stored count differs from what is shown.
                    // For example, with 4 stored and 4 shown, parsing is skipped and
                    // notificacionesTemp stays empty.
                    if (jsonNotifaciones.length() != notificaciones.size()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gifNotif.setVisibility(View.VISIBLE);
                            }
                        });

                        for (int n = 0, totalNotif = jsonNotifaciones.length(); n < totalNotif; n++) {
                            // Entries whose "e" is neither 1 nor 2 are skipped, so
                            // notificacionesTemp can end up shorter than the array.
                            switch (jsonNotifaciones.getJSONObject(n).getInt("e")) {
                                case 1:
                                    notificacionesTemp.add(new notificacion(jsonNotifaciones.getJSONObject(n).getLong("id"), funciones.pasarTime(jsonNotifaciones.getJSONObject(n).getLong("time")), jsonNotifaciones.getJSONObject(n).getInt("type"), jsonNotifaciones.getJSONObject(n).getInt("state"), jsonNotifaciones.getJSONObject(n).getJSONObject("user").getString("nombre") + " " + jsonNotifaciones.getJSONObject(n).getJSONObject("user").getString("apellido"), jsonNotifaciones.getJSONObject(n).getJSONObject("user").getString("avatar_url"), jsonNotifaciones.getJSONObject(n).getJSONObject("user").getLong("user_id"), -7));

                                    break;

                                case 2:

                                    // For kind 2, the displayed name is whatever readUserNotif
                                    // builds from the whole "users" array.
                                    notificacionesTemp.add(new notificacion(jsonNotifaciones.getJSONObject(n).getLong("id"), funciones.pasarTime(jsonNotifaciones.getJSONObject(n).getLong("time")), jsonNotifaciones.getJSONObject(n).getInt("type"), jsonNotifaciones.getJSONObject(n).getInt("state"), modNotificacion.readUserNotif(jsonNotifaciones.getJSONObject(n).getJSONArray("users")), jsonNotifaciones.getJSONObject(n).getJSONObject("image").getString("url"), -7, jsonNotifaciones.getJSONObject(n).getJSONObject("image").getLong("id")));
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure stops the loop, and entries already added stay in
                    // notificacionesTemp.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after every load, whether or not a rebuild happened, so the
                        // pull spinner and the loading GIF are always cleared.
                        swipeLayoutNotify.setRefreshing(false);
                        if (gifNotif.getVisibility() == View.VISIBLE) gifNotif.setVisibility(View.GONE);
                        // The shown list is replaced only when the new one is not shorter. With 4
                        // entries shown, an empty temp (no rebuild) or a partial parse of 3 leaves
                        // the 4 in place, while 6 parsed entries replace them. With nothing shown,
                        // an empty temp still passes 0 >= 0.
                        if (notificacionesTemp.size()>=notificaciones.size()) {
                            notificaciones.clear();
                            notificaciones.addAll(notificacionesTemp);
                            adapterNotif.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        threadNuevasNotificaciones.start();
    }


    /**
     * The array is copied into a list, sorted, and built into a new JSONArray, so jsonData itself
     * is not reordered.
     */
    private JSONArray sorting(JSONArray jsonData) throws JSONException {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonData.length(); i++) {
            jsons.add(jsonData.getJSONObject(i));
        }

        // Newest first, by "time"
        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                // "time" is compared as text, right side against left side, so larger strings come
                // first. If lhs has no "time", both values stay empty and the pair compares equal.
                String lid = "";
                String rid = "";
                try {
                    lid = lhs.getString("time");
                    rid = rhs.getString("time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return rid.compareTo(lid);
            }
        });
        return new JSONArray(jsons);
    }

    //Cargar datos
    private class changeViewAsync extends AsyncTask<Intent, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the indeterminate
            // "Cargando..." dialog is up before the launch; onPostExecute dismisses it afterwards.
            progDailog = ProgressDialog.show(notifyActivity.this, "", " Cargando...", true);
        }

        protected Boolean doInBackground(Intent... params) {
            startActivity(params[0]);
            return true;
        }

        protected void onPostExecute(Boolean result) {
            progDailog.dismiss();
        }
    }
}
