/*
 * Public data holder for one timeline post: the post and owner ids, the poster's name and avatar
 * URL, the image URL, the posting time text, the description, counters, three rel_ values, priv
 * and track_status.
 */
package tellafen.ale.fotoapp;

public class timeline {
    public String img_timeline;
    public long id;
    public long duenoId;
    public String quienFue;
    public String tiempoPosteada;
    public String description;

    public long comentarios;
    public long likes;
    public long img_veces_enviada;
    public long rel_reenvio;
    public long rel_comentario;
    public long rel_like;
    public String img_avatar_dueno;

    public int priv;
    public int track_status;

    /**
     * The arguments do not follow field order: the owner id and avatar come first, then the post
     * id, name and image, and the rel_ values run reenvio, comentario, like.
     */
    public timeline( long _duenoId,String _img_avatar_dueno,long _id, String a_nombre, String a_img, String a_tiempo, String a_description, long a_veces_enviado, long a_comentarios, long a_likes, long a_rel_reenvio, long a_rel_comentario, long a_rel_like, int _track_status, int _priv) {
        this.duenoId = _duenoId;
        this.id = _id;
        this.quienFue = a_nombre;
        this.tiempoPosteada = a_tiempo;
        this.description = a_description;
        this.img_timeline = a_img;
        this.img_veces_enviada = a_veces_enviado;
        this.comentarios = a_comentarios;
        this.likes = a_likes;
        this.rel_comentario = a_rel_comentario;
        this.rel_like = a_rel_like;
        this.rel_reenvio = a_rel_reenvio;
        this.img_avatar_dueno = _img_avatar_dueno;
        this.priv = _priv;
        this.track_status = _track_status;
    }


}
