/*
 * Lets the user pick a new circle or personal background, either from server material or from a
 * photo, and saves it on the server. onCreate requests the material list, and when it arrives the
 * success handler builds the grid adapter and its listeners. Tapping a material image sends its
 * path to the matching set call. The camera and album entries instead route the photo through
 * ClipImageActivity, upload the clipped file, and then make the same set call with the uploaded
 * URL. Both handlers are shared by all requests and dispatch on msg.what; a successful set returns
 * imagePath to the caller under CIRCLE_BG_BACK_URL and finishes.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.clipimage.ClipImageActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleBgSelectAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleBgSelectWithHeadAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.UploadFileinfo;
import com.welmerex.mos.workgroup.model.WorkGroupBackGroundMaterialThemeInfo;
import com.welmerex.mos.workgroup.response.GroupBackgroundMaterialResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.FileUtils;
import com.welmerex.util.GetImagePath;
import com.welmerex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.welmerex.mos.connect.Constants.WG_GROUP_BG_IMAGES_GET_OK;
import static com.welmerex.mos.connect.Constants.WG_GROUP_BG_SETIMG_GET_OK;
import static com.welmerex.mos.connect.Constants.WG_GROUP_USERBG_SETIMG_GET_OK;
import static com.welmerex.mos.connect.Constants.WG_MULTIFILESERVICE_FILE_UPLOAD_OK;

public class CircleBgSelectActivity extends BaseActivity {
    /**
     * Result key read by CircleBgEditActivity; it holds either a material image path or the
     * uploaded file URL.
     */
    public static final String CIRCLE_BG_BACK_URL = "circle_bg_back_url";
    public static final String CIRCLE_ID = "circle_id";
    private String editType;
    private String circleId;
    private CircleBgSelectWithHeadAdapter selectBgAdapter;
    private RecyclerView selectBgRV;
    /**
     * Replaced wholesale by the material fetch; the grid treats each entry as one full-width slot
     * followed by one cell per item in its groupImgs.
     */
    public List<WorkGroupBackGroundMaterialThemeInfo> list = new ArrayList<WorkGroupBackGroundMaterialThemeInfo>();
    public static String CIRCLE_FILE = "circle/";// 圈子相关的图片和附件
    /**
     * Path of the photo being captured or clipped, set when a capture or pick starts and read
     * again by startPhotoZoom and setPicToView.
     */
    private String IMAGE_FILE_LOCATION = null;
    private Uri imageUri = null;
    /**
     * Path of the chosen material image, or after an upload the full file URL; this is the value
     * returned to the caller.
     */
    private String imagePath;
    
    @Override
    public void initHandler(Message msg) {
    
    }
    
    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_circle_bg_select);
        findAllButton();
        showLeftBtnLayout();
        initButtonCallBack();
        selectBgRV = (RecyclerView) findViewById(R.id.mobark_rv_circle_select_bg);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the circle type reads a circle id; a user background needs none.
        Intent intent = getIntent();
        if (intent != null) {
            editType = intent.getStringExtra(CircleBgEditActivity.TYPE_EDIT_BG);
            if (CircleBgEditActivity.TYPE_CIRCLE_BG.equals(editType)) {
                circleId = intent.getStringExtra(CircleBgEditActivity.CIRCLE_ID);
            }
        }
        
        // The progress bar stays up until one of the two handlers receives the list response or an
        // error.
        showProgressBar();
        MAWorkGroupManager.getGroupBackgroundMaterialfromnet(requestSuccessHandler, requestErrorHandler);
        
    }
    
    /**
     * Called from the success handler once the list has arrived, so the adapter is built only with
     * the fetched groups.
     */
    public void initData() {
        selectBgAdapter = new CircleBgSelectWithHeadAdapter(CircleBgSelectActivity.this);
        
        selectBgAdapter.setData(list);
        // Three columns: header views and group title slots take the full row, and each image
        // takes one cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(CircleBgSelectActivity.this, 3);
        
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions after the headers are mapped into groups by subtracting each group's
                // size plus one for its title. With one header and groups of 2 and 4 images,
                // position 1 gives pos 0, a title, so span 3. Position 3 gives pos 2, and 2-1 < 2,
                // so span 1. Position 4 gives pos 3, which fails 2 < 2, so pos becomes 3-2-1 = 0
                // and the next group's title returns 3.
                if (position >= selectBgAdapter.getHeadViewCount()) {
                    int pos = position - selectBgAdapter.getHeadViewCount();
                    for (int i = 0; i < list.size(); i++) {
                        if(pos==0){
                            return 3;
                        }
                        if (pos - 1 < list.get(i).groupImgs.size()) {
                            return 1;
                        } 
                        pos = pos - list.get(i).groupImgs.size()-1;
                    }
                    // Positions past the last group fall back to a single cell.
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        
        selectBgRV.setLayoutManager(gridLayoutManager);
        selectBgRV.setAdapter(selectBgAdapter);
    }
    
    public void initEvent() {
        // Both branches strip the path with CircleUtils.getImagepathWithoutHead for the request,
        // while the unstripped imagePath is what the success handler returns.
        selectBgAdapter.setOnItemClickListener(new CircleBgSelectAdapter.onItemClickListener() {
            @Override
            public void onItemClickListner(View v, int groupPosition, int childPosition) {
                showProgressBar();
                // Stored before the request so that the set-success branch of
                // requestSuccessHandler can return it.
                imagePath=list.get(groupPosition).groupImgs.get(childPosition).imgPath;
                if (CircleBgEditActivity.TYPE_CIRCLE_BG.equals(editType)) {
                    
                    MAWorkGroupManager.groupBackgroundSetfornet(requestSuccessHandler, requestErrorHandler,
                            circleId, CircleUtils.getImagepathWithoutHead(imagePath));
                } else if (CircleBgEditActivity.TYPE_USER_BG.equals(editType)) {
                    MAWorkGroupManager.groupArticleBackgroundSetfornet(requestSuccessHandler, requestErrorHandler,
                            CircleUtils.getImagepathWithoutHead(imagePath));
                }

            }
        });
        selectBgAdapter.setOnCircleHeadClickListener(new CircleBgSelectWithHeadAdapter.OnCircleHeadClickListener() {
            @Override
            public void camera(View v) {
                // Each capture gets a fresh name of the form BgCover<millis>.jpg under the circle
                // folder, so earlier captures are not overwritten.
                IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE + "BgCover"
                        + System.currentTimeMillis() + ".jpg";

                File file = new File(AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE);
                // When the circle folder is missing, FileUtil.createFile is called with a
                // BgCover.jpg path inside it before the camera is pointed there.
                if (!file.exists()) {
                    // 如果不存在则创建
                    FileUtil.createFile(AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE
                            + "BgCover.jpg");
                }
               
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileUtils.getUriForFile(getApplicationContext(), new File(IMAGE_FILE_LOCATION));
                } else {
                    imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
                }
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                LockTask.cameraFlag = true; //拍照：设置自锁标识
                // Request 202: onActivityResult passes imageUri on to startPhotoZoom as a camera
                // image.
                startActivityForResult(intent, 202);
            }
            
            @Override
            public void album(View v) {
                IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE + "BgCover"
                        + System.currentTimeMillis() + ".jpg";

                File file = new File(AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE);
                if (!file.exists()) {
                    // 如果不存在则创建
                    FileUtil.createFile(AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE
                            + "BgCover.jpg");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileUtils.getUriForFile(getApplicationContext(), new File(IMAGE_FILE_LOCATION));
                } else {
                    imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
                }
                // On N and above the pick result comes back as request 205, and below it as 201;
                // both end in startPhotoZoom with the picked URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    Uri uri = FileProvider.getUriForFile(CircleBgSelectActivity.this, getApplication().getPackageName()
                            + ".fileProvider", new File(IMAGE_FILE_LOCATION));
                    // 设置输出文件的路径    
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    LockTask.cameraFlag = true; //拍照：设置自锁标识
                    startActivityForResult(intent, 205);
                } else {
                    Intent getImage = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    
                    // Below N the output extra points to BgCover.jpg in the external storage root,
                    // but the 201 branch uses only the URI returned in the result data.
                    getImage.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "BgCover.jpg")));
                    LockTask.cameraFlag = true; //拍照：设置自锁标识
                    startActivityForResult(getImage, 201);
                }
            }
        });
    }
    
    /**
     * Offers the same two sources as the grid header: item 0 runs the camera flow with request
     * 202, item 1 runs the album flow with request 205 or 201, and the sheet is dismissed after
     * either choice.
     */
    public void showCoverActionSheet() {
        final ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
        menuView.addItems(new String[]{Utils.getString(R.string.item_photo), Utils.getString(R.string.item_album)});
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            
            @Override
            public void onItemClick(int itemPosition) {
                
                IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE + "BgCover"
                        + System.currentTimeMillis() + ".jpg";
                File file = new File(AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE);
                if (!file.exists()) {
                    // 如果不存在则创建
                    FileUtil.createFile(AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE
                            + "BgCover.jpg");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileUtils.getUriForFile(getApplicationContext(), new File(IMAGE_FILE_LOCATION));
                } else {
                    imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
                }
                if (itemPosition == 0) {
                    
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    LockTask.cameraFlag = true; //拍照：设置自锁标识
                    startActivityForResult(intent, 202);
                } else if (itemPosition == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        Uri uri = FileProvider.getUriForFile(CircleBgSelectActivity.this, getApplication()
                                .getPackageName() + ".fileProvider", new File(IMAGE_FILE_LOCATION));
                        // 设置输出文件的路径    
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        LockTask.cameraFlag = true; //拍照：设置自锁标识
                        startActivityForResult(intent, 205);
                    } else {
                        Intent getImage = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        
                        getImage.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "BgCover.jpg")));
                        LockTask.cameraFlag = true; //拍照：设置自锁标识
                        startActivityForResult(getImage, 201);
                    }
                }
                menuView.dismissMenu();
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 200 for the clip result, 201 for the album below N, 202 for the camera,
        // 205 for the album on N and above.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200://裁剪页面返回时调用的
                // Needs a successful clip and an earlier capture or pick that set imageUri;
                // otherwise nothing is uploaded.
                if (resultCode == RESULT_OK && imageUri != null) {
                    setPicToView();//上传裁剪后的图片
                }
                break;
            case 201:
                if (resultCode == RESULT_OK && data != null) {
                    // A cancelled or empty pick does nothing.
                    startPhotoZoom(data.getData(), false);
                }
                break;
            // 从相机返回的数据  
            case 202:
                if (resultCode == RESULT_OK) {
                    // The camera returns no data here, so the photo is found through imageUri and
                    // IMAGE_FILE_LOCATION.
                    startPhotoZoom(imageUri, true);
                }
                break;
            case 205:

                File file;
                Uri uri1=null;
                // A null result or URI, as on cancel, skips clipping.
                if (data != null && data.getData() != null) {
                    uri1 = data.getData();
                    // URIs from the system or Google photo providers are resolved to a file path
                    // by GetImagePath and re-wrapped as this app's FileProvider URI; other URIs
                    // are passed on unchanged.
                    if (data.getData().toString().startsWith("content://com.android.providers")||data.getData().toString().startsWith("content://com.google.android.apps")) {
                        file = new File(GetImagePath.getPath(this, data.getData()));
                        uri1 = FileProvider.getUriForFile(this, getApplication().getPackageName() + ".fileProvider", file);
                    }
                    startPhotoZoom(uri1, false);
                }
                break;
        }
    }
    
    private void setPicToView() {
        // The clipped image is always uploaded under the fixed name BgCover.jpg: any old copy is
        // deleted and the time-stamped clip output is renamed onto it.
        File file = new File(AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE + "BgCover.jpg");

        if (file.exists()) {
            file.delete();
        }
        File file1 = new File(IMAGE_FILE_LOCATION);
        file1.renameTo(file);

        String path = AppConstant.getFileRootPath(CircleBgSelectActivity.this) + CIRCLE_FILE + "BgCover.jpg";
        // This local list shadows the imagePath field, so the field keeps its value until the
        // upload succeeds.
        ArrayList<String> imagePath = new ArrayList<String>();
        imagePath.add(path);
        com.welmerex.Logger.Log.e("setPicToView", path);

        showProgressBar();
        // Success arrives as WG_MULTIFILESERVICE_FILE_UPLOAD_OK, which then sets the background
        // with the uploaded URL.
        MAWorkGroupManager.groupMultiFileUploadfornet(requestSuccessHandler, requestErrorHandler, imagePath);

    }
    
    /**
     * Works out a local file path for uri and starts ClipImageActivity on it with request 200,
     * writing the clipped image to IMAGE_FILE_LOCATION. uri must not be null, since it is logged
     * and inspected even for camera input.
     */
    public void startPhotoZoom(Uri uri, boolean iscam) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);

        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(iscam ? FileUtils.getImageContentUri(this, IMAGE_FILE_LOCATION) : uri, "image/jpeg");
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + IMAGE_FILE_LOCATION));

            intent.putExtra("noFaceDetection", false);
        } else {
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        String inputpath=null;
        // Camera input is read from the known target file; picked input starts from the URI path
        // and is adjusted below.
        if (iscam) {
            inputpath = IMAGE_FILE_LOCATION;
        } else {
            inputpath = uri.getPath();
        }
        
        com.welmerex.pushsdk.utils.Log.d("uri = " + uri);
        com.welmerex.pushsdk.utils.Log.d("uri.toString() = " + uri.toString());
        com.welmerex.pushsdk.utils.Log.d("uri.getAuthority() = " + uri.getAuthority());
        com.welmerex.pushsdk.utils.Log.d("uri.getPath() = " + uri.getPath());
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and above, provider paths are mapped back to file system paths.
            // /external_storage_root/DCIM/a.jpg becomes the external storage directory plus
            // /DCIM/a.jpg. /raw//storage/x.jpg loses /raw/ to give /storage/x.jpg, and
            // /raw/storage/x.jpg loses /raw to give the same result.
            if(inputpath.startsWith("/external_storage_root")){
                inputpath = inputpath.replaceAll("/external_storage_root", Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            if(inputpath.startsWith("/raw")){
                if(inputpath.startsWith("/raw//")){
                    inputpath = inputpath.replaceFirst("/raw/", "");
                }else if(inputpath.startsWith("/raw/")){
                    inputpath = inputpath.replaceFirst("/raw", "");
                }
            }
        }
        
        // Media store URIs are looked up for their real path, which replaces the derived path only
        // when it is non-empty.
        if(uri.toString().startsWith("content://media/external/images/media")){
            String realpath = FileUtils.getRealPathFromUri(this, uri);
            if(!TextUtils.isEmpty(realpath)) {
                inputpath = realpath;
            }
        }

        // The clip output overwrites IMAGE_FILE_LOCATION, the file that setPicToView later renames
        // and uploads.
        ClipImageActivity.prepare().aspectX(2).aspectY(2).
                inputPath(inputpath).outputPath(IMAGE_FILE_LOCATION)
        .startForResult(this, 200);
    }
    
    /**
     * Shared by every request here; when msg.obj is present, it is shown as the error text.
     */
    private Handler requestErrorHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressBar();
            if (msg.obj != null) {
                showToast(msg.obj.toString());
            }
        }
    };
    
    private Handler requestSuccessHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // List loaded: the adapter and its listeners are created only here, so the grid has no
            // click handling before this point.
            if (msg.what == WG_GROUP_BG_IMAGES_GET_OK) { // 背景素材列表获取成功
                hideProgressBar();
                GroupBackgroundMaterialResponse result = (GroupBackgroundMaterialResponse) msg.obj;
                list = result.getWorkGroupBackGroundMaterialInf().wgBgImages;
                initData();
                initEvent();
            }else if(msg.what == WG_GROUP_USERBG_SETIMG_GET_OK){ // 背景设置成功
                hideProgressBar();
                Intent intent = new Intent();
                intent.putExtra(CIRCLE_BG_BACK_URL, imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }else if(msg.what == WG_GROUP_BG_SETIMG_GET_OK){ // 背景设置成功
                hideProgressBar();
                Intent intent = new Intent();
                intent.putExtra(CIRCLE_BG_BACK_URL, imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }else if(msg.what == WG_MULTIFILESERVICE_FILE_UPLOAD_OK) { // 图片上传成功
                List<UploadFileinfo> ufiles=(ArrayList<UploadFileinfo>)msg.obj;
                imagePath= Constants.WGFILEURL+ufiles.get(0).path;
                if (CircleBgEditActivity.TYPE_CIRCLE_BG.equals(editType)) {
                    MAWorkGroupManager.groupBackgroundSetfornet(requestSuccessHandler, requestErrorHandler,
                            circleId,  CircleUtils.getImagepathWithoutHead(imagePath));
                } else if (CircleBgEditActivity.TYPE_USER_BG.equals(editType)) {
                    MAWorkGroupManager.groupArticleBackgroundSetfornet(requestSuccessHandler, requestErrorHandler,
                            CircleUtils.getImagepathWithoutHead(imagePath));
                }
            }

        }
        
    };

    
}
