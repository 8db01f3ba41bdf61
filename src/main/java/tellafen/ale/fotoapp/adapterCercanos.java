/*
 * Binds a list of amigo_cercano entries to rows of the amigo_cercano layout. Each row shows the
 * person's name, distance and round picture, with follow, invite, discard, accept and remove
 * buttons. getView reuses row views through an itemAmigoCercano holder kept in the view tag. It
 * then sets listeners that call moduloPerfil.followData or a moduloAmigos method with the person's
 * idAmigo and parse the JSON string that comes back. Each successful action changes the visible
 * buttons at once and writes the new state (seguido or state_user) back into the amigo_cercano
 * object, so the next bind of that row shows the same state. The Context passed in must be an
 * Activity, because getView casts it to get the inflater.
 */
package tellafen.ale.fotoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

/**
 * The adapter keeps the caller's List itself, so the state_user and seguido values written by the
 * click handlers end up in the caller's objects. Rows reflect list changes only when the view asks
 * for them again.
 */
public class adapterCercanos extends BaseAdapter {

    private Context mContext;
    List<amigo_cercano> mylist;
    LayoutInflater inflater;
    /**
     * Both modules are built once per adapter from the same Context and are shared by the
     * listeners of every row.
     */
    moduloAmigos modAmigo;
    moduloPerfil modPerfil;
    public adapterCercanos(Context _context , List<amigo_cercano> _mylist){
        this.mContext = _context;
        this.mylist = _mylist;
        modAmigo = new moduloAmigos(this.mContext);
        modPerfil = new moduloPerfil(this.mContext);
    }

    @Override
    public int getCount() {
        // The row count is the list size read on each call, so the list must not be null.
        return mylist.size();
    }

    @Override
    public Object getItem(int position) {
        return mylist.get( position );
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemAmigoCercano holder;
        // A new row inflates the layout and caches its child views in a holder stored as the
        // view's tag. A recycled row reads that holder back, so findViewById runs only once per
        // row view, not once per bind.
        if ( convertView == null ){
            holder = new itemAmigoCercano();
            // The cast only succeeds when mContext is an Activity; any other Context throws
            // ClassCastException on the first new row.
            inflater = ((Activity)mContext).getLayoutInflater();
            // Inflating with a null parent means the root element's layout_ attributes are not
            // applied against the list.
            convertView = inflater.inflate( R.layout.amigo_cercano , null );
            holder.buttonSeguir = (ImageButton) convertView.findViewById( R.id.btnSeguirCercano );
            holder.buttonInvitar = (ImageButton) convertView.findViewById( R.id.btnInvitarCercano );
            holder.buttonAceptar = (ImageButton) convertView.findViewById( R.id.btnAceptarCercano );
            holder.buttonEliminar = (ImageButton) convertView.findViewById( R.id.btnRechazarCercano );
            holder.buttonDescartar = (ImageButton) convertView.findViewById( R.id.btnDescartarCercano );
            holder.img = (ImageView) convertView.findViewById( R.id.imageListCercano );
            holder.nombre = (TextView) convertView.findViewById( R.id.nombreListCercano);
            holder.distancia = (TextView) convertView.findViewById( R.id.tvDistanciaCercano );
            convertView.setTag( holder );

        }else{
            holder = (itemAmigoCercano) convertView.getTag();
        }


        // Kept final so the anonymous listeners below can capture it. Every listener is replaced
        // on each bind, so a recycled row always acts on the person it currently shows.
        final amigo_cercano amigoActual = (amigo_cercano)getItem(position);

        holder.nombre.setText(amigoActual.nombre);
        holder.nombre.setTag(amigoActual.idAmigo);
        holder.distancia.setText(amigoActual.dist);
        // The distance icon is set on every bind, so recycled rows never lack it.
        holder.distancia.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_user_cercano_gr_24 , 0, 0 , 0 );
        holder.buttonSeguir.setTag(amigoActual.idAmigo);
        // Only a value of 1 shows the followed icon; 0 or any other value shows the off icon. This
        // must be set on each bind because a recycled button keeps the previous person's image.
        if (amigoActual.seguido == 1) {
            holder.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
        }
        else{
            holder.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
        }
        // The holder is copied into a final local so the listeners can reach the row's other
        // buttons. For example, the invite handler hides buttonInvitar and shows buttonDescartar
        // on the same row.
        final itemAmigoCercano cercano = holder;

