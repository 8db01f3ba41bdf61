/*
 * Public-field holder for one suggested user, filled once by the constructor; cant_amigos starts
 * as an empty string rather than the passed count.
 */
package tellafen.ale.fotoapp;

public class amigo_sugerido {
	public int state_amigo;
    public String nombre;
    public String img_usuario;
    public long idAmigo;
    public String cant_amigos;
    public int seguido;

    public amigo_sugerido(String a_nombre, String a_img, long a_id, int a_cant_amigos, int _seguido, int _state_amigo) {
        nombre = a_nombre;
        img_usuario = a_img;
        idAmigo = a_id;
        cant_amigos = "";
        seguido = _seguido;
		state_amigo = _state_amigo;
    }
}
