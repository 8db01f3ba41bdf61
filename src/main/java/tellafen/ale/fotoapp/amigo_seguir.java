/*
 * Plain data holder for one user in a follow list: name, image URL, id, follow value, state and a
 * boolean title flag, copied from the constructor, while the count field always starts empty
 * whatever count is passed.
 */
package tellafen.ale.fotoapp;

public class amigo_seguir {
	public int state_amigo;
    public String nombreSeguir;
    public String img_usuarioSeguir;
    public long idAmigoSeguir;
    public String cant_amigosSeguir;
    public int seguidoSeguir;
    public boolean tituloSeguir;

    public amigo_seguir(String a_nombre, String a_img, long a_id, int a_cant_amigos, int _seguido, int _state_amigo, boolean _titulo) {
        nombreSeguir = a_nombre;
        img_usuarioSeguir = a_img;
        idAmigoSeguir = a_id;
        cant_amigosSeguir = "";
        seguidoSeguir = _seguido;
        tituloSeguir = _titulo;
		state_amigo = _state_amigo;
    }
}
