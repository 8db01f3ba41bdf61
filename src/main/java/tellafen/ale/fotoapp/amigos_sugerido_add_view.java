/*
 * Builds one suggested-user row from amigo_cercano that shows the name and a related-friends text,
 * with follow and invite buttons and taps that open the profile. Follow calls
 * moduloPerfil.followData and, on success, sets the icon from the reply's "f" value while keeping
 * the row. Invite calls moduloAmigos.invitarAmigo and, on success, removes the row from the shared
 * parent. Both read the integer "e" from the JSON reply and re-enable the button on any code other
 * than 1. Both modules are created once in the constructor and shared by every row.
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

import org.json.JSONException;
import org.json.JSONObject;

public class amigos_sugerido_add_view {
	Context mContext;
	ViewGroup mviewGroup;
	moduloAmigos modAmigo;
	moduloPerfil modPerfil;
	
	public amigos_sugerido_add_view(Context _context, ViewGroup _mviewGroup) {
		mContext=_context;
		mviewGroup=_mviewGroup;
		modAmigo = new moduloAmigos(_context);
		modPerfil = new moduloPerfil(_context);
	}

	public ViewGroup newViewFun(String a_nombre, String a_img, final long a_id, String cant_amigos_rel){

		 LayoutInflater mInflater = LayoutInflater.from(mContext);

        // Not attached at inflation; the caller adds the returned row, and newView is final so the
        // invite listener can remove it.
        final ViewGroup newView = (ViewGroup)mInflater.inflate(R.layout.amigo_cercano, mviewGroup, false);
        ImageButton buttonSeguir = (ImageButton) newView.findViewById(R.id.btnSeguirCercano);
        ImageButton buttonInvitar = (ImageButton) newView.findViewById(R.id.btnInvitarCercano);
	     ImageView img = (ImageView) newView.findViewById(R.id.imageListCercano);
	     TextView nombre = (TextView) newView.findViewById(R.id.nombreListCercano);
	     TextView cantidad_rel = (TextView) newView.findViewById(R.id.tvDistanciaCercano);
	    	 nombre.setText(a_nombre);
	    	 nombre.setTag(a_id);
	    	 cantidad_rel.setText(cant_amigos_rel);

	    	
	    	buttonSeguir.setTag(a_id);
	    	buttonSeguir.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View v) {
	    			// Disabled during the request; unlike invite, follow re-enables it on success
	    			// too, because the row stays and can be toggled again.
	    			v.setEnabled(false);
			        JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(modPerfil.followData(a_id));
						if(jsonObject.getInt("e")==1){
	                				    		
	                		// "f" is the follow state after the request: 1 shows the following
	                		// icon and any other value the off icon; for example {"e":1,"f":0}
	                		// turns the icon off and leaves the button enabled.
	                		if(jsonObject.getInt("f")==1){
	                			buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
	                		}else{
	                			buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
	                		}
	                		v.setEnabled(true);
						}else if(jsonObject.getInt("e")==0){
							// Follow messages come from string resources, while the invite branch
							// below uses fixed Spanish text.
							Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reseguida), Toast.LENGTH_SHORT).show();
							v.setEnabled(true);
						}else if(jsonObject.getInt("e")==-1){
							Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
							v.setEnabled(true);
						}else{
							Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
							v.setEnabled(true);
						}	                		    			        
					} catch (JSONException e) {
						e.printStackTrace();
					}		                		    					
	    			
	    		}});
	    	
	    	buttonInvitar.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View v) {
	    			v.setEnabled(false);
		            JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(modAmigo.invitarAmigo(a_id));
						// On 1 the row leaves the list, so it can't send a second invite; 0 means
						// the person was already invited.
						if(jsonObject.getInt("e")==1){
						    Toast.makeText(mContext, "Invitacion Enviada", Toast.LENGTH_SHORT).show();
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
	    			
	    		}});	    	

	    	// Shared by the picture and name taps; it carries the id under "AmigoId" with both
	    	// MULTIPLE_TASK and BROUGHT_TO_FRONT flags.
	    	final Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
     	    verPerfilAmigo.putExtra("AmigoId", a_id);
     	    verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

     	   img.setOnClickListener(new View.OnClickListener() {
     	        @Override
     	        public void onClick(View v) {
     	    		MainApp.self.startActivity(verPerfilAmigo);
     	    	}
     	    });
     	    
     	    nombre.setOnClickListener(new View.OnClickListener() {
     	        @Override
     	        public void onClick(View v) {
     		    		MainApp.self.startActivity(verPerfilAmigo);
     	    	}
     	    });

	        return newView;
	    }
}
