/*
 * Builds one result row for the search container, chosen by an integer type: 0 is a section title
 * from a string, 1 is a user row from an amigos object, and 2 is a hashtag row from a string. User
 * rows have follow, invite and cancel buttons that call moduloPerfil or moduloAmigos and parse the
 * JSON reply by its "e" code: 1 updates the row, and 0, -1 and any other value each show their own
 * toast. Tapping a user's image or name opens PerfilAmigo with the user's id. Tapping a hashtag
 * opens SearchPostalActivity through an AsyncTask that shows a progress dialog.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

public class search_add_view {
    /**
     * Holds the row being returned. A type other than 0, 1 or 2 returns the row built by the
     * previous call, or null on the first call.
     */
    private ViewGroup devuelto;
    Context mContext;
    ViewGroup mviewGroup;
    private moduloPerfil modPerfil;
    private moduloAmigos modAmigo;
    private ProgressDialog progDailog;

    /**
     * The context serves inflating, toasts, the progress dialog and Picasso; the group is the
     * parent for layout params and the container that rows are removed from.
     */
    public search_add_view(Context _context, ViewGroup _mviewGroup) {
        mContext = _context;
        mviewGroup = _mviewGroup;

        modPerfil = new moduloPerfil(_context);
        modAmigo = new moduloAmigos(_context);
    }

    /**
     * itemToSearch has to match the type, a String for 0 and 2 and an amigos for 1; anything else
     * throws ClassCastException at the cast.
     */
    public ViewGroup newViewFun(int tipoItemSearch, final Object itemToSearch) {
        if (tipoItemSearch == 0) {
            itemAmigo holder = new itemAmigo();
            // Inflated with the container as parent so that its layout params apply, but not
            // attached; the caller adds the row.
            holder.newView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.list_section_item, mviewGroup, false);
            holder.title = (TextView) holder.newView.findViewById(R.id.tv_title_list);

            holder.title.setText((String) itemToSearch);
            devuelto = holder.newView;


        } else if (tipoItemSearch == 1) {
            final itemAmigoBuscar holderAmigo = new itemAmigoBuscar();
            final amigos amigoActual = (amigos) itemToSearch;
            holderAmigo.newView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.amigo_buscar, mviewGroup, false);

            holderAmigo.buttonSeguir = (ImageButton) holderAmigo.newView.findViewById(R.id.btnSeguirUserBuscar);
            holderAmigo.buttonInvitar = (ImageButton) holderAmigo.newView.findViewById(R.id.btnInvitarAmigoBuscar);
            holderAmigo.buttonCancelar = (ImageButton) holderAmigo.newView.findViewById(R.id.btnCancelarInvitacionBuscar);

            holderAmigo.img = (ImageView) holderAmigo.newView.findViewById(R.id.imageListAmigoBuscar);
            holderAmigo.nombre = (TextView) holderAmigo.newView.findViewById(R.id.titleListAmigoBuscar);
            holderAmigo.direccion = (TextView) holderAmigo.newView.findViewById(R.id.textViewDireccionAmigoBuscar);
            // Built once per row and shared by the image and name listeners below.
            final Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
            verPerfilAmigo.putExtra("AmigoId", amigoActual.idAmigo);
            verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            holderAmigo.nombre.setText(amigoActual.nombre);
            // The name and the follow button both carry the user's id as their tag.
            holderAmigo.nombre.setTag(amigoActual.idAmigo);
            holderAmigo.direccion.setText("");
            holderAmigo.buttonSeguir.setTag(amigoActual.idAmigo);

            // A seguido of 1 shows the following icon, and any other value shows the off icon.
            if (amigoActual.seguido == 1) {
                holderAmigo.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
            } else {
                holderAmigo.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
            }
            holderAmigo.buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    try {
                        // When "e" is 1, the reply's "f" picks the icon: 1 gives ic_siguiendo and
                        // anything else ic_siguiendo_off.
                        JSONObject jsonObject = new JSONObject(modPerfil.followData(amigoActual.idAmigo));
                        if (jsonObject.getInt("e") == 1) {
                            if (jsonObject.getInt("f") == 1) {
                                holderAmigo.buttonSeguir.setImageResource(R.drawable.ic_siguiendo);
                            } else {
                                holderAmigo.buttonSeguir.setImageResource(R.drawable.ic_siguiendo_off);
                            }
                            v.setEnabled(true);

                        } else if (jsonObject.getInt("e") == 0) {
                            Toast.makeText(mContext, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        } else if (jsonObject.getInt("e") == -1) {
                            Toast.makeText(mContext, "ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        } else {
                            Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or lacks "e" or "f", only logs the stack
                        // trace, and the icon stays as it was.
                        e.printStackTrace();
                    }


                }
            });

            holderAmigo.buttonInvitar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays disabled until a reply arrives, so repeated taps send no further
                    // invites; every failing branch enables it again.
                    v.setEnabled(false);
                    try {
                        JSONObject jsonObject = new JSONObject(modAmigo.invitarAmigo(amigoActual.idAmigo));
                        if (jsonObject.getInt("e") == 1) {
                            Toast.makeText(mContext, "Invitacion Enviada", Toast.LENGTH_SHORT).show();
                            // On success the invite button gives way to the cancel button, and the
                            // whole row is then removed from the container.
                            holderAmigo.buttonInvitar.setVisibility(View.GONE);
                            holderAmigo.buttonCancelar.setVisibility(View.VISIBLE);
                            mviewGroup.removeView(holderAmigo.newView);
                        } else if (jsonObject.getInt("e") == 0) {
                            Toast.makeText(mContext, "esta persona ya fue invitada", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        } else if (jsonObject.getInt("e") == -1) {
                            Toast.makeText(mContext, "ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        } else {
                            Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                }
            });

            holderAmigo.buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.setEnabled(false);
                    try {
                        // Undoes an invite through rechazarAmigo. On success the invite button is
                        // shown and enabled again, the cancel button is hidden, and the row stays
                        // in place.
                        JSONObject jsonObject = new JSONObject(modAmigo.rechazarAmigo(amigoActual.idAmigo));
                        if (jsonObject.getInt("e") == 1) {
                            Toast.makeText(mContext, "Invitacion Cancelada", Toast.LENGTH_SHORT).show();
                            holderAmigo.buttonInvitar.setVisibility(View.VISIBLE);
                            holderAmigo.buttonInvitar.setEnabled(true);
                            holderAmigo.buttonCancelar.setVisibility(View.GONE);

                        } else if (jsonObject.getInt("e") == 0) {
                            Toast.makeText(mContext, "esta persona ya fue rechazada", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        } else if (jsonObject.getInt("e") == -1) {
                            Toast.makeText(mContext, "ups! tenemos un problema interno", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        } else {
                            Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                }
            });

            // The image and the name both open the profile through MainApp.self rather than
            // through mContext.
            holderAmigo.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainApp.self.startActivity(verPerfilAmigo);
                }
            });
            holderAmigo.nombre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainApp.self.startActivity(verPerfilAmigo);
                }
            });
            // A freshly inflated ImageView has no tag, so the first call always loads. The tag
            // stores the loaded URL, so a later call with the same URL on this view skips the
            // load; CircleTransform crops the image to a circle.
            if (holderAmigo.img.getTag() == null || !holderAmigo.img.getTag().equals(amigoActual.img_usuario)) {
                Picasso.with(mContext).load(amigoActual.img_usuario).transform(new CircleTransform()).into(holderAmigo.img);
                holderAmigo.img.setTag(amigoActual.img_usuario);
            }
            devuelto = holderAmigo.newView;

        } else if (tipoItemSearch == 2) {
             itemHashtag holderHashtag = new itemHashtag();
            holderHashtag.newView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_search_hastag, mviewGroup, false);
            holderHashtag.hashtag = (TextView) holderHashtag.newView.findViewById(R.id.tv_hastag_search);
            // The SPANNABLE buffer type lets spans be applied to the text afterwards.
            holderHashtag.hashtag.setText((String) itemToSearch, TextView.BufferType.SPANNABLE);
            final Intent searchPostal = new Intent(mContext, SearchPostalActivity.class);
            searchPostal.putExtra("HastagString", (String) itemToSearch);
            // The tag travels as "HastagString", and SINGLE_TOP reuses a SearchPostalActivity
            // already on top instead of stacking another one.
            searchPostal.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            holderHashtag.hashtag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task is created for each tap, because an AsyncTask instance can run
                    // only once.
                    new changeViewAsync().execute(searchPostal);
                }
            });
            devuelto = holderHashtag.newView;
        }
        return devuelto;

    }

    /**
     * Holders keep a row's child views, looked up once at inflation; the click listeners capture
     * them.
     */
    static class itemAmigoBuscar {
        ViewGroup newView;
        ImageView img;
        TextView nombre;
        TextView direccion;
        ImageButton buttonSeguir;
        ImageButton buttonInvitar;
        ImageButton buttonCancelar;
    }

    static class itemAmigo {
        ViewGroup newView;
        ImageView img;
        TextView title;
    }

    static class itemHashtag {
        ViewGroup newView;
        TextView hashtag;
    }

    /**
     * Shows a modal progress dialog, starts the activity from its first Intent in doInBackground,
     * and dismisses the dialog in onPostExecute. The dialog is kept in the shared progDailog
     * field.
     */
    private class changeViewAsync extends AsyncTask<Intent, Void, Boolean> {
        @Override
        protected void onPreExecute() {

            progDailog = ProgressDialog.show(mContext, "", " Cargando...", true);
        }

        @Override
        protected Boolean doInBackground(Intent... params) {

            MainApp.self.startActivity(params[0]);
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            progDailog.dismiss();
        }
    }

}
