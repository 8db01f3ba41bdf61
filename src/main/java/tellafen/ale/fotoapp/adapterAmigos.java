/*
 * Shows a list of amigos entries as ListView rows, each with an avatar, a name, a send button and
 * a delete button. getView reuses recycled rows through the itemAmigo holder kept in the view tag,
 * fills the name and avatar, and wires the click handlers. The send button opens CameraActivity
 * with the friend's id. The avatar and the name open PerfilAmigo. Delete calls
 * moduloAmigos.eliminarAmigo; when the reply's "e" is 1 it removes the entry from this adapter's
 * list and from AmigosActivity.self.amigosLista, then refreshes. The context must be an Activity,
 * and activities are started through MainApp.self.
 */
package tellafen.ale.fotoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

    public class adapterAmigos extends BaseAdapter {

    /**
     * Used for inflating rows, showing toasts, building intents and reading resources; getView
     * casts it to Activity, so it must be one.
     */
    private Context mContext;
    /**
     * Held by reference, so the delete handler's removals also change the caller's list.
     */
    private List<amigos> mylist;
        /**
         * Sends the delete request for a row; it is built once per adapter from the same context.
         */
        private moduloAmigos modAmigo;
    /**
     * Taken from the activity each time a new row is inflated.
     */
    private LayoutInflater inflater;



    public adapterAmigos (Context _context, List<amigos> _mylist) {
        mContext = _context;
        mylist = _mylist;
        modAmigo = new moduloAmigos(_context);
    }

    @Override
    public int getCount() {
        return mylist.size();
    }

    @Override
    public Object getItem(int posicion) {
        return mylist.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // The row id is just the position, so ids shift when an entry is removed.
        return posicion;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        itemAmigo holder;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            holder = new itemAmigo();
            // Throws ClassCastException if the adapter was built with a context that isn't an
            // Activity.
            inflater = ((Activity)mContext).getLayoutInflater();
            // Inflated without a parent; the ListView attaches the returned view itself.
            convertView = inflater.inflate(R.layout.amigo_item , null);
            holder.img = (ImageView) convertView.findViewById(R.id.imageListAmigo);
            holder.title = (TextView) convertView.findViewById(R.id.titleListAmigo);
            holder.btnPostalIndividual = (ImageButton) convertView.findViewById(R.id.sendPostalIndividual); //Boton externo del item
            holder.buttonEliminar = (ImageButton ) convertView.findViewById(R.id.btnEliminarAmigoLista);
            // Keeping the holder in the tag lets recycled views skip the findViewById lookups on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (itemAmigo) convertView.getTag();
        }

        // Final so the click listeners below can capture this entry.
        final amigos amigoActual = (amigos) getItem(position);
        holder.title.setText(amigoActual.nombre);
        holder.title.setTag(amigoActual.idAmigo); //id usuario (persona)
        holder.btnPostalIndividual.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend's id goes under "amigoPrevio"; MainApp.self starts the activity and
                // also applies the slide transition.
                Intent sendPostalIndividual = new Intent(mContext,CameraActivity.class);
                sendPostalIndividual.putExtra("amigoPrevio", amigoActual.idAmigo);
                sendPostalIndividual.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                MainApp.self.startActivity(sendPostalIndividual);
                MainApp.self.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

            /*Evento de ELiminar Amigo desde la ListView*/
            holder.buttonEliminar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled first so repeated taps can't send another delete while this one
                    // runs; every outcome except success turns it back on.
                    v.setEnabled(false);
                    try {
                        // The module's reply is parsed as JSON, and its integer "e" picks the
                        // branch: 1 is success, 0 and -1 each have their own message, and any
                        // other value is shown as a connection error.
                        JSONObject jsonObject = new JSONObject(modAmigo.eliminarAmigo(amigoActual.idAmigo));
                        if (jsonObject.getInt("e") == 1) {
                            Toast.makeText(mContext, "Amigo Eliminado", Toast.LENGTH_SHORT).show();
                            // Removes by index using the position captured at bind time, then
                            // removes the matching entry from the activity's list by equals.
                            mylist.remove(position);
                            // Con el filtro activo mylist es la lista filtrada: se quita tambien de la completa
                            AmigosActivity.self.amigosLista.remove(amigoActual);
                            // Rebinds the rows so positions are recomputed after the removal.
                            notifyDataSetChanged();
                        }else if (jsonObject.getInt("e") == 0) {
                            Toast.makeText(mContext,mContext.getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        }else if (jsonObject.getInt("e") == -1) {
                            Toast.makeText(mContext,mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        }else {
                            Toast.makeText(mContext,mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        // A reply that isn't valid JSON, or has no "e", is reported as a
                        // connection error.
                        e.printStackTrace();
                        Toast.makeText(mContext,mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }

                }
            });

        final Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
        verPerfilAmigo.putExtra("AmigoId", amigoActual.idAmigo);
        verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // The avatar and the name both open PerfilAmigo with the friend's id under "AmigoId".
        holder.img.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
                verPerfilAmigo.putExtra("AmigoId", amigoActual.idAmigo);
                MainApp.self.startActivity(verPerfilAmigo);
                MainApp.self.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        holder.title.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
                verPerfilAmigo.putExtra("AmigoId", amigoActual.idAmigo);
                MainApp.self.startActivity(verPerfilAmigo);
                MainApp.self.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // && binds tighter than ||, so a null tag always triggers a load; otherwise a load happens
        // only when the tag differs from img_usuario and img_usuario != "imgInvitar" holds. The
        // tag keeps the last URL, so a recycled row bound to the same URL is not reloaded.
        if(holder.img.getTag() == null || !holder.img.getTag().equals(amigoActual.img_usuario) && amigoActual.img_usuario != "imgInvitar") {

            Picasso.with(mContext).load(amigoActual.img_usuario).transform(new CircleTransform()).into(holder.img);
            holder.img.setTag(amigoActual.img_usuario);
        }

            // For the "imgInvitar" value, the bundled default_user bitmap is cut to a circle with
            // the same CircleTransform and shown instead of a remote image.
            if (amigoActual.img_usuario == "imgInvitar"){
                Drawable default_user = mContext.getResources().getDrawable(R.drawable.default_user);
                Bitmap imgPerfilCircle = new CircleTransform().transform(((BitmapDrawable) default_user).getBitmap());
                holder.img.setImageBitmap(imgPerfilCircle);
            }

        return convertView;
    }

    /**
     * Holds a row's child views and is kept in that row's tag.
     */
    static class itemAmigo {

        TextView title;
        ImageView img;
        ImageButton btnPostalIndividual; //Boton externo del item
        ImageButton buttonEliminar;
    }
}
