/*
 * Builds one nearby-user row from the amigo_cercano layout for the caller to add to mviewGroup.
 * The row shows the name, the distance with a fixed left icon, and an image loaded by Picasso;
 * clicks on the image or the name open PerfilAmigo. Inviting calls moduloAmigos.invitarAmigo. When
 * the reply's "e" is 1, the row removes itself from mviewGroup, so it must have been added to that
 * same group.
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

public class amigo_cercano_add_view {
    Context mContext;
    ViewGroup mviewGroup;
    moduloAmigos modAmigo;
    
    public amigo_cercano_add_view(Context _context, ViewGroup _mviewGroup){
        mContext = _context;
        mviewGroup = _mviewGroup;
        modAmigo = new moduloAmigos(_context);
    }
    
    public ViewGroup newViewFun(String a_nombre, String a_img, final long a_id, int _state_user, String dist){
    	 	
        // Final so the invite listener can remove this exact view from the parent.
        final ViewGroup newView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.amigo_cercano, mviewGroup, false);
        
        final ImageButton buttonSeguir = (ImageButton) newView.findViewById(R.id.btnSeguirCercano);
        ImageButton buttonInvitar = (ImageButton) newView.findViewById(R.id.btnInvitarCercano);
        ImageView img = (ImageView) newView.findViewById(R.id.imageListCercano);
    	TextView nombre = (TextView) newView.findViewById(R.id.nombreListCercano);
    	TextView distancia = (TextView) newView.findViewById(R.id.tvDistanciaCercano);
    	
    	nombre.setText(a_nombre);
    	nombre.setTag(a_id);
    	
    	distancia.setText(dist);
        // Sets only a left drawable; the zeros leave the other three sides empty.
        distancia.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_cercano_gr_24,0,0,0);
        
    	
    	//setea el tag del amigo dentro del boton de seguir
    	buttonSeguir.setTag(a_id);
    	
		buttonSeguir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
			}
		});	
		
		buttonInvitar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(modAmigo.invitarAmigo(a_id));
					// Unlike the search row, success removes the whole row instead of swapping
					// buttons; codes 0, -1 and any other value enable the button again.
					if (jsonResult.getInt("e") == 1) {
						Toast.makeText(mContext, "Invitacion Enviada", Toast.LENGTH_SHORT).show();
						mviewGroup.removeView(newView);
					} else if (jsonResult.getInt("e") == 0){
						Toast.makeText(mContext, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					} else if (jsonResult.getInt("e") == -1){
						Toast.makeText(mContext, "ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					} else {
						Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    });
		
		final Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
		verPerfilAmigo.putExtra("AmigoId", a_id);
		
		verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK 
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds its own intent without flags.
				Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
				verPerfilAmigo.putExtra("AmigoId", a_id);
				MainApp.self.startActivity(verPerfilAmigo);	
			}
		});
		
		nombre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
				verPerfilAmigo.putExtra("AmigoId", a_id);
				MainApp.self.startActivity(verPerfilAmigo);	
			}
		});
        
		
		// The load is skipped only when the tag already equals the URL; after loading starts, the
		// URL is stored as the tag.
		if(img.getTag() == null || !img.getTag().equals(a_img)){
			Picasso.with(mContext).load(a_img).into(img);
			img.setTag(a_img);
		}
        
        return newView;
    }
}
