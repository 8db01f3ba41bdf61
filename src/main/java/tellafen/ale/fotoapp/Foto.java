/*
 * Plain holder for a photo's title, image URL and id; the constructor leaves id null.
 */
package tellafen.ale.fotoapp;

public class Foto {

    public String title;
    public String img_url;
    public String id;

    public Foto(String p_title, String p_img_url) {
        this.title = p_title;
        this.img_url = p_img_url;
    }

}
