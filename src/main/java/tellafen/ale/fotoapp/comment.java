/*
 * Public-field holder for one photo comment: its own id, the image and image-owner ids, the
 * author's id, name and avatar URL, a posted-time string and the comment text.
 */
package tellafen.ale.fotoapp;

public class comment {
    public long id;
    public long imagenId;
	public long duenoId;
	public long duenoImagenId;
    public String img_user_comment;
    public String nombreUser;
    public String tiempoPosteada;
    public String msg_comment;

    public comment(long c_duenoId, long c_id, long c_imagenId, long c_duenoImagenId, String c_nombre, String c_img, String c_tiempo, String _msg_comment) {
        duenoId = c_duenoId;
		id = c_id;
        imagenId = c_imagenId;
		duenoImagenId = c_duenoImagenId;
        nombreUser = c_nombre;
        img_user_comment = c_img;
        tiempoPosteada = c_tiempo;
        msg_comment = _msg_comment;
    }
}
