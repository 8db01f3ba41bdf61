package tellafen.ale.fotoapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: plays res/raw/cargando.gif, scaled to fit, for as long as it is visible.
 */
public class GIFView extends View {

    private Movie movie;
    private long inicio;

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie does not draw on a hardware canvas on some versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        movie = Movie.decodeStream(getResources().openRawResource(R.raw.cargando));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(movie == null ? 0 : movie.width(), widthMeasureSpec),
                resolveSize(movie == null ? 0 : movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0)
            return;
        long ahora = SystemClock.uptimeMillis();
        if (inicio == 0)
            inicio = ahora;
        movie.setTime(movie.duration() > 0 ? (int) ((ahora - inicio) % movie.duration()) : 0);
        float escala = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.translate((getWidth() - movie.width() * escala) / 2, (getHeight() - movie.height() * escala) / 2);
        canvas.scale(escala, escala);
        movie.draw(canvas, 0, 0);
        // Drawing only happens while visible, so the animation stops by itself when hidden.
        invalidate();
    }
}
