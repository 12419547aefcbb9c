/*
 * Handles GalleryFinal picker results by opening the crop screen on the first picked photo. It
 * then reads the cropped file, Base64-encodes it and POSTs it as JSON through
 * HttpUtil.httpPostJson. Constant.IS_PRODUCT chooses both the endpoint and the value of the cases
 * field. The token is read from shared preferences through the stored Context. A successful
 * response body is handed as a string to the React Native Callback, and the failure paths shown
 * return without invoking it.
 */
package com.zalvaro.zalvaro.util;

import android.content.Context;
import android.util.Base64;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.facebook.react.bridge.Callback;
import com.zalvaro.zalvaro.constant.Constant;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerListener implements GalleryFinal.OnHanlderResultCallback {
    private Context mContext;
    private Callback mCallback;

    /**
     * This request code is passed to openCrop for the crop step.
     */
    private final int REQUEST_CODE_EDIT = 1003;

    public ImagePickerListener(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;

    }
    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
        if ( resultList != null ) {
            // Only the first picked photo is cropped, however many were returned.
            GalleryFinal.openCrop(REQUEST_CODE_EDIT, resultList.get(0).getPhotoPath(), new GalleryFinal.OnHanlderResultCallback() {
                @Override
                public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
                    if ( photoList != null ){
                        postImage( photoList.get(0).getPhotoPath());
                    }
                }

                @Override
                public void onHanlderFailure(int requestCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }

    public void postImage(String photoPath){
        // A null result means the file could not be read, so no upload is made.
        String base64image = imageToBase64( photoPath );
        if ( base64image == null ) {
            return;
        }

        Map<String,String> params = new HashMap<String, String>();
        params.put( "base64Str", base64image );
        // roleType, bizType and fileName are the same for every upload, and only base64Str and
        // cases vary.
        params.put( "roleType", "C" );
        params.put( "bizType", "1" );
        params.put( "fileName", "a.jpg" );
        params.put( "cases", Constant.IS_PRODUCT?"product":"test");

        String url = Constant.REMOTE_HOST;
        String token = SharedPrefsUtil.getString( mContext, Constant.TOKEN  );
        // With IS_PRODUCT true the URL becomes REMOTE_HOST followed by
        // /zalvaro/rest/utils/manage/upload, and otherwise it ends in the oss path.
        String api = Constant.IS_PRODUCT ? "/zalvaro/rest/utils/manage/upload" : "/zalvaro/rest/oss/manage/upload";
        url = url +api;
        HttpUtil.httpPostJson( url , params, token, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads and consumes the body, while the else branch closes it so the
                // response is released. A React Native Callback can be invoked only once.
                if(response.isSuccessful()) {
                    String responseBody = response.body().string();
                    mCallback.invoke( responseBody);
                } else {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Reads the whole file into a buffer sized by available() and encodes it with Base64.DEFAULT,
     * which inserts line breaks. Returns null when opening or reading throws.
     */
    private String imageToBase64(String imageUrl){
        byte[] data = null;
        try {
            InputStream in = new FileInputStream( imageUrl);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString( data, Base64.DEFAULT );
    }
}
