package tellafen.ale.fotoapp;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom (1x to 4x over the fitted picture) and pan, kept within the picture.
 * What it shows is what its drawing cache holds, which Edit_Image saves as the crop.
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        // Called after every pan or zoom step.
        void onMove();
    }

    private Matrix matriz;
    private float zoom = 1;
    private float ultX, ultY;
    private ScaleGestureDetector detector;
    private OnTouchImageViewListener listener;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                mover(d.getScaleFactor(), d.getFocusX(), d.getFocusY(), 0, 0);
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
        listener = l;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public boolean isZoomed() {
        return zoom != 1;
    }

    public void resetZoom() {
        ajustar();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ajustar();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajustar();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // When the first finger lifts, follow the one that stays.
        int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(i), y = event.getY(i);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !detector.isInProgress())
            mover(1, 0, 0, x - ultX, y - ultY);
        ultX = x;
        ultY = y;
        return true;
    }

    // Fits the whole picture in the view, centred, at zoom 1.
    private void ajustar() {
        Drawable d = getDrawable();
        zoom = 1;
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        matriz = new Matrix();
        matriz.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matriz);
    }

    // Scales by factor around (fx, fy) within the zoom limits, pans by (dx, dy), then keeps the
    // picture centred where it is smaller than the view and covering the view where it is larger.
    private void mover(float factor, float fx, float fy, float dx, float dy) {
        if (matriz == null)
            return;
        float nuevo = Math.max(1, Math.min(zoom * factor, 4));
        factor = nuevo / zoom;
        zoom = nuevo;
        matriz.postScale(factor, factor, fx, fy);
        matriz.postTranslate(dx, dy);
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matriz.mapRect(r);
        matriz.postTranslate(limite(r.left, r.right, getWidth()), limite(r.top, r.bottom, getHeight()));
        setImageMatrix(matriz);
        if (listener != null)
            listener.onMove();
    }

    private static float limite(float ini, float fin, float tam) {
        if (fin - ini <= tam)
            return (tam - ini - fin) / 2;
        if (ini > 0)
            return -ini;
        return fin < tam ? tam - fin : 0;
    }
}
