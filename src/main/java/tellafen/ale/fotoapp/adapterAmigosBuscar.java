/*
 * Shows search results (amigos) as rows with an avatar, a name, an address field that is left
 * empty, and follow, invite and cancel-invite buttons. Each bind sets the buttons' visibility and
 * icons from the entry's state_user and seguido fields, so a row's state lives in the list entries
 * and survives view recycling. The click handlers call moduloPerfil.followData,
 * moduloAmigos.invitarAmigo or moduloAmigos.rechazarAmigo. They parse the returned string as JSON,
 * branch on its "e" code, and update both the row's views and the entry. The avatar and the name
 * open PerfilAmigo for the entry's id.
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

public class adapterAmigosBuscar extends BaseAdapter {

    /**
     * The click handlers change entries in place (seguido, state_user), so the state they set
     * stays in this list.
     */
    List<amigos> mylist;
    private Context mContext;
    moduloAmigos modAmigo;
    LayoutInflater inflater;
    String tipoItem;
    /**
     * Sends the follow toggle; modAmigo sends the invite and cancel requests.
     */
    moduloPerfil modPerfil;

    public adapterAmigosBuscar(Context _context,  List<amigos> _mylist) {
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
    public Object getItem(int posicion) {
        return mylist.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // Every row reports id 0, so ids don't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final itemAmigoBuscar holder;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            holder = new itemAmigoBuscar();
            // The cast requires the adapter's context to be an Activity.
            inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.amigo_buscar , null);
            //Botones
            holder.buttonSeguir = (ImageButton) convertView.findViewById(R.id.btnSeguirUserBuscar);
            holder.buttonInvitar = (ImageButton) convertView.findViewById(R.id.btnInvitarAmigoBuscar);
            holder.buttonCancelar = (ImageButton) convertView.findViewById(R.id.btnCancelarInvitacionBuscar);
            //Fin botones
            holder.img = (ImageView) convertView.findViewById(R.id.imageListAmigoBuscar);
            holder.nombre = (TextView) convertView.findViewById(R.id.titleListAmigoBuscar);
            holder.direccion = (TextView) convertView.findViewById(R.id.textViewDireccionAmigoBuscar);
            // The holder kept in the tag lets recycled views skip the lookups above.
            convertView.setTag(holder);
        } else {
            holder = (itemAmigoBuscar) convertView.getTag();
        }

        final amigos amigoActual = (amigos) getItem(position);

        // Built once per bind and shared by the avatar and name listeners, which start it without
        // a transition.
        final Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
        verPerfilAmigo.putExtra("AmigoId", amigoActual.idAmigo);
        verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        holder.nombre.setText(amigoActual.nombre);
        holder.nombre.setTag(amigoActual.idAmigo); //id usuario (persona)
        // Cleared on each bind, so a recycled row never shows text left from an earlier row.
        holder.direccion.setText("");
        holder.buttonSeguir.setTag(amigoActual.idAmigo); //id usuario (persona)
        // state_user 2: this person was invited from this row.
        holder.buttonInvitar.setVisibility(amigoActual.state_user == 2 ? View.GONE : View.VISIBLE);
        holder.buttonInvitar.setEnabled(amigoActual.state_user != 2);
        holder.buttonCancelar.setVisibility(amigoActual.state_user == 2 ? View.VISIBLE : View.GONE);
        // Always re-enabled, because a successful cancel leaves this button disabled but hidden,
        // and the view may be bound again.
        holder.buttonCancelar.setEnabled(true);

        // A seguido of 1 shows the following icon; any other value shows the off icon.
        if(amigoActual.seguido == 1) {
            holder.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
        }else {
            holder.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
        }

        // Refers to this bind's holder; the listeners are replaced on every bind, so it points at
        // the views of the row being clicked.
        final itemAmigoBuscar buscar =holder; //declaro como final para poder utilzar la clase holder dentro del Listener
        holder.buttonSeguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike invite and cancel, this button is not disabled before the request, and a
                // JSON failure is only logged, with no toast.
                try {
                    // After a successful call the icon follows "f" from the reply, not the seguido
                    // value from the list, and seguido keeps it for later binds.
                    JSONObject jsonObject = new JSONObject(modPerfil.followData(amigoActual.idAmigo));
                    if (jsonObject.getInt("e") == 1) {
                        amigoActual.seguido = jsonObject.getInt("f");
                        // Example: a reply with e 1 and f 0 stores seguido 0 and shows
                        // ic_siguiendo_off.
                        if(jsonObject.getInt("f") == 1) {
                            buscar.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
                        } else {
                            buscar.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
                        }
                        v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == 0) {
                                Toast.makeText(mContext, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
                                v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == -1) {
                        Toast.makeText(mContext,"ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else {
                        Toast.makeText(mContext,"Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
            }
        });

        holder.buttonInvitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Disabled to stop duplicate invites; only the non-success branches and a JSON
                    // error turn it back on, and after a success the rebind keeps it disabled
                    // through state_user 2.
                    v.setEnabled(false);
                try {
                    // Uses the same "e" codes as the other handlers: 1 is success, 0 and -1 have
                    // their own messages, and any other value is a connection error.
                    JSONObject jsonObject = new JSONObject(modAmigo.invitarAmigo(amigoActual.idAmigo));
                    if (jsonObject.getInt("e") == 1) {
                            Toast.makeText(mContext, "Invitacion Enviada", Toast.LENGTH_SHORT).show();
                            buscar.buttonInvitar.setVisibility(View.GONE);
                            buscar.buttonCancelar.setVisibility(View.VISIBLE);
                            // The amigos entry keeps it, so a later rebind redraws the row from the
                            // list data.
                            amigoActual.state_user = 2;
                            // Triggers a rebind, which recomputes this row's buttons from
                            // state_user.
                            notifyDataSetChanged();
                    }else if (jsonObject.getInt("e") == 0) {
                        Toast.makeText(mContext, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == -1) {
                        Toast.makeText(mContext,"ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else {
                        Toast.makeText(mContext,"Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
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
                // Disabled during the request; after a success it stays disabled but hidden, and
                // the next bind turns it back on.
                v.setEnabled(false);
                try {
                    // The invitation is cancelled through rechazarAmigo, with the same "e" codes.
                    JSONObject jsonObject = new JSONObject(modAmigo.rechazarAmigo(amigoActual.idAmigo));
                    if (jsonObject.getInt("e") == 1) {
                            Toast.makeText(mContext, "Invitacion Cancelada", Toast.LENGTH_SHORT).show();
                            buscar.buttonInvitar.setVisibility(View.VISIBLE);
                            buscar.buttonInvitar.setEnabled(true);
                            buscar.buttonCancelar.setVisibility(View.GONE);
                            // Reset to 0 so a later bind shows the invite button again; this
                            // handler doesn't call notifyDataSetChanged because the views were
                            // updated directly.
                            amigoActual.state_user = 0;
                    }else if (jsonObject.getInt("e") == 0) {
                                Toast.makeText(mContext, "esta persona ya fue rechazada", Toast.LENGTH_SHORT).show();
                                v.setEnabled(true);
                    }else if (jsonObject.getInt("e") == -1) {
                        Toast.makeText(mContext,"ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }else {
                        Toast.makeText(mContext,"Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } catch (JSONException e) {
                        e.printStackTrace();
                        v.setEnabled(true);
                }
            }
        });

        // The avatar and the name start the shared profile intent through MainApp.self.
        holder.img.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApp.self.startActivity(verPerfilAmigo);
            }
        });

        holder.nombre.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApp.self.startActivity(verPerfilAmigo);
            }
        });

        // Here there is no special value: a load runs when the tag is null or differs from
        // img_usuario, and the tag keeps the URL so a rebind with the same image skips reloading.
        if(holder.img.getTag() == null || !holder.img.getTag().equals(amigoActual.img_usuario)) {
            Picasso.with(mContext).load(amigoActual.img_usuario).transform(new CircleTransform()).into(holder.img);
            holder.img.setTag(amigoActual.img_usuario);
        }
        return convertView;
    }

    /**
     * Holds a search row's child views and is kept in that row's tag.
     */
    static class itemAmigoBuscar {

        TextView nombre;
        TextView direccion;
        ImageButton buttonSeguir;
        ImageButton buttonInvitar;
        ImageButton buttonCancelar;
        ImageView img;
    }

}
