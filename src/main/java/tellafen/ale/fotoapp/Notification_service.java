/*
 * Runs as a sticky started service that opens the notification websocket through
 * moduloNotificacion and exposes the static showNotification for posting system notifications.
 * onCreate stores the NotificationManager and the service context in static fields that
 * showNotification depends on, so notifications can only be posted after the service has been
 * created. The tap target depends on whether MainApp has been created yet.
 */
package tellafen.ale.fotoapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class Notification_service extends Service {
    
	public static moduloNotificacion modNotificacion;
	/**
     * Constructor
     */
    public Notification_service() {

    }

    private static NotificationManager mNM;
    /**
     * The same id is used for every notify call, so each new notification replaces the previous
     * one; onDestroy cancels it by this id.
     */
    private static int NOTIFICATION = R.string.app_name;
    
    private static Context notifContext;
    
    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {
    	Notification_service getService() { return Notification_service.this; }
	}


    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifContext = this;
        modNotificacion=new moduloNotificacion(getApplicationContext());
      
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	try{
		modNotificacion.connectWebSocket(0);
    	}
    	catch( Exception e)
    	{
    		e.printStackTrace();
    	}    	   
    	// START_STICKY asks the system to recreate the service after it is killed, which calls
    	// onStartCommand again and reconnects the socket.
    	return START_STICKY;
    }
    

    @Override
    public void onDestroy() {
        // Cancel the persistent notification.
        mNM.cancel(NOTIFICATION);
    }
    
    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    
    public static void showNotification(String tituloNotif, String TextoNotificacion, int tipoNot, long idElement, String img_url) {
    	
    	Intent direccionNotif = null;
    	
    	// Without a live MainApp, the tap relaunches MainApp with vistaPedida and idUrl extras,
    	// which its onCreate translates into the target screen. Otherwise the target activity is
    	// opened directly with its id extra.
    	if(MainApp.self == null){
    		
    		direccionNotif = new Intent(notifContext, MainApp.class);
    		switch (tipoNot) {
    		case 1:
    			// vista amigo
    			direccionNotif.putExtra("vistaPedida", "AmigoId");
    			direccionNotif.putExtra("idUrl", idElement);
    			break;
    	
    		case 2:
    			// vista  imagen
    			direccionNotif.putExtra("vistaPedida", "ImagenId");
    			direccionNotif.putExtra("idUrl", idElement);
    			break;
    		
    		}
    		
    		
    	}else
    	{
    	switch (tipoNot) {
    		case 1:
    			// vista amigo
    			direccionNotif = new Intent(notifContext, PerfilAmigo.class);
    			direccionNotif.putExtra("AmigoId", idElement);

    			break;
    	
    		case 2:
    			// vista  imagen
    			direccionNotif = new Intent(notifContext, detailsActivity.class);
    			direccionNotif.putExtra("ImagenId", idElement);
    			break;
    		
    	}	
    	}
    	// A random request code keeps each PendingIntent distinct, so an earlier notification's
    	// extras are not reused for a new one.
    	PendingIntent contentIntent = PendingIntent.getActivity(notifContext, new Random().nextInt(), direccionNotif,
                0);
		
    	// Auto-cancel removes the notification when it is tapped. DEFAULT_ALL enables the default
    	// sound, vibration and lights. BigTextStyle shows the full text when the notification is
    	// expanded.
    	NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(notifContext)
	    		.setSmallIcon(R.drawable.isotipo_android)
	            .setContentTitle(tituloNotif)
	            .setAutoCancel(true)
	            .setDefaults(Notification.DEFAULT_ALL)
	            .setStyle(new NotificationCompat.BigTextStyle()
	            .bigText(TextoNotificacion))
	            .setContentText(TextoNotificacion);
    	mBuilder.setContentIntent(contentIntent);
           mNM.notify(NOTIFICATION, mBuilder.build());
        } 	



}
