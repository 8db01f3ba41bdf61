/*
 * Shows the posts found for a hashtag passed in the launching intent, as a paged list. onCreate
 * sets up the list, its adapter and a scroll listener, then llamadoHilo fetches the first page on
 * a worker thread. Scrolling near the end calls llamadoHiloCola, which asks for rows after
 * ultimoTiempo and appends them. Each worker parses the JSON reply into timeline rows off the UI
 * thread, then posts one UI step that updates the shared timeLine list and notifies adapterTime.
 * ultimoTiempo and the tail spinner's visibility together decide whether another page may be
 * requested.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPostalActivity extends ActionBarActivity {

	moduloAlbum modAlbum;
    funciones_generales funciones = new funciones_generales();
	private adapterSearchPostal adapterTime;
	private moduloUsuario modUser;
    private  TextView sinPublicas;
    /**
     * Time of the last row in the latest page, used as the cursor for the next tail request. A
     * value of 0 or less makes the scroll listener show the no-more toast instead of loading. The
     * worker threads write it and the UI thread reads it.
     */
    private long ultimoTiempo=0;
	/**
	 * gifTimeline covers the first load and is hidden when that load ends. gifTimelineCola is
	 * shown while a tail request runs, and its VISIBLE state keeps the scroll listener from
	 * starting a second request.
	 */
	private GIFView gifTimeline,gifTimelineCola;


	/**
	 * Static, so there is one field for the whole class, and each onCreate reassigns it.
	 */
	public static ListView listTime;


    private String hashtagBuscar = "";
    
    private ActionBar actionBar;
    
    List<timeline> timeLine;
    
    private ProgressDialog progDailog;	
        
    
    ProgressDialog  progDialogNuevos=null;
    
	/**
	 * Holds the last parsed reply. Both worker methods assign it, so it keeps whichever reply was
	 * parsed most recently.
	 */
	JSONObject jsonObjectListTimelineNuevo = new JSONObject();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_postal);

        modAlbum = new moduloAlbum(this);
        modUser = new moduloUsuario(this);

        if (getIntent().getExtras() != null) {
            // Stays empty when the intent has no extras. Bundle.getString gives null if there are
            // extras but no "HastagString" key.
            hashtagBuscar = getIntent().getExtras().getString("HastagString");
        }

		gifTimeline = (GIFView) findViewById(R.id.gif_view_searchPostalItem);
		gifTimelineCola = (GIFView) findViewById(R.id.gif_view_searchPostalItem_cola);

        //seter de actionbar
        actionBar = getSupportActionBar();
        // setDisplayOptions with a single flag replaces the whole option mask, so only the home
        // area shows. The next two lines make it an up button with the logo, and a tap on it
        // reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        timeLine = new ArrayList<timeline>();
        listTime= (ListView) findViewById(R.id.listviewSearchPostalcontent);

        // The worker UI steps change timeLine in place and then notify this adapter; timeLine is
        // never reassigned after this point.
        adapterTime = new adapterSearchPostal(this, timeLine);

        listTime.setAdapter(adapterTime);

        sinPublicas = (TextView) findViewById(R.id.tv_no_hastag_publicas);

