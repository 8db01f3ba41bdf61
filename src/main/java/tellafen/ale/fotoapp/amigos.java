/*
 * Public-field holder for one friend's name, image URL, id, user state and follow value, set once
 * by the constructor.
 */
package tellafen.ale.fotoapp;

public class amigos {
    public String nombre;
    public String img_usuario;
    public long idAmigo;
	public int state_user;
    public int seguido;

    public amigos(String a_nombre, String a_img, long a_id, int _state_user, int _seguido) {
        nombre = a_nombre;
        img_usuario = a_img;
        idAmigo = a_id;
		state_user = _state_user;
        seguido = _seguido;
    }
}