        /****
         * SEGUIR USUARIO CERCANO
         */
        holder.buttonSeguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled until the reply is handled, so a second tap cannot send a
                // duplicate request. Each "e" branch below enables it again, as does a reply that
                // does not parse.
                v.setEnabled(false);
                JSONObject jsonObject = null;
                try {
                    // The reply's "e" is a result code: 1 success, 0 already done, -1 server
                    // error, and anything else shows the connection message. On success the icon
                    // follows "f" from the reply, where 1 means followed, and seguido keeps it for
                    // later binds.
                    jsonObject = new JSONObject(modPerfil.followData(amigoActual.idAmigo));
                    if (jsonObject.getInt("e") == 1){
                        amigoActual.seguido = jsonObject.getInt("f");
                        if (jsonObject.getInt("f") == 1){
                            cercano.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
                        }
                        else{
                            cercano.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
                        }
                        v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == 0){ // error person repeated
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reseguida), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);

                    }else if (jsonObject.getInt("e") == -1){ // error interno server
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }


            }
        });

        /****
         * INVITAR AMIGO CERCANO
         */

        holder.buttonInvitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled for the duration of the request, as in the follow
                // handler. Every result branch and the parse failure enable it again.
                v.setEnabled(false);

                JSONObject jsonObject = null;
                try {
                    // A result code of 1 moves the row to state 2: invite hidden, discard shown.
                    // This is the same layout the state 2 branch at the end of getView produces,
                    // so a later rebind keeps it.
                    jsonObject = new JSONObject(modAmigo.invitarAmigo(amigoActual.idAmigo));
                    if (jsonObject.getInt("e") == 1){
                        Toast.makeText(mContext, "Invitacion Enviada", Toast.LENGTH_SHORT).show();
                        cercano.buttonInvitar.setVisibility(View.GONE);
                        cercano.buttonDescartar.setVisibility(View.VISIBLE);
                        amigoActual.state_user = 2;
                        v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == 0){ // error person repeated
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reinvitada), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);

                    }else if (jsonObject.getInt("e") == -1){ // error interno server
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }

            }
        });

        /****
         * DESCARTAR INVITACION DE AMIGO
         */

        holder.buttonDescartar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                JSONObject jsonObject = null;
                try {
                    // rechazarAmigo is what withdraws a sent invitation here. Success returns the
                    // row to state 0, with invite visible and discard hidden, matching the state 0
                    // branch below.
                    jsonObject = new JSONObject(modAmigo.rechazarAmigo(amigoActual.idAmigo));
                    if (jsonObject.getInt("e") == 1){
                        Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_descartada), Toast.LENGTH_SHORT).show();
                        cercano.buttonInvitar.setVisibility(View.VISIBLE);
                        cercano.buttonDescartar.setVisibility(View.GONE);
                        amigoActual.state_user = 0;
                        v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == 0){ // error person repeated
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);

                    }else if (jsonObject.getInt("e") == -1){ // error interno server
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }

            }
        });

        holder.buttonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /****
                 * ACEPTAR AMISTAT DE AMIGO CERCANO
                 */

                v.setEnabled(false);
                JSONObject jsonObject = null;
                try {
                    // Success moves the row to state 1: accept hidden, remove shown. The code 0
                    // branch reuses the msg_persona_reinvitada text, the same message the invite
                    // handler shows.
                    jsonObject = new JSONObject(modAmigo.aceptarAmigo(amigoActual.idAmigo));
                    if (jsonObject.getInt("e") == 1){
                        Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_aceptada), Toast.LENGTH_SHORT).show();
                        cercano.buttonAceptar.setVisibility(View.GONE);
                        cercano.buttonEliminar.setVisibility(View.VISIBLE);
                        amigoActual.state_user = 1;
                        v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == 0){ // error person repeated
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reinvitada), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);

                    }else if (jsonObject.getInt("e") == -1){ // error interno server
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }


            }
        });

        /****
         * ELIMINAR AMIGO CERCANO
         */

        holder.buttonEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                JSONObject jsonObject = null;
                try {
                    // Success sets state 0 and swaps remove for invite. Accept and discard were
                    // already hidden in state 1, so the row ends up exactly like the state 0
                    // layout below.
                    jsonObject = new JSONObject(modAmigo.eliminarAmigo(amigoActual.idAmigo));
                    if (jsonObject.getInt("e") == 1){
                        Toast.makeText(mContext, "Amigo Eliminado", Toast.LENGTH_SHORT).show();
                        cercano.buttonInvitar.setVisibility(View.VISIBLE);
                        cercano.buttonEliminar.setVisibility(View.GONE);
                        amigoActual.state_user = 0;
                        v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == 0){ // error person repeated
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);

                    }else if (jsonObject.getInt("e") == -1){ // error interno server
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }


            }
        });

        /****
         * Setear visibilidad por ESTADO cercano.
         */

        if ( amigoActual.state_user == 0 ){ // Nadie me invito CERCANO invitar
            // Visibility is set on every bind because a recycled row still carries the previous
            // person's buttons. State 0 shows only invite, 1 only remove, 2 only discard and 3
            // only accept. Any state_user outside 0–3 changes no button, so the row keeps whatever
            // the recycled view had.
            holder.buttonAceptar.setVisibility( View.GONE );
            holder.buttonEliminar.setVisibility( View.GONE );
            holder.buttonInvitar.setVisibility( View.VISIBLE );
            holder.buttonDescartar.setVisibility( View.GONE );

        }else if ( amigoActual.state_user == 1 ){ // YO SOY AMIGO de CERCANO eliminar
            holder.buttonAceptar.setVisibility( View.GONE );
            holder.buttonEliminar.setVisibility( View.VISIBLE );
            holder.buttonInvitar.setVisibility( View.GONE );
            holder.buttonDescartar.setVisibility( View.GONE );

        }else if ( amigoActual.state_user == 2 ){ // YO ESPERO QUE ME ACEPTE CERCANO
            holder.buttonAceptar.setVisibility( View.GONE );
            holder.buttonEliminar.setVisibility( View.GONE );
            holder.buttonInvitar.setVisibility( View.GONE );
            holder.buttonDescartar.setVisibility( View.VISIBLE );
        }else if ( amigoActual.state_user == 3 ){ // CERCANO ME INVITO
            holder.buttonAceptar.setVisibility( View.VISIBLE );
            holder.buttonEliminar.setVisibility( View.GONE );
            holder.buttonInvitar.setVisibility( View.GONE );
            holder.buttonDescartar.setVisibility( View.GONE );
        }


        Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
        verPerfilAmigo.putExtra("AmigoId",amigoActual.idAmigo);
        verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Tapping the picture or the name opens PerfilAmigo for the same idAmigo. Each click
        // builds its own intent.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
                verPerfilAmigo.putExtra("AmigoId",amigoActual.idAmigo);
                // Started through MainApp.self, as the other adapters do. The intent carries only
                // the user id, under "AmigoId".
                MainApp.self.startActivity(verPerfilAmigo);
            }
        });

        // The name's listener repeats the picture's, so both parts of the row lead to the same
        // profile.
        holder.nombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
                verPerfilAmigo.putExtra("AmigoId",amigoActual.idAmigo);
                MainApp.self.startActivity(verPerfilAmigo);
            }
        });

        // The picture's plain tag holds the URL last loaded into it. When a recycled row shows a
        // person with the same img_usuario, the tag matches and Picasso is not called again. On a
        // first bind the tag is null, so the image loads through CircleTransform and the URL is
        // recorded.
        if (holder.img.getTag() == null || !holder.img.getTag().equals(amigoActual.img_usuario)){
            Picasso.with(mContext).load(amigoActual.img_usuario).transform(new CircleTransform()).into(holder.img);
            holder.img.setTag(amigoActual.img_usuario);
        }

        // The same view comes back whether it was inflated here or recycled, now bound to the
        // current person.
        return convertView;

    }

    /**
     * One instance exists per inflated row and lives in that row's tag. Being static, it holds no
     * reference to the adapter.
     */
    static class itemAmigoCercano{
        ImageButton buttonSeguir;
        TextView nombre;
        ImageView img;
        TextView distancia;
        ImageButton buttonInvitar;
        ImageButton buttonAceptar;
        ImageButton buttonEliminar;
        ImageButton buttonDescartar;

    }
}
