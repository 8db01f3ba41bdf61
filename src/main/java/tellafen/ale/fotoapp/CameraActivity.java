/*
 * Runs a landscape camera screen that shows a live preview, takes a photo or lets the user pick
 * one from the gallery, and passes a size-limited JPEG copy on to Edit_Image. For a camera shot,
 * the shutter button calls takePicture, the JPEG callback stores the bytes in tempdata, and done()
 * writes tellafen_<timestamp>.jpg into the Pictures/tellafen folder and has the media scanner
 * index it. The scanned uri then goes to ClonePic. A gallery pick goes from onActivityResult
 * straight to ClonePic. ClonePic decodes the image, downsampling it when it is wider than 1697 or
 * taller than 1131, writes a "~tellafen_" copy, scans it, starts Edit_Image and finishes. The
 * camera is opened from surfaceChanged and from the rotate button, and released in
 * surfaceDestroyed, in onPause when finishing and before each reopen, with myPreviewRunning
 * recording whether a preview is live.
 */
package tellafen.ale.fotoapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity {
    //**********************************************************************************************VARIABLES
    private SurfaceView mySurfaceView;
    /**
     * The open camera, set only by openCamera and set back to null after each release so later
     * release paths skip it.
     */
    private Camera myCamera;
    /**
     * Read in the delayed setup in onResume; a count of exactly one hides the rotate button.
     */
    private int numberOfCamera;
    /**
     * Flash state toggled by the flash button; it decides whether the next click sets
     * FLASH_MODE_ON or FLASH_MODE_OFF.
     */
    private boolean isFlashOn = false;

    private SurfaceHolder mySurfaceHolder;
    private LayoutInflater myInflater = null;
    private ImageButton takePicture;
    private ImageButton galeriaCamara;
    private ImageButton CamRotate;
    private ImageButton flash;
    private ImageButton reticulaCamera;

    private LinearLayout reticulaView;

    /**
     * Becomes true only after openCamera reaches startPreview; surfaceDestroyed, onPause and
     * openCamera stop and release the camera only when it is true.
     */
    private boolean myPreviewRunning = false;
    /**
     * Camera index passed to Camera.open; openFrontFacingCamera flips it between 0 and 1, and
     * surfaceChanged reopens whichever value it holds.
     */
    private int camId = 0;
    /**
     * Parameters last read from myCamera, shared by openCamera and the flash button; focusOnTouch
     * uses its own local copy instead.
     */
    private Camera.Parameters parameters;
    /**
     * Side of the square tap-to-focus area in the camera's -1000..1000 coordinate space, so 300
     * covers 15% of each axis.
     */
    private static final int FOCUS_AREA_SIZE= 300;
    private ProgressDialog progDialogClone;

    /**
     * Null until createFolder runs; done() and ClonePic append file names directly to it, relying
     * on its trailing "/".
     */
    private String carptTellafen;    //Guarda la ruta de la carpeta tellafen

    private String rutaBase;

    /**
     * Request code for the gallery picker, matched again in onActivityResult.
     */
    private static int SELECT_PICTURE = 2;

    private static final String TAG = "media";  //string que se usa para identificar el log

    /**
     * JPEG bytes of the most recent shot, written by the JPEG callback just before done() decodes
     * them.
     */
    private byte[] tempdata;

    /**
     * True only when the launching intent carried a non-zero amigoPrevio, which is then forwarded
     * to Edit_Image.
     */
    private boolean previo = false;
    private long amigoPrevio = 0;

    //progresdialog
    private ProgressDialog progDialogPreview = null;

    /**
     * Created during construction on the main thread, so the Runnable posted in onResume runs on
     * the UI thread and may touch views.
     */
    private Handler mUIThreadHandler = new Handler();

    private funciones_generales funciones = new funciones_generales();
    //**********************************************************************************************VARIABLES

    //**********************************************************************************************FUNCION onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forzar que la orientación de la aplicación sea horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Bundle.getLong returns 0 for a missing key, so without the extra previo stays false.
        if(getIntent().getExtras()!=null){
            this.amigoPrevio = getIntent().getExtras().getLong("amigoPrevio");
            if(amigoPrevio!=0){
                this.previo = true;
            }
        }

        setContentView(R.layout.main_camara);

        // Showing and at once dismissing builds the dialog, so later show() and cancel() calls on
        // the field always have an instance to work on.
        progDialogPreview =  ProgressDialog.show(this, "", " Guardando Foto", true);
        progDialogPreview.dismiss();

        // Sets carptTellafen before any shot or pick can need it.
        createFolder(); //crear la carpeta tellafen

        mySurfaceView = (SurfaceView)findViewById(R.id.surfaceCamera);
        mySurfaceHolder = mySurfaceView.getHolder();
        // The camera is not opened here; surfaceChanged opens it, because setPreviewDisplay needs
        // a surface that already exists.
        mySurfaceHolder.addCallback(surfaceCallback);
        // Push buffers are required for camera preview on old Android releases; newer releases
        // ignore the call.
        mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        myInflater = LayoutInflater.from(this);
        // The overlay layout is added as a second full-screen layer above the preview layout.
        View overView = myInflater.inflate(R.layout.main_camera_segunda_capa, null);
        this.addContentView(overView, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
    }
    //**********************************************************************************************FUNCION onCreate

    //**********************************************************************************************FUNCION AL CAMBIAR DE ACTIVITY
    protected void onResume(){
        super.onResume();

        // Views are looked up and listeners attached 1000 ms after each resume, so taps in that
        // first second do nothing; each resume replaces the previous listeners.
        mUIThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reticulaView  = (LinearLayout)findViewById(R.id.layoutReticula);
                reticulaCamera = (ImageButton) findViewById(R.id.btnShowReticula);
                flash = (ImageButton) findViewById(R.id.btn_flash);
                CamRotate = (ImageButton) findViewById(R.id.rotateBtn);
                takePicture = (ImageButton) findViewById(R.id.takePicBtn);
                galeriaCamara = (ImageButton)findViewById(R.id.openGalleryCamara);

                //**************************************ABRE LA APP DE LA GALERIA PARA ESCOGER UNA FOTO
                galeriaCamara.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        int code = SELECT_PICTURE;
                        // Creating the folder sets carptTellafen, which ClonePic needs as the
                        // destination of the copy.
                        createFolder();

                        intent.putExtra("volume", carptTellafen);
                        // The pick comes back through onActivityResult with SELECT_PICTURE as its
                        // request code.
                        startActivityForResult(intent, code);
                    }

                });
                //**************************************ABRE LA APP DE LA GALERIA PARA ESCOGER UNA FOTO

                //**************************************AGREGA LAS CUADRICULAS DE LA CAMARA SOBRE EL CONTENEDOR QUE TIENE LA IMAGEN DE LA CAMARA
                reticulaCamera.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only GONE switches the grid to VISIBLE; any other state, INVISIBLE
                        // included, switches it to GONE.
                        if(reticulaView.getVisibility()==View.GONE){
                            reticulaView.setVisibility(View.VISIBLE);
                        }else{
                            reticulaView.setVisibility(View.GONE);
                        }
                    }
                });
                //**************************************AGREGA LAS CUADRICULAS DE LA CAMARA SOBRE EL CONTENEDOR QUE TIENE LA IMAGEN DE LA CAMARA

                //**************************************TOMA LA FOTO CON CALLBACKS
                takePicture.setOnClickListener(new View.OnClickListener() {

                    // The shutter and raw callbacks do nothing; only myJpeg acts on the capture.
                    ShutterCallback myShutterCallback = new ShutterCallback(){

                        @Override
                        public void onShutter() {
                        }
                    };

                    PictureCallback myPictureCallback = new PictureCallback(){

                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                        }
                    };

                    // Receives the compressed JPEG; when data is null nothing is stored or saved.
                    PictureCallback myJpeg = new PictureCallback() {

                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            if (data != null) {

                                tempdata=data;

                                //**************GUARDA LA FOTO TOMADA

                                try {
                                    // An IOException can only come from the out-of-memory retry in
                                    // done(); it is printed and the shot is dropped.
                                    done();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }};

                    @Override
                    public void onClick(View v) {
                        // Shown before capture and cancelled only in ClonePic.onPostExecute, so it
                        // covers decoding, saving, scanning and copying.
                        progDialogPreview.show();
                        // Android stops the preview when takePicture is called.
                        myCamera.takePicture(myShutterCallback,
                                myPictureCallback, myJpeg);
                    }});
                //**************************************TOMA LA FOTO CON CALLBACKS

                numberOfCamera = Camera.getNumberOfCameras();
                // With a single camera the rotate button is hidden, since openFrontFacingCamera
                // would ask for camera index 1.
                if(numberOfCamera == 1){
                    CamRotate.setVisibility(View.GONE);
                }

                //**************************************BOTON ROTAR CAMARA
                CamRotate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips camId and reopens the camera on the same surface.
                        openFrontFacingCamera();
                    }
                });
                //**************************************BOTON ROTAR CAMARA

                //**************************************BOTON FLASH

                //Verificando si el dispositivo tiene flash
                boolean hasFlash = getApplicationContext().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                // FEATURE_CAMERA_FLASH is checked once for the device as a whole, not for the
                // camera that is currently active.
                if (!hasFlash) {
                    // Si el dispositivo NO tiene flash
                    // ocultamos el boton
                    flash.setVisibility(View.GONE);
                }else{

                    flash.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click rereads the current camera's parameters, so preview size
                            // and focus set in openCamera are kept while only the flash mode
                            // changes.
                            if(isFlashOn==false){
                                parameters = myCamera.getParameters();
                                parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                                myCamera.setParameters(parameters);
                                flash.setImageResource(R.drawable.ic_flash_wt);
                                isFlashOn=true;
                            }else{
                                parameters = myCamera.getParameters();
                                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                                myCamera.setParameters(parameters);
                                flash.setImageResource(R.drawable.ic_flash_des_wt);
                                isFlashOn=false;
                            }
                        }
                    });
                }
            }
        }, 1000);

    }
    //**********************************************************************************************FUNCION AL CAMBIAR DE ACTIVITY

    //**********************************************************************************************FUNCIONES DE LA CAMARA
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback(){
        // Nothing is opened when the surface is created; surfaceChanged, which follows it, does
        // the opening.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        };

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // surfaceChanged can run more than once; each time openCamera first releases any open
            // camera and then opens camId again.
            openCamera(camId);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing the camera when the surface goes away lets other apps use it, and the null
            // keeps openCamera from releasing it a second time.
            if(myPreviewRunning){
                myCamera.stopPreview();
                myCamera.release();
                myCamera = null;
                myPreviewRunning = false;
            }
        }
    };

    /**
     * Decodes tempdata to a full bitmap, writes it as a quality 90 JPEG named from the current
     * time, recycles the bitmap, and has the media scanner index the file so ClonePic gets a
     * content uri.
     */
    void done() throws IOException{

        // tempdata must hold the bytes of the current shot, which the JPEG callback guarantees by
        // setting it just before the call.
        Bitmap bm = BitmapFactory.decodeByteArray(tempdata,0, tempdata.length);

        //**************NOMBRE DE LA FOTO CON LA FECHA ACTUAL
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has one-second resolution, so two shots within the same second write to the
        // same file.
        String date = dateFormat.format(new Date() );
        String photoCode = "tellafen_" + date;
        //**************NOMBRE DE LA FOTO CON LA FECHA ACTUAL

        try {
            OutputStream out = new FileOutputStream(carptTellafen + photoCode + ".jpg");
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();

        }catch (OutOfMemoryError mem){
        	// On OutOfMemoryError the same file is reopened, which truncates it, and written again
        	// at quality 85; an IOException here leaves done() before the scan.
        	OutputStream out = new FileOutputStream(carptTellafen + photoCode + ".jpg");
            bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        	Log.e("EWN", "Out of memory error catched");
        }

        // The first recycle() sets isRecycled, so the loop runs once and frees the pixel memory
        // before the scan.
        while(bm.isRecycled()==false){
            bm.recycle();
        }

        //**************BUSCA EN LA GALERIA LA FOTO QUE SE ACABA DE GUARDAR
        MediaScannerConnection.scanFile(this, new String[] {carptTellafen + photoCode + ".jpg"} , null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // uri is the media store entry of the saved file, or null if the scan failed.
                    public void onScanCompleted(String path, Uri uri) {
                        new ClonePic().execute(uri);
                    }
                });
        //**************BUSCA EN LA GALERIA LA FOTO QUE SE ACABA DE GUARDAR
    }


    /**
     * Reads only the bounds, computes a sample size from them, and decodes once with it; any
     * exception yields null. A null result makes compress in ClonePic throw, and its catch turns
     * that into an empty result.
     */
    private Bitmap getDownsampledBitmap(Uri uri, int targetWidth, int targetHeight) {
        Bitmap bitmap = null; 

        try {
            BitmapFactory.Options outDimens = getBitmapDimensions(uri);

            int sampleSize = calculateSampleSize(outDimens.outWidth, outDimens.outHeight, targetWidth, targetHeight);

            bitmap = downsampleBitmap(uri, sampleSize);
        } catch (Exception e) {
            //handle the error as needed
        }

        return bitmap;
    }

    /**
     * Opens its own stream and closes it, so downsampleBitmap has to reopen the uri for the real
     * decode.
     */
    private BitmapFactory.Options getBitmapDimensions(Uri uri) throws FileNotFoundException, IOException{
        BitmapFactory.Options outDimens = new BitmapFactory.Options();
        outDimens.inJustDecodeBounds = true; // the decoder will return null (no Bitmap), but the dimensions of the image will be in outDimens
        InputStream is = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is,null,outDimens);
        is.close();

        return outDimens;
    }

    /**
     * Returns 8 only when the image fits both targets; otherwise it takes the smaller of the two
     * rounded size ratios. Example: 4000x3000 against 1697x1131 gives round(2.357)=2 and
     * round(2.652)=3, so 2, and BitmapFactory decodes about 2000x1500. A 2000 px width against
     * 1697 rounds 1.18 down to 1, which means no reduction.
     */
    private int calculateSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int inSampleSize = 1 << 3; // 1 shifted 3 times, or 8 decimal

        if (height > targetHeight || width > targetWidth) {

            int halfHeight = Math.round((float)height / (float)targetHeight);
            int halfWidth = Math.round((float)width / (float)targetWidth);

            // Taking the smaller factor keeps the larger decoded size, so the side with the bigger
            // ratio can stay above its target.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

        }

        return inSampleSize;
    }

    /**
     * Decodes the full image with inSampleSize set; BitmapFactory rounds the sample size down to a
     * power of two.
     */
    private Bitmap downsampleBitmap(Uri uri, int sampleSize) throws FileNotFoundException, IOException{
        Bitmap bitmap = null;
        BitmapFactory.Options outBitmap = new BitmapFactory.Options();
        outBitmap.inJustDecodeBounds = false; // the decoder will return a bitmap
        outBitmap.inSampleSize = sampleSize;

        InputStream is = getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(is, null, outBitmap);
        return bitmap;
    }

    /**
     * Background task that turns one image uri into a size-limited JPEG copy in carptTellafen.
     * doInBackground returns the copy's name without folder or extension, or "" on failure, and
     * onPostExecute scans that file and opens Edit_Image.
     */
    private class ClonePic extends AsyncTask<Uri, Void, String>{
        /**
         * Reused for the bounds pass and for the fallback decode.
         */
        InputStream is;
        /**
         * Bitmap to be written; it is recycled right after the copy is saved.
         */
        private Bitmap finalbm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // May already be showing from the shutter button; showing it again covers gallery
            // picks as well.
            progDialogPreview.show();
        }

        @Override
        protected String doInBackground(Uri... params) {

            String code = "";

            Uri data = null;

            // Only the first uri passed to execute is used.
            data = params[0];

            try{

                Bitmap bm;

                Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                is = getContentResolver().openInputStream(data);
                // Bounds-only decode: it fills outWidth and outHeight without allocating pixels,
                // and both are -1 when the stream cannot be decoded.
                BitmapFactory.decodeStream(new BufferedInputStream(is), null, options);

                Log.d("tamano imagen", options.outWidth + " " + options.outHeight);

                // Images within 1697x1131 are decoded at full size. For example, 1600x1000 takes
                // this branch, 3000x1000 takes the width branch and 1500x2000 takes the height
                // branch.
                if(options.outWidth<=1697 && options.outHeight<=1131) {
                    try{
                        //Descompresion de imagen
                        bm = BitmapFactory.decodeFile(getPath(data));
                        finalbm = bm;
                    }catch (NullPointerException e){
                        options.inJustDecodeBounds = false;
                        is = getContentResolver().openInputStream(data);
                        bm = BitmapFactory.decodeStream(new BufferedInputStream(is), null, options);
                        finalbm = bm;
                    }

                } else {
                    // Width is tested first, so when both sides exceed their limits the width
                    // target of 1697 is used and the height target comes from funciones.getScala.
                    if( options.outWidth>1697){
                        finalbm = getDownsampledBitmap(data, 1697, funciones.getScala(options.outWidth, options.outHeight, 1));
                    } else if(options.outHeight>1131){
                        finalbm = getDownsampledBitmap(data,funciones.getScala(options.outWidth, options.outHeight,2), 1131);
                    }
                }

                try {

                    //**************NOMBRE DE LA FOTO CON LA FECHA ACTUAL
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String date = dateFormat.format(new Date() );
                    // The copy is named with a "~tellafen_" prefix, so it never shares a name with a
                    // camera shot saved by done() as "tellafen_".
                    String photoCode = "~tellafen_" + date;
                    //**************NOMBRE DE LA FOTO CON LA FECHA ACTUAL

                    try{
                        // The copy goes into the same folder as camera shots, at JPEG quality 90.
                        FileOutputStream outClone = new FileOutputStream(carptTellafen + photoCode + ".jpg");

                        finalbm.compress(Bitmap.CompressFormat.JPEG, 90, outClone);
                        outClone.flush();
                        outClone.close();

                        finalbm.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return code;
                    }catch (OutOfMemoryError mem){

                        FileOutputStream outClone = new FileOutputStream(carptTellafen + photoCode + ".jpg");

                        finalbm.compress(Bitmap.CompressFormat.JPEG, 85, outClone);
                        outClone.flush();
                        outClone.close();
                        finalbm.recycle();
                        Log.e("EWN", "Out of memory error catched");
                    }

                    // Reached only after one of the two writes completed; onPostExecute rebuilds
                    // the full path from this name.
                    code = photoCode;
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }catch (OutOfMemoryError mem){
                // An OutOfMemoryError anywhere in decoding leaves code as "", and the toast is
                // posted to the UI thread because a background thread may not show it.
                mem.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CameraActivity.this, "La imagen es demaciado grande", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return code;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // An empty result means no copy was written, so the dialog is just cancelled and the
            // camera screen stays.
            if(!s.equals("")){

                //**************BUSCA EN LA GALERIA LA FOTO QUE SE ACABA DE GUARDAR
                MediaScannerConnection.scanFile(CameraActivity.this, new String[]{
                                carptTellafen + s + ".jpg"},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            // uri is the media store entry of the copy, or null if the scan
                            // failed; path is the absolute file path that was scanned.
                            public void onScanCompleted(String path, Uri uri) {
                                //Empaqueta los datos y los envía a la otra activity
                                Intent sendImg = new Intent(CameraActivity.this, Edit_Image.class);
                                sendImg.putExtra("desdeGaleria", uri);
                                sendImg.putExtra("pathData", path);
                                sendImg.putExtra("eraseAfter", true);

                                if(previo){
                                    sendImg.putExtra("amigoPrevio", amigoPrevio);
                                }

                                CameraActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                progDialogPreview.cancel();

                                startActivity(sendImg);
                                // Finishing sends onPause down its isFinishing branch, which
                                // releases the camera, and back from Edit_Image does not return
                                // here.
                                finish();
                            }
                        });
                //**************BUSCA EN LA GALERIA LA FOTO QUE SE ACABA DE GUARDAR
            } else {

                progDialogPreview.cancel();

            }
        }
    }

    void createFolder(){

        // mkdir creates only the last level, so Pictures must already exist. carptTellafen ends in
        // "/" so file names can be appended directly.
        File carpetaArchivo = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES), "/tellafen");

        // Calling this again, from onCreate and from each gallery click, only resets carptTellafen
        // to the same path.
        if(!carpetaArchivo.exists()){
            carpetaArchivo.mkdir();
        }

        carptTellafen = carpetaArchivo.getAbsolutePath()+"/";

    }

    /**
     * Looks up the DATA column of the uri's media store row and returns its file path; ClonePic
     * feeds it to decodeFile and onActivityResult puts it in an error toast.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Moves to the single row the uri is expected to match before reading the column.
        cursor.moveToFirst();
        String pathReturn = cursor.getString(column_index);
        cursor.close();

        return pathReturn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled picker leaves the camera running unchanged.
        if (resultCode == RESULT_OK) {

            Uri selectedImage = null;

            if (requestCode == SELECT_PICTURE) {
                // A result without a uri picks nothing, and leaves the camera as it is.
                if(data!=null && data.getData()!=null){
                    // data.getData() is already known to be non-null, so the loop body runs once:
                    // it sleeps 100 ms, assigns the uri and exits.
                    while (selectedImage == null) {
                        try {
                            Thread.sleep(100);
                            selectedImage = data.getData();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // comprueba que la imagen se puede abrir
                        getContentResolver().openInputStream(selectedImage);

                        // Gallery picks go through the same copy-and-edit path as camera shots.
                        new ClonePic().execute(selectedImage);

                    }catch (OutOfMemoryError mem){

                        mem.printStackTrace();
                        Toast.makeText(CameraActivity.this, "La imagen es demaciado grande", Toast.LENGTH_LONG).show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                        // The path shown comes from getPath on the same uri that could not be
                        // opened.
                        Toast.makeText(CameraActivity.this, "Imagen invalida (la ruta " + getPath(selectedImage) + " es incorrecta o no existe)", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } 
    }

    //**********************************************************************************************FUNCIONES DE LA CAMARA

    //**********************************************************************************************FUNCION AL SALIR DE LA ACTIVITY
    @Override  
    public void onPause()  
    {  
        super.onPause();
        // The camera is released here only when the activity is finishing; otherwise release is
        // left to surfaceDestroyed as the surface goes away.
        if(isFinishing()){
            if(myPreviewRunning){
                myCamera.stopPreview();
                myCamera.release();
                myCamera = null;
                myPreviewRunning = false;
            }
            // Slide transition for leaving this screen, the reverse of the one used when opening
            // Edit_Image.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
    //**********************************************************************************************FUNCION AL SALIR DE LA ACTIVITY

    //**********************************************************************************************INICIA LA CAMARA
    private void openCamera(int camera){

        try{
            // A camera can be held by only one client, so any running preview is stopped and
            // released before a new one is opened.
            if (myPreviewRunning) {
                myCamera.stopPreview();
                myCamera.release();
                myCamera = null;
                myPreviewRunning = false;
            }

            // Covers a camera that is still held though no preview started, for example when an
            // earlier call failed after Camera.open.
            if (myCamera != null) {
                myCamera.lock();
                myCamera.release();
                myCamera = null;
            }

            try {
                // open the camera
                myCamera = Camera.open(camera);
            } catch (RuntimeException e) {
                // Something bad happened
                try{
                    // myCamera is normally null at this point, and the resulting
                    // NullPointerException is swallowed.
                    myCamera.lock();
                    myCamera.release();
                }catch (NullPointerException npe){
                }
                myCamera = null;
                myCamera = Camera.open();

            }

            parameters = myCamera.getParameters();
            parameters.setFocusMode("auto");

            try {
                // Only stores the values; if the camera does not support 1280x720, setParameters
                // below throws and rejects the whole set, focus mode included.
                parameters.setPreviewSize(1280, 720);

            } catch (RuntimeException e) {
                // Something bad happened
                Log.d(TAG, "failed to set parameters");
                e.printStackTrace();
            }

            try {
                myCamera.setParameters(parameters);
            } catch (RuntimeException e) {
                // Something bad happened
                Log.d(TAG, "failed to set parameters");
                e.printStackTrace();
            }  

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                parameters.setFocusMode("auto");
            } else {
                // On newer releases, a tap on the preview starts focusing on the touched spot;
                // only ACTION_DOWN triggers it, and returning true consumes the whole gesture.
                mySurfaceView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            focusOnTouch(event);
                        }
                        return true;
                    }
                });

            }


            // An IOException from attaching the holder is caught by the outer catch, which leaves
            // myPreviewRunning false.
            myCamera.setPreviewDisplay(mySurfaceHolder);
            myCamera.startPreview();
            myPreviewRunning = true;

        }catch(IOException e){}

    }  
    //********************************************************************************************** INICIA LA CAMARA

    //**********************************************************************************************FUNCIONES DE FOCO Y ENFOQUE CON LA CAMARA
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void focusOnTouch(MotionEvent event) {
        // The null check covers taps that arrive after the camera has been released.
        if (myCamera != null ) {

            Camera.Parameters parameters = myCamera.getParameters();
            // When the camera reports metering areas, a single area around the touch with weight
            // 100 (of the allowed 1..1000) is set as the focus area before autofocus; otherwise
            // autofocus runs with the camera's own area.
            if (parameters.getMaxNumMeteringAreas() > 0){
                Rect rect = calculateFocusArea(event.getX(), event.getY());

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(rect, 100));
                parameters.setFocusAreas(meteringAreas);

                try {
                    myCamera.setParameters(parameters);
                } catch (RuntimeException e) {
                    // Something bad happened
                    Log.d(TAG, "failed to set parameters");
                    e.printStackTrace();
                }  

                // The autofocus result is only logged, and no picture is taken from this callback.
                myCamera.autoFocus(mAutoFocusTakePictureCallback);
            }else {
                myCamera.autoFocus(mAutoFocusTakePictureCallback);

            }
        }
    }

    private Rect calculateFocusArea(float x, float y) {
        // Maps the touch into the camera's -1000..1000 space. Example: x=960 on a 1280 px wide
        // view gives 0.75*2000-1000=500, which clamp turns into left 350, so the rectangle spans
        // 350..650, centred on the touch.
        int left = clamp(Float.valueOf((x / mySurfaceView.getWidth()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        int top = clamp(Float.valueOf((y / mySurfaceView.getHeight()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    /**
     * Returns the left or top edge of a square of size focusAreaSize centred on the coordinate.
     * Example: -1000 fails the bound check (1000+150>1000) and gives -850.
     */
    private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        if (Math.abs(touchCoordinateInCameraReper)+focusAreaSize/2>1000){
            if (touchCoordinateInCameraReper>0){
                result = 1000 - focusAreaSize/2;
            } else {
                result = -1000 + focusAreaSize/2;
            }
        } else{
            result = touchCoordinateInCameraReper - focusAreaSize/2;
        }
        return result;
    }

    /**
     * Reports only success or failure to the log; nothing else depends on the focus result.
     */
    private Camera.AutoFocusCallback mAutoFocusTakePictureCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                Log.i("tap_to_focus","success!");
            } else {
                Log.i("tap_to_focus","fail!");
            }
        }
    };
    //**********************************************************************************************FUNCIONES DE FOCO Y ENFOQUE CON LA CAMARA

    //**********************************************************************************************FUNCION INICIA CAMARA FRONTAL Y VUELVE A TRASERA
    public void openFrontFacingCamera()
    {
        // Toggles camId between 0 and 1 and reopens the camera on the existing surface; any other
        // value of camId would do nothing, but only 0 and 1 are ever assigned.
        switch(camId){
            case 0:
                camId = 1;
                openCamera(camId);
                break;

            case 1:
                camId = 0;
                openCamera(camId);
                break;
        }
    }
    //**********************************************************************************************FUNCION INICIA CAMARA FRONTAL Y VUELVE A TRASERA
}
