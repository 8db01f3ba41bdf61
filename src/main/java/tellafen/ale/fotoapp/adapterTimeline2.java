/*
 * Each call to getView reuses a cached holder when the list recycles a row, then rebuilds that
 * row's report dialog and menu popup and rebinds text, counters, icons and images from the
 * timeline item at that position. Clicks send work to three AsyncTasks. LikeAsync reads the
 * server's JSON reply and updates the heart and count of the row that started it. denunciarAsync
 * sends the post id and the chosen reason. changeViewAsync starts a screen behind a loading
 * dialog. All three tasks show and dismiss the shared progDailog field.
 */
package tellafen.ale.fotoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds each timeline post to a row and wires its menu popup, report dialog, like, resend,
 * tracking, comment and profile actions. The popup, report dialog, radio fields and progDailog are
 * shared by all rows and rebuilt on every getView call; a row's menu button puts back its own popup
 * and report dialog.
 */
public class adapterTimeline2 extends BaseAdapter {

    /**
     * LikeAsync also casts this to Activity to post toasts, so likes need an Activity context.
     */
    private Context mContext;
    /**
     * Network calls albumLike and denunciarPostal go through this object and are made only from
     * doInBackground.
     */
    private moduloAlbum modAlbum;
    /**
     * The adapter keeps the caller's list reference, so getCount and getItem always read its
     * current contents.
     */
    private List<timeline> timelineList;
    private LayoutInflater inflater;
    /**
     * Replaced on every getView; the cancel button, the row touch listener and denunciarAsync act
     * on whichever popup is stored here when they run.
     */
    private PopupWindow popupWindow;
    private Button aceptarDenunciaPostal;
    private Button cancelarDenunciaPostal;
    private RadioButton denunciados;
    private RadioButton denunciatres;
    private RadioButton denunciacuatro;
    private RadioButton denunciauno;
    private RadioGroup radioDenuncia;
    private Dialog dialogDenunciaPostal;
    /**
     * Each task's onPreExecute overwrites this with a new dialog, and its onPostExecute dismisses
     * whatever dialog is stored here then.
     */
    private ProgressDialog progDailog;
    /**
     * Report reason from 1 to 4. It starts at 1 and is set only by the radio listener, so a new
     * dialog keeps the last reason chosen.
     */
    private int estadoDenun = 1;
    private TouchImageView imgDetailFullScreen;

    public adapterTimeline2(Context c, List<timeline> _mylist) {
        this.mContext = c;
        modAlbum = new moduloAlbum(c);
        timelineList = _mylist;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return timelineList.size();
    }

