/*
 * Holds a user id, a track id and a user name, each set once by the constructor.
 */
package tellafen.ale.fotoapp;

public class tracking {
        long user_id;
        long track_id;
        String nombreUser;

    public tracking(long _user_id, long _track_id, String _nombreUser) {

        this.user_id = _user_id;
        this.track_id = _track_id;
        this.nombreUser = _nombreUser;
    }

}
