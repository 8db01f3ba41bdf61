/*
 * Prefills the name fields from Login.userApp and hides the code section once the account is
 * verified. The avatar and background buttons load the user's own postcards into a grid on a
 * worker thread. A tap stores the picked URL in urlAvatar or urlFondo, depending on the adapter's
 * origin. guardarPerfil sends the names and any picked URL through moduloPerfil and closes on
 * success. verificarCodigo starts a Caller thread and waits on the static reply field until Caller
 * overwrites it.
 */
package tellafen.ale.fotoapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's own name, surname, avatar and background (chosen among the user's own
 * postcards) and verifies the account with the code the user was sent.
 */
public class EditActivity extends ActionBarActivity {
	// Caller writes the reply of the "codeVerifEdit" request here, or the error text on a failure.
	static volatile String respuestaServidorVerfiCodeEdit = "NC";
	private EditText nombreEdit, apellidoEdit, codigoEdit;
	private GridView gridFotosEdit;
	private adapter_edit adapterFotos;
	/**
	 * Both stay null until a grid item is picked, and a null URL is left out of the save request.
	 */
	private String urlAvatar, urlFondo;
	private moduloPerfil modPerfil;
	private moduloAlbum modAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		//Se fuerza a mantener vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		modPerfil = new moduloPerfil(getApplicationContext());
		modAlbum = new moduloAlbum(getApplicationContext());

		nombreEdit = (EditText) findViewById(R.id.etNombreEdit);
		apellidoEdit = (EditText) findViewById(R.id.etApellidoEdit);
		codigoEdit = (EditText) findViewById(R.id.etCodigoEdit);
		nombreEdit.setText(Login.userApp.getNombre());
		apellidoEdit.setText(Login.userApp.getApellido());
		if (Login.userApp.getVerificado() == 1)
			findViewById(R.id.layoutCodigoEdit).setVisibility(View.GONE);

		gridFotosEdit = (GridView) findViewById(R.id.gridFotosEdit);
		gridFotosEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterFotos.setItemSelect(position);
				String url = ((timeline) adapterFotos.getItem(position)).img_timeline;
				// origen is the string given to cargarFotos, so the list loaded last decides
				// whether a tap sets the background or the avatar.
				if (adapterFotos.origen.equals("fondo")) urlFondo = url;
				else urlAvatar = url;
			}
		});
	}

	public void elegirAvatar(View v) {
		cargarFotos("avatar");
	}

	public void elegirFondo(View v) {
		cargarFotos("fondo");
	}

	// Lista las postales propias, como las lee el perfil, para elegir entre ellas
	private void cargarFotos(final String origen) {
		new Thread(new Runnable() {
			public void run() {
				final List<timeline> fotos = new ArrayList<timeline>();
				try {
					// Asks for origin 1 and privacy types 1 to 5, so postcards of each of those
					// privacy types appear as choices.
					JSONArray origenPostal = new JSONArray().put(1);
					JSONArray permisoPostal = new JSONArray().put(1).put(2).put(3).put(4).put(5);
					JSONArray r = new JSONObject(modAlbum.album(origenPostal, permisoPostal, -1)).getJSONArray("r");
					for (int i = 0; i < r.length(); i++) {
						JSONObject img = r.getJSONObject(i).getJSONObject("image");
						// Backslashes are stripped from the URL, so a\/b becomes a/b.
						fotos.add(new timeline(-5, "", img.getLong("image_id"), "", img.getString("image_url").replace("\\", ""),
								"", "", 0, 0, 0, 0, 0, 0, 0, img.getInt("type")));
					}
				} catch (JSONException e) {
					// On a parse error the rows gathered so far are still shown, or none if it
					// failed on the first read.
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// A new adapter is built for each load, while the URLs already picked stay
						// in their fields.
						adapterFotos = new adapter_edit(EditActivity.this, fotos, origen);
						gridFotosEdit.setAdapter(adapterFotos);
					}
				});
			}
		}).start();
	}

	public void guardarPerfil(View v) {
		JSONObject datos = new JSONObject();
		JSONObject usuario = new JSONObject();
		try {
			usuario.accumulate("nombre", nombreEdit.getText().toString());
			usuario.accumulate("apellido", apellidoEdit.getText().toString());
			if (urlAvatar != null) usuario.accumulate("avatar_url", urlAvatar);
			if (urlFondo != null) usuario.accumulate("fondo_url", urlFondo);
			datos.accumulate("user", usuario);
			if (new JSONObject(modPerfil.editProfileData(datos, 4)).getInt("e") == 1) {
				Toast.makeText(this, "Perfil editado", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.interno), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, getString(R.string.mala_conexion), Toast.LENGTH_SHORT).show();
		}
	}

	public void verificarCodigo(View v) {
		// Reset before the thread starts, so a reply left from an earlier call is not read as this
		// one's.
		respuestaServidorVerfiCodeEdit = "NC";
		JSONObject jsonCodEnviar = new JSONObject();
		try {
			jsonCodEnviar.accumulate("session", modPerfil.jsonObjectSessionEnviar);
			jsonCodEnviar.accumulate("code", codigoEdit.getText().toString());
			jsonCodEnviar.accumulate("t", 1);
			jsonCodEnviar.accumulate("a", 2);
			Caller verifCode = new Caller();
			verifCode.method = "perfil";
			verifCode.posPerfil = "codeVerifEdit";
			verifCode.DataSesion = jsonCodEnviar.toString();
			verifCode.start();
			// Waits on the button's thread in 10 ms steps, up to 3000 of them, about 30 seconds.
			// == compares references, so the loop ends as soon as Caller stores any string object
			// other than the literal assigned above.
			for (int i = 0; i < 3000 && respuestaServidorVerfiCodeEdit == "NC"; i++)
				Thread.sleep(10);
			// If time runs out, the field still holds "NC". That text, or an error text that is
			// not JSON, throws here and ends in the bad-connection toast.
			if (new JSONObject(respuestaServidorVerfiCodeEdit).getInt("e") == 1) {
				// Updates the shared user so that later screens also see the account as verified.
				Login.userApp.setVerificado(1);
				findViewById(R.id.layoutCodigoEdit).setVisibility(View.GONE);
				Toast.makeText(this, "Cuenta verificada", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "El codigo ingresado no es valido", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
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
