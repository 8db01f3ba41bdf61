/*
 * Backs a list of pending friend requests, with one row per element of the list passed in. Each
 * row's buttons depend on the person's state_user: 3 shows accept and reject, 2 shows discard and
 * a follow toggle. Taps call moduloAmigos or moduloPerfil, parse the JSON reply's "e" code and
 * show a toast. On success the adapter removes the row from the shared list and refreshes. The
 * avatar is loaded through Picasso with a circle crop, and tapping the avatar or the name opens
 * PerfilAmigo for that person.
 */
package tellafen.ale.fotoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class adapterAmigosNuevos extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The caller's list is stored by reference, not copied, so removals made after a successful
	 * accept, reject or discard also change the caller's list.
	 */
	private List<amigos> mylist;
    private moduloAmigos modAmigo;
	private moduloPerfil modPerfil;
	private String tipoItem;
	
	public adapterAmigosNuevos(Context _context, List<amigos> _mylist){		
		this.mContext = _context;
		this.mylist = _mylist;
		// Both modules are built once per adapter and shared by every row's click listeners.
		modAmigo = new moduloAmigos(_context);
		modPerfil = new moduloPerfil(_context);
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final itemAmigoNuevo hold;
		// This is the view holder pattern: child views are looked up once per inflated row and
		// then reused through the tag when the ListView recycles the row.
		if (convertView == null) {
			hold=new itemAmigoNuevo();
			// The context must be an Activity here, or the cast throws ClassCastException.
			inflater = ((Activity) mContext).getLayoutInflater();
			convertView = inflater.inflate(R.layout.nuevo_amigo_item, null);
			hold.buttonAceptar=(ImageButton)convertView.findViewById(R.id.btnAceptarNuevoAmigo);
			hold.buttonRechazar=(ImageButton)convertView.findViewById(R.id.btnRechazarNuevoAmigo);
			hold.buttonDescartar=(ImageButton)convertView.findViewById(R.id.btnDescartarNuevoAmigo);
			hold.buttonSeguir=(ImageButton)convertView.findViewById(R.id.btnSeguirNuevoAmigo);
			hold.img=(ImageView)convertView.findViewById(R.id.imageListAmigoNuevo);
			hold.title=(TextView)convertView.findViewById(R.id.titleListAmigoNuevo);
			hold.subMensaje=(TextView)convertView.findViewById(R.id.textViewDireccionAmigoNuevo);
			convertView.setTag(hold);
		}else{
			hold=(itemAmigoNuevo)convertView.getTag();
		}

		final amigos amigoActual = (amigos) getItem(position);
		hold.title.setText(amigoActual.nombre);
		// The title's tag holds the friend id, and the accept and reject buttons below get the
		// same tag.
		hold.title.setTag(amigoActual.idAmigo);
        
		hold.buttonAceptar.setTag(amigoActual.idAmigo);
		hold.buttonRechazar.setTag(amigoActual.idAmigo);		
		
		// Rows are recycled, so each state branch sets the visibility of all four buttons and
		// replaces their listeners, rather than relying on what a previous row left behind.
		if(amigoActual.state_user==3){
			//solicitud de amistad recibida
			hold.subMensaje.setText(mContext.getString(R.string.msg_solicitud_amistad_recibida));
			
			hold.buttonDescartar.setVisibility(View.GONE);
			hold.buttonSeguir.setVisibility(View.GONE);
			hold.buttonAceptar.setVisibility(View.VISIBLE);
			hold.buttonRechazar.setVisibility(View.VISIBLE);
			
			hold.buttonAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabling the button blocks repeated taps while the request runs. Every
					// branch below re-enables it.
					v.setEnabled(false);
					try {
						// The reply's "e" code picks the message. For example, e=1 accepts and
						// removes the row, e=0 shows the already-invited message, e=-1 shows the
						// internal error, and any other value is treated as a bad connection.
						JSONObject jsonObject=new JSONObject(modAmigo.aceptarAmigo(amigoActual.idAmigo));
						if(jsonObject.getInt("e")==1){
							Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_aceptada), Toast.LENGTH_SHORT).show();
							// The position is the one captured when this row was bound. After the
							// removal, notifyDataSetChanged rebinds all rows, so later items shift
							// down one index and get fresh listeners with their new positions.
							mylist.remove(position);
							notifyDataSetChanged();
							v.setEnabled(true);
						}else if(jsonObject.getInt("e")==0){
							Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reinvitada), Toast.LENGTH_SHORT).show();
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
						Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}
				}
			});

			hold.buttonRechazar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					try {
						// Same reply handling as accept, but the server call is rechazarAmigo and
						// the messages are the rejection ones.
						JSONObject jsonObject=new JSONObject(modAmigo.rechazarAmigo(amigoActual.idAmigo));
						if(jsonObject.getInt("e")==1){
							Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_rechazada), Toast.LENGTH_SHORT).show();
							mylist.remove(position);
							notifyDataSetChanged();
							v.setEnabled(true);
						}else if(jsonObject.getInt("e")==0){
							Toast.makeText(mContext, mContext.getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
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
						Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}
				}
			});
			
		}else if(amigoActual.state_user==2){
			//solicitud de amistad enviada
			hold.subMensaje.setText(mContext.getString(R.string.msg_solicitud_amistad_enviada));
			
			hold.buttonDescartar.setVisibility(View.VISIBLE);
			hold.buttonSeguir.setVisibility(View.VISIBLE);
			hold.buttonAceptar.setVisibility(View.GONE);
			hold.buttonRechazar.setVisibility(View.GONE);
			
			hold.buttonDescartar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					try {
						// Discarding a sent request reuses rechazarAmigo, the same call as
						// rejecting a received one. Only the toast text differs.
						JSONObject jsonObject=new JSONObject(modAmigo.rechazarAmigo(amigoActual.idAmigo));
						if(jsonObject.getInt("e")==1){
							Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_descartada), Toast.LENGTH_SHORT).show();
							mylist.remove(position);
							notifyDataSetChanged();
							v.setEnabled(true);
						}else if(jsonObject.getInt("e")==0){
							Toast.makeText(mContext, mContext.getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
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
						Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}
				}
			});
			
			//Mensajes siguiendo
			if(amigoActual.seguido==1){
				hold.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
			}else{
				hold.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
			}
			

			// A final alias of the holder lets the anonymous listener change this row's icon.
			final  itemAmigoNuevo nuevo=hold;  
			hold.buttonSeguir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The server returns the new follow state in "f": 1 shows the following
						// icon, anything else shows the off icon. Unlike the other buttons, this
						// one is not disabled first, and a JSON parse error is only logged, with
						// no toast.
						JSONObject jsonObject=new JSONObject(modPerfil.followData(amigoActual.idAmigo));
						if(jsonObject.getInt("e")==1){
							if(jsonObject.getInt("f")==1){
								nuevo.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
							}else{
								nuevo.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
							}
							v.setEnabled(true);
						}else if(jsonObject.getInt("e")==0){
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
				}
			});
			//fin mensajes siguiendo
		}
		
		
		// A new intent is built on each bind and captured by both the avatar and title listeners.
		// This way a recycled row always opens the profile of the person it currently shows.
		Intent verPerfilAmigo=new Intent(mContext,PerfilAmigo.class);
		verPerfilAmigo.putExtra("AmigoId",amigoActual.idAmigo);
		verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);


        hold.img.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 // The activity is launched through MainApp.self rather than mContext.
	        	 MainApp.self.startActivity(verPerfilAmigo);
	         }
	    });

	    hold.title.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 MainApp.self.startActivity(verPerfilAmigo);
	         }
	    });
		
	    // The image tag caches the URL already requested for this view. For example, if a recycled
	    // row is tagged "a.jpg" and rebinds to "a.jpg", no new Picasso load is made, while "b.jpg"
	    // triggers a load and a new tag. The "imgInvitar" marker is not loaded through Picasso
	    // once the tag is set.
	    if (hold.img.getTag() == null || (!hold.img.getTag().equals(amigoActual.img_usuario ) && !"imgInvitar".equals(amigoActual.img_usuario))) {
			Picasso.with(mContext).load(amigoActual.img_usuario).transform(new CircleTransform()).into(hold.img);
			hold.img.setTag(amigoActual.img_usuario);
		}
	    
	    // The "imgInvitar" marker stands for no remote picture, so the bundled default_user
	    // drawable is circle-cropped and shown directly.
	    if("imgInvitar".equals(amigoActual.img_usuario)){
	    	Bitmap drawableBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_user)).getBitmap();
	    	drawableBitmap = new CircleTransform().transform(drawableBitmap);
	    	hold.img.setImageBitmap(drawableBitmap);
	    }
	    
	    
		return convertView;
	}
	



	/**
	 * Holds the child views of one inflated row. It is stored as the row's tag so that recycled
	 * rows skip findViewById.
	 */
	static class itemAmigoNuevo{
		ImageView img;
		TextView title,subMensaje;
		ImageButton buttonAceptar,buttonRechazar,buttonDescartar, buttonSeguir;
	}
	
	
	

}
