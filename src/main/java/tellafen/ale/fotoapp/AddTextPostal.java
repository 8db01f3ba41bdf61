/*
 * Takes the picture path, gallery URI, erase flag and a JSON request body from the starting
 * intent, then shows the decoded picture, which stays in imagenPostal for sending. enviarPostal
 * compresses that bitmap to JPEG and adds it as base64 to the JSON, along with the typed message
 * and the checked privacy type. It passes the result to moduloAlbum and acts on the reply code
 * "e". Only code 1 leaves the screen; every other outcome shows a toast and keeps it open.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of a new postcard: shows the picture, takes its message and privacy, and sends it to
 * the recipients and guest chosen in PreviewPapper.
 */
public class AddTextPostal extends ActionBarActivity {
	private Uri uriImagen;
	private String fileFinal, jsonSendFinal;
	/**
	 * Only when this is true and the file at fileFinal still exists after a successful send is the
	 * entry at uriImagen deleted.
	 */
	private boolean estadoErase;
	private Bitmap imagenPostal;
	private EditText mensajePostal;
	private RadioGroup privacidadPostal;
	private moduloAlbum modAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_text_postal);
		//Se fuerza a mantener vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		modAlbum = new moduloAlbum(getApplicationContext());

		Bundle recogerDatos = getIntent().getExtras();
		uriImagen = recogerDatos.getParcelable("desdeGaleria");
		fileFinal = recogerDatos.getString("pathData");
		estadoErase = recogerDatos.getBoolean("eraseAfter");
		jsonSendFinal = recogerDatos.getString("jsonSendFinal");

		mensajePostal = (EditText) findViewById(R.id.etMensajePostal);
		privacidadPostal = (RadioGroup) findViewById(R.id.privacidadPostal);
		imagenPostal = BitmapFactory.decodeFile(fileFinal);
		((ImageView) findViewById(R.id.imgAddTextPostal)).setImageBitmap(imagenPostal);
	}

	public void enviarPostal(View v) {
		// Shown before the request is built; both the reply path and the JSONException path
		// dismiss it.
		ProgressDialog progDialogEnviar = ProgressDialog.show(this, "", "ENVIANDO POSTAL ...", true);
		try {
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			imagenPostal.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
			JSONObject jsonPostal = new JSONObject(jsonSendFinal);
			// NO_WRAP leaves out line breaks, so the JPEG travels as one unbroken base64 string.
			// accumulate puts a plain value when the key is new and turns it into an array when
			// the body already has that key.
			jsonPostal.accumulate("image", Base64.encodeToString(jpg.toByteArray(), Base64.NO_WRAP));
			jsonPostal.accumulate("message", mensajePostal.getText().toString());
			// The checked radio button's tag holds the privacy type as text, so a tag of "4" sends
			// type 4.
			jsonPostal.accumulate("type", Integer.parseInt((String) findViewById(privacidadPostal.getCheckedRadioButtonId()).getTag()));
			// A reply that is not JSON, or that lacks "e", throws JSONException and ends in the
			// bad-connection toast.
			JSONObject respuesta = new JSONObject(modAlbum.enviarPostalMod(jsonPostal));
			progDialogEnviar.dismiss();
			switch (respuesta.getInt("e")) {
			case 1:
				Toast.makeText(this, "Postal Enviada :)", Toast.LENGTH_SHORT).show();
				if (estadoErase && new File(fileFinal).exists())
					getContentResolver().delete(uriImagen, null, null);
				// Vuelve a MainApp, que se crea de nuevo y su timeline carga la postal nueva
				Intent volver = new Intent(this, MainApp.class);
				// CLEAR_TOP closes the activities stacked above an existing MainApp, so going back
				// does not return to this send flow.
				volver.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(volver);
				finish();
				break;
			case -1:
				// Code -1 keeps the screen open, so the recipients can be changed and the postcard
				// sent again.
				Toast.makeText(this, "revise los destinatarios y las postales que le quedan hoy", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
				break;
			}
		} catch (JSONException e) {
			progDialogEnviar.dismiss();
			Toast.makeText(this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
