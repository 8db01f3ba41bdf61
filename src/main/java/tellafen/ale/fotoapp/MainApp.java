/*
 * Hosts the app's main tabbed screen. It builds five tabs, each backed by its own activity, and
 * starts the notification service and a websocket connection. When launched with notification
 * extras, it forwards to a friend profile or an image detail screen. Static fields (self,
 * notifyNumber, jsonNotificaciones, mConnection) let other classes reach this activity, the
 * notification badge and the shared socket. Each tab change recolors the tab bar and slides the
 * old and new views in a direction set by their indexes. Selecting the camera tab also launches
 * CameraActivity behind a progress dialog.
 */
package tellafen.ale.fotoapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import de.tavendo.autobahn.WebSocketConnection;

import org.json.JSONArray;

public class MainApp extends TabActivity {
	/**
	 * View of the previously shown tab, used as the outgoing view when the next tab change is
	 * animated.
	 */
	View previewView;
	View currentView;
	private funciones_generales funciones = new funciones_generales();
	/**
	 * Badge text on the notifications tab, set to "0" in onCreate and static so other classes can
	 * update it.
	 */
	public static TextView notifyNumber;
	/**
	 * Index of the last shown tab; the change listener compares the new index against it to choose
	 * the slide direction.
	 */
	private int currentTab = 0;
	private moduloPerfil modPerfil;
	private moduloNotificacion modNotif;
	Intent servicioNotificacion;
	private static Dialog nagDialog;
	private ProgressDialog progDailog;
	private Intent prevUrl;

