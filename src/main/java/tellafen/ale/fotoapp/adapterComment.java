/*
 * Binds comment objects to rows of the comment_item layout: author, time, linkified message and
 * round avatar, plus a delete button. The delete button shows only when the signed-in user owns
 * the image or wrote the comment. Tapping the author or avatar either opens PerfilAmigo through
 * changeViewAsync or, for the signed-in user's own comments, finishes detailsActivity.self and
 * switches MainApp's tab host to tab 4. Deleting runs sureDeleteComment, whose confirm button
 * starts deleteCommentAsync; on success that task removes the entry from the shared list and calls
 * notifyDataSetChanged. The fields progDailog and confirmaEliminar carry the open dialogs between
 * these steps.
 */
package tellafen.ale.fotoapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Pattern;

public class adapterComment extends BaseAdapter{

    private LayoutInflater inflater;
    private Context mContext;
    List<comment> commentList;
    moduloComentarios modComment;
    /**
     * Shared by both async task types. Each onPreExecute overwrites it, and onPostExecute
     * dismisses whatever it holds at that moment.
     */
    ProgressDialog progDailog;

    /**
     * Holds the dialog from the latest sureDeleteComment call. Its cancel button and
     * deleteCommentAsync both close it through this field.
     */
    private Dialog confirmaEliminar;
    private Button cancelarEliminarDialogComment, aceptarEliminarDialogComment;

    public adapterComment( Context c, List<comment> _mylist) {
        this.mContext = c;
        this.modComment = new moduloComentarios(this.mContext);
        this.commentList = _mylist;
        // The inflater comes from the system service, so any Context works here. It is also reused
        // to inflate the confirmation dialog's content.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return commentList.size();
    }


    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        commentItemHolder commIt;
        // A new row inflates comment_item and caches its views in a holder set as the tag; a
        // recycled row reuses that holder.
        if( convertView == null){
            commIt = new commentItemHolder();
            convertView = inflater.inflate(R.layout.comment_item, null);

            commIt.author = (TextView) convertView.findViewById(R.id.nombre_user_comment_item);
            commIt.tiempoArriba = (TextView) convertView.findViewById(R.id.tiempo_comment_item);
            commIt.msg_comentario = (TextView) convertView.findViewById(R.id.msg_comment_item);
            commIt.img = (ImageView) convertView.findViewById(R.id.img_comment_item);
            commIt.btnDeleteComment = (ImageButton) convertView.findViewById(R.id.ib_delete_comment);

            convertView.setTag(commIt);
        }else{
            commIt = (commentItemHolder)convertView.getTag();
        }

        final comment comment_item = (comment) getItem(position);
        commIt.author.setText(comment_item.nombreUser);
        // Every hyphen in tiempoPosteada is removed before display; for example, "-5 min" would
        // show as "5 min". A null value would throw here.
        commIt.tiempoArriba.setText(comment_item.tiempoPosteada.replace("-", ""));

        commIt.msg_comentario.setText(comment_item.msg_comment);

        // A null or empty message hides the text view. Otherwise the text is set as SPANNABLE so
        // Linkify can attach spans to it.
        if (comment_item.msg_comment != null && !comment_item.msg_comment.equals("")){
            commIt.msg_comentario.setVisibility(View.VISIBLE);
            commIt.msg_comentario.setText(comment_item.msg_comment,TextView.BufferType.SPANNABLE);
            Pattern tagMatcher = Pattern.compile(mContext.getString(R.string.exp_hastag));
            Pattern linkMatcher = Pattern.compile(mContext.getString(R.string.exp_paginas_url));
            Pattern linkMatcherhttp = Pattern.compile(mContext.getString(R.string.exp_http));

            String newActivityURL = "content://tellafen.ale.fotoapp.searchactivity/";

            Linkify.addLinks(commIt.msg_comentario, tagMatcher, newActivityURL);
            Linkify.addLinks(commIt.msg_comentario, linkMatcher, "http://");
            Linkify.addLinks(commIt.msg_comentario, linkMatcherhttp, "");

            // Runs after all three Linkify passes so it can reach every link span they created.
            URLSpanNoUnderline.stripUnderlines(commIt.msg_comentario);
        }else{
            commIt.msg_comentario.setVisibility(View.GONE);
        }
        // These tags are keyed by resource ids, so they sit apart from the plain tag that holds
        // the avatar URL below.
        commIt.img.setTag(R.string.TAG_COMMENT,comment_item.id);
        commIt.img.setTag(R.string.TAG_USER, comment_item.duenoId);



