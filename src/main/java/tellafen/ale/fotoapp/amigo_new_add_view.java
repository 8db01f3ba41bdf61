/*
 * Builds one row for a pending or suggested friend and returns it unattached, so the caller adds
 * it to the parent. The user state picks the buttons: state 3 shows accept and reject, and state 2
 * shows discard and follow. Accept, reject and discard send a request through moduloAmigos and
 * read the integer "e" from the JSON reply; on 1 the row removes itself from the shared parent
 * ViewGroup. Tapping the picture or the name opens PerfilAmigo for the same id.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class amigo_new_add_view {
	Context mContext;
	/**
	 * Parent used for layout params at inflation and as the view each row removes itself from
	 * after a successful accept, reject or discard.
	 */
	ViewGroup mviewGroup;
	/**
	 * Created once per builder and shared by every row it makes, so all button clicks go through
	 * the same moduloAmigos instance.
	 */
	moduloAmigos modAmigo;

	
	public amigo_new_add_view(Context _context, ViewGroup _mviewGroup) {
		mContext=_context;
		mviewGroup=_mviewGroup;
		modAmigo = new moduloAmigos(_context);
	}

	public ViewGroup newViewFun(String a_nombre, String a_img, long a_id, int _state_user){

		 LayoutInflater mInflater = LayoutInflater.from(mContext);

	     // Inflated with attachToRoot false so the parent's layout params apply but the caller
	     // decides when to add the row; newView is final so the click listeners can remove it
	     // later.
	     final ViewGroup newView = (ViewGroup)mInflater.inflate(R.layout.nuevo_amigo_item, mviewGroup, false);

	     ImageButton buttonAceptar = (ImageButton) newView.findViewById(R.id.btnAceptarNuevoAmigo);
	     ImageButton buttonRechazar = (ImageButton) newView.findViewById(R.id.btnRechazarNuevoAmigo);
	     ImageButton buttonDescartar = (ImageButton) newView.findViewById(R.id.btnDescartarNuevoAmigo);
	     ImageButton buttonSeguir = (ImageButton) newView.findViewById(R.id.btnSeguirNuevoAmigo);
	     ImageView img = (ImageView) newView.findViewById(R.id.imageListAmigoNuevo);
	     TextView title = (TextView) newView.findViewById(R.id.titleListAmigoNuevo);
    	 title.setText(a_nombre);
    	 title.setTag(a_id);

    	// The id is stored as a boxed Long tag on the accept and reject buttons.
    	buttonAceptar.setTag(a_id);
    	buttonRechazar.setTag(a_id);

	    	//aqui se ve si se muestran aceptar,rechazar o descartar,siguiendo.
	    	if(_state_user==3){
	    		buttonDescartar.setVisibility(View.GONE);
	    		buttonSeguir.setVisibility(View.GONE);
	    		buttonAceptar.setVisibility(View.VISIBLE);
	    		buttonRechazar.setVisibility(View.VISIBLE);

	    		buttonAceptar.setOnClickListener(new View.OnClickListener(){
	    			public void onClick(View v) {
	    				// Disabled first so repeated taps don't send a second request while this
	    				// one is handled; every reply branch except success turns it back on, and
	    				// success removes the row instead.
	    				v.setEnabled(false);
	    				 JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(modAmigo.aceptarAmigo(a_id));
							// Reply codes are 1 for success, 0 for already invited and -1 for an
							// internal server problem, and any other value shows a connection
							// error; for example {"e":-1} keeps the row and re-enables the button.
							if(jsonObject.getInt("e")==1){
								Toast.makeText(mContext, "Amigo Aceptado", Toast.LENGTH_SHORT).show();
								mviewGroup.removeView(newView);
							}else if(jsonObject.getInt("e")==0){
								Toast.makeText(mContext, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}else if(jsonObject.getInt("e")==-1){
								Toast.makeText(mContext, "ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}else{
								Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}		                		    				
	    			}
	    		});

	    		buttonRechazar.setOnClickListener(new View.OnClickListener(){
	    			public void onClick(View v) {
	    				v.setEnabled(false);
				        JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(modAmigo.rechazarAmigo(a_id));
							if(jsonObject.getInt("e")==1){
								Toast.makeText(mContext, "Amigo Rechazado", Toast.LENGTH_SHORT).show();
								mviewGroup.removeView(newView);
							}else if(jsonObject.getInt("e")==0){
								Toast.makeText(mContext, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}else if(jsonObject.getInt("e")==-1){
								Toast.makeText(mContext, "ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}else{
								Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}	                		    			        
						} catch (JSONException e) {
							e.printStackTrace();
						}	    				
	    			}
	    		});		    			
	    	}else if(_state_user==2){
	    		buttonDescartar.setVisibility(View.VISIBLE);
	    		buttonSeguir.setVisibility(View.VISIBLE);
	    		buttonAceptar.setVisibility(View.GONE);
	    		buttonRechazar.setVisibility(View.GONE);
	    		buttonDescartar.setOnClickListener(new View.OnClickListener(){
	    			public void onClick(View v) {
	    				v.setEnabled(false);
				        JSONObject jsonObject;
						try {
							// Discard sends the same rechazarAmigo request as reject; only the
							// toast text differs.
							jsonObject = new JSONObject(modAmigo.rechazarAmigo(a_id));
							if(jsonObject.getInt("e")==1){
		                				    				
								Toast.makeText(mContext, "Invitacion Descartada", Toast.LENGTH_SHORT).show();
								mviewGroup.removeView(newView);
							}else if(jsonObject.getInt("e")==0){
								Toast.makeText(mContext, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}else if(jsonObject.getInt("e")==-1){
								Toast.makeText(mContext, "ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}else{
								Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
								v.setEnabled(true);
							}	                		    			        
						} catch (JSONException e) {
							e.printStackTrace();
						}	    					
	    			}
	    		});
	    		
				buttonSeguir.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Following here only swaps the icon; no request is sent, and a second tap
					// sets the same icon again.
					buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
				}});

	    	}
	    	// One Intent per row, shared by the image and title listeners, carries the friend id
	    	// under the extra key "AmigoId".
	    	final Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
    	    verPerfilAmigo.putExtra("AmigoId", a_id);
    	    verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

    	    img.setOnClickListener(new View.OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	    		// Started through the static MainApp.self reference rather than through
    	    		// mContext.
    	    		MainApp.self.startActivity(verPerfilAmigo);
    	    	}
    	    });
    	    
    	    title.setOnClickListener(new View.OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    		        MainApp.self.startActivity(verPerfilAmigo);
    	    	}
    	    });
    	    
	        // The plain tag holds the URL last handed to Picasso, so an image already tagged with
	        // this URL is not reloaded. The marker is never handed to Picasso.
	        if((img.getTag() == null || !img.getTag().equals(a_img)) && a_img != "imgInvitar"){
	        	// Picasso loads the URL asynchronously into the image view; the tag is set right
	        	// after the request is queued, not when the image arrives.
	        	Picasso.with(mContext)
	            .load(a_img)
	            .into(img);
	        	img.setTag(a_img);
	        }
	        if(a_img == "imgInvitar"){
                img.setImageResource(R.drawable.default_user);
	        }

	        return newView;
	    }
}
