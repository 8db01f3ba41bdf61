/*
 * Backs a list widget built from amigo_seguir records, where each row is either a section title or
 * a person entry. getView inflates a row or reuses a recycled one, keeping its child views in an
 * itemAmigoSeguir holder stored as the view's tag. It then fills the texts, picks the follow icon,
 * wires five action buttons and two listeners that open a profile, and chooses which relationship
 * buttons show from state_amigo. Each action button passes the row's idAmigoSeguir to a
 * moduloPerfil or moduloAmigos call and parses the returned string as JSON. The integer "e" then
 * decides the outcome: 1 updates the row's buttons, while 0, -1 and any other value only show a
 * toast.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class adapterAmigosSeguir extends BaseAdapter
{

    /**
     * getView casts this to Activity to get a layout inflater, so the adapter needs an Activity
     * context or the first inflation throws ClassCastException.
     */
    private Context mContext;
    /**
     * Held by reference, not copied; count, items and positions are read straight from this list
     * on every call.
     */
    private List<amigo_seguir> mylist;
    /**
     * inflater is reassigned on each fresh inflation in getView.
     */
    private LayoutInflater inflater, inflaterTitle;
    /**
     * Both helpers are built once per adapter from the constructor's context and shared by the
     * click listeners of every row.
     */
    private moduloAmigos modAmigo;
    private moduloPerfil modPerfil;
    public adapterAmigosSeguir(Context _context, List<amigo_seguir> _mylist)
    {
        mContext = _context;
        mylist = _mylist;
        modAmigo = new moduloAmigos(_context);
        modPerfil = new moduloPerfil(_context);
    }

    @Override
    public int getCount()
    {
        return mylist.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mylist.get(i);
    }

    /**
     * The position doubles as the id, so an id follows the slot, not the person, when the list
     * order changes.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        View v = view;

        // Fetched through getItem, so a position outside the list throws from List.get.
        final amigo_seguir amigoActual = (amigo_seguir) getItem(position);
        final itemAmigoSeguir hold;
        // A null view means no recycled row is at hand, so the layout is inflated and each child
        // looked up once; a recycled row gets the same holder back from its tag.
        if (v == null)
        {
            hold = new itemAmigoSeguir();
            inflater = ((Activity)mContext).getLayoutInflater();
            v = inflater.inflate(R.layout.amigo_seguir_item,null);
            hold.buttonSeguir = (ImageButton) v.findViewById(R.id.btnSeguirAmigoSeguir);
            hold.buttonAceptar = (ImageButton) v.findViewById(R.id.btnAceptarAmigoSeguir);
            hold.buttonEliminar = (ImageButton) v.findViewById(R.id.btnEliminarAmigoSeguir);
            hold.buttonInvitar = (ImageButton) v.findViewById(R.id.btnInvitarAmigoSeguir);
            hold.buttonDescartar = (ImageButton) v.findViewById(R.id.btnDescartarAmigoSeguir);
            hold.img = (ImageView) v.findViewById(R.id.imageListAmigoSeguir);
            hold.nombre = (TextView) v.findViewById(R.id.titleListAmigoSeguir);
            hold.cantidad_rel = (TextView) v.findViewById(R.id.tvCantAmigosSeguir);
            hold.titulo_seguir = (TextView) v.findViewById(R.id.tv_title_list);
            hold.content_title = (LinearLayout) v.findViewById(R.id.contenedor_title_lista_seguir);
            hold.content_item = (LinearLayout) v.findViewById(R.id.contenedor_user_lista_seguir);
            v.setTag(hold);
        }else
        {
            hold = (itemAmigoSeguir) v.getTag();
        }

        // A title row shows only the header block with nombreSeguir as its text, and a person row
        // shows only the person block. Both branches set both visibilities because a recycled view
        // may last have held the other kind of row.
        if(amigoActual.tituloSeguir)
        {
            hold.content_item.setVisibility(View.GONE);
            hold.content_title.setVisibility(View.VISIBLE);
            hold.titulo_seguir.setText(amigoActual.nombreSeguir);
        }else
        {
            hold.content_item.setVisibility(View.VISIBLE);
            hold.content_title.setVisibility(View.GONE);
        }
        // These are set on title rows too, into the hidden person block; the name's tag carries
        // the person id.
        hold.nombre.setText(amigoActual.nombreSeguir);
        hold.nombre.setTag(amigoActual.idAmigoSeguir);
        hold.cantidad_rel.setText(amigoActual.cant_amigosSeguir);
        hold.buttonSeguir.setTag(amigoActual.idAmigoSeguir);

        // Only 1 shows the following icon; 0 or any other value shows the off icon.
        if(amigoActual.seguidoSeguir == 1)
        {
            hold.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
        }else
        {
            hold.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
        }

        // Final alias of the holder so the anonymous listeners below can change this row's
        // buttons.
        final itemAmigoSeguir seguir = hold;




        // Listeners are set anew on every bind, replacing the ones from the row's previous item,
        // so a click always acts on the current amigoActual.
        hold.buttonSeguir.setOnClickListener((new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The module call runs inside the listener and the button stays disabled until one
                // of the result branches turns it back on.
                view.setEnabled(false);
                try
                {
                    JSONObject response = new JSONObject(modPerfil.followData(amigoActual.idAmigoSeguir));
                    // "e" picks the branch and, on success, "f" picks the icon: e=1,f=1 shows
                    // ic_siguiendo, while e=1,f=0 shows ic_siguiendo_off; e=0, e=-1 and other
                    // values only show a toast.
                    if (response.getInt("e") == 1)
                    {
                        if(response.getInt("f") == 1)
                        {
                            seguir.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
                        }else
                        {
                            seguir.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
                        }
                        view.setEnabled(true);
                    } else if (response.getInt("e") == 0)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reseguida),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else if (response.getInt("e") == -1)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.interno),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }));

        hold.buttonInvitar.setOnClickListener((new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setEnabled(false);
                try
                {
                    // On e=1 the invite button is swapped for the discard button, the same layout
                    // that state 2 gives.
                    JSONObject response = new JSONObject(modAmigo.invitarAmigo(amigoActual.idAmigoSeguir));
                    if (response.getInt("e") == 1)
                    {
                        Toast.makeText(mContext, "Invitacion Enviada",Toast.LENGTH_SHORT).show();
                        seguir.buttonInvitar.setVisibility(View.GONE);
                        seguir.buttonDescartar.setVisibility(View.VISIBLE);
                        view.setEnabled(true);
                    } else if (response.getInt("e") == 0)
                    {
                        Toast.makeText(mContext, "esta persona ya fue invitada",Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else if (response.getInt("e") == -1)
                    {
                        Toast.makeText(mContext, "ups! tenemos un problema interno",Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else
                    {
                        Toast.makeText(mContext, "Error de conexion con el servidor",Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }));



        hold.buttonDescartar.setOnClickListener((new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                try
                {
                    // On e=1 the invite button comes back and discard hides, the layout of state
                    // 0.
                    JSONObject response = new JSONObject(modAmigo.rechazarAmigo(amigoActual.idAmigoSeguir));
                    if (response.getInt("e") == 1)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_descartada),Toast.LENGTH_SHORT).show();
                        seguir.buttonInvitar.setVisibility(View.VISIBLE);
                        seguir.buttonDescartar.setVisibility(View.GONE);
                        view.setEnabled(true);
                    } else if (response.getInt("e") == 0)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_rerechazada),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else if (response.getInt("e") == -1)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.interno),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }));


        hold.buttonAceptar.setOnClickListener((new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                try
                {
                    // On e=1 accept hides and delete shows, the layout of state 1.
                    JSONObject response = new JSONObject(modAmigo.aceptarAmigo(amigoActual.idAmigoSeguir));
                    if (response.getInt("e") == 1)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_invitacion_aceptada),Toast.LENGTH_SHORT).show();
                        seguir.buttonAceptar.setVisibility(View.GONE);
                        seguir.buttonEliminar.setVisibility(View.VISIBLE);
                        view.setEnabled(true);
                    } else if (response.getInt("e") == 0)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_reinvitada),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else if (response.getInt("e") == -1)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.interno),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }));


        hold.buttonEliminar.setOnClickListener((new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                try
                {
                    // On e=1 delete hides and invite shows, the layout of state 0.
                    JSONObject response = new JSONObject(modAmigo.eliminarAmigo(amigoActual.idAmigoSeguir));
                    if (response.getInt("e") == 1)
                    {
                        Toast.makeText(mContext, "Amigo Eliminado",Toast.LENGTH_SHORT).show();
                        seguir.buttonInvitar.setVisibility(View.VISIBLE);
                        seguir.buttonEliminar.setVisibility(View.GONE);
                        view.setEnabled(true);
                    } else if (response.getInt("e") == 0)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_persona_rerechazada),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else if (response.getInt("e") == -1)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.interno),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.mala_conexion),Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }));

        /*
        0 -> no mis amigo, puedo invitar
        1 -> ya es mi amigo
        2 -> yo lo invite
        3 -> me invito
        * */

        if(amigoActual.state_amigo == 0)
        {
            // Each of the four states sets all four buttons, so a recycled row keeps none of its
            // old layout. Click handlers change only the views, not state_amigo, so a later rebind
            // restores the layout from the stored state. For example, after a successful invite
            // the row shows discard, but rebinding with state 0 shows invite again.
            hold.buttonAceptar.setVisibility(View.GONE);
            hold.buttonEliminar.setVisibility(View.GONE);
            hold.buttonInvitar.setVisibility(View.VISIBLE);
            hold.buttonDescartar.setVisibility(View.GONE);
        }else if(amigoActual.state_amigo == 1)
        {
            hold.buttonAceptar.setVisibility(View.GONE);
            hold.buttonEliminar.setVisibility(View.VISIBLE);
            hold.buttonInvitar.setVisibility(View.GONE);
            hold.buttonDescartar.setVisibility(View.GONE);
        }else if(amigoActual.state_amigo == 2)
        {
            hold.buttonAceptar.setVisibility(View.GONE);
            hold.buttonEliminar.setVisibility(View.GONE);
            hold.buttonInvitar.setVisibility(View.GONE);
            hold.buttonDescartar.setVisibility(View.VISIBLE);
        }else if(amigoActual.state_amigo == 3)
        {
            hold.buttonAceptar.setVisibility(View.VISIBLE);
            hold.buttonEliminar.setVisibility(View.GONE);
            hold.buttonInvitar.setVisibility(View.GONE);
            hold.buttonDescartar.setVisibility(View.GONE);
        }







        // One intent per bind carries the row's id under "AmigoId" and is shared by the image and
        // name listeners. It is started through MainApp.self, not through mContext.
        Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
        verPerfilAmigo.putExtra("AmigoId",amigoActual.idAmigoSeguir);
        verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Tapping the avatar or the name opens the same profile intent.
        hold.img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                MainApp.self.startActivity(verPerfilAmigo);
            }
        });

        hold.nombre.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                MainApp.self.startActivity(verPerfilAmigo);

            }
        });
        // The image tag holds the last URL requested for this view, so Picasso loads only when it
        // differs. A first bind has a null tag and always loads, while rebinding a recycled row to
        // the same URL skips the load.
        if (hold.img.getTag() == null || !hold.img.getTag().equals(amigoActual.img_usuarioSeguir)) {
            // Picasso draws the image through CircleTransform into the row's image view.
            Picasso.with(mContext).load(amigoActual.img_usuarioSeguir).transform(new CircleTransform()).into(hold.img);
            hold.img.setTag(amigoActual.img_usuarioSeguir);
        }


        return v;
    }


    static class itemTitleSeguir
    {
        TextView nombre;

    }

    /**
     * Per-row cache of child views, filled when the row is first inflated and kept as the row
     * view's tag.
     */
    static class itemAmigoSeguir
    {
        ImageView img;
        TextView nombre;
        TextView cantidad_rel;
        TextView titulo_seguir;
        LinearLayout content_title;
        LinearLayout content_item;
        ImageButton buttonSeguir;
        ImageButton buttonAceptar;
        ImageButton buttonRechazar;
        ImageButton buttonEliminar;
        ImageButton buttonInvitar;
        ImageButton buttonDescartar;
    }
}
