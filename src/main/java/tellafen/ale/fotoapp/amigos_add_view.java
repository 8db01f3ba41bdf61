/*
 * Builds one friend row from amigo_item, setting the name with the id as its tag and wiring three
 * taps. The postal button opens CameraActivity with the friend id. The picture and the name each
 * open PerfilAmigo with the same id. Every launch goes through MainApp.self and plays a
 * slide-right animation. No remote image is loaded here; only the "imgInvitar" marker gets the
 * default avatar.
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

public class amigos_add_view {
	Context mContext;
	ViewGroup mviewGroup;
	
	public amigos_add_view(Context _context, ViewGroup _mviewGroup) {
		mContext=_context;
		mviewGroup=_mviewGroup;
	}

	/**
	 * Groups the row's views for this single call; a new holder is made per row and is not stored
	 * anywhere.
	 */
	static class itemAmigo {
		ViewGroup newView;
		ImageView img;
        TextView title;
        ImageButton btnPostalIndividual;
	}
	
	public ViewGroup newViewFun(String a_nombre, String a_img, final long a_id, int _state_user){
			
			itemAmigo holder = new itemAmigo();
			holder.newView =  (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.amigo_item, mviewGroup, false);
            holder.img = (ImageView) holder.newView.findViewById(R.id.imageListAmigo);
		    holder.title = (TextView) holder.newView.findViewById(R.id.titleListAmigo);
		    holder.btnPostalIndividual = (ImageButton) holder.newView.findViewById(R.id.sendPostalIndividual);	    	
	    	holder.title.setText(a_nombre);
			holder.title.setTag(a_id);

		    holder.btnPostalIndividual.setOnClickListener(new View.OnClickListener() {
                @Override
			    public void onClick(View v) {
		        	Intent sendPostalIndividual = new Intent(mContext, CameraActivity.class);
		    		sendPostalIndividual.putExtra("amigoPrevio", a_id);
		            sendPostalIndividual.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		            MainApp.self.startActivity(sendPostalIndividual);
		            // overridePendingTransition is called right after startActivity so the slide
		            // animations apply to this launch.
		            MainApp.self.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		         }
		     });
		    
		    final Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
	    	 verPerfilAmigo.putExtra("AmigoId", a_id);
	    	 verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		    holder.img.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Each tap builds a fresh Intent carrying only the friend id, with no launch
		        	// flags.
		        	Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
		    	    verPerfilAmigo.putExtra("AmigoId", a_id);
		    		MainApp.self.startActivity(verPerfilAmigo);
		            MainApp.self.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		        }
		    });
		    
		    holder.title.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
		    	    verPerfilAmigo.putExtra("AmigoId", a_id);
		    		MainApp.self.startActivity(verPerfilAmigo);
		            MainApp.self.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		        }
		    });
		    
	        // Called on the literal, so a null a_img simply skips this branch; any other value
	        // leaves the image as the layout inflated it.
	        if("imgInvitar".equals(a_img)){
                holder.img.setImageResource(R.drawable.default_user);
	        }
	        return holder.newView;
	    }
}
