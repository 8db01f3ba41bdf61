/*
 * Builds one search-result row for a user from the amigo_buscar layout, inflated against
 * mviewGroup without attaching it, and returns it for the caller to add. The row shows the name,
 * the distance text and an image loaded by Picasso; clicks on the image or the name open
 * PerfilAmigo for the id. The invite and cancel buttons call moduloAmigos during the click and act
 * on the "e" field of the JSON reply, swapping which of the two buttons is visible. The follow
 * button only changes its own icon.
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

public class amigo_buscar_add_view {
    Context mContext;
    ViewGroup mviewGroup;
    moduloAmigos modAmigo;
    
    public amigo_buscar_add_view(Context _context, ViewGroup _mviewGroup){
        mContext = _context;
        mviewGroup = _mviewGroup;
        modAmigo = new moduloAmigos(_context);
    }
    
    public ViewGroup newViewFun(String a_nombre, String a_img, final long a_id, int _state_user, String dist){
    	
    	// Final so the click listeners can reach the sibling buttons, which lets invite reveal
    	// cancel and cancel reveal invite.
    	final itemAmigoBuscar holder = new itemAmigoBuscar();
 
        // Passing mviewGroup with false gives the parent's layout parameters without adding the
        // view to it.
        ViewGroup newView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.amigo_buscar, mviewGroup, false);
        
        final Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
		verPerfilAmigo.putExtra("AmigoId", a_id);
		verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        
        holder.buttonSeguir = (ImageButton) newView.findViewById(R.id.btnSeguirUserBuscar);
        holder.buttonInvitar = (ImageButton) newView.findViewById(R.id.btnInvitarAmigoBuscar);
        holder.buttonCancelar = (ImageButton) newView.findViewById(R.id.btnCancelarInvitacionBuscar);
        holder.img = (ImageView) newView.findViewById(R.id.imageListAmigoBuscar);
    	holder.nombre = (TextView) newView.findViewById(R.id.titleListAmigoBuscar);
    	holder.direccion = (TextView) newView.findViewById(R.id.textViewDireccionAmigoBuscar);
    	
    	holder.nombre.setText(a_nombre);
    	// The name view and the follow button both carry the user id as their tag.
    	holder.nombre.setTag(a_id);
    	holder.direccion.setText(dist);
    	Picasso.with(mContext).load(a_img).transform(new CircleTransform()).into(holder.img);
    	
    	//setea el tag del amigo dentro del boton de seguir
    	holder.buttonSeguir.setTag(a_id);
    	
		holder.buttonSeguir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the icon changes; no request is made here.
				holder.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
			}
		});	
		
		holder.buttonInvitar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot send another invitation while this one is
				// handled. Every path except success enables it again.
				v.setEnabled(false);
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(modAmigo.invitarAmigo(a_id));
					// Reply field "e": 1 done, 0 already invited, -1 server-side problem, any
					// other value is shown as a connection error. On a JSONException the button is
					// enabled again.
					if (jsonResult.getInt("e") == 1) {
						Toast.makeText(mContext, "Invitacion Enviada", Toast.LENGTH_SHORT).show();
						holder.buttonInvitar.setVisibility(View.GONE);
						holder.buttonCancelar.setVisibility(View.VISIBLE);
						// Enabled explicitly because a successful cancel leaves the cancel button
						// disabled when it hides it.
						holder.buttonCancelar.setEnabled(true);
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
					v.setEnabled(true);
				}
			}
	    });

		
		holder.buttonCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				JSONObject jsonResult;
				try {
					// Uses rechazarAmigo with the same id and reads the same reply codes as the
					// invite; success restores the invite button.
					jsonResult = new JSONObject(modAmigo.rechazarAmigo(a_id));
					if (jsonResult.getInt("e") == 1) {
						Toast.makeText(mContext, "Invitacion Cancelada", Toast.LENGTH_SHORT).show();
						holder.buttonInvitar.setVisibility(View.VISIBLE);
						holder.buttonInvitar.setEnabled(true);
						holder.buttonCancelar.setVisibility(View.GONE);
					} else if (jsonResult.getInt("e") == 0){
						Toast.makeText(mContext, "esta persona ya fue rechazada", Toast.LENGTH_SHORT).show();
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
					v.setEnabled(true);
				}
			}
	    });
		
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the profile without the transition override that notification rows apply.
				MainApp.self.startActivity(verPerfilAmigo);
			}
		});
		
		holder.nombre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainApp.self.startActivity(verPerfilAmigo);
			}
		});
        
        return newView;
    }
    
    static class itemAmigoBuscar{
		ImageButton buttonSeguir;
		ImageButton buttonInvitar;
		ImageButton buttonCancelar;
		ImageView img;
		TextView nombre;
		TextView direccion;
	}
}