    @Override
    public Object getItem(int position) {
        return timelineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and cached in the holder; a recycled row skips
        // the lookups but must have every value and listener below set again for its new position.
        final timeItemHolder it;

        if (convertView == null) {
            it = new timeItemHolder();
            convertView = inflater.inflate(R.layout.timeline_item, null);
            it.author = (TextView) convertView.findViewById(R.id.timeline_nombre_amigo);
            it.tiempoArriba = (TextView) convertView.findViewById(R.id.timeline_tiempo_posteado);
            it.descripcion = (TextView) convertView.findViewById(R.id.tvDescriptionTimelineItem);
            it.cantLike = (TextView) convertView.findViewById(R.id.tvCantLikeTimeline);
            it.cantComment = (TextView) convertView.findViewById(R.id.tvCantCommentTimeline);
            it.cantResend = (TextView) convertView.findViewById(R.id.tvCantResendTimeline);
            it.menuItem = (ImageButton) convertView.findViewById(R.id.btnMenuTimelineItem);
            it.img = (ImageView) convertView.findViewById(R.id.image_item_timeline);
            it.img_user = (ImageView) convertView.findViewById(R.id.image_user_item_timeline);
            it.priv_foto = (ImageView) convertView.findViewById(R.id.img_priv_item_timeline);
            it.btnResend = (ImageView) convertView.findViewById(R.id.btnResendTimeline);
            it.btnComment = (ImageView) convertView.findViewById(R.id.btnCommentTimeline);
            it.btnLike = (ImageView) convertView.findViewById(R.id.btnLikeTimeline);
            it.fullScreen = (ImageButton) convertView.findViewById(R.id.btnFullScreenTimelineItem);
            it.btnTracking = (ImageView) convertView.findViewById(R.id.btnTrackingItemTimeline);

            convertView.setTag(it);
        } else {
            it = (timeItemHolder) convertView.getTag();
        }

        // Every listener below captures this final item, so a click acts on the post bound last to
        // that row.
        final timeline foto = (timeline) getItem(position);

        //Click en fullscreen
        it.fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new full-screen dialog is built on each click rather than reused.
                Dialog nagDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setContentView(R.layout.fullscreen_image_dialog);
                imgDetailFullScreen = (TouchImageView) nagDialog.findViewById(R.id.img_fullscreen);
                // Picasso loads the same URL as the row image into the zoomable view.
                Picasso.with(mContext).load(foto.img_timeline).into(imgDetailFullScreen);

                nagDialog.show();
            }
        });

        //ACA ARMO EL DIALOG PARA DENUNCIAR
        AlertDialog.Builder builderDenunciaPostal = new AlertDialog.Builder(mContext);
        // The report layout is inflated again on every bind, so each row gets its own dialog and
        // buttons.
        View dlDenunciaPostal = inflater.inflate(R.layout.menu_denuncia, null);
        builderDenunciaPostal.setView(null);
        // Only this second setView call decides the dialog's content.
        builderDenunciaPostal.setView(dlDenunciaPostal);
        //RADIOBUTTONS
        radioDenuncia = (RadioGroup) dlDenunciaPostal.findViewById(R.id.denunciaRadio);

        denunciauno = (RadioButton) dlDenunciaPostal.findViewById(R.id.radioDenunciaUno);
        denunciados = (RadioButton) dlDenunciaPostal.findViewById(R.id.radioDenunciaDos);
        denunciatres = (RadioButton) dlDenunciaPostal.findViewById(R.id.radioDenunciaTres);
        denunciacuatro = (RadioButton) dlDenunciaPostal.findViewById(R.id.radioDenunciaCuatro);
        //BOTONES ACEPTAR Y CANCELAR LA DENUNCIA
        aceptarDenunciaPostal = (Button) dlDenunciaPostal.findViewById(R.id.btnAceptarDenuncia);
        cancelarDenunciaPostal = (Button) dlDenunciaPostal.findViewById(R.id.btnCancelarDenuncia);

        // The current estadoDenun is read at click time. The dialog closes only when
        // denunciarAsync reports success.
        aceptarDenunciaPostal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new denunciarAsync().execute(foto.id, estadoDenun);
            }
        });
        // This closes the popup first if it is open, then the report dialog stored in the shared
        // field.
        cancelarDenunciaPostal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                dialogDenunciaPostal.cancel();
            }
        });

        // The dialog is created after its buttons are wired and is stored in the shared field. The
        // menu button later restores it from dialogFila.
        dialogDenunciaPostal = builderDenunciaPostal.create();

        // Radio ids map to reasons: picking radioDenunciaTres sets 3. Any other id leaves
        // estadoDenun unchanged.
        radioDenuncia.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = radioDenuncia.getCheckedRadioButtonId();
                if (id == R.id.radioDenunciaUno) {
                    estadoDenun = 1;
                } else if (id == R.id.radioDenunciaDos) {
                    estadoDenun = 2;
                } else if (id == R.id.radioDenunciaTres) {
                    estadoDenun = 3;
                } else if (id == R.id.radioDenunciaCuatro) {
                    estadoDenun = 4;
                }
            }
        });

        // The fourth argument makes the popup focusable. A new popup and menu view are built per
        // bind.
        final View popupView = inflater.inflate(R.layout.menu_item_timeline, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        TextView tvDenunciarTimelineItem = (TextView) popupView.findViewById(R.id.denunciarItemTimeline);
        TextView tvCopiarLinkTimelineItem = (TextView) popupView.findViewById(R.id.copiarUrlItemTimeline);

        tvDenunciarTimelineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup stays open behind the dialog until cancel or a successful report
                // closes it.
                dialogDenunciaPostal.show();
            }
        });

        tvCopiarLinkTimelineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This is the text-only ClipboardManager from android.text, which takes a plain
                // string through setText.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Link is the url_tellafen string followed by the id and "/view". For example, id 42
                // gives the base string plus "42/view".
                clipboard.setText(mContext.getResources().getString(R.string.url_tellafen) + foto.id + "/view");
                popupWindow.dismiss();
                Toast.makeText(mContext, "url de imagen copiada ", Toast.LENGTH_SHORT).show();
            }
        });

        // These finals pin this row's holder, popup and dialog, because later getView calls
        // overwrite the fields.
        final timeItemHolder holder = it;
        final PopupWindow popupFila = popupWindow;
        final Dialog dialogFila = dialogDenunciaPostal;

        it.menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own popup and dialog go back into the fields, so cancel and
                // denunciarAsync close the ones this row opened.
                popupWindow = popupFila;
                dialogDenunciaPostal = dialogFila;
                // A second tap on the menu button closes the open popup instead of showing it
                // again.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {

                    // The background drawable is set just before the popup is shown as a dropdown
                    // offset from the menu button.
                    popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.opacityBlack60));
                    popupWindow.showAsDropDown(holder.menuItem, -230, -50);
                }
            }
        });
        //Para cerrar el menu cuando se toca fuera del popup
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        it.author.setText(foto.quienFue);
        it.tiempoArriba.setText(foto.tiempoPosteada);
        // equals is called on description, so it must not be null; an empty string hides the view.
        if (foto.description.equals("")) {
            if (it.descripcion.getVisibility() == View.VISIBLE) {

                it.descripcion.setVisibility(View.GONE);
            }
        } else {
            if (it.descripcion.getVisibility() == View.GONE) {
                it.descripcion.setVisibility(View.VISIBLE);
            }
            // The SPANNABLE buffer lets the Linkify calls below attach link spans to the text
            // already set.
            it.descripcion.setText(foto.description, TextView.BufferType.SPANNABLE);
            // The three patterns come from string resources and are compiled again on each bind.
            Pattern tagMatcher = Pattern.compile(mContext.getString(R.string.exp_hastag));
            Pattern linkMatcher = Pattern.compile(mContext.getString(R.string.exp_paginas_url));
            Pattern linkMatcherhttp = Pattern.compile(mContext.getString(R.string.exp_http));
            Linkify.addLinks(it.descripcion, tagMatcher, "content://tellafen.ale.fotoapp.searchactivity/");
            Linkify.addLinks(it.descripcion, linkMatcher, "http://");
            Linkify.addLinks(it.descripcion, linkMatcherhttp, "");
            URLSpanNoUnderline.stripUnderlines(it.descripcion);

        }
        // Keyed tags are stored apart from the plain tag that the image-caching checks below read.
        it.btnResend.setTag(R.string.TAG_IMAGE, foto.id);
        it.btnResend.setTag(R.string.TAG_USER, foto.duenoId);
        // rel_reenvio is cast to int; only 1 picks ic_lrd_resend_postal, and 0 or any other value
        // gets the selec drawable.
        switch ((int) foto.rel_reenvio) {
            case 0:
                it.btnResend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_resend_postal_selec));
                break;
            case 1:

                it.btnResend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_lrd_resend_postal));
                break;
            default:
                it.btnResend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_resend_postal_selec));
                break;
        }

        // The tracking button shows only when track_status is 1; 0 and every other value hide it.
        switch (foto.track_status) { //TRACKING
            case 0:
                if (it.btnTracking.getVisibility() == View.VISIBLE) {
                    it.btnTracking.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (it.btnTracking.getVisibility() == View.GONE) {
                    it.btnTracking.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (it.btnTracking.getVisibility() == View.VISIBLE) {
                    it.btnTracking.setVisibility(View.GONE);
                }
                break;
        }


        // The intent is built on every bind and carries this post's id as ImagenId.
        final Intent TrackingIntent = new Intent(mContext, tracking_activity.class);
        TrackingIntent.putExtra("ImagenId", foto.id);
        it.btnTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // It opens through changeViewAsync, so a loading dialog shows while the activity
                // starts.
                new changeViewAsync().execute(TrackingIntent);
            }
        });


        final Intent reenviarClick = new Intent(mContext, EnviarActivity.class);
        reenviarClick.putExtra("imageId", foto.id);
        reenviarClick.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        it.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new changeViewAsync().execute(reenviarClick);
            }
        });

        // The resend count is shown in full, unlike the like and comment counts below.
        it.cantResend.setText(String.valueOf(foto.img_veces_enviada));

        it.cantResend.setFocusable(false);
        it.cantComment.setTag(R.string.TAG_IMAGE, foto.id);
        // Counts are capped for display: 999 shows "999", while 1500 shows "999+".
        if (foto.comentarios < 1000)
            it.cantComment.setText(String.valueOf(foto.comentarios));
        else
            it.cantComment.setText("999+");
        // The comment button and the image click share this intent; the image starts it directly,
        // without the loading dialog.
        final Intent sendDetails = new Intent(mContext, detailsActivity.class);
        sendDetails.putExtra("ImagenId", foto.id);
        sendDetails.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        it.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new changeViewAsync().execute(sendDetails);
            }
        });

        // Only rel_like equal to 1 shows the marked heart; any other value shows the plain one.
        if (foto.rel_like == 1) {
            it.btnLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like_marcado));
        } else {
            it.btnLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like));
        }

        it.btnLike.setTag(R.string.TAG_IMAGE, foto.id);

        if (foto.likes < 1000)
            it.cantLike.setText(String.valueOf(foto.likes));
        else
            it.cantLike.setText("999+");

        it.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes first because LikeAsync casts params[0] to Long. The holder's heart
                // and count views are updated in onPostExecute.
                new LikeAsync().execute(foto.id, holder.btnLike, holder.cantLike);
            }
        });

        it.img.setTag(R.string.TAG_IMAGE, foto.id);
        it.img.setTag(R.string.TAG_USER, foto.duenoId);
        it.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(sendDetails);
            }
        });
        // The white background shows behind the image until Picasso fills it.
        it.img.setBackgroundColor(mContext.getResources().getColor(R.color.BLANCO));
        final Intent verPerfilAmigo = new Intent(mContext, PerfilAmigo.class);
        verPerfilAmigo.putExtra("AmigoId", foto.duenoId);
        verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        it.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A duenoId of -5 makes the tap do nothing. The user's own id switches to tab 4;
                // any other id opens PerfilAmigo.
                if (foto.duenoId != -5) {
                    if (foto.duenoId != Login.userApp.getUser_id()) {
                        new changeViewAsync().execute(verPerfilAmigo);
                    } else {
                        MainApp.self.getTabHost().setCurrentTab(4);
                    }
                }
            }
        });
        // The avatar follows the same three cases as the author name.
        it.img_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foto.duenoId != -5) {
                    if (foto.duenoId != Login.userApp.getUser_id()) {
                        new changeViewAsync().execute(verPerfilAmigo);
                    } else {
                        MainApp.self.getTabHost().setCurrentTab(4);
                    }
                }
            }
        });
        // Only priv values 1 to 4 set an icon; any other value leaves whatever icon the recycled
        // view held.
        if (foto.priv == 1) {
            it.priv_foto.setImageResource(R.drawable.ic_oculto_24);
        }
        if (foto.priv == 2) {
            it.priv_foto.setImageResource(R.drawable.ic_avatar_24);
        }
        if (foto.priv == 3) {
            it.priv_foto.setImageResource(R.drawable.ic_amigos_24);
        }
        if (foto.priv == 4) {
            it.priv_foto.setImageResource(R.drawable.ic_world_24);
        }

        // The plain tag remembers the URL last loaded into this view, so a recycled row already
        // showing the same URL skips Picasso.
        if (it.img.getTag() == null || !it.img.getTag().equals(foto.img_timeline)) {
            Picasso.with(mContext).load(foto.img_timeline).into(it.img);
            it.img.setTag(foto.img_timeline);
        }
        // The avatar uses the same URL check, with CircleTransform applied to the loaded image.
        if (it.img_user.getTag() == null || !it.img_user.getTag().equals(foto.img_avatar_dueno)) {
            Picasso.with(mContext).load(foto.img_avatar_dueno).transform(new CircleTransform()).into(it.img_user);
            it.img_user.setTag(foto.img_avatar_dueno);
        }


        return convertView;
    }

    /**
     * Holder para que gestione las vistas al momento de inflar el grid
     */
    private class timeItemHolder {
        TextView author;
        TextView tiempoArriba;
        TextView descripcion;
        ImageView img;
        ImageView img_user;
        ImageView priv_foto;
        ImageButton menuItem;
        ImageButton fullScreen;
        TextView vecesEnviada;
        TextView cantLike;
        TextView cantResend;
        TextView cantComment;
        ImageView btnResend;
        ImageView btnComment;
        ImageView btnTracking;
        ImageView btnLike;

    }

    /**
     * Clase asincrona para dar like al seleccionar el corazon
     */
    private class LikeAsync extends AsyncTask<Object, Void, Boolean> {

        /**
         * These defaults stay in place unless the reply has e equal to 1.
         */
        String cantLikeAsync = "0";
        int estadoLikeAsync = 0;
        ImageView actualBtnLike;
        TextView cantTvLike;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before doInBackground and replaces the shared progDailog.
            progDailog = ProgressDialog.show(mContext, "", " Procesando me gusta...", true);

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean conectoLike = false;
            // The views are kept in fields so onPostExecute, back on the UI thread, can update
            // them.
            actualBtnLike = (ImageView) params[1];
            cantTvLike = (TextView) params[2];
            try {
                // params[0] must be a Long, or this cast throws. The reply from albumLike is
                // parsed as JSON.
                JSONObject jsonObject = new JSONObject(modAlbum.albumLike(((Long) params[0]).longValue()));
                Log.d("resultado: ", jsonObject.toString());
                // When e is 1 the reply holds the count c and like state l. When e is 0 a toast
                // shows the interno message, and any other e shows mala_conexion. Toasts go
                // through runOnUiThread because this code runs off the UI thread.
                if (jsonObject.getInt("e") == 1) {
                    // The count is capped like the row: c of 1200 becomes "999+".
                    if (jsonObject.getInt("c") < 1000)
                        cantLikeAsync = jsonObject.getString("c");
                    else cantLikeAsync = "999+";
                    estadoLikeAsync = jsonObject.getInt("l");
                    conectoLike = true;

                } else if (jsonObject.getInt("e") == 0) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, R.string.interno, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, R.string.mala_conexion, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            } catch (JSONException e) {
                // A parse error leaves conectoLike false, so onPostExecute takes the failure path.
                e.printStackTrace();
            }


            return conectoLike;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Both paths dismiss the shared progress dialog. Failure shows the error_denuncia
            // string.
            if (aBoolean) {
                cantTvLike.setText(cantLikeAsync);
                if (estadoLikeAsync == 1) {
                    actualBtnLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like_marcado));
                } else {
                    actualBtnLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like));
                }

                progDailog.dismiss();
            } else {
                progDailog.dismiss();
                Toast.makeText(mContext, mContext.getString(R.string.error_denuncia), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Clase asincrona para denunciar una imagen
     */
    private class denunciarAsync extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The report progress dialog also replaces the shared progDailog.
            progDailog = ProgressDialog.show(mContext, "", " Procesando denuncia...", true);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean denuncio = false;

            // Both params pass through String.valueOf and are parsed again, so any value whose
            // text is a number works: a Long id 42 becomes "42" and then 42L.
            if (modAlbum.denunciarPostal(Long.parseLong(String.valueOf(params[0])), Integer.parseInt(String.valueOf(params[1])))) {
                denuncio = true;
            }
            return denuncio;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {

                // On success, the popup (if open), the report dialog stored in the field and the
                // progress dialog all close.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                dialogDenunciaPostal.dismiss();
                progDailog.dismiss();
            } else {
                progDailog.dismiss();
                Toast.makeText(mContext, mContext.getString(R.string.error_denuncia), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clase asincrona que muestra el "cargando" y cambia de vista
     */
    private class changeViewAsync extends AsyncTask<Intent, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progDailog = ProgressDialog.show(mContext, "", " Cargando...", true);
        }

        @Override
        protected Boolean doInBackground(Intent... params) {
            // The activity is started through MainApp.self from the background thread, and true is
            // always returned.
            MainApp.self.startActivity(params[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The loading dialog closes once the start call returns.
            progDailog.dismiss();
        }
    }


}
