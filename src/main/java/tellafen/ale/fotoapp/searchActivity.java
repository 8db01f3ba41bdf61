/*
 * Runs a search screen: text typed in the action-bar SearchView becomes a query, and the hashtags
 * and users in the reply are laid out as rows in buscarGeneralContainer. Each query of three or
 * more characters, typed or submitted, goes to moduloSearch.searchAll on a new thread. The results
 * are copied into temporary lists and posted to the UI thread, which keeps them only if the query
 * is still the latest, then rebuilds the container through search_add_view. While a search is
 * pending, a GIF view takes the container's place, and a launch URI can supply the first query.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class searchActivity extends ActionBarActivity {
    private ActionBar actionBar;
    /**
     * Empty unless onCreateOptionsMenu finds a word in the launch URI; an empty value means no
     * initial query is set.
     */
    private String searchWord = "";
    private SearchView mSearchView;
    /**
     * Read in onCreate but parsed only in onCreateOptionsMenu, because the SearchView that
     * receives the word exists only once the menu is built.
     */
    Uri uri;
    private ProgressDialog progDailog;
    moduloAlbum modAlbum;
    private moduloUsuario modUser;
    moduloSearch modSearch;
    private JSONObject itemGetPostal;
    /**
     * Hold the results on screen; they are cleared and refilled only inside the UI-thread
     * callback, never by the search thread.
     */
    private List listHashtag;

    private List listUsers;
    /**
     * The text of the latest search started. Only its results are shown; an earlier search that
     * ends later is dropped.
     */
    private String ultimaBusqueda;
    private List search_all_list;
    private search_add_view searchAddView;
    private ViewGroup buscarGeneralContainer;
    private ArrayAdapter adapterHashtag;

    private List timeLine;
    private ListView listSearch;
    private ListView listSearchHashtag;
    private ListView listSearchUser;
    private adapter_search adapterSearch;
    private GIFView gifSearch;



    private funciones_generales funciones = new funciones_generales();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_search);
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        uri = getIntent().getData();
        modAlbum = new moduloAlbum(searchActivity.this);
        modUser = new moduloUsuario(searchActivity.this);
        modSearch = new moduloSearch(searchActivity.this);
        timeLine = new ArrayList();
        listHashtag = new ArrayList();
        listUsers = new ArrayList();
        search_all_list = new ArrayList();
        buscarGeneralContainer = (ViewGroup)findViewById(R.id.contenedor_buscador_principal);
        // One row builder serves every search, and each row it returns is added to
        // buscarGeneralContainer.
        searchAddView = new search_add_view(searchActivity.this, buscarGeneralContainer);
        adapterSearch = new adapter_search(searchActivity.this, timeLine);
        gifSearch = (GIFView) findViewById(R.id.gif_search);
        adapterHashtag = new ArrayAdapter(searchActivity.this, android.R.layout.simple_list_item_1, listHashtag);


        // Hidden at start. The listeners treat its visibility as the sign that a search is
        // pending, so they swap it in only while it is GONE.
        gifSearch.setVisibility(View.GONE);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);


        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Expanding the search box swaps the up icon, and closing it swaps the icon back.
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBar.setHomeAsUpIndicator(R.drawable.isotipo_android);
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
                // Closing the search box ends the activity; returning false lets SearchView carry
                // out its own close handling as well.
                finish();
                return false;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Only queries of three or more characters search, so "gat" runs and "ga" does
                // not; shorter text leaves the current rows as they are.
                if (query.length() > 2) {
                    // Puts the loading GIF in place of the container once per pending search; the
                    // UI callback reverses this.
                    if (gifSearch.getVisibility() == View.GONE) {
                        gifSearch.setVisibility(View.VISIBLE);
                        buscarGeneralContainer.setVisibility(View.GONE);
                    }
                    llamadoHiloSearch(query);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                if (query.length() > 2) {
                    if (gifSearch.getVisibility() == View.GONE) {
                        gifSearch.setVisibility(View.VISIBLE);
                        buscarGeneralContainer.setVisibility(View.GONE);
                    }
                    llamadoHiloSearch(query);
                }
                // An empty box clears the container, while one or two characters pass both checks
                // and change nothing.
                if (query.length() == 0) {
                    buscarGeneralContainer.removeAllViews();
                }
                return false;
            }

        });
        // Opens the search box expanded as soon as the menu is built.
        mSearchView.setIconified(false);


        if (uri != null) {

            searchWord = (uri.toString().split("/"))[3];
        }

        if (!searchWord.equals("")) {

            // setQuery fires onQueryTextChange, which searches a word of three or more characters
            // at once; submitting too would run a second search alongside, on the same fields.
            mSearchView.setQuery(searchWord, false);
            mSearchView.setIconified(false);
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up switches the main tab host to its first tab and closes this screen, then still falls
        // through to the superclass call.
        if (id == android.R.id.home) {
            TabHost tabHostMain = MainApp.self.getTabHost();
            tabHostMain.setCurrentTab(0);
            finish();
        }

        if (id == R.id.action_search) {
            mSearchView.setIconified(false);
            return true;
        }

        return super.onOptionsItemSelected(item);


    }

    /**
     * Type 0 makes search_add_view build a section title row from the given string.
     */
    private void addITemSearch (int tipoItemSearch, Object searchItem) {
        buscarGeneralContainer.addView(searchAddView.newViewFun(tipoItemSearch, searchItem));
    }

    /**
     * searchAll is called off the UI thread. All view changes go through runOnUiThread, because
     * views may only be touched there. Each call starts its own thread, with its own replies and
     * lists.
     */
    private void llamadoHiloSearch (final String buscar){
        // Set on the UI thread before the thread starts, so the check in the UI callback always
        // compares against the newest query.
        ultimaBusqueda = buscar;
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The request runs off the UI thread. A reply missing "hashtag" or "users", or
                    // holding text that is not a JSON object, throws JSONException, and no UI
                    // update is posted.
                    JSONObject itemGetAll = modSearch.searchAll(buscar);
                    final List listHashtagTemp = new ArrayList();
                    final List listUsersTemp = new ArrayList();
                    JSONObject itemGetHashtag = new JSONObject(itemGetAll.getString("hashtag"));
                    JSONObject itemGetUsers = new JSONObject(itemGetAll.getString("users"));
                    // The list "r" is read only when "e" equals 1; any other code, or no "e" at
                    // all, leaves that section empty.
                    if (itemGetHashtag.has("e") && itemGetHashtag.getInt("e") == 1) {
                        for (int h = 0; h < itemGetHashtag.getJSONArray("r").length(); h++) {
                            listHashtagTemp.add(itemGetHashtag.getJSONArray("r").getString(h));
                        }
                    }

                    if (itemGetUsers.has("e") && itemGetUsers.getInt("e") == 1) {
                        for (int u = 0; u < itemGetUsers.getJSONArray("r").length(); u++) {
                            // User entries are kept as raw JSON values and turned into rows later,
                            // on the UI thread.
                            listUsersTemp.add(itemGetUsers.getJSONArray("r").get(u));
                        }
                    }
                    // Only the temporary lists cross to the UI thread, so the shared list fields
                    // are written on that thread alone.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A reply for a query that is no longer the latest stops here, leaving
                            // the rows of the newer search untouched.
                            if (!buscar.equals(ultimaBusqueda)) return;
                            // Rebuilds from scratch so that rows from the previous query do not
                            // stay behind.
                            buscarGeneralContainer.removeAllViews();
                            listHashtag.clear();
                            listHashtag.addAll(listHashtagTemp);
                            if (!listHashtag.isEmpty()) {
                                addITemSearch(0, "hastags");
                                for (int h = 0; h < listHashtag.size(); h++) {
                                    // Type 2 builds a tappable hashtag row.
                                    buscarGeneralContainer.addView(searchAddView.newViewFun(2, listHashtag.get(h)));
                                }
                            }
                            listUsers.clear();
                            listUsers.addAll(listUsersTemp);
                            if (!listUsers.isEmpty()) {
                                try {
                                    addITemSearch(0, "Personas");
                                    for (int u = 0; u < listUsers.size(); u++) {
                                        // Type 1 builds a user row. The name is nombre, a space
                                        // and apellido, e.g. "Ana Ruiz". The avatar URL loses its
                                        // backslashes and each "_m" becomes "_s", so "a\/b_m.jpg"
                                        // turns into "a/b_s.jpg".
                                        buscarGeneralContainer.addView(searchAddView.newViewFun(1,
                                                new amigos(new JSONObject(listUsers.get(u).toString()).getString("nombre")+" "+
                                                        new JSONObject(listUsers.get(u).toString()).getString("apellido"),
                                                        new JSONObject(listUsers.get(u).toString()).getString("avatar_url").replace("\\", "").replace("_m", "_s"),
                                                        new JSONObject(listUsers.get(u).toString()).getLong("user_id"), 1, 0 )

                                        ));
                                    }
                                } catch (JSONException e) {
                                    // A bad user entry stops the remaining users from being added,
                                    // but the code below still runs, so the rows built so far are
                                    // shown.
                                    e.printStackTrace();
                                }
                            }

                            // Puts the container back in place of the loading GIF.
                            if (gifSearch.getVisibility() == View.VISIBLE) {
                                gifSearch.setVisibility(View.GONE);
                                buscarGeneralContainer.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        t.start();
    }

    private class changeViewAsync extends AsyncTask<Intent, Void, Boolean> {
        @Override
        protected void onPreExecute() {

            progDailog = ProgressDialog.show(searchActivity.this, "", " Cargando...", true);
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


}
