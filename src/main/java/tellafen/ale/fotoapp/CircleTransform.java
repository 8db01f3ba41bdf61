package tellafen.ale.fotoapp;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the centre square of a picture into a circle (avatars).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int lado = Math.min(source.getWidth(), source.getHeight());
        Bitmap circulo = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circulo);
        canvas.translate((lado - source.getWidth()) / 2f, (lado - source.getHeight()) / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, lado / 2f, paint);
        // Picasso (off the main thread) wants its source recycled; main-thread callers pass the shared default_user bitmap.
        if (Looper.myLooper() != Looper.getMainLooper())
            source.recycle();
        return circulo;
    }

    @Override
    public String key() {
        return "circle";
    }
}