	protected ServiceConnection mServerConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder binder) {
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};
	public static JSONArray jsonNotificaciones = new JSONArray();
	public static WebSocketConnection mConnection = new WebSocketConnection();
	private static boolean live = true;
	/**
	 * Set in onCreate; Notification_service checks it for null to decide whether a notification
	 * routes through this activity or opens its target directly.
	 */
	public static MainApp self;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_app);
		// Se fuerza a mantener vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Once this runs, showNotification opens PerfilAmigo or detailsActivity directly instead
		// of relaunching this activity with extras.
		self=this;
		// instanciar modulo perfil
		modPerfil = new moduloPerfil(getApplicationContext());
		// instanciar modulo notificaciones
		modNotif = new moduloNotificacion(getApplicationContext());

		final TabHost tabHost = getTabHost();
		// Tab for new postcard
		TabSpec postalNewSpec = tabHost.newTabSpec("nuevaPostal");
		View tabPostal = LayoutInflater.from(this).inflate(
				R.layout.custom_tab_camera, tabHost.getTabWidget(), false);
		((ImageView) tabPostal.findViewById(R.id.iv_tab_icon_camera))
				.setImageResource(R.drawable.tab_camera);
		postalNewSpec.setIndicator(tabPostal);
		Intent postalIntent = new Intent(this, new_postal.class);

		postalNewSpec.setContent(postalIntent);

		// Tab for profile
		TabSpec perfilSpec = tabHost.newTabSpec("Perfil");
		View tabPerfil = LayoutInflater.from(this).inflate(
				R.layout.custom_tabhost, tabHost.getTabWidget(), false);
		((ImageView) tabPerfil.findViewById(R.id.iv_tab_icon))
				.setImageResource(R.drawable.tab_perfil);
		perfilSpec.setIndicator(tabPerfil);
		Intent perfilIntent = new Intent(this, PerfilActivity.class);
		perfilSpec.setContent(perfilIntent);

		// Tab for notifications
		TabSpec notifySpec = tabHost.newTabSpec("notify");
		View tabNotify = LayoutInflater.from(this).inflate(
				R.layout.custom_tabhost, tabHost.getTabWidget(), false);
		notifyNumber = ((TextView) tabNotify.findViewById(R.id.tv_notif_tab));
		notifyNumber.setText("0");
		((ImageView) tabNotify.findViewById(R.id.iv_tab_icon))
				.setImageResource(R.drawable.tab_notify);
		notifySpec.setIndicator(tabNotify);
		Intent notifyIntent = new Intent(this, notifyActivity.class);
		notifySpec.setContent(notifyIntent);
		
		TabSpec homeSpec = tabHost.newTabSpec("TimeLine");
		View tabHome = LayoutInflater.from(this).inflate(
				R.layout.custom_tabhost, tabHost.getTabWidget(), false);
		((ImageView) tabHome.findViewById(R.id.iv_tab_icon))
				.setImageResource(R.drawable.tab_home);
		homeSpec.setIndicator(tabHome);
		Intent timelineIntent=new Intent(this, TimelineActivity.class);
		homeSpec.setContent(timelineIntent);

		// Tab for friends
		TabSpec amigosSpec = tabHost.newTabSpec("Amigos");
		View tabAmigos = LayoutInflater.from(this).inflate(
				R.layout.custom_tabhost, tabHost.getTabWidget(), false);
		((ImageView) tabAmigos.findViewById(R.id.iv_tab_icon))
				.setImageResource(R.drawable.tab_friends);
		amigosSpec.setIndicator(tabAmigos);
		Intent amigosIntent = new Intent(this, AmigosActivity.class);
		amigosSpec.setContent(amigosIntent);

		

		// Adding all TabSpec to TabHost
		tabHost.addTab(homeSpec); // Adding timeline tab
		tabHost.addTab(notifySpec); // Adding notifications tab
		tabHost.addTab(postalNewSpec); // Adding new postcard tab
		tabHost.addTab(amigosSpec); // Adding friends tab
		tabHost.addTab(perfilSpec); // Adding profile tab
		
		
		// Must run after all five addTab calls because it indexes tabs by position: timeline 0,
		// notifications 1, new postcard 2, friends 3, profile 4. The click listeners below rely on
		// the same order.
		setTabColor(tabHost);

		// actualiza perfil del usuario
		modPerfil.getPerfil();

		// When the logged-in user's verification flag is 0, a long toast asks for the verification
		// code.
		if (Login.userApp.getVerificado() == 0) {
			Toast.makeText(
					this,
					getString(R.string.ingrese_codigo_verificacion),
					Toast.LENGTH_LONG).show();
		}

		this.servicioNotificacion = new Intent(this, Notification_service.class);
		// Starts the sticky notification service; stopService below stops it again through this
		// same intent.
		startService(servicioNotificacion);
        
	    
		// The activity opens the socket with argument 1, while the service calls connectWebSocket
		// with 0.
		modNotif.connectWebSocket(1);
		
		// Seeds the outgoing view with the first tab's view so the first tab change has something
		// to animate out.
		previewView = tabHost.getCurrentView();
		
		// Replacing the timeline tab's click handler means it must call setCurrentTab itself.
		// Tapping the tab while already on it scrolls the timeline list to the top, and the null
		// pointer exception is swallowed when that list has not been set yet.
		getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tabHost.getCurrentTab()==0){
					try{
					TimelineActivity.listTime.smoothScrollToPosition(0);
					}catch(NullPointerException npe){}
				}
				tabHost.setCurrentTab(0);
			}
		});
		
		// Same pattern for the profile tab at index 4: a repeated tap scrolls the profile image
		// list to the top.
		getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(tabHost.getCurrentTab()==4){
					try{
					PerfilActivity.listViewImagenesPerfil.smoothScrollToPosition(0);
					}catch(NullPointerException npe){}
				}
				tabHost.setCurrentTab(4);
			}
		});
		
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				setTabColor(tabHost);
				currentView = getTabHost().getCurrentView();
				// Example: moving from tab 1 to tab 3 gives 3 > 1, so the old view slides out to
				// the left and the new one comes in from the right. Moving from 3 back to 1 takes
				// the else branch and mirrors this.
				if (getTabHost().getCurrentTab() > currentTab) {
					previewView
							.setAnimation(funciones.outToLeftAnimation());
					currentView.setAnimation(funciones
							.inFromRightAnimation());

				} else {
					previewView
							.setAnimation(funciones.outToRightAnimation());
					currentView.setAnimation(funciones
							.inFromLeftAnimation());

				}
				// Updated after the animations are assigned so the next change compares against
				// the tab just shown.
				previewView = getTabHost().getCurrentView();
				currentTab = getTabHost().getCurrentTab();
				
				// Besides showing its own tab content, the new-postcard tab immediately opens
				// CameraActivity through changeViewAsync.
				if(tabId == "nuevaPostal"){
					
					Intent cameraIntent = new Intent(MainApp.this,
    						CameraActivity.class);
    
				new changeViewAsync().execute(cameraIntent);
				 
				}
				
			}
		});
		// Deep link from a notification. "vistaPedida" selects PerfilAmigo for "AmigoId" or
		// detailsActivity for "ImagenId", and "idUrl" (default 0) is forwarded under the key named
		// by vistaPedida itself. Example: vistaPedida "AmigoId" with idUrl 42 opens PerfilAmigo
		// with extra AmigoId = 42.
		if (getIntent().getExtras() != null) {
			Intent i = getIntent();
			if (i.hasExtra("vistaPedida")) {
				
				if(i.getStringExtra("vistaPedida").equals("AmigoId"))
				{
					Log.d("perfil Amigo", String.valueOf(i.getLongExtra("idUrl", 0)));
					prevUrl = new Intent(this, PerfilAmigo.class);
				}
				else if(i.getStringExtra("vistaPedida").equals("ImagenId")){
					prevUrl = new Intent(this, detailsActivity.class);
				}
				prevUrl.putExtra(i.getStringExtra("vistaPedida"), i.getLongExtra("idUrl", 0));
				startActivity(prevUrl);
			    
			}
		}
		
	}
	
	

	/**
	 * Closes the shared socket, then stops the service started in onCreate. It relies on onCreate
	 * having set servicioNotificacion.
	 */
	public void stopService() {
		
		mConnection.disconnect();
		stopService(servicioNotificacion);
	}

	// La tecla atras se consume y, si la actividad no esta terminando, manda la app al fondo
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isFinishing()) {
				moveTaskToBack(true);
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * First resets every tab to its unselected background, with tab 2 (camera) using its own
	 * drawable. Then it marks the current tab as selected, using the camera variant when the
	 * current index is 2.
	 */
	private void setTabColor(TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			if(i!=2) tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_unselected_navbar);
			else tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_unselect_navbar_camera); 
		}
		if(tabhost.getCurrentTab()==2) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
		.setBackgroundResource(R.drawable.tab_select_navbar_camera);
		else tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
		.setBackgroundResource(R.drawable.tab_selected_navbar);
	}

	
	/**
	 * Shows a "Cargando..." dialog, starts the given intent in doInBackground, and dismisses the
	 * dialog afterwards. The dialog is kept in the progDailog field so onPostExecute can reach it.
	 */
	private class changeViewAsync extends
	AsyncTask<Intent, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			progDailog = ProgressDialog
					.show(MainApp.this,
							"",
							" Cargando...", true);
		}
	
		@Override
		protected Boolean doInBackground(Intent... params) {
			
			startActivity(params[0]);
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			progDailog.dismiss();

		}
	}

}
