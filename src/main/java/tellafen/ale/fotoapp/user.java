/*
 * Holds one user's profile and account data: email, pass, names, avatar and background URLs, sexo,
 * fecha_nac, verificado, four counters and the user id. Each field has a plain getter and setter
 * with no checks.
 */
package tellafen.ale.fotoapp;

public class user {
    /**
     * String fields start as "" rather than null, so getters return "" until a setter is called.
     * Passing null to a setter replaces that default.
     */
    private String email = "";
    private String pass = "";
    private String nombre = "";
    private String apellido = "";
    private String url_avatar = "";
    private String url_fondo = "";
    /**
     * sexo, fecha_nac and verificado have no initializer and take Java's default of 0.
     */
    private int sexo;
    private long fecha_nac;
    private int verificado;
    /**
     * The counters and user_id start explicitly at 0L.
     */
    private long cant_postales = 0L;
    private long cant_reenviadas = 0L;
    private long cant_seguidores = 0L;
    private long cant_amigos = 0L;
    private long user_id = 0L;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getCant_postales() {
        return cant_postales;
    }

    public void setCant_postales(long cant_postales) {
        this.cant_postales = cant_postales;
    }

    public long getCant_reenviadas() {
        return cant_reenviadas;
    }

    public void setCant_reenviadas(long cant_reenviadas) {
        this.cant_reenviadas = cant_reenviadas;
    }

    public long getCant_seguidores() {
        return cant_seguidores;
    }

    public void setCant_seguidores(long cant_seguidores) {
        this.cant_seguidores = cant_seguidores;
    }

    public long getCant_amigos() {
        return cant_amigos;
    }

    public void setCant_amigos(long cant_amigos) {
        this.cant_amigos = cant_amigos;
    }

    public String getUrl_fondo() {
        return url_fondo;
    }

    public void setUrl_fondo(String url_fondo) {
        this.url_fondo = url_fondo;
    }

    public int getSexo() {
        return sexo;
    }

    public void setSexo(int sexo) {
        this.sexo = sexo;
    }

    public long getFecha_nac() {
        return fecha_nac;
    }

    public void setFecha_nac(long fecha_nac) {
        this.fecha_nac = fecha_nac;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPass() {
        return pass;
    }

    /**
     * Stores the value exactly as given, with no transformation.
     */
    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getUrl_avatar() {
        return url_avatar;
    }

    public void setUrl_avatar(String url_avatar) {
        this.url_avatar = url_avatar;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getVerificado() {
        return verificado;
    }

    public void setVerificado(int verificado) {
        this.verificado = verificado;
    }
}
