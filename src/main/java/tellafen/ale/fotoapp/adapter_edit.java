/*
 * Shows one image per timeline item and highlights at most one chosen position. myChecked holds
 * the selection by position and is filled with false in the constructor. setItemSelect marks one
 * index and redraws the list, and getView picks each item's background color from that map.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class adapter_edit extends BaseAdapter {

    private Context mContext;
    List<timeline> timelineList;
    /**
     * The map is keyed by list position; items added after construction have no entry until
     * setItemSelect runs.
     */
    private HashMap<Integer,Boolean> myChecked =
            new HashMap<Integer,Boolean>();
    String origen;

    public adapter_edit(Context c, List<timeline> _mylist, String _origen) {
        this.mContext = c;
        this.timelineList = _mylist;
        this.origen = _origen;


        for (int i = 0; i < _mylist.size(); i++) {
            myChecked.put(i,false);
        }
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
        // The id is the position itself, matching the keys of myChecked.
        return position;
    }

    public void setItemSelect(int position){

        // Every index is rewritten, so at most one is true: setItemSelect(2) on four items leaves
        // only index 2 true. An index outside the list leaves all four false.
        for (int i = 0; i < timelineList.size(); i++) {
            if (i != position){myChecked.put(i,false);}
            else{myChecked.put(position,true);}
        }

        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        timeline foto = (timeline) getItem(position);
        // A new view is inflated on every call, and convertView is not used.
        View v = View.inflate(mContext, R.layout.edit_fondo_item, null);

        ImageView img = (ImageView) v.findViewById(R.id.image_item_edit);

        img.setTag(R.string.TAG_IMAGE, foto.id);
        img.setTag(R.string.TAG_USER, foto.duenoId);

        // The keyed tags above do not set the plain tag, so on this freshly inflated view getTag()
        // is null and the image loads on every call.
        if (img.getTag() == null || !img.getTag().equals(foto.img_timeline) && !"imgInvitar".equals(foto.img_timeline)) {
            Picasso.with(mContext).load(foto.img_timeline).into(img);
            img.setTag(foto.img_timeline);
        }

        Boolean checked = myChecked.get(position);


        // A position with no map entry keeps the background from the inflated layout.
        if (checked != null) {

            if (checked) {
                v.setBackgroundColor(mContext.getResources().getColor(R.color.facebook_logo));

            }else{

                v.setBackgroundColor(mContext.getResources().getColor(R.color.opacity0));

            }
        }

        return v;
    }

}
