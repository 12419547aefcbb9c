// Stand-in for GalleryFinal, which no registry here serves. Its crop screen is not rebuilt:
// openCrop hands the photo at the given path straight back as the crop's result.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.Collections;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openCrop(int requestCode, String photoPath, OnHanlderResultCallback callback) {
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(photoPath);
        // Calls back before openCrop returns, whereas the real library calls back after its crop
        // screen closes.
        callback.onHanlderSuccess(requestCode, Collections.singletonList(photo));
    }
}
