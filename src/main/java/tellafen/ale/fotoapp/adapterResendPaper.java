/*
 * Shows amigos as checkable rows with a name and a Picasso-loaded picture, keeping a checked flag
 * per position that starts false for every item. Callers set flags through toggleCheckedTrue,
 * toggleCheckedFalse or restoreChecked. None of these redraw the list, so notifyDataSetChanged
 * must follow for the change to show. getView reads the flag to tick and tint each row, and falls
 * back to the bundled default picture when the path is empty.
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

public class adapterResendPaper  extends ArrayAdapter<amigos> implements Filterable {
    private final Context context;
    private LayoutInflater layoutInflater;
    private HashMap<Integer, Boolean> myChecked = new HashMap<Integer, Boolean>();

    List<amigos> searchList;
    List<amigos> listaOrigin;

    public adapterResendPaper(Context _context, List<amigos> objects) {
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
     * Clears positions 0 to size minus one, which covers every row as long as only the
     * constructor's positions were ever set.
     */
    public void restoreChecked(){
        int count = myChecked.size();
        for(int i = 0; i < count; i++){
            myChecked.put(i, false);
        }
    }

    public void toggleCheckedFalse(int position) {
        myChecked.put(position, false);
    }
    /**
     * Adds an entry for any position, even one past the list's end, and such an entry raises the
     * count that restoreChecked uses.
     */
    public void toggleCheckedTrue(int position) {
        myChecked.put(position, true);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.amigo_postal2, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageListAmigoPostal2);

        CheckedTextView chkTxtView = (CheckedTextView) rowView.findViewById(R.id.checkTextViewPostal);

        amigos row = getItem(position);
        rowView.setTag(row.idAmigo);

        chkTxtView.setText(row.nombre);

        // isEmpty is tested first, so the && short-circuit keeps an empty path from reaching
        // Picasso. Together with the tag test, a picture is requested only when the path is
        // non-empty and differs from the one last stored on this freshly inflated view.
        if(!row.img_usuario.isEmpty() && (imageView.getTag() == null || !imageView.getTag().equals(row.img_usuario) && row.img_usuario != "imgInvitar")) {
            Picasso.with(this.context).load(row.img_usuario).transform(new CircleTransform()).into(imageView);
            imageView.setTag(row.img_usuario);
        }

        // The "imgInvitar" marker, or an empty path, swaps in the bundled default user picture.
        if(row.img_usuario == "imgInvitar" || row.img_usuario.isEmpty()){
            Picasso.with(this.context).load(R.drawable.default_user).transform(new CircleTransform()).into(imageView);
        }

        // Checked rows get the search-friends background. Unchecked rows keep the layout default,
        // since each row is newly inflated.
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
