/*
 * Shows a two-button dialog that either starts the camera or opens the image picker. The resulting
 * file path goes to other components through a local broadcast with action "refresh" and extra
 * "path". The camera is started one of three ways, depending on API level: a MediaStore content
 * Uri on API 24 and up, a file Uri after a runtime permission prompt on API 23, or a MediaStore
 * insert with no prompt below 23. The fields _path and photoUri are set before each launch and
 * read back in onActivityResult. There, request code 201 means the file path is already known, and
 * 202 means it must be looked up through MediaStore.
 */
package com.renvoto.xiangguoedu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.functions.Action1;

public class TakePhotoDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Output target handed to the camera. It is read back in onActivityResult when a 202 result
     * comes with no data Intent.
     */
    private Uri photoUri;
    private TakePhotoListener takePhotoListener;

    public void setTakePhotoListener(TakePhotoListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    /**
     * Absolute path of the file created for the current capture. The 201 result branch reads only
     * this field, so it must be set before that result arrives. It stays empty until a capture
     * starts.
     */
    private String _path="";
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    doTakePhotoIn7();
                }else {
                    takePhoto();
                }
                break;
            case R.id.select:
                selectPhoto();
                break;
        }
    }


    /**
     * Asks for camera and storage-read permission and creates an empty timestamped JPEG in the
     * external-storage folder "xiangguo". It then registers that file in MediaStore by its path
     * and starts the camera with the returned content Uri under request code 201.
     */
    private void doTakePhotoIn7() {
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {//权限授予成功
                                    try {
                                        // Names have one-second resolution, so two captures in the
                                        // same second map to the same file, and the older one is
                                        // deleted just below.
                                        String filename = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
                                        File outImage = new File(Environment.getExternalStorageDirectory(),
                                                "xiangguo");
                                        if (!outImage.exists())
                                        {
                                            outImage.mkdirs();
                                        }
                                        File photo = new File(outImage, filename+".jpg");
                                        if(photo.exists())
                                        {
                                            photo.delete();
                                        }
                                        try {
                                            photo.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        _path=photo.getAbsolutePath();

                                        // The DATA column ties the new MediaStore row to the file
                                        // just created, so whatever the camera writes through the
                                        // content Uri ends up at _path.
                                        ContentValues contentValues = new ContentValues(1);
                                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                                        contentValues.put(MediaStore.Images.Media.DATA, _path);
                                        photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // These grants let the camera app read and write the
                                        // content Uri without holding storage permission itself.
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if(photoUri != null){
                                            //指定图片输出地址
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
                                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                        }
                                        // Code 201 sends the result to the branch that rotates and
                                        // then broadcasts _path.
                                        startActivityForResult(intent,201);
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.i("permissions","android.permission.WRITE_EXTERNAL_STORAGE："+"获取失败");
                                }
                            }
                        }
                );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, so this has to
        // run ahead of inflating and returning the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated with a null parent, so the root element's layout params are not
        // applied; onStart sizes the window instead.
        return inflater.inflate(R.layout.take_photo_dialog, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Full screen width and a fixed height of 400 pixels, not dp, so the visible height
            // changes with screen density.
            dialog.getWindow().setLayout(dm.widthPixels, 400);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because getView() returns the inflated view only after
        // onCreateView has finished.
        initComponent();
    }

    protected void initComponent() {
        getView().findViewById(R.id.take).setOnClickListener(this);
        getView().findViewById(R.id.select).setOnClickListener(this);
    }

    private void selectPhoto() {
        // The result returns as 202 and is turned into a file path through the MediaStore DATA
        // column.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 202);
    }

    /**
     * Camera launch for API levels below 24, done only when external storage is mounted.
     */
    private void takePhoto() {

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            String filename = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.TITLE, filename);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                RxPermissions.getInstance(getActivity())
                        .request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(
                                new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {//权限授予成功
                                            Log.i("permissions：","android.permission.WRITE_EXTERNAL_STORAGE："+"获取成功");
                                            File outImage = new File(Environment.getExternalStorageDirectory(),
                                                    "xiangguo");
                                            if (!outImage.exists())
                                            {
                                                outImage.mkdirs();
                                            }
                                            File photo = new File(outImage, filename+".jpg");
                                            if(photo.exists())
                                            {
                                                photo.delete();
                                            }
                                            try {
                                                photo.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            _path=photo.getAbsolutePath();

                                            // The photo is written straight to _path, so the
                                            // result uses 201 and skips the MediaStore lookup.
                                            photoUri = Uri.fromFile(photo);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                            startActivityForResult(intent, 201);
                                        } else {
                                            Log.i("permissions","android.permission.WRITE_EXTERNAL_STORAGE："+"获取失败");
                                        }
                                    }
                                }
                        );
            }else {
                // Below API 23 no runtime prompt is needed. The row gets a title and JPEG MIME
                // type, and the result uses 202 so onActivityResult can recover the file path from
                // this Uri.
                photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 202);
            }
        } else {
            Toast.makeText(getActivity(), "内存卡不存在!", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel or failure nothing happens: the dialog stays open and no broadcast is sent.
        // Only RESULT_OK dismisses it.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 202:
                    // A camera started with EXTRA_OUTPUT may return a null Intent, and then the
                    // Uri it was given (photoUri) is queried instead. For a gallery pick,
                    // data.getData() is the chosen image.
                    Uri uri = data == null ? photoUri : data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor =getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                    // An empty cursor gives null. Then no broadcast is sent, though the dialog is
                    // still dismissed below.
                    String imagePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                    cursor.close();
        Log.d("imagePath:" ,"" + imagePath);
                    if (imagePath != null) {
                        send(imagePath);
                    }
                    break;
                case 201:
                    // Returns 0 when the EXIF tag is absent, normal or unreadable, so the file is
                    // rewritten only for 90, 180 or 270 degrees.
                    int degree = readPictureDegree(_path);
                    Bitmap bitmap=null;
                    if(degree>0)
                    {
                        try {
                            FileInputStream in = new FileInputStream(_path);
                            // Decodes the full-size image into memory in one go.
                            bitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            // For example, a 4000x3000 photo tagged 90 becomes a 3000x4000 bitmap.
                            bitmap=rotaingImageView(degree, bitmap);
                            File file = new File(_path);
                            if (file.exists()) {
                                file.delete();
                            }
                            // The rotated image is written as PNG under the same .jpg name. The
                            // quality argument 0 has no effect on lossless PNG, and the new file
                            // carries no EXIF orientation, so it is not rotated again later.
                            FileOutputStream out = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                                out.flush();
                            } finally {
                                out.close();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Sent whether or not rotation ran. If rotation throws, the file at _path is
                    // sent as it is.
                    send(_path);
                    break;
            }
            dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 读取照片exif信息中的旋转角度
    public static int readPictureDegree(String path) {
        // Flip and transpose orientations, and any other value, fall through and keep 0, so only
        // plain rotations are reported. An IOException, such as from a missing file, also gives 0.
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    //旋转照片
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Builds a new bitmap sized to the rotated bounds, with filtering on for smoother edges.
        // The input bitmap is not modified.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    private void send(String path)
    {
        // Only receivers registered with LocalBroadcastManager in this process for the action
        // "refresh" get the path.
        Intent intent=new Intent("refresh");
        intent.putExtra("path",path);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
    public interface TakePhotoListener {
        void onSuccess(String path);
        void onLoading();
        void onError(String err);
    }
}
