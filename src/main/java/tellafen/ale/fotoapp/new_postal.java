/*
 * Portrait-locked screen that inflates its layout and menu and keeps the action bar and a GIFView
 * from that layout. Whenever it is paused, it sends the app's shared tab host back to its first
 * tab.
 */
package tellafen.ale.fotoapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

public class new_postal extends ActionBarActivity {


    private ActionBar actionBar;
    private GIFView gifView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_postal);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actionBar = getSupportActionBar();
        gifView = (GIFView)findViewById(R.id.gif_view_open_camera);
    }

    @Override
    public void onPause(){
        super.onPause();
        TabHost tabHost = MainApp.self.getTabHost();
        // Any pause moves the shared tab host to tab 0, including one caused by another activity
        // covering this one; the check skips the call when tab 0 is already current.
        if (tabHost.getCurrentTab()!=0){
            tabHost.setCurrentTab(0);
        }
    }




    //Para que en la action bar/menu del celular, se conecte el menu de la misma con esta clase
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_postal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // action_settings is consumed with no action; every other id goes to the superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }
}
