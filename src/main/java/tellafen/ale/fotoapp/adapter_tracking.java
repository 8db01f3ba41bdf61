/*
 * Lists tracking records, each row showing a tracking number and a recipient name, and on a row
 * click queries the delivery state in an AsyncTask. MyOperation shows a progress dialog and asks
 * modulo_tracking.getDetail for a state code. For codes 0 to 3 it inflates one of four layouts
 * into the shared dialoglayoutOpcionesDetail field, then shows that layout in an AlertDialog whose
 * accept button cancels it. The dialog and button fields are shared by every task the adapter
 * starts, so each task overwrites the previous one's.
 */
package tellafen.ale.fotoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class adapter_tracking extends BaseAdapter {
	
	List<tracking> trackingList;
	LayoutInflater inflater;
	ProgressDialog progDialogTracking = null;
	AlertDialog dialogTracking;
	Button aceptar_tracking;
	View dialoglayoutOpcionesDetail;
	/**
	 * Created once in the constructor and shared by every query.
	 */
	modulo_tracking modtracking;
	
	private Context mContext;
	
	public adapter_tracking(Context c, List<tracking> _mylist) {
		mContext = c;
		trackingList = _mylist;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		modtracking = new modulo_tracking(mContext);
	}
	
	@Override
	public int getCount() {
		return trackingList.size();
	}
	@Override
	public Object getItem(int i) {
		return trackingList.get(i);
	}
	@Override
	public long getItemId(int i) {
		return 0;
	}
	@Override
	public View getView(int i, View v, ViewGroup vg) {
		
		itemTracking holder;
		
		if (v == null) {
			holder = new itemTracking();
			inflater = ((Activity) mContext).getLayoutInflater();
			v = inflater.inflate(R.layout.tracking_item, null);
			
			holder.tracking_number = (TextView) v.findViewById(R.id.tvTrackingNumber);
			holder.tracking_name = (TextView) v.findViewById(R.id.tv_nombre_receptor);
			holder.tracking_content = (RelativeLayout) v.findViewById(R.id.contenedor_tacking_name);
			
			v.setTag(holder);
		} else {
			try{
				holder = (itemTracking) v.getTag();
			} catch(ClassCastException cce){
				holder = new itemTracking();
				inflater = ((Activity) mContext).getLayoutInflater();
				v = inflater.inflate(R.layout.tracking_item, null);
				
				holder.tracking_number = (TextView) v.findViewById(R.id.tvTrackingNumber);
				holder.tracking_name = (TextView) v.findViewById(R.id.tv_nombre_receptor);
				holder.tracking_content = (RelativeLayout) v.findViewById(R.id.contenedor_tacking_name);
				
				v.setTag(holder);
			}
		}
		
		final tracking trackingActual = (tracking) getItem(i);
		
		// A track_id of 0 shows the fixed text "En imprenta " instead of a number; the recipient
		// name appears in both cases. For example, id 42 shows the textoNumeroTracking string, a
		// space, then 42.
		if (trackingActual.track_id != 0){
			holder.tracking_number.setText(mContext.getResources().getString(R.string.textoNumeroTracking) + " " + String.valueOf(trackingActual.track_id));
			holder.tracking_name.setText(mContext.getResources().getString(R.string.textoNombreDestinatario) + " " + trackingActual.nombreUser);
			
		} else {
			holder.tracking_number.setText("En imprenta ");
			holder.tracking_name.setText(mContext.getResources().getString(R.string.textoNombreDestinatario) + " " + trackingActual.nombreUser);
		}
		
		holder.tracking_content.setTag(trackingActual.track_id);
		holder.tracking_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created on each click, since an AsyncTask can run only once; it
				// takes the captured track id.
				MyOperation operation = new MyOperation(trackingActual.track_id);
	    		operation.execute();
				
			}
		});
		
		return v;
	}
	
	static class itemTracking{
		TextView tracking_number;
		TextView tracking_name;
		RelativeLayout tracking_content;
	}
	
	private class MyOperation extends AsyncTask<String, Void, Boolean>{
    	
    	long track_id = 0;
    	
    	public MyOperation(long _track_id){
    		track_id = _track_id;
    	}
    	
    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    		progDialogTracking = ProgressDialog.show(mContext, "", "CONSULTANDO ESTADO DE LA POSTAL, ESPERE UN MOMENTO", true);
		}    	
    	
		@Override
		protected Boolean doInBackground(String... params) {
			boolean dato_encotrado = false;
			// Codes 0 to 3 each pick a layout and set the result to true; any other code returns
			// false, and no dialog is shown.
			if (modtracking.getDetail(track_id) == 0){
				//imprenta
				dialoglayoutOpcionesDetail = inflater.inflate(R.layout.tracking_imprenta, null);
				dato_encotrado = true;
			} else if (modtracking.getDetail(track_id) == 1){
				//entregado
				dialoglayoutOpcionesDetail = inflater.inflate(R.layout.tracking_entregado, null);
				dato_encotrado = true;
			} else if (modtracking.getDetail(track_id) == 2){
				//en reparto
				dialoglayoutOpcionesDetail = inflater.inflate(R.layout.tracking_en_reparto, null);
				dato_encotrado = true;
			} else if (modtracking.getDetail(track_id) == 3){
				//en correo
				dialoglayoutOpcionesDetail = inflater.inflate(R.layout.tracking_en_correo, null);
				dato_encotrado = true;
			}
	
    		
    		return dato_encotrado; 	
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The accept button is looked up and the dialog opened only when a layout was chosen.
			if (result){
				aceptar_tracking = (Button) dialoglayoutOpcionesDetail.findViewById(R.id.btnAceptarTracking);
				
				//abrir dialog con estado de postal
				dialogTracking = new AlertDialog.Builder(mContext).setView(dialoglayoutOpcionesDetail).show();
				
				//ocultar dialog de tracking
				aceptar_tracking.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTracking.cancel();
					}
				});
			}
			// Dismissed whatever the result, so the progress dialog also closes when no state was
			// found.
			progDialogTracking.dismiss();
    	}
    	
    }
}
