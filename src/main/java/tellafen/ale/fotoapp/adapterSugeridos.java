/*
 * Binds suggested friends into recycled rows showing a picture, a name and a count text. Each row
 * also has a follow button and one of four relation buttons chosen by state_amigo: 0 shows invite,
 * 1 delete, 2 discard and 3 accept. Each button's listener calls a moduloPerfil or moduloAmigos
 * method with the friend's id, parses the returned string as JSON and branches on its "e" code. On
 * success it swaps the visible buttons and writes the matching state_amigo back into the item, so
 * the next bind of that item draws the same buttons. Tapping the picture or the name opens the
 * friend's profile.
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

public class adapterSugeridos extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference, so the state_amigo and seguido values the listeners write
     * land in the caller's item objects.
     */
    List<amigo_sugerido> mylist;
    moduloAmigos modAmigo;
    moduloPerfil modPerfil;
    LayoutInflater inflater;

    /**
     * Both modules are created once from the same context and reused by every row's listeners. No
     * inflater is made here, so getView fetches one before its first inflate.
     */
    public adapterSugeridos(Context _context, List<amigo_sugerido> _mylist) {
        mContext = _context;
        mylist = _mylist;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        itemAmigoSugerido holder;

        // Child views are looked up only for a new row. A recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            holder = new itemAmigoSugerido();

            // The cast requires mContext to be an Activity. Any other Context fails here on the
            // first new row.
            inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.amigo_cercano, null);

            holder.buttonSeguir = (ImageButton) convertView.findViewById(R.id.btnSeguirCercano);
            holder.buttonInvitar = (ImageButton) convertView.findViewById(R.id.btnInvitarCercano);
            holder.buttonAceptar = (ImageButton) convertView.findViewById(R.id.btnAceptarCercano);
            holder.buttonEliminar = (ImageButton) convertView.findViewById(R.id.btnRechazarCercano);
            holder.buttonDescartar = (ImageButton)  convertView.findViewById(R.id.btnDescartarCercano);
            holder.img = (ImageView) convertView.findViewById(R.id.imageListCercano);
            holder.nombre = (TextView) convertView.findViewById(R.id.nombreListCercano);
            holder.cantidad_rel = (TextView) convertView.findViewById(R.id.tvDistanciaCercano);

            convertView.setTag(holder);
        } else {
            holder = (itemAmigoSugerido) convertView.getTag();
        }

        // Every listener below is reattached on each bind and captures this item, so a recycled
        // row's buttons always act on the friend the row currently shows.
        final amigo_sugerido amigoActual = (amigo_sugerido) getItem(position);

        holder.nombre.setText(amigoActual.nombre);
        holder.nombre.setTag(amigoActual.idAmigo);

        holder.cantidad_rel.setText(amigoActual.cant_amigos);

        holder.buttonSeguir.setTag(amigoActual.idAmigo);

        // A seguido of 1 shows the following icon, and any other value shows the off icon.
        if (amigoActual.seguido == 1) {
            holder.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
        } else {
            holder.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
        }

        // holder is assigned in two branches, so the anonymous listeners cannot capture it. This
        // final copy gives them the same holder.
        final itemAmigoSugerido sugerido = holder;

        holder.buttonSeguir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling blocks repeat taps while the call runs synchronously inside the click.
                // Every answered code re-enables it, and so does the catch when the reply is not
                // JSON or lacks "e".
                v.setEnabled(false);
                try {
                    // "e" is 1 on success, 0 and -1 get their own messages, and any other value is
                    // shown as a bad connection. On success the icon follows "f" from the reply,
                    // not a local flip, and seguido keeps it for later binds.
                    JSONObject jsonObject = new JSONObject(modPerfil.followData(amigoActual.idAmigo));

                    //Resultado del follower = 1
                    if (jsonObject.getInt("e") == 1) {
                        amigoActual.seguido = jsonObject.getInt("f");
                        //actualizo el btn segun el resultado que devolvio el servidor
                        if (jsonObject.getInt("f") == 1) {
                            sugerido.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
                        } else {
                            sugerido.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
                        }
                        v.setEnabled(true);
                    } else if(jsonObject.getInt("e") == 0) {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reseguida), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else if (jsonObject.getInt("e") == -1) {
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }
            }
        });

        // Invite follows the follow button's pattern. The button is disabled during the call and
        // re-enabled on every path, including a reply that is not JSON or lacks "e".
        holder.buttonInvitar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                try {
                    JSONObject jsonObject = new JSONObject(modAmigo.invitarAmigo(amigoActual.idAmigo));

                    // getInt("e") is read again for each test. For a reply of {"e":-1}, the tests
                    // for 1 and 0 fail and the internal-error toast is shown; any code other than
                    // 1, 0 or -1 gets the bad-connection toast.
                    if (jsonObject.getInt("e") == 1) {
                        Toast.makeText(mContext, "Invitacion Enviada", Toast.LENGTH_SHORT).show();
                        sugerido.buttonInvitar.setVisibility(View.GONE);
                        sugerido.buttonDescartar.setVisibility(View.VISIBLE);
                        // Written after the views change, so a rebind of this item draws discard,
                        // the layout the state block below gives state 2.
                        amigoActual.state_amigo = 2;
                        v.setEnabled(true);
                    } else if(jsonObject.getInt("e") == 0){
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reinvitada), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else if (jsonObject.getInt("e") == -1) {
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }
            }
        });

        // Discard calls rechazarAmigo. On success it shows the invite button again and sets
        // state_amigo to 0, matching the state-0 layout.
        holder.buttonDescartar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                try {
                    JSONObject jsonObject = new JSONObject(modAmigo.rechazarAmigo(amigoActual.idAmigo));

                    if (jsonObject.getInt("e") == 1) {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_descartada), Toast.LENGTH_SHORT).show();
                        sugerido.buttonInvitar.setVisibility(View.VISIBLE);
                        sugerido.buttonDescartar.setVisibility(View.GONE);
                        amigoActual.state_amigo = 0;
                        v.setEnabled(true);
                    } else if(jsonObject.getInt("e") == 0){
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else if (jsonObject.getInt("e") == -1) {
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }
            }
        });

        // Accept calls aceptarAmigo. On success the accept button gives way to the delete button
        // and state_amigo becomes 1. A 0 code shows the re-invited message string.
        holder.buttonAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                try {
                    JSONObject jsonObject = new JSONObject(modAmigo.aceptarAmigo(amigoActual.idAmigo));

                    if (jsonObject.getInt("e") == 1) {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_aceptada), Toast.LENGTH_SHORT).show();
                        sugerido.buttonAceptar.setVisibility(View.GONE);
                        sugerido.buttonEliminar.setVisibility(View.VISIBLE);
                        // For example, a friend bound with state 3 shows only accept. After a
                        // reply with e equal to 1 it shows only delete, and a rebind with state 1
                        // draws the same.
                        amigoActual.state_amigo = 1;
                        v.setEnabled(true);
                    } else if(jsonObject.getInt("e") == 0){
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reinvitada), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else if (jsonObject.getInt("e") == -1) {
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }
            }
        });

        // Delete calls eliminarAmigo, and the 0, -1 and other codes are handled the same way as in
        // the invite listener.
        holder.buttonEliminar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                try {
                    JSONObject jsonObject = new JSONObject(modAmigo.eliminarAmigo(amigoActual.idAmigo));

                    if (jsonObject.getInt("e") == 1) {
                        Toast.makeText(mContext, "Amigo Eliminado", Toast.LENGTH_SHORT).show();
                        // amigoActual.state_amigo follows the views, so a rebind shows the same
                        // layout.
                        sugerido.buttonInvitar.setVisibility(View.VISIBLE);
                        sugerido.buttonEliminar.setVisibility(View.GONE);
                        amigoActual.state_amigo = 0;
                        v.setEnabled(true);
                    } else if(jsonObject.getInt("e") == 0){
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_rerechazada), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else if (jsonObject.getInt("e") == -1) {
                        Toast.makeText(mContext, mContext.getString(R.string.interno), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    v.setEnabled(true);
                }
            }
        });

        // All four visibilities are set each time, because a recycled row keeps the last item's
        // buttons. A state_amigo outside 0 to 3 changes none of them, leaving whatever the
        // recycled view or the layout had.
        if (amigoActual.state_amigo == 0) {
            holder.buttonAceptar.setVisibility(View.GONE);
            holder.buttonEliminar.setVisibility(View.GONE);
            holder.buttonInvitar.setVisibility(View.VISIBLE);
            holder.buttonDescartar.setVisibility(View.GONE);
        } else if (amigoActual.state_amigo == 1) {
            holder.buttonAceptar.setVisibility(View.GONE);
            holder.buttonEliminar.setVisibility(View.VISIBLE);
            holder.buttonInvitar.setVisibility(View.GONE);
            holder.buttonDescartar.setVisibility(View.GONE);
        } else if (amigoActual.state_amigo == 2) {
            holder.buttonAceptar.setVisibility(View.GONE);
            holder.buttonEliminar.setVisibility(View.GONE);
            holder.buttonInvitar.setVisibility(View.GONE);
            holder.buttonDescartar.setVisibility(View.VISIBLE);
        } else if (amigoActual.state_amigo == 3) {
            holder.buttonAceptar.setVisibility(View.VISIBLE);
            holder.buttonEliminar.setVisibility(View.GONE);
            holder.buttonInvitar.setVisibility(View.GONE);
            holder.buttonDescartar.setVisibility(View.GONE);
        }

        // Built once per bind and shared by the picture and name listeners, so both open the
        // profile for the same AmigoId.
        final Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
        verPerfilAmigo.putExtra("AmigoId",amigoActual.idAmigo);
        verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApp.self.startActivity(verPerfilAmigo);
            }
        });

        holder.nombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApp.self.startActivity(verPerfilAmigo);
            }
        });

        // The tag records the URL last loaded into this ImageView, so a recycled row already
        // showing this friend's picture skips the Picasso request.
        if(holder.img.getTag() == null || !holder.img.getTag().equals(amigoActual.img_usuario)) {
            Picasso.with(mContext).load(amigoActual.img_usuario).transform(new CircleTransform()).into(holder.img);
            holder.img.setTag(amigoActual.img_usuario);
        }
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter. One instance lives in each row's tag.
     */
    static class itemAmigoSugerido {
        ImageView img;
        TextView cantidad_rel;
        TextView nombre;
        ImageButton buttonSeguir;
        ImageButton buttonInvitar;
        ImageButton buttonAceptar;
        ImageButton buttonDescartar;
        ImageButton buttonEliminar;
    }
}
