package tellafen.ale.fotoapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Tells whether the device has a connected network right now.
 */
public class checkConnect {

    private Context context;

    public checkConnect(Context context) {
        this.context = context;
    }

    public boolean InternetConnecting() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a no-connection warning on the main thread: the modules that give it are called from
     * worker threads too, where a Toast cannot be made.
     */
    public static void avisar(final Context context, final String texto) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, texto, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
