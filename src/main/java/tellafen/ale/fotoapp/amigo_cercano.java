/*
 * Value holder for a nearby user; the constructor turns the integer distance into display text, so
 * 3 becomes "a 3km. de ti".
 */
package tellafen.ale.fotoapp;

public class amigo_cercano {
	public String nombre;
    public String img_usuario;
    public long idAmigo;
    public int state_user;
    public int seguido;
    public String dist;
    
    public amigo_cercano(String a_nombre, String a_img, long a_id, int _state_user, int _dist, int _seguido){
        nombre = a_nombre;
        img_usuario = a_img;
        idAmigo = a_id;
        state_user = _state_user;
        dist = "a " + _dist + "km. de ti";
        seguido = _seguido;
    }
}
