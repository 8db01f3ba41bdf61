/*
 * Plain mutable holder for one notification row, filled once by the constructor without checks.
 */
package tellafen.ale.fotoapp;

public class notificacion {
    public int tipo_notif;
    public String time,notif_user_nombre,notif_img_usuario;
    public long id_notif, notif_user_id, notif_postal_id;
    public int state_notif;


    /**
     * Arguments are copied in the order id, time, type, state, name, image URL, user id, postal
     * id, which differs from the field order.
     */
    public  notificacion(long n_id, String n_time, int n_tipo_notif, int _state_notif, String n_user_nombre, String n_user_img, long n_user_id, long n_postal_id){
        id_notif = n_id;
        time = n_time;
        tipo_notif = n_tipo_notif;
        state_notif = _state_notif;
        notif_user_nombre = n_user_nombre;
        notif_img_usuario = n_user_img;
        notif_user_id = n_user_id;
        notif_postal_id = n_postal_id;

    }


}
