/*
 * Loads a picture given by Uri and fits it onto a white 1697 by 1131 canvas shown in a zoomable
 * view. The user can rotate it left or reset it, and the next menu action writes the current
 * bitmap as JPEG and hands the scanned file to PreviewPapper. onCreate reads the extras and
 * decodes the picture, either directly or subsampled through getDownsampledBitmap, which chains
 * getBitmapDimensions, calculateSampleSize and downsampleBitmap, and then letterboxes it. The
 * touch, rotate and cancel listeners and the save step share the fields bitmap, bitmapGirada and
 * originalBitmap. When eraseAfter is set, the back, up and out-of-memory exits delete the source
 * entry through the content resolver if the file at pathData exists.
 */
package tellafen.ale.fotoapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Edit_Image extends ActionBarActivity {

    /**
     * Holds the most recently created instance; it is assigned in onCreate and never cleared in
     * this class.
     */
    public static Edit_Image self;

    //Declaracion o Variables de Controles en el Layout
    private ActionBar actionBar;
    private TouchImageView ivEditImage;
    private RelativeLayout rotateLeft, cancelEditImage;

    private Uri uriImagenEditar;

    /**
     * bitmap is what the save step writes, and the touch listener can replace it with a snapshot
     * of the view. bitmapGirada is the base for the next rotation, originalBitmap is the scaled
     * picture that cancel restores, and bmpWithBorder is the first letterboxed canvas shown.
     */
    private Bitmap bmpWithBorder, bitmap, bitmapGirada, originalBitmap;

    //Clase propia con funciones externas que utilizo
    private funciones_generales funciones = new funciones_generales();

    /**
     * Taken from the pathData extra; the JPEG is written to this path, and the erase checks test
     * whether a file exists there.
     */
    private String fileFinal;
    private boolean previo = false;
    /**
     * Read from the amigoPrevio extra; any value other than 0 sets previo, so the value is
     * forwarded to PreviewPapper.
     */
    private long amigoPrevio = 0;

    /**
     * estadoErase comes from the eraseAfter extra and is passed on unchanged to the next screen.
     */
    private boolean rotada = false, estadoErase = false;
    private ProgressDialog progDailog;
    String pathPostal = "";
    private String carptTellafen = "";

    /**
     * Turns a content Uri into a file-system path by querying its MediaStore DATA column and
     * reading the first row. The path is used only for the bounds decode that learns the picture's
     * size.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media._ID);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String pathReturn = cursor.getString(column_index);
        cursor.close();
        return pathReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        self = this;

        //Actionbar setup
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Cargamos el Layout
        setContentView(R.layout.activity_edit_image);

        //Referencias de Controles
        rotateLeft      = (RelativeLayout)   findViewById(R.id.btnRotateLeftEdit);
        cancelEditImage = (RelativeLayout)   findViewById(R.id.btnCancelarEditImage);
        ivEditImage     = (TouchImageView)   findViewById(R.id.imgViewEditImagePostal);

        // Without extras there is no picture to edit, so the else branch goes back to
        // CameraActivity.
        if (getIntent().getExtras() != null) {

            Bundle recogerDatos = getIntent().getExtras();
            //Tomar datos desde GALERIA
            uriImagenEditar = recogerDatos.getParcelable("desdeGaleria");
            estadoErase     = recogerDatos.getBoolean("eraseAfter");
            fileFinal       = recogerDatos.getString("pathData");

            try {
                //Esta parte optimiza en base al TAMAÑO ORIGINAL de la imagen seleccionada desde galeria

                //Paso 1. Obtenemos propiedades de la imagen seleccionada desde Galeria en este caso
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
                // decoded, so the size check is cheap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(getPath(uriImagenEditar), options);
                //Paso 2. Pasar la Uri de la iamgen a un stream para procesarla con BitmapFactory
                if(options.outWidth <= 1697 && options.outHeight <= 1131){
                    // Pictures that fit 1697 by 1131 on both sides are decoded at full size; for
                    // example, 1600 by 1000 takes this branch, while 2000 by 1000 takes the width
                    // branch.
                    InputStream is = getContentResolver().openInputStream(uriImagenEditar);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bitmap = BitmapFactory.decodeStream(bis);
                }
                else if(options.outWidth > 1697){
                    // Width over the limit gives a target width of 1697 and a height from
                    // funciones.getScala in mode 1. Width is tested first, so a picture that is
                    // both too wide and too tall lands here.
                    bitmap = getDownsampledBitmap(uriImagenEditar, 1697, funciones.getScala(options.outWidth, options.outHeight, 1));
                }
                else if(options.outHeight > 1131){
                    // Reached only when the width fits but the height exceeds 1131, for example
                    // 1000 by 1500. The target height is 1131, with a width from getScala in mode
                    // 2.
                    bitmap = getDownsampledBitmap(uriImagenEditar, funciones.getScala(options.outWidth, options.outHeight, 2),1131);
                }

                // A picture that could not be read or decoded is handled as a missing one below.
                if (bitmap == null) throw new FileNotFoundException();
                //Centrar la imagen sobre un lienzo blanco de 1697x1131 segun su orientacion

                if (bitmap.getHeight() > bitmap.getWidth()) {
                    // Portrait pictures are scaled to 1131 high and centered horizontally with a
                    // left offset of (1697 - width) / 2; a scaled width of 754 gives an offset of
                    // 471.
                    bitmap = Bitmap.createScaledBitmap(bitmap, funciones.getScala(bitmap.getWidth(), bitmap.getHeight(), 2), 1131, false);
                    originalBitmap = bitmap;
                    bitmapGirada = bitmap;
                    bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, (1697 - bitmap.getWidth()) / 2, 0, null);

                } else if (bitmap.getHeight() == bitmap.getWidth()) {
                    // For a square picture, bitmapGirada keeps the unscaled decode while the drawn
                    // copy is 1131 by 1131, placed (1697 - 1131) / 2 = 283 pixels from the left.
                    bitmapGirada = bitmap;
                    bitmap = Bitmap.createScaledBitmap(bitmap, 1131, 1131, true);
                    bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, (1697 - bitmap.getWidth()) / 2, 0, null);
                    originalBitmap = bitmap;
                } else {
                    // Landscape pictures are scaled to 1697 wide and centered vertically with a
                    // top offset of (1131 - height) / 2; a height of 954 gives 88.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 1697, funciones.getScala(bitmap.getWidth(), bitmap.getHeight(), 1), false);
                    bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, (1131 - bitmap.getHeight()) / 2, null);
                    originalBitmap = bitmap;
                    bitmapGirada = bitmap;
                }

                // Only the bordered canvas is displayed. bitmap stays the unbordered scaled image,
                // and that is what gets saved unless the touch listener replaces it.
                ivEditImage.setImageBitmap(bmpWithBorder);

            } catch (OutOfMemoryError e) {
                // When decoding or scaling runs out of memory, the user is told and the source
                // entry is deleted if eraseAfter was set and the file exists. Control then returns
                // to the camera.
                e.printStackTrace();
                Toast toast1 = Toast.makeText(this,
                        getString(R.string.error_proceso_imagen), Toast.LENGTH_LONG);
                toast1.show();
                Intent backCamera = new Intent(this, CameraActivity.class);
                if(estadoErase){
                    File file = new File(fileFinal);
                    if (file.exists ()) {
                        // The existence check uses the file path from pathData, but the deletion
                        // goes through the content Uri.
                        getContentResolver().delete(uriImagenEditar, null, null);
                    }
                }
                startActivity(backCamera);
                finish();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Without a picture the editor closes and the camera opens again.
                Toast.makeText(this, getString(R.string.error_proceso_imagen), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, CameraActivity.class));
                finish();
            }

            // Still runs after a failed load, because finish() does not stop the rest of onCreate;
            // the listeners below are registered in that case too.
            amigoPrevio = recogerDatos.getLong("amigoPrevio");
            if(amigoPrevio != 0){
                previo = true;
            }

        }else{
            Intent backCamera = new Intent(this, CameraActivity.class);
            if(estadoErase){
                File file = new File(fileFinal);
                if (file.exists ()) {
                    getContentResolver().delete(uriImagenEditar, null, null);
                }
            }
            startActivity(backCamera);
            finish();
        }

        // On each move, if the view is zoomed at zoom 1 or more, its drawing cache is copied into
        // bitmap so that saving writes the visible crop. Otherwise bitmap falls back to the
        // unzoomed rotation base, bitmapGirada.
        ivEditImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                float currentZoom = ivEditImage.getCurrentZoom();
                boolean isZoomed = ivEditImage.isZoomed();
                if(isZoomed && currentZoom >= 1){
                    // The drawing cache is enabled only long enough to copy it, and the copy is
                    // taken before the cache is turned off again.
                    ivEditImage.setDrawingCacheEnabled(true);
                    bitmap = Bitmap.createBitmap(ivEditImage.getDrawingCache());
                    ivEditImage.setDrawingCacheEnabled(false);
                }else{
                    bitmap = bitmapGirada;
                }
            }
        });
        cancelEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops rotation and zoom by restoring both bitmap and the rotation base to
                // originalBitmap, then redraws it letterboxed by the same three cases as onCreate.
                bitmap = originalBitmap ;
                bitmapGirada = originalBitmap;
                ivEditImage.resetZoom();

                if(bitmap.getHeight() > bitmap.getWidth()) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, funciones.getScala(bitmap.getWidth(),bitmap.getHeight(),2), 1131, true);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap,(1697 - bitmap.getWidth())/2,0,null);
                    ivEditImage.setImageBitmap(bmpWithBorder);

                } else if(bitmap.getHeight() == bitmap.getWidth()) {
                    // In the square case the scaled copy is local, so bitmap stays originalBitmap.
                    Bitmap lastBitmap = Bitmap.createScaledBitmap(bitmap, 1131, 1131, true);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(lastBitmap, (1697 - lastBitmap.getWidth()) / 2, 0, null);
                    ivEditImage.setImageBitmap(bmpWithBorder);

                }
                else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 1697, funciones.getScala(bitmap.getWidth(),bitmap.getHeight(),1), true);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, (1131 - bitmap.getHeight())/2, null);
                    ivEditImage.setImageBitmap(bmpWithBorder);
                }
            }
        });
        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rotation of 270 degrees turns the image a quarter turn counter-clockwise. The
                // result becomes both the saved bitmap and the base for the next press, so four
                // presses return to the start.
                bitmap = RotateBitmap(bitmapGirada, 270);
                bitmapGirada = bitmap;

                // The redraw repeats the letterbox cases but scales into local copies only, so
                // bitmap keeps the rotated image at its own size.
                if(bitmap.getHeight() > bitmap.getWidth()) {
                    Bitmap lastBitmap = Bitmap.createScaledBitmap(bitmap, funciones.getScala(bitmap.getWidth(),bitmap.getHeight(),2), 1131, false);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(lastBitmap,(1697 - lastBitmap.getWidth())/2,0,null);
                    ivEditImage.setImageBitmap(bmpWithBorder);

                } else if(bitmap.getHeight() == bitmap.getWidth()) {
                    Bitmap lastBitmap = Bitmap.createScaledBitmap(bitmap, 1131, 1131, false);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(lastBitmap, (1697 - lastBitmap.getWidth()) / 2, 0, null);
                    ivEditImage.setImageBitmap(bmpWithBorder);

                }
                else {
                    Bitmap lastBitmap = Bitmap.createScaledBitmap(bitmap, 1697, funciones.getScala(bitmap.getWidth(),bitmap.getHeight(),1), false);
                    Bitmap bmpWithBorder = Bitmap.createBitmap(1697, 1131, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmpWithBorder);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(lastBitmap, 0, (1131 - lastBitmap.getHeight())/2, null);
                    ivEditImage.setImageBitmap(bmpWithBorder);
                }
            }
        });
    }

    /**
     * Decodes the whole stream with inSampleSize, so each side shrinks by about that factor. The
     * decoder uses powers of two, so a requested 3 behaves like 2.
     */
    private Bitmap downsampleBitmap(Uri uri, int sampleSize) throws FileNotFoundException, IOException {
        Bitmap resizedBitmap = null;
        BitmapFactory.Options outBitmap = new BitmapFactory.Options();
        outBitmap.inJustDecodeBounds = false; // the decoder will return a bitmap
        outBitmap.inSampleSize = sampleSize; // create the bitmap with the given subsample, 1 means no subsampling, 2 means 1/2 etc.

        // read the bitmap from the content resolver
        InputStream is = this.getContentResolver().openInputStream(uri);
        resizedBitmap = BitmapFactory.decodeStream(is, null, outBitmap);
        is.close();
        return resizedBitmap;
    }

    /**
     * Reads the source size, picks a sample size and decodes subsampled. Any exception leaves the
     * result null, which onCreate turns into the missing-picture path.
     */
    private Bitmap getDownsampledBitmap(Uri uri, int targetWidth, final int targetHeight) {
        Bitmap bitmap = null;
        try {
            // Get width/height of source bitmap
            BitmapFactory.Options dimensions = getBitmapDimensions(uri);

            // Determine how much to scale down the image
            int sampleSize = calculateSampleSize(dimensions.outWidth, dimensions.outHeight, targetWidth, targetHeight);

            // load the bitmap subsampled to the target resolution
            bitmap = downsampleBitmap(uri, sampleSize);

        } catch (Exception e) {
            // on failure the result stays null
        }
        return bitmap;
    }

    private BitmapFactory.Options getBitmapDimensions(Uri uri) throws FileNotFoundException, IOException {
        BitmapFactory.Options outDimens = new BitmapFactory.Options();
        // Opens a fresh stream, because a content stream is consumed by one decode and cannot be
        // reused for the next.
        InputStream is = this.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, outDimens);
        is.close();
        return outDimens;
    }

    /**
     * Takes the rounded ratio for each side and keeps the smaller one; if neither side exceeds its
     * target the result is 1. For example, 4000 by 3000 against 1697 by 1131 gives round(2.36) = 2
     * and round(2.65) = 3, so 2.
     */
    private int calculateSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int inSampleSize = 1;
        if (height > targetHeight || width > targetWidth) {
            // Determine which direction (height or width) is our limiting factor
            final int halfHeight = Math.round((float) height / targetHeight);
            final int halfWidth = Math.round((float) width / targetWidth);
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    /**
     * Builds a rotated copy of the whole source through a Matrix without filtering, and for 90 or
     * 270 degrees the width and height swap. A garbage collection is requested first, before the
     * new bitmap is allocated.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        System.gc();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit__image, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The erase rule runs after super.onBackPressed(): with eraseAfter set and the file
        // present, the source entry is deleted before the activity finishes.
        if(estadoErase){
            File file = new File(fileFinal);
            if (file.exists ()) {
                getContentResolver().delete(uriImagenEditar, null, null);
            }
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            // Up navigation plays the slide animation, applies the same erase rule as back, and
            // then closes.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            if(estadoErase){
                File file = new File(fileFinal);
                if (file.exists ()) {
                    getContentResolver().delete(uriImagenEditar, null, null);
                }
            }
            finish();
        }

        if(id == R.id.btnSigEditImage){
            // Shows a spinner, writes bitmap as a JPEG at quality 100 to fileFinal on the UI
            // thread, and then asks the media scanner to index that file.
            progDailog = ProgressDialog.show(Edit_Image.this, "", " Cargando...", true);
            // Guardamos el bitmap en el fichero final
            try {

                OutputStream out = new FileOutputStream(fileFinal);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("Ficheros", "Error al escribir fichero a tarjeta SD");
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    MediaScannerConnection.scanFile(Edit_Image.this,new String[]{fileFinal},null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                // The scan callback supplies the indexed content Uri and path.
                                // PreviewPapper receives them under the same extra keys this
                                // activity reads, along with eraseAfter and, when previo is set,
                                // amigoPrevio.
                                public void onScanCompleted(String path, Uri uri) {
                                    Intent sendImg = new Intent(Edit_Image.this, PreviewPapper.class);
                                    sendImg.putExtra("desdeGaleria",uri);
                                    sendImg.putExtra("pathData",path);
                                    sendImg.putExtra("eraseAfter",estadoErase);
                                    if (previo){
                                        sendImg.putExtra("amigoPrevio",amigoPrevio);
                                    }
                                    sendImg.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    startActivity(sendImg);
                                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                    // The spinner is dismissed only here, after the scan
                                    // completes.
                                    progDailog.dismiss();
                                }
                            });
                }
            });

            // Returning true marks the item as handled, so the default handling is skipped.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