//Carga mas elementos al acercarse al final de la lista
        listTime.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                    // Fires once the first visible row is six or fewer from the end, also after a
                    // fast scroll past that row; with 20 rows that is row 14 on. The non-zero check
                    // keeps a list of six rows or fewer from matching at row 0.
                    if(firstVisibleItem != 0 && firstVisibleItem >= (totalItemCount - 6) )
                    {
                        // The tail spinner also acts as an in-flight flag. It is set VISIBLE
                        // before llamadoHiloCola starts and hidden only in that thread's final UI
                        // step, so the many onScroll calls near the end start only one request at
                        // a time.
                        if (ultimoTiempo > 0 && gifTimelineCola.getVisibility() == View.GONE) {
                            gifTimelineCola.setVisibility(View.VISIBLE);
                            llamadoHiloCola(hashtagBuscar, ultimoTiempo);
                        } else {
                            // Reached when ultimoTiempo is 0 or less and no tail request is
                            // running; the toast shows on each matching scroll callback.
                            if (gifTimelineCola.getVisibility() == View.GONE){
                                Toast.makeText(SearchPostalActivity.this,"no hay mas elementos que cargar",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            }
        });

        // Loads the first page. firstVisibleItem stays 0 while the list is empty, so the scroll
        // condition cannot match before rows arrive.
        llamadoHilo(hashtagBuscar);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search_postal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

//si es back
		if (id == android.R.id.home) {
			// Switches MainApp's tab host to its first tab and closes this activity; MainApp.self
			// must be non-null here.
			TabHost tabHostMain = MainApp.self.getTabHost();
			tabHostMain.setCurrentTab(0);
			finish();
		}

		// This chain runs after the home check. Any id that matches none of its branches, home
		// included, returns the superclass result instead of true.
		if (id == R.id.menu_logout) {
			modUser.cerrarSesion();
		}else if (id == R.id.menu_termycond) {
			//llamo al navegador nativo web para mostrar los terminos y condiciones
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(getString(R.string.url_termycond)));
			startActivity(intent);
		}else if (id == R.id.menu_plopriva) {

			//llamo al navegador nativo web para mostrar la politica de privacidad
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(getString(R.string.url_priv)));
			startActivity(intent);


		}else if (id == R.id.menu_ayuda) {

			//llamo al navegador nativo web para mostrar la ayuda
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(getString(R.string.url_ayuda)));
			startActivity(intent);


		}else if (id == R.id.btnAddAmigoBarra) {
            TabHost tabHostMain = MainApp.self.getTabHost();
            // btnAddAmigoBarra and menu_amigos both switch to tab index 3 and close this activity.
            tabHostMain.setCurrentTab( 3 );
            finish();
        }else if (id == R.id.menu_amigos) {
			TabHost tabHostMain = MainApp.self.getTabHost();
			tabHostMain.setCurrentTab( 3 );
			finish();
		}else if (id == R.id.menu_setting) {

			//llamo al activity para la configuración del usuario
			Intent goEditIntent = new Intent(this, EditActivity.class);

			// The task shows a progress dialog, starts the intent in doInBackground, then
			// dismisses the dialog in onPostExecute.
			new changeViewAsync().execute(goEditIntent);


		}
		else {
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}


	//*********************intent asincronico******************************/
	private class changeViewAsync extends AsyncTask<Intent, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// The dialog is kept in the activity field progDailog so onPostExecute can dismiss it;
			// a second task started before the first ends replaces that reference.
			progDailog = ProgressDialog.show(
					SearchPostalActivity.this, "", " Cargando...", true);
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
	//********************fin intent asincronico****************************/
	
	//*********************Hilo de actualizacion****************************/
	private void llamadoHilo(final String hashtagBuscarHilo){

				(new Thread(new Runnable() {

					public void run() {
					// Rows are gathered in a list of this thread's own; the adapter's list changes
					// only in the UI step at the end.
					final List<timeline> timeLineTemp = new ArrayList<timeline>();
                    try {
                        // albumSearch runs on this worker thread. Its reply must parse as a JSON
                        // object with an int "e" and, when e is 1, an array "r"; otherwise a
                        // JSONException ends the try block.
                        jsonObjectListTimelineNuevo= new JSONObject(modAlbum.albumSearch(hashtagBuscarHilo));

                        // Status 1 with rows fills timeLineTemp. Status 1 with an empty "r" shows
                        // the no-posts text instead. Status 0 and any other value only show a
                        // toast. In those last three cases ultimoTiempo keeps its old value.
                        if(jsonObjectListTimelineNuevo.getInt("e") == 1 && jsonObjectListTimelineNuevo.getJSONArray("r").length() > 0) {
                                JSONArray jsonArray = new JSONArray(jsonObjectListTimelineNuevo.getString("r"));
                                if (jsonArray.length() > 0) {
                                    // The cursor is the "time" of the last element: times [900,
                                    // 850, 800] set ultimoTiempo to 800.
                                    JSONObject jsonArrayItemTimeline = new JSONObject(jsonArray.getString(jsonArray.length() - 1));
                                    ultimoTiempo =  jsonArrayItemTimeline.getJSONObject("image").getLong("time");
                                } else {
                                    ultimoTiempo = 0;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonArrayItemTimeline = new JSONObject(jsonArray.getString(i));
                                    // Builds one row per element, in array order. Each URL loses
                                    // every backslash, then every "_m" in the avatar URL or "_f"
                                    // in the image URL becomes "_s", so "a\/p_m.jpg" gives
                                    // "a/p_s.jpg". The name is nombre, a space, then apellido. A
                                    // missing key throws and stops the loop, and the rows added so
                                    // far are kept.
                                    timeLineTemp.add(new timeline(
                                            jsonArrayItemTimeline.getJSONObject("user").getLong("user_id"),
                                            jsonArrayItemTimeline.getJSONObject("user").getString("avatar_url").replace("\\", "").replace("_m", "_s"),
                                            jsonArrayItemTimeline.getJSONObject("image").getLong("image_id"),
                                            jsonArrayItemTimeline.getJSONObject("user").getString("nombre")+" "+jsonArrayItemTimeline.getJSONObject("user").getString("apellido"),
                                            jsonArrayItemTimeline.getJSONObject("image").getString("image_url").replace("\\", "").replace("_f", "_s"),
                                            funciones.pasarTime(jsonArrayItemTimeline.getJSONObject("image").getLong("time")),
                                            jsonArrayItemTimeline.getJSONObject("image").getString("desc"),
                                            jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("p"),
                                            jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("c"),
                                            jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("l"),
                                            jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("p"),
                                            jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("c"),
                                            jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("l"),
                                            jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getInt("t"),
                                            jsonArrayItemTimeline.getJSONObject("image").getInt("type")

                                    ));

                                }
                            } else if (jsonObjectListTimelineNuevo.getInt("e") == 1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (gifTimeline.getVisibility() == View.VISIBLE) {
                                        gifTimeline.setVisibility(View.GONE);
                                    }
                                    // Hides the list and shows sinPublicas with the resource text,
                                    // a space, then the searched hashtag.
                                    listTime.setVisibility(View.GONE);
                                    sinPublicas.setVisibility(View.VISIBLE);
                                    sinPublicas.setText(getString(R.string.hastag_sin_postales_publicas)+" "+hashtagBuscarHilo);

                                }
                            });
                        }else if (jsonObjectListTimelineNuevo.getInt("e") ==0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SearchPostalActivity.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SearchPostalActivity.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    } catch (JSONException e) {
                        // After a parse error, control still reaches the final UI step below.
                        e.printStackTrace();
                        Log.d("run segundo Hilo", e.getMessage());
                    }
					
					// Runs in every outcome, errors included. It hides the first-load spinner and
					// replaces the whole list with timeLineTemp, so a failed or empty search
					// leaves the list empty. A partial parse shows only the rows built before the
					// error.
					runOnUiThread(new Runnable() {
					public void run() {
						if(gifTimeline.getVisibility() == View.VISIBLE){
							gifTimeline.setVisibility(View.GONE);
						}
						timeLine.clear();
						timeLine.addAll(timeLineTemp);
						adapterTime.notifyDataSetChanged();
					}
				    });
				}
			}
			)).start();
    
	}
	//*********************Fin Hilo de actualizacion****************************/

	private void llamadoHiloCola(final String buscar,final long lastTime) {

		(new Thread(new Runnable() {

			public void run() {
				// As in llamadoHilo, the rows wait in a list of this thread's own for the UI step.
				final List<timeline> timeLineTemp = new ArrayList<timeline>();
				try {
					// Asks for rows after lastTime, which is the ultimoTiempo read when the scroll
					// listener started this thread.
					jsonObjectListTimelineNuevo= new JSONObject(modAlbum.albumSearchCola(buscar, lastTime));

					// Unlike the first load, an empty "r" with status 1 is not a separate case; it
					// only sets ultimoTiempo to 0, which ends paging.
					if(jsonObjectListTimelineNuevo.getInt("e") == 1 ) {

						JSONArray jsonArray = new JSONArray(jsonObjectListTimelineNuevo.getString("r"));
                        if (jsonArray.length() > 0) {
                            JSONObject jsonArrayItemTimeline = new JSONObject(jsonArray.getString(jsonArray.length() - 1));

                            // New cursor for the next tail request; an empty page sets it to 0
                            // instead, so the scroll listener stops asking.
                            ultimoTiempo = jsonArrayItemTimeline.getJSONObject("image").getLong("time");
                        } else {
                            ultimoTiempo = 0;
                        }
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonArrayItemTimeline = new JSONObject(jsonArray.getString(i));

                            timeLineTemp.add(new timeline(
                                    jsonArrayItemTimeline.getJSONObject("user").getLong("user_id"),
                                    jsonArrayItemTimeline.getJSONObject("user").getString("avatar_url").replace("\\", "").replace("_m", "_s"),
                                    jsonArrayItemTimeline.getJSONObject("image").getLong("image_id"),
                                    jsonArrayItemTimeline.getJSONObject("user").getString("nombre")+" "+jsonArrayItemTimeline.getJSONObject("user").getString("apellido"),
                                    jsonArrayItemTimeline.getJSONObject("image").getString("image_url").replace("\\", "").replace("_f", "_s"),
                                    funciones.pasarTime(jsonArrayItemTimeline.getJSONObject("image").getLong("time")),
                                    jsonArrayItemTimeline.getJSONObject("image").getString("desc"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("p"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("c"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("stat").getLong("l"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("p"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("c"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getLong("l"),
                                    jsonArrayItemTimeline.getJSONObject("image").getJSONObject("rel").getInt("t"),
                                    jsonArrayItemTimeline.getJSONObject("image").getInt("type")

                            ));
                        }


					}else if (jsonObjectListTimelineNuevo.getInt("e") ==0){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SearchPostalActivity.this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
							}
						});
					} else {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SearchPostalActivity.this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
							}
						});

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("run segundo Hilo cola", e.getMessage());
				}

				// Appends instead of replacing. Hiding gifTimelineCola here clears the scroll
				// listener's in-flight check. If the status was not 1, or parsing failed before
				// the cursor line, ultimoTiempo keeps its old value and a later scroll retries
				// from the same cursor.
				runOnUiThread(new Runnable() {
					public void run() {
						// ultimoTiempo is 0 after an empty page, and this toast then tells the
						// user that paging has ended.
						if(ultimoTiempo <=  0){
							Toast.makeText(SearchPostalActivity.this,"no hay mas elementos que cargar",Toast.LENGTH_SHORT).show();
						}

						if (gifTimelineCola.getVisibility() == View.VISIBLE){
							gifTimelineCola.setVisibility(View.GONE);
						}

						timeLine.addAll(timeLineTemp);
						adapterTime.notifyDataSetChanged();
					}
				});
			}
		}
		)).start();

	}

}
