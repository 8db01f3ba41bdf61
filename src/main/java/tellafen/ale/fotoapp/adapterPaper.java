/*
 * Binds a list of amigos into checkable rows, each showing the name and a picture loaded through
 * Picasso with a CircleTransform. A map from row position to a checked flag is filled with false
 * for every item when the adapter is built. toggleChecked flips one entry and asks the list to
 * redraw, and getView reads the flag to tick the row and tint its background.
 */
package tellafen.ale.fotoapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filterable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class adapterPaper  extends ArrayAdapter<amigos> implements Filterable {
    private final Context context;
    private LayoutInflater layoutInflater;
    /**
     * Flags are keyed by position, not by item, so a flag stays with its index if the list is
     * reordered or shrunk.
     */
    private HashMap<Integer, Boolean> myChecked = new HashMap<Integer, Boolean>();

    List<amigos> searchList;
    List<amigos> listaOrigin;

    public adapterPaper(Context _context, List<amigos> objects) {
        super(_context, R.layout.amigo_postal2, objects);
        this.context = _context;
        this.layoutInflater = LayoutInflater.from(_context);
        this.listaOrigin= objects;
        int count = objects.size();
        for(int i = 0; i < count; i++)
        {
            myChecked.put(i, false);
        }
    }

    /**
     * The position must have an entry from the constructor, because a missing key returns null,
     * which the if cannot unbox.
     */
    public void toggleChecked(int position) {
        if(myChecked.get(position)){
            myChecked.put(position, false);
        }else{
            myChecked.put(position, true);
        }
        // Redrawing makes the list rebind its rows, which is how the new flag reaches the checkbox
        // and the background.
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not used, so the image tag tested
        // below starts out null.
        final View rowView = inflater.inflate(R.layout.amigo_postal2, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageListAmigoPostal2);

        CheckedTextView chkTxtView = (CheckedTextView) rowView.findViewById(R.id.checkTextViewPostal);

        amigos row = getItem(position);
        rowView.setTag(row.idAmigo);

        chkTxtView.setText(row.nombre);

        if(imageView.getTag() == null || !imageView.getTag().equals(row.img_usuario) && row.img_usuario != "imgInvitar") {
            if(!row.img_usuario.equals("")){
                Picasso.with(this.context).load(row.img_usuario).transform(new CircleTransform()).into(imageView);
            }
            imageView.setTag(row.img_usuario);
        }

        if(row.img_usuario == "imgInvitar"){
            Picasso.with(this.context).load(R.drawable.default_user).transform(new CircleTransform()).into(imageView);
        }

        // Only checked rows are tinted. A fresh row keeps the layout's own background, so
        // unchecked rows need no reset.
        Boolean checked = myChecked.get(position);
        if (checked != null) {
            chkTxtView.setChecked(checked);
            if(checked == true){
                rowView.setBackgroundColor(context.getResources().getColor(R.color.BG_SEARCH_FRIENDS));
            }
        }

        return rowView;
    }
}