        final Intent verPerfilAmigo = new Intent(mContext,PerfilAmigo.class);
        verPerfilAmigo.putExtra("AmigoId", comment_item.duenoId);
        verPerfilAmigo.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        commIt.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When duenoId is -5, a tap on the author does nothing.
                if (comment_item.duenoId!= -5) {
                    // Another user's comment opens their profile through changeViewAsync. The
                    // signed-in user's own comment instead finishes detailsActivity.self and
                    // selects tab index 4.
                    if (comment_item.duenoId != Login.userApp.getUser_id()) {
                        new changeViewAsync().execute(verPerfilAmigo);
                    } else {
                        /** TODO: revisar lanzamiento de perfil de un mismo tab, tener acceso a MainApp.self y colocar y desde ahi cargar esa activity */
                                detailsActivity.self.finish();
                                MainApp.self.getTabHost().setCurrentTab(4);
                    }
                }
            }
        });

        commIt.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar follows the same rules as the author name, including the -5 check.
                if (comment_item.duenoId!= -5) {
                    if (comment_item.duenoId != Login.userApp.getUser_id()) {
                        new changeViewAsync().execute(verPerfilAmigo);
                    } else {
                        /** TODO: revisar lanzamiento de perfil de un mismo tab, tener acceso a MainApp.self y colocar y desde ahi cargar esa activity */
                        detailsActivity.self.finish();
                        MainApp.self.getTabHost().setCurrentTab(4);
                    }
                }
            }
        });

        // The avatar's plain tag caches the loaded URL, so a recycled row with the same
        // img_user_comment skips a new Picasso load.
        if (commIt.img.getTag()==null || !commIt.img.getTag().equals(comment_item.img_user_comment)) {
            Picasso.with(mContext)
                    .load(comment_item.img_user_comment)
                    .transform(new CircleTransform())
                    .into(commIt.img);
            commIt.img.setTag(comment_item.img_user_comment);
        }


        commIt.btnDeleteComment.setTag(R.string.TAG_COMMENT,comment_item.id);
        commIt.btnDeleteComment.setTag(R.string.TAG_USER,comment_item.duenoId);
        // The button is made visible first, because a recycled row may still be GONE from an
        // earlier comment. The ownership check below then hides it where needed.
        if (commIt.btnDeleteComment.getVisibility() == ImageButton.GONE) {
            commIt.btnDeleteComment.setVisibility(ImageButton.VISIBLE);
        }

        commIt.btnDeleteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the captured row position so deleteCommentAsync knows which list entry to
                // remove after the server confirms.
                sureDeleteComment(comment_item.imagenId, comment_item.id,position);
            }
        });

        // The button stays visible if the signed-in user owns the image or wrote the comment. For
        // example, user 7 sees it on user 9's comment under user 7's image, but not on user 9's
        // comment under user 8's image.
        if (comment_item.duenoImagenId != Login.userApp.getUser_id()) {
            if (comment_item.duenoId != Login.userApp.getUser_id()) {
                if (commIt.btnDeleteComment.getVisibility() == ImageButton.VISIBLE) {
                    commIt.btnDeleteComment.setVisibility(ImageButton.GONE);
                }
            } else {
                if (commIt.btnDeleteComment.getVisibility() == ImageButton.GONE) {
                    commIt.btnDeleteComment.setVisibility(ImageButton.VISIBLE);
                }
            }
        } else {
            if (commIt.btnDeleteComment.getVisibility() == ImageButton.GONE) {
                commIt.btnDeleteComment.setVisibility(ImageButton.VISIBLE);
            }
        }



        return convertView;
    }

    /**
     * The dialog stays open after its accept button is tapped. deleteCommentAsync dismisses it in
     * onPostExecute whatever the result, while cancel closes it straight away.
     */
    private void sureDeleteComment(final long idimage,final long idComment,final int pos) {
        final AlertDialog.Builder builderDeleteComment;
        builderDeleteComment = new AlertDialog.Builder(mContext);
        View contentEliminarComment = inflater.inflate(R.layout.dialog_eliminar_comentario,null);
        builderDeleteComment.setView(null);
        builderDeleteComment.setView(contentEliminarComment);

        aceptarEliminarDialogComment = (Button)contentEliminarComment.findViewById(R.id.btnAceptarEliminarComentario);
        cancelarEliminarDialogComment = (Button)contentEliminarComment.findViewById(R.id.btnCancelarEliminarComentario);

        aceptarEliminarDialogComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new deleteCommentAsync().execute(idimage,idComment,pos);
            }
        });

        cancelarEliminarDialogComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmaEliminar.cancel();
            }
        });
        // The dialog is stored in the field before being shown, so both button listeners and the
        // async task can close it.
        confirmaEliminar = builderDeleteComment.create();
        confirmaEliminar.show();
    }

    private class commentItemHolder{
        TextView tiempoArriba;
        TextView author;
        TextView vecesEnviada;
        TextView msg_comentario;
        ImageView img;
        ImageButton btnDeleteComment;
    }

    /**
     * The parameters must arrive in the order Long image id, Long comment id, Integer position,
     * because doInBackground casts them in that order.
     */
    private class deleteCommentAsync extends AsyncTask<Object,Void,Boolean>{

        int pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog = ProgressDialog.show(mContext, "",
                    "Eliminando comentario...", true);

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean eliminoComment = false;

            // pos is set only when deleteComment returns true, and onPostExecute reads it only in
            // that same case.
            if (modComment.deleteComment((Long) params[0], (Long) params[1])){
                pos = (int)params[2];
                eliminoComment = true;
            }

            return eliminoComment;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {


            // On success, both dialogs close, the entry at pos is removed from the shared list,
            // and notifyDataSetChanged rebuilds the rows. On failure, only the dialogs close and
            // an error message appears.
            if (aBoolean){
                Toast.makeText(mContext, "Comentario Eliminado", Toast.LENGTH_SHORT).show();
                progDailog.dismiss();
                confirmaEliminar.dismiss();
                // pos is an int, so remove(int) removes by index, not by matching object.
                commentList.remove(pos);
                notifyDataSetChanged();

            }
            else{
                progDailog.dismiss();
                confirmaEliminar.dismiss();
                Toast.makeText(mContext, "Error al eliminar el comentario", Toast.LENGTH_SHORT).show();
            }

        }



    }

    /**
     * Shows a loading dialog on detailsActivity.self, starts the given intent in doInBackground
     * through MainApp.self, always returns true, and dismisses the dialog afterwards.
     */
    private class changeViewAsync extends AsyncTask<Intent,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            progDailog = ProgressDialog.show(detailsActivity.self, "",
                    " Cargando...", true);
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
