/*
 * Shows one image post, picked by the long extra "ImagenId", with its owner, description, privacy
 * icon and comments, and lets the user comment, load older comments, edit, delete, report, track
 * or resend it. onCreate sets up the action bar, then posts a runnable 600 ms later that builds
 * every dialog and header view and finally calls getDetailData and getComments, so most fields
 * stay null until it runs. Details and comment pages arrive as JSON text from moduloAlbum and
 * moduloComentarios. Comment pages pass through jsonComentarios to worker threads, which build new
 * lists that the UI thread swaps into the adapter. Reporting, commenting and opening other screens
 * run as AsyncTasks that share the progDailog field.
 */
package tellafen.ale.fotoapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class detailsActivity extends ActionBarActivity {

    /**
     * Static handle to the most recently created instance, assigned in onCreate; nothing in this
     * class clears it.
     */
    public static  detailsActivity self;
    private ActionBar actionBar;
    private ImageView imgDetailPicture, imgDetailUser;
    private TouchImageView imgDetailFullScreen;
    private Dialog nagDialog;
    private ParallaxListView listViewCommentDetail;
    private comment_add_view commentAddView;
    private adapterComment adapterComentario;
    private TextView nombreUserDetail,fechaArribaDetail, descripcionDetail,tvEstadoDetail;
    private ImageView privacidadDetail;
    private Button comentarioBtn, masComentariosBtn;
    private EditText textComentario;
    private long idUserDueno;
    private moduloUsuario modUser;
    private moduloAlbum modAlbum;
    private moduloComentarios modComment;
    private funciones_generales funciones = new funciones_generales();
    /**
     * Raw list that backs adapterComentario. It is created inside the delayed runnable, so it is
     * null before that runs.
     */
    private List comment;
    /**
     * Latest page of comment JSON, written by getComments or getMoreComment just before they start
     * a builder thread that reads it.
     */
    private JSONArray jsonComentarios = null;
    private Dialog dialogOpcionesDetails, dialogEditPostal, dialogDenunciaPostal;
    private EditText editarTextPostal;
    private RadioButton priv, dest, amigos, publica, denunciauno, denunciados, denunciatres, denunciacuatro;
    private RadioGroup radioPriv,radioDenuncia;
    private ViewGroup mContainerView;
    private Button btnEditarDialog, btnEliminarDialog, btnDenunciarDialog, aceptarEditarDialogPostal
            , cancelarEditarDialogPostal, aceptarEliminarDialogPostal, cancelarEliminarDialogPostal, btnSeguir,cerrarOpcionesDetail;
    private Button  aceptarDenunciaDialog, cancelarDenunciaDialog, ResendBtn ;

    /**
     * estadoPriv is the privacy code 1 to 4 taken from the edit dialog's radios and sent by
     * editarAlbum. estadoDenun is the reason code 1 to 4 taken from the report radios and sent by
     * denunciarAsync. Both start at 1, so accepting a dialog without touching its radios sends 1.
     * getDetailData later overwrites estadoPriv with the server's type.
     */
    private int estadoPriv = 1, estadoDenun = 1;
    /**
     * Time of the last element of the most recent comment page. It is passed to moreComment as the
     * cursor for the next page, and it is reset to 0 when a page is empty.
     */
    private long ultimoTiempo;
    /**
     * Image id read from the intent. It stays 0 when the intent has no extras, and every request
     * then uses 0.
     */
    private long idImagen;
    /**
     * Shared by changeViewAsync, denunciarAsync and serverComment. Each onPreExecute replaces it,
     * so if tasks overlap, each dismiss closes the dialog that was shown last.
     */
    private ProgressDialog progDailog;
    private ImageButton opcionesBtn;
    private RelativeLayout contenedorDetailInfo, contentAlldetails;
    /**
     * Handler created on the UI thread in onCreate and used only to delay the view setup.
     */
    private Handler mUIThreadHandler;
    private GIFView previewGif;
    private Dialog mDialog;
    View contentEliminarPostal;
    private AlertDialog confirmaEliminar;

    /**
     * Locks portrait orientation, reads the image id, creates the three data modules and sets the
     * layout. The rest of the screen is built in the delayed runnable below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entering animation; onPause plays the reverse pair when the activity is finishing.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        self = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mUIThreadHandler = new Handler();
        if(getIntent().getExtras()!=null)
        {
            idImagen = getIntent().getExtras().getLong("ImagenId");
        }
        modUser = new moduloUsuario(this);
        modAlbum = new moduloAlbum(this);
        modComment = new moduloComentarios(this);

        setContentView(R.layout.activity_details);
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_logo_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        previewGif = (GIFView)findViewById(R.id.gif_preview_detail);
        tvEstadoDetail = (TextView)findViewById(R.id.tvEstadoDetailPostal);

        // Los elementos de la vista se construyen con un pequeño retraso
        mUIThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Everything in this runnable runs on the UI thread 600 ms after onCreate. Click
                // handlers and methods that use the fields set here depend on it having already
                // run.
                LayoutInflater inflater2 = (LayoutInflater) detailsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The header is inflated with no parent because it is attached later through
                // addParallaxedHeaderView, near the end of this runnable.
                contenedorDetailInfo = (RelativeLayout) inflater2.inflate(R.layout.header_detail_view, null, false);
                contentAlldetails = (RelativeLayout)findViewById(R.id.layoutDetailContent);

                // Full-screen translucent dialog holding a TouchImageView. getDetailData loads the
                // image into it, and tapping imgDetailPicture shows it.
                nagDialog = new Dialog(detailsActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setContentView(R.layout.fullscreen_image_dialog);
                imgDetailFullScreen = (TouchImageView) nagDialog.findViewById(R.id.img_fullscreen);

                AlertDialog.Builder builderOpcionesDetail = new AlertDialog.Builder(detailsActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialoglayoutOpcionesDetail = inflater.inflate(R.layout.opciones_detail, null);
                // The second setView replaces the null, so only the inflated layout is used. The
                // same pattern repeats for the other builders.
                builderOpcionesDetail.setView(null);
                builderOpcionesDetail.setView(dialoglayoutOpcionesDetail);
                btnEditarDialog = (Button) dialoglayoutOpcionesDetail.findViewById(R.id.btn_editar_detail);
                btnEliminarDialog = (Button) dialoglayoutOpcionesDetail.findViewById(R.id.btn_eliminar_detail);
                btnDenunciarDialog = (Button) dialoglayoutOpcionesDetail.findViewById(R.id.btn_denunciar_detail);
                btnSeguir = (Button)dialoglayoutOpcionesDetail.findViewById(R.id.btn_tracking_detail);
                ResendBtn =   (Button)dialoglayoutOpcionesDetail.findViewById(R.id.btn_resend_detail);
                cerrarOpcionesDetail = (Button)dialoglayoutOpcionesDetail.findViewById(R.id.btnCancelarOpcionesDetail);
                cerrarOpcionesDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogOpcionesDetails.cancel();
                    }
                });
                // The options dialog is built once and reused. getDetailData hides its edit,
                // delete and tracking buttons when the viewer is not the owner.
                dialogOpcionesDetails = builderOpcionesDetail.create();


                AlertDialog.Builder builderEditPostal = new AlertDialog.Builder(detailsActivity.this);
                View dlEditPostal = getLayoutInflater().inflate(R.layout.edit_postal_dialog, null);
                builderEditPostal.setView(null);
                builderEditPostal.setView(dlEditPostal);
                editarTextPostal = (EditText) dlEditPostal.findViewById(R.id.etDescripcionEditPostal);
                radioPriv = (RadioGroup)dlEditPostal.findViewById(R.id.privacyRadioEP);
                aceptarEditarDialogPostal = (Button)dlEditPostal.findViewById(R.id.btnAceptarEditPostal);
                cancelarEditarDialogPostal = (Button)dlEditPostal.findViewById(R.id.btnCancelarEditPostal);
                priv = (RadioButton)dlEditPostal.findViewById(R.id.radioPrivadaEP);
                dest = (RadioButton)dlEditPostal.findViewById(R.id.radioDestinatariosEP);
                amigos = (RadioButton)dlEditPostal.findViewById(R.id.radioSoloAmigosEP);
                publica = (RadioButton)dlEditPostal.findViewById(R.id.radioPublicaEP);
                aceptarEditarDialogPostal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // editarAlbum sends estadoPriv and the edited text. On true the details
                        // are reloaded so the header shows the new description and icon, and both
                        // dialogs close. On false nothing changes and the edit dialog stays open
                        // with no message.
                        if(modAlbum.editarAlbum(idImagen,estadoPriv,editarTextPostal.getText().toString()))
                        {
                            getDetailData();
                            if(dialogOpcionesDetails.isShowing()) {dialogOpcionesDetails.dismiss();}

                            dialogEditPostal.dismiss();
                        }
                    }
                });
                cancelarEditarDialogPostal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogEditPostal.cancel();
                    }
                });
                dialogEditPostal = builderEditPostal.create();
                // Maps the checked radio to estadoPriv 1 to 4. The radioPriv.check calls in
                // getDetailData can also trigger this listener, and getDetailData sets estadoPriv
                // directly as well.
                radioPriv.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int selectedId = radioPriv.getCheckedRadioButtonId();
                        // get selected radio button from radioGroup
                        if (selectedId==R.id.radioPrivadaEP){
                            estadoPriv=1;
                        }
                        else if(selectedId==R.id.radioDestinatariosEP){
                            estadoPriv=2;
                        }
                        else if(selectedId==R.id.radioSoloAmigosEP){
                            estadoPriv=3;
                        }
                        else if(selectedId==R.id.radioPublicaEP){
                            estadoPriv=4;
                        }
                    }
                });
                // Opens the edit dialog, whose text and radio getDetailData has already filled
                // from the server.
                btnEditarDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogEditPostal.show();
                    }
                });
                btnSeguir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tracking screen gets the image id under the same "ImagenId" key that
                        // this activity reads.
                        Intent seguir = new Intent(detailsActivity.this,tracking_activity.class);
                        seguir.putExtra("ImagenId",idImagen);
                        new changeViewAsync().execute(seguir);
                    }
                });
                // Opens the report dialog built further down in this runnable.
                btnDenunciarDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDenunciaPostal.show();
                    }
                });

                btnEliminarDialog.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {

                        // The confirmation view is inflated again on every tap, and its buttons
                        // are looked up and wired again, so each tap builds a fresh dialog.
                        contentEliminarPostal = getLayoutInflater().inflate(R.layout.dialog_eliminar_postal, null);
                        confirmaEliminar = new AlertDialog.Builder(detailsActivity.this)
                                .setView(contentEliminarPostal)
                                .show();
                        aceptarEliminarDialogPostal = (Button)contentEliminarPostal.findViewById(R.id.btnAceptarEliminarPostal);
                        cancelarEliminarDialogPostal = (Button)contentEliminarPostal.findViewById(R.id.btnCancelarEliminarPostal);
                        aceptarEliminarDialogPostal.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try {
                                    // eliminarPostal returns JSON text. An "e" of 1 closes both
                                    // dialogs and finishes this activity, 0 shows a server-side
                                    // error, and any other value shows a connection error. Text
                                    // that is not JSON, or that lacks "e", only prints the
                                    // exception and leaves the dialog open.
                                    JSONObject jsonObject = new JSONObject(modAlbum.eliminarPostal(idImagen));
                                    if(  jsonObject.getInt("e")==1)
                                    {
                                        Toast.makeText(detailsActivity.this,"Postal Eliminada",Toast.LENGTH_SHORT).show();
                                        dialogOpcionesDetails.dismiss();
                                        confirmaEliminar.dismiss();
                                        finish();
                                    }
                                    else if( jsonObject.getInt("e")==0){Toast.makeText(detailsActivity.this,"Error al elimnar la postal",Toast.LENGTH_SHORT).show();}
                                    else{Toast.makeText(detailsActivity.this,"Error de conexion",Toast.LENGTH_SHORT).show();}
                                }
                                catch (JSONException e){e.printStackTrace();}
                            }
                        });
                        cancelarEliminarDialogPostal.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Closes only the confirmation; the options dialog stays open
                                // behind it.
                                confirmaEliminar.cancel();
                            }
                        });
                        }
                });
                // The report dialog is built the same way as the edit dialog and shown from
                // btnDenunciarDialog.
                AlertDialog.Builder builderDenunciaPostal = new AlertDialog.Builder(detailsActivity.this);
                View dlDenunciaPostal = getLayoutInflater().inflate(R.layout.menu_denuncia, null);
                builderDenunciaPostal.setView(null);
                builderDenunciaPostal.setView(dlDenunciaPostal);
                radioDenuncia = (RadioGroup)dlDenunciaPostal.findViewById(R.id.denunciaRadio);
                denunciauno = (RadioButton)dlDenunciaPostal.findViewById(R.id.radioDenunciaUno);
                denunciados = (RadioButton)dlDenunciaPostal.findViewById(R.id.radioDenunciaDos);
                denunciatres = (RadioButton)dlDenunciaPostal.findViewById(R.id.radioDenunciaTres);
                denunciacuatro = (RadioButton)dlDenunciaPostal.findViewById(R.id.radioDenunciaCuatro);
                aceptarDenunciaDialog = (Button)dlDenunciaPostal.findViewById(R.id.btnAceptarDenuncia);
                cancelarDenunciaDialog = (Button)dlDenunciaPostal.findViewById(R.id.btnCancelarDenuncia);
                aceptarDenunciaDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The long id and int reason are boxed into Object varargs; denunciarAsync
                        // turns them back with String.valueOf and parse.
                        new denunciarAsync().execute(idImagen, estadoDenun);

                    }
                });
                cancelarDenunciaDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDenunciaPostal.cancel();
                    }
                });
                dialogDenunciaPostal = builderDenunciaPostal.create();
                // Maps the checked report radio to estadoDenun 1 to 4; a check outside these four
                // IDs leaves the previous value.
                radioDenuncia.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int selectedId = radioDenuncia.getCheckedRadioButtonId();
                        if (selectedId==R.id.radioDenunciaUno){
                            estadoDenun=1;
                        }
                        else if(selectedId==R.id.radioDenunciaDos){
                            estadoDenun=2;
                        }
                        else if(selectedId==R.id.radioDenunciaTres){
                            estadoDenun=3;
                        }
                        else if(selectedId==R.id.radioDenunciaCuatro){
                            estadoDenun=4;
                        }
                    }
                });




                // These views live in the header layout, so they are looked up on
                // contenedorDetailInfo and not on the activity's own layout.
                nombreUserDetail = (TextView) contenedorDetailInfo.findViewById(R.id.details_nombre_dueno);
                fechaArribaDetail = (TextView) contenedorDetailInfo.findViewById(R.id.details_tiempo_arriba);
                descripcionDetail = (TextView) contenedorDetailInfo.findViewById(R.id.txtDetailPrueba);
                privacidadDetail = (ImageView) contenedorDetailInfo.findViewById(R.id.privacyDetail);
                imgDetailPicture = (ImageView)contenedorDetailInfo.findViewById(R.id.ivFullDetail);
                imgDetailUser = (ImageView)contenedorDetailInfo.findViewById(R.id.iv_user_details_owner);
                opcionesBtn = (ImageButton)contenedorDetailInfo.findViewById(R.id.btn_opciones_details);

                opcionesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogOpcionesDetails.show();
                    }
                });
                // comment backs the adapter and is only changed on the UI thread. Each worker
                // thread stages its page in a commentTemp list of its own.
                comment = new ArrayList<comment>();

                // The send button and text field belong to the activity layout, while the
                // more-comments button belongs to the header.
                comentarioBtn = (Button)findViewById(R.id.btnSendComment);
                masComentariosBtn = (Button)contenedorDetailInfo.findViewById(R.id.btnMoreComment);
                textComentario = (EditText)findViewById(R.id.etMakeComment);
                ResendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The resend screen gets the id under the key "imageId", which differs in
                        // case from the "ImagenId" key used elsewhere.
                        Intent reenviarClick = new Intent(detailsActivity.this,EnviarActivity.class);
                        reenviarClick.putExtra("imageId",idImagen);
                        reenviarClick.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        new changeViewAsync().execute(reenviarClick);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });


                comentarioBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an exactly empty string is blocked; text made only of spaces is
                        // still sent.
                        if(!textComentario.getText().toString().equals(""))
                        {
                            addComment(idImagen,textComentario.getText().toString());
                        }
                    }
                });


                masComentariosBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMoreComment();
                    }
                });

                // The header is placed above the comment rows, then the adapter is bound to the
                // shared comment list.
                listViewCommentDetail = (ParallaxListView) findViewById(R.id.contenedor_lista_comentarios);
                adapterComentario = new adapterComment(detailsActivity.this,comment);
                listViewCommentDetail.addParallaxedHeaderView(contenedorDetailInfo);
                listViewCommentDetail.setAdapter(adapterComentario);

                // Both loads come last because they write into the views, dialogs and list created
                // above.
                getDetailData();
                getComments();
            }
        }, 600);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fetches the comment page before ultimoTiempo and prepends it through masComentarios. An "s"
     * of 0 hides and disables the comment input and the tracking button, and any other value shows
     * the input. An "m" of 1 shows the more-comments button, and any other value hides it. A reply
     * without "e" shows a connection toast; an "e" other than 0 or 1 does nothing.
     */
    private void getMoreComment()
    {
        try {
            JSONObject jsonObject = new JSONObject(modComment.moreComment(idImagen,ultimoTiempo));
            if(jsonObject.has("e")) {
                if (jsonObject.getInt("e") == 1) {

                    if (jsonObject.getInt("s") == 0) {
                        comentarioBtn.setEnabled(false);
                        textComentario.setEnabled(false);
                        btnSeguir.setEnabled(false);
                        btnSeguir.setVisibility(View.GONE);
                        comentarioBtn.setVisibility(View.GONE);
                        textComentario.setVisibility(View.GONE);

                    } else {
                        comentarioBtn.setEnabled(true);
                        textComentario.setEnabled(true);
                        comentarioBtn.setVisibility(View.VISIBLE);
                        textComentario.setVisibility(View.VISIBLE);
                    }

                    if (jsonObject.getInt("m") == 1) {
                        masComentariosBtn.setVisibility(View.VISIBLE);
                    } else {
                        masComentariosBtn.setVisibility(View.GONE);

                    }

                    // masComentarios reads jsonComentarios from its own thread, so the field must
                    // be set before the call.
                    jsonComentarios = jsonObject.getJSONArray("r");
                    masComentarios();
                } else if (jsonObject.getInt("e") == 0) {
                    Toast.makeText(getApplicationContext(), "error cargando los comentarios", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(getApplicationContext(), "error en la conexion", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {e.printStackTrace();}

    }

    /**
     * Loads the first comment page and replaces the whole list through llenarComentarios. Unlike
     * getMoreComment, a missing "e" throws a JSONException that is only printed, an "e" other than
     * 0 or 1 gives the connection toast, and btnSeguir is left as it is.
     */
    private void getComments()
    {
        try
        {
            JSONObject jsonObject = new JSONObject(modComment.listComment(idImagen));
            if (jsonObject.getInt("e") == 1)
            {
                if (jsonObject.getInt("s") == 0)
                    {
                    comentarioBtn.setEnabled(false);
                    textComentario.setEnabled(false);
                    comentarioBtn.setVisibility(View.GONE);
                    textComentario.setVisibility(View.GONE);
                }
                else
                {
                    comentarioBtn.setEnabled(true);
                    textComentario.setEnabled(true);
                    comentarioBtn.setVisibility(View.VISIBLE);
                    textComentario.setVisibility(View.VISIBLE);
                }

                if (jsonObject.getInt("m") == 1)
                {
                    masComentariosBtn.setVisibility(View.VISIBLE);
                }
                else{ masComentariosBtn.setVisibility(View.GONE);}
                jsonComentarios = jsonObject.getJSONArray("r");
                llenarComentarios();
            }
            else if(jsonObject.getInt("e") == 0)
            {
                Toast.makeText(getApplicationContext(),"error cargando los comentarios",Toast.LENGTH_SHORT).show();
            }
            else{Toast.makeText(getApplicationContext(),"error en la conexion",Toast.LENGTH_SHORT).show();}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests the details with the id as a string. "e" is read as a string and parsed: 1 fills
     * the header, -1 and 0 show a message in tvEstadoDetail instead of the content, and any other
     * number shows a connection toast.
     */
    private void getDetailData()
    {
        try {
            JSONObject jsonObject = new JSONObject(modAlbum.detalleAlbum(String.valueOf(idImagen)));
            String respuesta = jsonObject.getString("e");
            if (Integer.parseInt(respuesta) == 1) {


                // Reading with getString and reparsing accepts "image" and "user" either as nested
                // objects or as JSON-encoded strings.
                JSONObject objeto = new JSONObject(jsonObject.getString("image"));
                JSONObject user = new JSONObject(jsonObject.getString("user"));
                idUserDueno = user.getLong("user_id");
                Picasso.with(getApplicationContext()).load(objeto.getString("image_url").replace("\\", "").replace("_f", "_m")).into(imgDetailPicture);
                Picasso.with(getApplicationContext()).load(objeto.getString("image_url").replace("\\", "").replace("_f", "_m")).into(imgDetailFullScreen);
                imgDetailPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nagDialog.show();
                    }
                });
                // Same cleanup for the avatar, except every "_m" becomes "_s"; the image is drawn
                // through CircleTransform.
                Picasso.with(getApplicationContext()).load(user.getString("avatar_url").replace("\\", "").replace("_m", "_s") ).transform(new CircleTransform()).into(imgDetailUser);
                imgDetailUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the owner's profile only when the owner is not the logged-in user
                        // in Login.userApp; tapping one's own avatar does nothing.
                        if(idUserDueno != Login.userApp.getUser_id())
                        {
                            Intent verPerfilAmigo = new Intent(detailsActivity.this,PerfilAmigo.class);
                            verPerfilAmigo.putExtra("AmigoId",idUserDueno);
                            verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            new changeViewAsync().execute(verPerfilAmigo);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
                nombreUserDetail.setText(user.getString("nombre") + " " + user.getString("apellido"));
                nombreUserDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the avatar: the name opens the profile only for someone
                        // else's post.
                        if(idUserDueno != Login.userApp.getUser_id())
                        {
                            Intent verPerfilAmigo = new Intent(detailsActivity.this,PerfilAmigo.class);
                            verPerfilAmigo.putExtra("AmigoId",idUserDueno);
                            verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            new changeViewAsync().execute(verPerfilAmigo);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
                if (!objeto.getString("descriptione").equals("") && objeto.getString("descriptione") != null) {
                    descripcionDetail.setText(objeto.getString("descriptione"), TextView.BufferType.SPANNABLE);
                    Pattern tagMatcher = Pattern.compile(getString(R.string.exp_hastag));
                    Pattern linkMatcher = Pattern.compile(getString(R.string.exp_paginas_url));
                    Pattern linkMatcherhttp = Pattern.compile(getString(R.string.exp_http));
                    String newActivityURL = "content://tellafen.ale.fotoapp.searchactivity/";
                    Linkify.addLinks(descripcionDetail, tagMatcher, newActivityURL);
                    Linkify.addLinks(descripcionDetail, linkMatcher, "http://");
                    Linkify.addLinks(descripcionDetail, linkMatcherhttp, "");
                    URLSpanNoUnderline.stripUnderlines(descripcionDetail);

                } else {descripcionDetail.setVisibility(View.GONE);}
                fechaArribaDetail.setText(funciones.pasarTime(objeto.getLong("time")));

                // Edit, delete and tracking are owner-only. They are hidden for other users, and
                // nothing here shows them again.
                if( idUserDueno != Login.userApp.getUser_id()  )
                {
                    btnEditarDialog.setVisibility(View.GONE);
                    btnEliminarDialog.setVisibility(View.GONE);
                    btnSeguir.setVisibility(View.GONE);
                }
                // Taking the server's type means that accepting the edit dialog without touching
                // the radios resends the current privacy.
                estadoPriv = objeto.getInt("type");
                editarTextPostal.setText(objeto.getString("descriptione"));

                // Types 1 to 4 each select a radio and a privacy icon; any other type leaves both
                // as they were.
                if(objeto.getInt("type")==1){radioPriv.check(R.id.radioPrivadaEP); privacidadDetail.setImageResource(R.drawable.ic_oculto_24);}
                if(objeto.getInt("type")==2){radioPriv.check(R.id.radioDestinatariosEP);privacidadDetail.setImageResource(R.drawable.ic_avatar_24);}
                if(objeto.getInt("type")==3){radioPriv.check(R.id.radioSoloAmigosEP);privacidadDetail.setImageResource(R.drawable.ic_amigos_24);}
                if(objeto.getInt("type")==4){radioPriv.check(R.id.radioPublicaEP);privacidadDetail.setImageResource(R.drawable.ic_world_24);}


                // The swap from the loading GIF to the content only happens while the GIF is
                // visible, that is, on the first successful load. Reloads after an edit skip it.
                if(previewGif.getVisibility() == View.VISIBLE)
                {
                    previewGif.setVisibility(View.GONE);
                    contentAlldetails.setVisibility(View.VISIBLE);
                    tvEstadoDetail.setVisibility(View.GONE);
                }
            }
            else if (Integer.parseInt(respuesta) == -1){//SIN PERMISOS PARA VER LA POSTAL
                // The content stays hidden and only the message shows. If the GIF was already
                // gone, only the text changes.
                tvEstadoDetail.setText(getResources().getString(R.string.sin_permisos_para_ver));
                if(previewGif.getVisibility() == View.VISIBLE)
                {
                    previewGif.setVisibility(View.GONE);
                    contentAlldetails.setVisibility(View.GONE);
                    tvEstadoDetail.setVisibility(View.VISIBLE);
                }
            }
            else if (Integer.parseInt(respuesta) == 0){//SI AUN NO ESTA APROBADA
                // Same handling as -1, with the not-yet-approved message.
                tvEstadoDetail.setText(getResources().getString(R.string.imagen_sin_aprobacion));
                if(previewGif.getVisibility() == View.VISIBLE)
                {
                    previewGif.setVisibility(View.GONE);
                    contentAlldetails.setVisibility(View.GONE);
                    tvEstadoDetail.setVisibility(View.VISIBLE);
                }

            }
            else{Toast.makeText(this,"Error de conexion",Toast.LENGTH_SHORT).show();}

        } catch (JSONException e) {e.printStackTrace();}
    }
    /**
     * Sends the comment in the background; serverComment reloads the first page on success.
     */
    private void addComment(long imageid,String message)
    {
     new serverComment().execute(imageid,message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing())
        {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Builds the first page of comments off the UI thread and then replaces the list on the UI
     * thread.
     */
    private void llenarComentarios()
    {

        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final List commentTemp = new ArrayList<comment>();
                try {

                    JSONArray jsonArray = jsonComentarios;
                    // The cursor is the time of the array's last element, and 0 when the array is
                    // empty, so a later moreComment call starts from there.
                    if (jsonArray.length() > 0)
                    {
                        JSONObject jsonArrayItemComment = new JSONObject(jsonArray.getString(jsonArray.length() - 1));
                        ultimoTiempo = jsonArrayItemComment.getLong("time");
                    }
                    else {ultimoTiempo = 0;}
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonArrayItemComment = new JSONObject(jsonArray.getString(i));
                        // Inserting at index 0 reverses the page. For example, array [A, B, C]
                        // becomes list [C, B, A], so the element whose time became ultimoTiempo
                        // ends up at the top.
                        commentTemp.add(0,new comment(jsonArrayItemComment.getJSONObject("user").getLong("user_id")
                                , jsonArrayItemComment.getLong("com_id"), idImagen, idUserDueno
                                , jsonArrayItemComment.getJSONObject("user").getString("nombre") + " " + jsonArrayItemComment.getJSONObject("user").getString("apellido")
                                , jsonArrayItemComment.getJSONObject("user").getString("avatar_url").replace("\\", "").replace("_m", "_s")
                                , funciones.pasarTime(jsonArrayItemComment.getLong("time"))
                                , jsonArrayItemComment.getString("message")));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {

                        // Clear and addAll keep the same list object the adapter holds, so it only
                        // needs notifyDataSetChanged.
                        comment.clear();
                        comment.addAll(commentTemp);
                        adapterComentario.notifyDataSetChanged();

                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Same parsing as llenarComentarios, but the new page is placed above the comments already
     * shown instead of replacing them.
     */
    private void masComentarios()
    {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List commentTemp = new ArrayList<comment>();
                try {

                    JSONArray jsonArray = jsonComentarios;
                    if (jsonArray.length() > 0)
                    {
                        JSONObject jsonArrayItemComment = new JSONObject(jsonArray.getString(jsonArray.length() - 1));
                        ultimoTiempo = jsonArrayItemComment.getLong("time");
                    }
                    else {ultimoTiempo = 0;}
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonArrayItemComment = new JSONObject(jsonArray.getString(i));
                        // Here the items are appended in array order; the reversal happens when
                        // they are inserted on the UI thread.
                        commentTemp.add(new comment(jsonArrayItemComment.getJSONObject("user").getLong("user_id")
                                , jsonArrayItemComment.getLong("com_id"), idImagen, idUserDueno
                                , jsonArrayItemComment.getJSONObject("user").getString("nombre") + " " + jsonArrayItemComment.getJSONObject("user").getString("apellido")
                                , jsonArrayItemComment.getJSONObject("user").getString("avatar_url").replace("\\", "").replace("_m", "_s")
                                , funciones.pasarTime(jsonArrayItemComment.getLong("time"))
                                , jsonArrayItemComment.getString("message")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        int sizeNewComment = commentTemp.size();
                        for (int i = 0;  i < sizeNewComment; i++)
                        {
                            // Each new item goes to index 0. For example, existing [C, B, A] plus
                            // page [D, E, F] gives [F, E, D, C, B, A], so older pages stack on top
                            // in the same reversed order as the first page.
                            comment.add(0,  commentTemp.get(i));
                        }
                        adapterComentario.notifyDataSetChanged();

                    }
                });
            }
        });
        thread.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is checked in its own if. Its id matches none of the later branches, so after
        // finishing it also reaches the final else and returns super's result.
        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            // Switches the main tab host to tab 0 before closing, so the user lands on that tab.
            TabHost tabHostMain = MainApp.self.getTabHost();
            tabHostMain.setCurrentTab(0);
            finish();
        }
        if(id == R.id.menu_logout)
        {
            // Logout is handled by moduloUsuario.cerrarSesion.
            modUser.cerrarSesion();
        }
        else if(id == R.id.menu_termycond)
        {
            // The terms, privacy and help items each open a URL from string resources with a
            // browsable VIEW intent.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(getString(R.string.url_termycond)));
            startActivity(intent);
        }
        else if(id == R.id.menu_plopriva)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(getString(R.string.url_priv)));
            startActivity(intent);
        }
        else if(id == R.id.menu_ayuda)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(getString(R.string.url_ayuda)));
            startActivity(intent);
        }
        else if(id == R.id.menu_amigos)
        {
            // Switches the main tab host to tab 3 without closing this screen.
            MainApp.self.getTabHost().setCurrentTab(3);
        }
        else if(id == R.id.btnSearchBarra)
        {
            // Search opens with animation turned off.
            Intent goSearchIntent = new Intent(getApplicationContext(), searchActivity.class);
            goSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goSearchIntent);
        }
        else if(id == R.id.menu_setting)
        {
            // Settings opens EditActivity through changeViewAsync so a progress dialog is shown
            // meanwhile.
            Intent goEditIntent = new Intent(getApplicationContext(),EditActivity.class);
            goEditIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            new changeViewAsync().execute(goEditIntent);
        }
        else {return super.onOptionsItemSelected(item);}
        return true;
    }

    /**
     * Shows a "Cargando" progress dialog, starts the first intent passed in, and dismisses the
     * dialog afterwards. Any further intents are ignored.
     */
    private class changeViewAsync  extends AsyncTask<Intent, Void, Boolean>
    {
        @Override
        protected void onPreExecute() {
            progDailog = ProgressDialog.show(detailsActivity.this, "", " Cargando...", true);
        }

        @Override
        protected Boolean doInBackground(Intent... params) {
            startActivity(params[0]);
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            progDailog.dismiss();
        }
    }

    /**
     * Sends the report for the given id and reason. On success it closes the report dialog, and
     * the options dialog if it is showing; on failure it shows a toast. The progress dialog is
     * dismissed either way.
     */
    private class denunciarAsync  extends AsyncTask<Object, Void, Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = ProgressDialog.show(detailsActivity.this, "", " Procesando denuncia...", true);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean denuncio = false;
            // params[0] is the boxed image id and params[1] the reason code, turned back into long
            // and int through their string forms.
            if(modAlbum.denunciarPostal(Long.parseLong(String.valueOf(params[0])),Integer.parseInt(String.valueOf(params[1]) ))){denuncio = true;}
            return denuncio;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if (aBoolean) {

                dialogDenunciaPostal.cancel();
                if(dialogOpcionesDetails.isShowing()) {dialogOpcionesDetails.cancel();}

                progDailog.dismiss();
            } else {
                progDailog.dismiss();
                Toast.makeText(detailsActivity.this, "error al denunciar", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a comment. params[0] is the image id and params[1] the text. The result is true only
     * when the reply's "e" is 1; a reply that is not JSON counts as a failure.
     */
    private class serverComment extends AsyncTask<Object, Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            progDailog = ProgressDialog.show(detailsActivity.this, "", " Cargando...", true);

        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            boolean comento = false;
            try {
                if(new JSONObject(modComment.addComment(Long.parseLong(String.valueOf(params[0])),String.valueOf(params[1]))).getInt("e")==1){comento = true;}

            } catch (JSONException e) {e.printStackTrace();}
            return comento;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean)
            {
                // getComments reloads only the first page and replaces the list, so older comments
                // loaded through the more button disappear. The input is then cleared and the list
                // scrolls.
                getComments();
                progDailog.dismiss();
                textComentario.setText("");
                listViewCommentDetail.smoothScrollToPosition(listViewCommentDetail.getLastVisiblePosition());

            }
            else {progDailog.dismiss();Toast.makeText(detailsActivity.this, "error al enviar comentario", Toast.LENGTH_SHORT).show();}
        }
    }

}
