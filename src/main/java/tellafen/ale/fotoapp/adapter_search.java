/*
 * Inflates item_search_user rows for a list of notificacion records and caches the image,
 * description and container views in an itemSearch holder stored in the view tag. getView reuses a
 * recycled row through that holder, reads the item at the position, and returns the row without
 * writing any data into its views.
 */
package tellafen.ale.fotoapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class adapter_search extends BaseAdapter {

	private List<notificacion> mylist;
    private LayoutInflater inflater;
    private Context mContext;
	 	
	public adapter_search(Context _context, List<notificacion> _mylist){
        mContext = _context;
        mylist = _mylist;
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
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(int i, View v, ViewGroup vg) {
		
		itemSearch holder;
		
		// A new row is inflated with the Activity's inflater, so mContext must be an Activity or
		// the cast throws.
		if (v == null) {
			holder = new itemSearch();
			inflater = ((Activity) mContext).getLayoutInflater();
			v = inflater.inflate(R.layout.item_search_user, null);
			
			holder.img_search = (ImageView) v.findViewById(R.id.imgSearchItem);
			holder.desc_search = (TextView) v.findViewById(R.id.tvDescriptionSearchItem);
			holder.searchItem_todo = (RelativeLayout) v.findViewById(R.id.contenedor_item_search);
			
			v.setTag(holder);
		} else holder = (itemSearch) v.getTag();
		
		
		final notificacion item_search_actual = (notificacion) getItem(i);
		
		
		return v;
	}
	
	static class itemSearch{
		ImageView img_search;
		TextView desc_search;
		
		RelativeLayout searchItem_todo;
	}
}
