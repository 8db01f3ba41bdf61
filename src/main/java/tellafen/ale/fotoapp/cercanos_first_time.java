/*
 * Portrait activity that loads a list of nearby non-friend users once on creation and shows them
 * through adapterCercanos. A background thread fetches and parses the JSON into a temporary list.
 * A single UI-thread step then hides the loading GIF and copies that list into the one the adapter
 * holds. The close button and the home icon both call finish.
 */
package tellafen.ale.fotoapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cercanos_first_time extends ActionBarActivity {
	
	
	/**
	 * Backing list for the adapter; it is changed only on the UI thread, and because the adapter
	 * keeps this instance it is cleared and refilled, never replaced.
	 */
	List usuariosCercanos;
	/**
	 * Filled only by the worker thread, then copied across on the UI thread.
	 */
	private List usuariosCercanosTemp;
	private ListView listViewCercanos;
	private ActionBar actionBar;
	private GIFView gifCercanos;
	
	private moduloAmigos modAmigos;
	
	private long ultimaFoto=0;
	private Button cerrarFirstTime;
	
	private adapterCercanos adapterCercanos;
    
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.activity_cercano_first_time);
	        
			actionBar = getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
	    	actionBar.setDisplayHomeAsUpEnabled(true);  

	        cerrarFirstTime = (Button)findViewById(R.id.cerrarCercanosFirst);
	        
	        modAmigos = new moduloAmigos(getApplicationContext());
				
			gifCercanos = (GIFView) findViewById(R.id.gif_view_seguir_first);
			usuariosCercanos = new ArrayList<>();	
			usuariosCercanosTemp = new ArrayList<>();
			listViewCercanos = (ListView) findViewById(R.id.list_cercanos_container_first);
			adapterCercanos = new adapterCercanos(this,usuariosCercanos);
			listViewCercanos.setAdapter(adapterCercanos);
			
			cerrarFirstTime.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	finish();
	            }
	        });
			  // Started last, after the adapter is attached, so the UI-thread update always has a
			  // list and an adapter to refresh.
			  llamandoHiloCercanos();
	   }
	  
	  public void addItemCercano(int i){

	  }
	

  public void llamandoHiloCercanos(){
	  
    new Thread(new Runnable() {
          public void run() {
         	JSONObject jsonObjectListAmigos;
      			try {
      				
      				// The reply is read as JSON in which "e" equal to 1 means a result array under
      				// "r"; 0 gives an internal-problem toast, and any other value a
      				// connection-error toast.
      				jsonObjectListAmigos = new JSONObject(modAmigos.moduloLlamarNoAmigos(5,5)); 
      			if(jsonObjectListAmigos.getInt("e")==1){

      				usuariosCercanosTemp.clear();
      				
              	    JSONArray jsonListaAmigos= new JSONArray(jsonObjectListAmigos.getString("r"));
              	    for(int i = 0; i < jsonListaAmigos.length(); i++){
              	    	// Sleeps 100 ms per item on the worker thread, so 5 items add about half a
              	    	// second before the list appears.
              	    	tareaLarga();
              	    	
              	    	 JSONObject jsonArrayItemAmigo = new JSONObject(jsonListaAmigos.getString(i));

              	    	 // The name joins nombre and apellido with a space; the avatar URL drops
              	    	 // every backslash and turns each "_m" into "_s", so "x\/p_m.jpg" becomes
              	    	 // "x/p_s.jpg"; the follow value comes from the nested "rel" object's "f".
              	    	 usuariosCercanosTemp.add(new amigo_cercano(jsonArrayItemAmigo.getString("nombre") + " " + jsonArrayItemAmigo.getString("apellido"),
              			 jsonArrayItemAmigo.getString("avatar_url").replace("\\", "").replace("_m", "_s"), 
              			jsonArrayItemAmigo.getLong("user_id"), jsonArrayItemAmigo.getInt("state"), jsonArrayItemAmigo.getInt("km"), jsonArrayItemAmigo.getJSONObject("rel").getInt("f")));
                 
              	    }	    
      			}else if(jsonObjectListAmigos.getInt("e")==0){
      				runOnUiThread(new Runnable() {
      					public void run() {
      						Toast.makeText(cercanos_first_time.this, "Ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
      					}
      				});
      			}else{
      				runOnUiThread(new Runnable() {
      					public void run() {
      						Toast.makeText(cercanos_first_time.this, "Error de conexion", Toast.LENGTH_SHORT).show();
      					}
      				});
      			}
      				
      			} catch (JSONException e) {
      				e.printStackTrace();
      			}
          	
              // Runs after every outcome, including a JSONException, so the GIF always goes away.
              // If parsing fails midway, the items read so far are shown. On a non-1 code the temp
              // list was never filled, so the list shows empty on this first load.
              runOnUiThread(new Runnable() {
                  public void run() {
                 	 
                	if(gifCercanos.getVisibility() == View.VISIBLE) {
                		gifCercanos.setVisibility(View.GONE);
                	}
                	
            		usuariosCercanos.clear();
            		usuariosCercanos.addAll(usuariosCercanosTemp);
            		adapterCercanos.notifyDataSetChanged();
            		
                  }
              });
          }
    }).start();
  }
  
  
  // Método para simular tarea larga mediante un sleep
  private void tareaLarga()
  {
      try
      {
          Thread.sleep(100);
      }
      catch(InterruptedException e){}
  }
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      // Home-as-up is enabled in onCreate, so the home icon closes this screen; the call still
	      // passes on to super.
	      if (item.getItemId() == android.R.id.home ) {
				finish();
	      }

	      return super.onOptionsItemSelected(item);
	  }
}
