/*
 * Public data holder whose five fields are copied from the constructor's arguments, with the name
 * first and the image second.
 */
package tellafen.ale.fotoapp;

public class searchItem {

    public String img_usuario;
    public String nombre;
    public long idAmigo;
    public int state_user;
    public int seguido;

    public searchItem(String a_nombre, String a_img, long a_id, int _state_user, int _seguido) {

        this.nombre = a_nombre;
        this.img_usuario = a_img;
        this.idAmigo = a_id;
        this.state_user = _state_user;
        this.seguido = _seguido;
    }

}
