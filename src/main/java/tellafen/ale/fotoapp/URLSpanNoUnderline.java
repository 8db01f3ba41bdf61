package tellafen.ale.fotoapp;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * A link that opens its address like URLSpan but is drawn without underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    // The text must have been set as BufferType.SPANNABLE, as Linkify needs too.
    public static void stripUnderlines(TextView textView) {
        Spannable s = (Spannable) textView.getText();
        for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
            int inicio = s.getSpanStart(span);
            int fin = s.getSpanEnd(span);
            s.removeSpan(span);
            s.setSpan(new URLSpanNoUnderline(span.getURL()), inicio, fin, 0);
        }
    }
}
