/*
 * Builds one comment row from comment_item and returns it unattached for the caller to add. It
 * fills the author, time and text, tags the avatar with the comment and author ids, and starts a
 * Picasso load of the avatar URL.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class comment_add_view {
	Context mContext;
	ViewGroup mviewGroup;
	
	public comment_add_view(Context _context, ViewGroup _mviewGroup) {
		mContext=_context;
		mviewGroup=_mviewGroup;
	}

	public ViewGroup newViewFun(final long c_duenoId, final long c_id, String c_nombre, String c_img, String c_tiempo, String _msg_comment){
		
			 LayoutInflater mInflater = LayoutInflater.from(mContext);
		    	  
		     ViewGroup newView =  (ViewGroup)mInflater.inflate(R.layout.comment_item, mviewGroup, false);

		     TextView author = (TextView) newView.findViewById(R.id.nombre_user_comment_item);
		     TextView tiempoArriba = (TextView) newView.findViewById(R.id.tiempo_comment_item);
		     TextView msg_comentario = (TextView) newView.findViewById(R.id.msg_comment_item);
		     ImageView img = (ImageView) newView.findViewById(R.id.img_comment_item);
		    
	        author.setText(c_nombre);
			tiempoArriba.setText(c_tiempo);
			msg_comentario.setText(_msg_comment);
			// Keyed tags are stored apart from the plain tag, so they don't affect the URL check
			// below.
			img.setTag(R.string.TAG_COMMENT, c_id);
			img.setTag(R.string.TAG_USER, c_duenoId);

	        if(img.getTag() == null || !img.getTag().equals(c_img)){
	        	Picasso.with(mContext)
	            .load(c_img)
	            .into(img);
	        	img.setTag(c_img);
	        }
	        
	        return newView;
	    }
}
