/*
 * Binds a list of notificacion records to list rows, one notify_item layout per row. getView
 * reuses a recycled row through the itemNotificacion holder kept in its tag, then picks one of two
 * renderings. It uses the user rendering when notif_user_id is not -7, or the postal rendering
 * when notif_postal_id is not -7. Each rendering fills the name, time and action text, loads the
 * image with Picasso, and wires a row click that opens a profile or postal screen through
 * MainApp.self.
 */
package tellafen.ale.fotoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class adapter_notify extends BaseAdapter {

	/**
	 * Held as passed, not copied; getCount and getItem read it directly.
	 */
	private List<notificacion> mylist;
    private LayoutInflater inflater;
    private Context mContext;
	 	
	public adapter_notify(Context _context, List<notificacion> _mylist){
        mContext = _context;
        mylist = _mylist;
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
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}
	@Override
	public View getView(int i, View v, ViewGroup vg) {
		
		itemNotificacion holder;
		
		// Only a new row is inflated and has its child views looked up; a recycled row gets them
		// back from its tag. The cast below needs mContext to be an Activity.
		if (v == null) {
			holder = new itemNotificacion();
			inflater = ((Activity) mContext).getLayoutInflater();
			v = inflater.inflate(R.layout.notify_item,null);
			
			holder.img_notif = (ImageView) v.findViewById(R.id.imgNotif);
			holder.titulo_notif = (TextView) v.findViewById(R.id.tv_titulo_notif);
			holder.accion_notif = (TextView) v.findViewById(R.id.tv_accion_notif);
			holder.tiempo_notif = (TextView) v.findViewById(R.id.tv_hora_notif);
			holder.notificacion_completa = (RelativeLayout) v.findViewById(R.id.notif_content);
			
			v.setTag(holder);
		} else holder = (itemNotificacion) v.getTag();
		
		
		final notificacion notifActual = (notificacion) getItem(i);
		
		// The checks against -7 choose the rendering: user first, then postal. If both ids are -7
		// nothing is set, and a recycled row keeps its earlier contents.
		if (notifActual.notif_user_id != -7){
			holder.titulo_notif.setText(notifActual.notif_user_nombre);
			holder.titulo_notif.setTag(notifActual.notif_user_id);
			// Removes every hyphen from the time string; the postal branch shows the time
			// unchanged.
			holder.tiempo_notif.setText(notifActual.time.replace("-", ""));
			
			// Types 1 to 3 pick the action text; any other value leaves the text a recycled row
			// already had.
			switch (notifActual.tipo_notif) {
	            case 1:
	            	holder.accion_notif.setText(mContext.getString(R.string.notif_amistad));
	           	break;
	           	case 2:
	           		holder.accion_notif.setText(mContext.getString(R.string.notif_sigue));
	           	break;
	           	case 3:
	           		holder.accion_notif.setText(mContext.getString(R.string.notif_amistad_aceptada));
	           	break;
	        }
			
			// Built on each bind so the listener captures this row's id; binding a recycled row
			// replaces its previous listener.
			final Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
			verPerfilAmigo.putExtra("AmigoId", notifActual.notif_user_id);
			verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			
			holder.notificacion_completa.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainApp.self.startActivity(verPerfilAmigo);
					MainApp.self.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);						
				}
			});
			
			// The image is reloaded when the view has no tag or its tag differs from the image
			// URL.
			if(holder.img_notif.getTag() == null || !holder.img_notif.getTag().equals(notifActual.notif_img_usuario)){
				holder.img_notif.setBackgroundResource(R.drawable.round_corner);
				Picasso.with(mContext).load(notifActual.notif_img_usuario).transform(new CircleTransform()).into(holder.img_notif);
			}
	        
		} else if (notifActual.notif_postal_id != -7){
			holder.titulo_notif.setText(notifActual.notif_user_nombre);
			holder.titulo_notif.setTag(notifActual.notif_user_id);
			holder.tiempo_notif.setText(notifActual.time);
			
			// For postal rows the same tipo_notif field takes values 1 to 6, each mapped to its
			// own text.
			switch (notifActual.tipo_notif) {
	            case 1:
	            	holder.accion_notif.setText(mContext.getString(R.string.notif_postal_reenvio));
	           	break;
	           	case 2:
	           		holder.accion_notif.setText(mContext.getString(R.string.notif_postal_gustada));
	           	break;
	           	case 3:
	           		holder.accion_notif.setText(mContext.getString(R.string.notif_postal_comentada));
	           	break;
	           	case 4:
	           		holder.accion_notif.setText(mContext.getString(R.string.notif_postal_publicada));
	           	break;
	           	case 5:
	           		holder.accion_notif.setText(mContext.getString(R.string.notif_postal_rel_gustada));
	           	break;
	           	case 6:
	           		holder.accion_notif.setText(mContext.getString(R.string.notif_postal_rel_comentada));
	           	break;
	        }
			
			final Intent verPostal = new Intent(mContext, detailsActivity.class);
			verPostal.putExtra("ImagenId", notifActual.notif_postal_id);
			verPostal.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			
			holder.notificacion_completa.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainApp.self.startActivity(verPostal);
					MainApp.self.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);						
				}
			});
			
			if(holder.img_notif.getTag() == null || !holder.img_notif.getTag().equals(notifActual.notif_img_usuario)){
				// Clears the rounded background that user rows set. An empty URL skips loading,
				// which leaves whatever the view last showed.
				holder.img_notif.setBackgroundResource(0);
				if (!notifActual.notif_img_usuario.equals("")) Picasso.with(mContext).load(notifActual.notif_img_usuario).into(holder.img_notif);
			}
		}
		
		
		
		return v;
	}
	
	/**
	 * Holder stored in each row's tag so rebinding needs no view lookups.
	 */
	static class itemNotificacion{
		ImageView img_notif;
		TextView titulo_notif;
		TextView accion_notif;
		TextView tiempo_notif;
		
		RelativeLayout notificacion_completa;
	}
}
