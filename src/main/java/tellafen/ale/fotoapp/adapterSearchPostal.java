/*
 * Renders timeline posts as recycled rows with an optional linkified description, the post picture
 * and a resend button. Each bind builds two intents: one for the details screen keyed by the post
 * id, and one for the send screen. It hooks them to the picture, the description and the resend
 * button. Every tap runs changeViewAsync, which shows a loading dialog, starts the intent's
 * activity from its background step and dismisses the dialog when that step returns.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Pattern;

public class adapterSearchPostal  extends BaseAdapter {

    /**
     * Shared by every changeViewAsync task: each onPreExecute replaces it, and each onPostExecute
     * dismisses whatever dialog it holds at that moment.
     */
    private ProgressDialog progDailog;
    private Context mContext;
    private List<timeline> timelineList;
    private LayoutInflater inflater;

    public adapterSearchPostal(Context c, List<timeline> _mylist){
        mContext = c;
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

        timeSearchPostal it;

        // Only a newly inflated row looks up its child views. A recycled row gets them back from
        // the holder stored as the row's tag.
        if (convertView == null) {
            it = new timeSearchPostal();
            convertView = inflater.inflate(R.layout.search_postal_item, null);
            it.descripcionSearch = (TextView)convertView.findViewById(R.id.tvDescriptionSearchPostalItem);
            it.img = (ImageView)convertView.findViewById(R.id.image_item_search_postal);
            it.btnResend = (ImageView)convertView.findViewById(R.id.img_resend_postalSearch_item);
            convertView.setTag(it);

        }else {
            it = (timeSearchPostal)convertView.getTag();
        }

        final timeline foto = (timeline) getItem(position);
        final Intent sendDetails = new Intent(mContext, detailsActivity.class);
        sendDetails.putExtra("ImagenId", foto.id);
        sendDetails.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        // A recycled row may carry the previous post's visibility, so an empty description hides
        // the text and a non-empty one shows it again.
        if(foto.description.equals("")){
            if(it.descripcionSearch.getVisibility() == View.VISIBLE){
                it.descripcionSearch.setVisibility(View.GONE);
            }
        }else{

            if(it.descripcionSearch.getVisibility() == View.GONE){
                it.descripcionSearch.setVisibility(View.VISIBLE);
            }

            it.descripcionSearch.setText(foto.description, TextView.BufferType.SPANNABLE);

            it.descripcionSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new changeViewAsync().execute(sendDetails);
                }
            });


            Pattern hashtagMatcher = Pattern.compile(mContext.getString(R.string.exp_hastag));
            Pattern URLMatcher = Pattern.compile(mContext.getString(R.string.exp_paginas_url));
            Pattern URLMatcherHttp = Pattern.compile(mContext.getString(R.string.exp_http));

            String newActivityURL = "content://tellafen.ale.fotoapp.searchactivity/";
            Linkify.addLinks(it.descripcionSearch, hashtagMatcher, newActivityURL);
            Linkify.addLinks(it.descripcionSearch, URLMatcher, "http://");
            Linkify.addLinks(it.descripcionSearch, URLMatcherHttp, "");

            // Runs after all three addLinks calls, so it sees every link span they added.
            URLSpanNoUnderline.stripUnderlines(it.descripcionSearch);
        }

        // Keyed tags use their own slots, so these ids do not collide with any plain setTag value
        // on the same view.
        it.btnResend.setTag(R.string.TAG_IMAGE, foto.id);
        it.btnResend.setTag(R.string.TAG_USER, foto.duenoId);

        // A rel_reenvio of 1 picks one resend icon, and every other value picks the other.
        if (foto.rel_reenvio == 1) {
            it.btnResend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_lrd_resend_postal));
        } else {
            it.btnResend.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_resend_postal_selec));
        }
        final Intent reenviarClick = new Intent(mContext, EnviarActivity.class);
        reenviarClick.putExtra("imageId", foto.id);
        reenviarClick.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        it.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new changeViewAsync().execute(reenviarClick);
            }
        });

        it.img.setTag(R.string.TAG_IMAGE, foto.id);
        it.img.setTag(R.string.TAG_USER, foto.duenoId);

        it.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new changeViewAsync().execute(sendDetails);
            }
        });

        it.img.setBackgroundColor(mContext.getResources().getColor(R.color.BLANCO));

        // The plain tag holds the URL last loaded into this ImageView, so a recycled row already
        // showing the same picture skips the Picasso request. The keyed tags set above do not
        // affect getTag().
        if(it.img.getTag() == null || !it.img.getTag().equals(foto.img_timeline)){
            Picasso.with(mContext).load(foto.img_timeline).into(it.img);
            it.img.setTag(foto.img_timeline);
        }
        return convertView;
    }

    private class timeSearchPostal{
        TextView descripcionSearch;
        ImageView img;
        ImageView btnResend;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the dialog is
     * shown before the activity is started and dismissed after. The Boolean result is always true
     * and is not read.
     */
    private class changeViewAsync extends AsyncTask<Intent, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            progDailog = ProgressDialog.show(mContext, "", " Cargando...", true);
        }

        @Override
        protected Boolean doInBackground(Intent... params) {
            mContext.startActivity(params[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            progDailog.dismiss();
        }
    }

}
