/*
 * Shows the signed-in user's profile and lets them replace their avatar. Creation posts INIT to
 * the activity handler, which requests the user attributes; the reply fills the name, login id,
 * nickname and avatar, and builds one row group per attribute group, with editable rows opening
 * edit or select screens whose OK result posts INIT again. An avatar change goes from the action
 * sheet to the camera or gallery, then through startPhotoZoom into ClipImageActivity, then
 * setPicToView2, and MODIFYFACE_MSGNO uploads the fixed temfaceimage.jpg. A successful upload
 * reply saves myBitmap locally and sets shared refresh flags. IMAGE_FILE_LOCATION and imageUri are
 * shared by capture, crop and upload, and are regenerated before each new capture.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.GetUserAttributeEvent;
import com.welmerex.mobileark.net.event.more.ModifyFaviconEvent;
import com.welmerex.mobileark.net.obj.AttrOrderPojo;
import com.welmerex.mobileark.net.obj.GroupOrderPojo;
import com.welmerex.mobileark.net.rsp.more.GetUserAttributeRsp;
import com.welmerex.mobileark.net.rsp.more.ModifyFaviconRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.EnlargePhotoActivity;
import com.welmerex.mobileark.ui.activity.clipimage.ClipImageActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleNicknameActivity;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.RoundCornerTextView;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.GetImagePath;
import com.welmerex.util.IMUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * 个人中心-个人信息页面
 */
public class MinePersonInfoActivity extends BaseActivity {

    /**
     * Handler message that (re)loads the user attributes from the server; it is posted on creation
     * and after an attribute edit returns OK.
     */
    private static final int INIT = 0x100;
    /**
     * Request codes for the free-text editor and the range picker; an OK result from either posts
     * INIT so the rows are rebuilt from fresh server data.
     */
    private static final int REQUEST_MODIFY_PERSON_INFO = 0x101;
    private static final int REQUEST_SELECT_PERSON_INFO = 0x102;
    /**
     * Handler message that starts the avatar upload; the upload always reads temfaceimage.jpg
     * under the file root, so the new image must already be at that path.
     */
    private static final int MODIFYFACE_MSGNO = 0x1001;
    /**
     * On an OK result for this request, the nickname label is reread from GlobalSet.NICKNAME
     * rather than taken from the result intent.
     */
    private static final int REQUEST_MODIFY_PERSON_NICKNAME = 0x103;

    /**
     * Request code given to ClipImageActivity; its OK result means the cropped image was written
     * to IMAGE_FILE_LOCATION.
     */
    private static final int CHOOSE_BIG_PICTURE = 200;

    // 相册选择返回码
    private static final int SELECT_PIC_KITKAT = 0xCD;
    // 相机返回码
    private static final int TAKE_BIG_PICTURE = 0xCA;
    private TextView u_username_txt;
    private TextView u_loginname_txt;
    private TextView u_nickname_txt;
    private View user_nickname_layout;
    private ImageView u_faceimg_img;
    private View user_facelayout;
    private LinearLayout mobark_content2_layout;
    private View user_barlayout;
    /**
     * Initials avatar built from the user name; it stays visible until the remote image finishes
     * loading or an upload succeeds, and is then hidden.
     */
    private RoundCornerTextView person_header;
    /**
     * Latest chosen avatar image, set by setPicToView, setPicToView2 or the camera-data branch,
     * and written to the local face path by savemodifyimg after a successful upload.
     */
    private Bitmap myBitmap;
    /**
     * Becomes true only after a successful upload; from then on the preview click reuses bundle
     * instead of starting a fresh one.
     */
    private boolean isChangePhoto = false;
    private Bundle bundle; // 修改的头像传到下一个页面
    private DisplayImageOptions options;
    /**
     * Universal Image Loader singleton, used with options to load the remote avatar.
     */
    private ImageLoader imageLoader;

    private final CharSequence[] items = { Utils.getString(R.string.item_album),
            Utils.getString(R.string.item_photo) };
    // 保存拍照或者相册选择出来的图片到指定路径
    private String IMAGE_FILE_LOCATION = null;
    // 拍照返回的图片
    private Uri imageUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The image options use the default icon while loading and for an empty URL, cache in
        // memory and on disk, and round corners by 10 px.
        super.onCreate(savedInstanceState);
        setTitle(R.string.more_userinfo);
        getmHandler().sendEmptyMessage(INIT);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mobark_icon_default)
                .showImageForEmptyUri(R.drawable.mobark_icon_default).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        // Each capture gets a timestamped name, e.g. root + "temfaceimage123.jpg", so a new
        // capture does not overwrite an earlier temporary file.
        IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(MinePersonInfoActivity.this)
                + "temfaceimage" + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileUtils.getUriForFile(getApplicationContext(), new File(IMAGE_FILE_LOCATION));
        } else {
            imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_minepersoninfo);
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        user_facelayout = this.findViewById(R.id.user_facelayout);
        user_nickname_layout = this.findViewById(R.id.msgsetting_nickname_layout);
        u_username_txt = (TextView) this.findViewById(R.id.u_username_txt);
        u_loginname_txt = (TextView) this.findViewById(R.id.u_loginname_txt);
        u_nickname_txt = (TextView) this.findViewById(R.id.u_nickname_txt);
        user_barlayout = findViewById(R.id.user_barlayout);
        u_faceimg_img = (ImageView) this.findViewById(R.id.u_faceimg_img);
        person_header = (RoundCornerTextView) this.$(R.id.person_header);
        person_header.setVisibility(View.VISIBLE);
        mobark_content2_layout = (LinearLayout) this.findViewById(R.id.mobark_content2_layout);

        // The nickname row appears only when "quanzi" is licensed as a page or as a module and the
        // policy allows circle nicknames; otherwise it keeps its layout visibility.
        if ((MenuUtil.isLicensePage(this, "quanzi") || MenuUtil.isLicenseModule(this, "quanzi"))
                && GlobalSet.policy.isCanCircleNickName()) {
            user_nickname_layout.setVisibility(View.VISIBLE);
        }
        // Only "0" hides the change-face icon, but only "1" makes a tap on the avatar row open the
        // action sheet.
        if (GlobalSet.policy.allowupdateheadpic.equals("0")) {
            findViewById(R.id.iv_change_face).setVisibility(View.GONE);
        }
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        user_facelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 修改头像
                if (GlobalSet.policy.allowupdateheadpic.equals("1")) {
                    // Any policy value other than "1" makes this tap do nothing.
                    showActionSheet();
                }

            }
        });

        user_barlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(MinePersonInfoActivity.this,MineQrCodeActivity.class);
                startActivity(intent);
            }
        });

        u_faceimg_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 头像预览处理的事件
                EnterDetailInfo personDetailInfo = new EnterDetailInfo();

                // The same URL, resolved from GlobalSet.FACE_IMG_URL (kept current by
                // initUserInfo), is used for both the small and the large photo.
                personDetailInfo.mPhoto = Global.getInstance().getImageUrl(GlobalSet.FACE_IMG_URL);
                personDetailInfo.mbigPhoto = Global.getInstance().getImageUrl(GlobalSet.FACE_IMG_URL);
                // 放大预览页面
                Intent intent = new Intent(MinePersonInfoActivity.this, EnlargePhotoActivity.class);
                // A fresh bundle is made unless an upload has succeeded and bundle still holds
                // crop extras from setPicToView; those extras are then forwarded together with
                // personDetailInfo.
                if (!isChangePhoto || bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putSerializable("personDetailInfo", personDetailInfo);
                bundle.putBoolean("isChangePhoto", isChangePhoto);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        user_nickname_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MinePersonInfoActivity.this, CircleNicknameActivity.class);
                // The account and current nickname are passed in; the result comes back under
                // REQUEST_MODIFY_PERSON_NICKNAME.
                intent.putExtra("user_info_id", Global.getInstance().getPersonInfo().getAccount());
                intent.putExtra("user_info_nickname", GlobalSet.NICKNAME);
                startActivityForResult(intent, REQUEST_MODIFY_PERSON_NICKNAME);
            }
        });
    }

    public void showActionSheet() {

        final ActionSheet menuView = new ActionSheet(MinePersonInfoActivity.this);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
        // Item order matters: position 0 is the camera and position 1 is the album, matching the
        // itemPosition checks below.
        menuView.addItems(new String[] { Utils.getString(R.string.item_photo), Utils.getString(R.string.item_album) });
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(int itemPosition) {
                // The path and URI are regenerated before each choice, so the camera or crop
                // output goes to a new file.
                IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(MinePersonInfoActivity.this)
                        + "temfaceimage" + System.currentTimeMillis() + ".jpg";
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileUtils.getUriForFile(getApplicationContext(), new File(IMAGE_FILE_LOCATION));
                } else {
                    imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
                }
                if (itemPosition == 0) {
                    // 拍照
                    if(PermissionsUtils.hasCameraPermission(MinePersonInfoActivity.this,123)){
                        toPhotoActivity();
                    }
                } else if (itemPosition == 1) {
                    // 从相册选择
                    if (Build.VERSION.SDK_INT >= 24) {
                        // From API 24 the gallery is opened with a FileProvider output URI and
                        // read/write grant flags; the picked image returns under
                        // SELECT_PIC_KITKAT.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // 授权
                        Uri uriForFile = FileProvider.getUriForFile(
                                MinePersonInfoActivity.this,
                                getApplication().getPackageName() + ".fileProvider",
                                new File(IMAGE_FILE_LOCATION));
                        intent.putExtra("output", uriForFile);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // 打开文件选择器
                        startActivityForResult(intent, SELECT_PIC_KITKAT);
                        // Marks on the shared LockTask.cameraFlag that the app is handing off to
                        // an external picker.
                        LockTask.cameraFlag = true;
                    } else {
                        // Before API 24 the pick uses request code 0, whose result goes straight
                        // to startPhotoZoom with the returned URI.
                        Intent getImage = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // 指向指定目录
                        getImage.putExtra(
                                "output",
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                        "temfaceimage.jpg")));// 输出的文件名和其在Sd卡上的位置
                        // 打开相册
                        LockTask.cameraFlag = true;
                        startActivityForResult(getImage, 0);
                    }
                }
                // The menu is dismissed after either choice, whether or not an activity was
                // launched.
                menuView.dismissMenu();
            }
        });

        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();

    }

    /**
     * Takes a full-size photo into imageUri. The path is recomputed here because EasyPermissions
     * can call this method directly after the grant, without going through the action sheet.
     * IMAGE_FILE_LOCATION must stay unchanged until TAKE_BIG_PICTURE returns, because
     * startPhotoZoom then reads the photo from that path. If no app handles the capture intent,
     * startActivityForResult throws; a toast is shown and cameraFlag is left unset, since it is
     * set only after a successful launch.
     */
    @AfterPermissionGranted(123)
    public void toPhotoActivity() {
        IMAGE_FILE_LOCATION = AppConstant.getFileRootPath(MinePersonInfoActivity.this)
                + "temfaceimage" + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileUtils.getUriForFile(getApplicationContext(), new File(IMAGE_FILE_LOCATION));
        } else {
            imageUri = Uri.parse("file://" + IMAGE_FILE_LOCATION);
        }

        // 拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, TAKE_BIG_PICTURE);
            LockTask.cameraFlag = true;
        } catch (Exception e) {
            showToast(Utils.getString(R.string.camera_not_canuse));
        }
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
        case INIT:
            // The progress bar shown here is hidden by the branch that handles the attribute
            // reply.
            showProgressBar();
            GetUserAttributeEvent req = new GetUserAttributeEvent();
            GetUserAttributeRsp rsp = new GetUserAttributeRsp();
            sendHttpMsg(req, rsp);
            break;

        case 1067:
            hideProgressBar();
            // Replies of any other type are ignored, but the progress bar is still hidden.
            if (msg.obj instanceof GetUserAttributeRsp) {
                GetUserAttributeRsp userInfoRsp = (GetUserAttributeRsp) msg.obj;
                if (userInfoRsp.isOK()) {
                    initUserInfo(userInfoRsp);
                } else {
                    showToast(userInfoRsp.getResultmessage());
                }
            }
            break;

        case MODIFYFACE_MSGNO:
            showProgressBar();
            ModifyFaviconEvent regReq = new ModifyFaviconEvent();
            // The fixed name without a timestamp is what setPicToView2 and the camera-data branch
            // write to.
            regReq.iconpath = AppConstant.getFileRootPath(MinePersonInfoActivity.this) + "temfaceimage.jpg";
            ModifyFaviconRsp regRsp = new ModifyFaviconRsp();
            sendHttpMsg(regReq, regRsp);
            break;
        case 1029:
            hideProgressBar();
            if (msg.obj instanceof ModifyFaviconRsp) {
                ModifyFaviconRsp r = (ModifyFaviconRsp) msg.obj;
                if (r.isOK()) {
                    // On success the contact framework is asked to update the photo
                    // (photoChangeHandler gets its reply), myBitmap is saved as the local face
                    // image, the initials are swapped for a 5 dp rounded image, and shared flags
                    // are set so other screens refresh.
                    ContactFrameworkManager.getContactInstance().updatePhoto(AppConstant.getCurrentContactLoginName(), photoChangeHandler);
                    savemodifyimg(AppConstant.getLocalFaceImagePath(MinePersonInfoActivity.this));
                    person_header.setVisibility(View.GONE);
                    u_faceimg_img.setVisibility(View.VISIBLE);
                    u_faceimg_img.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(myBitmap, Util.changeDipToPx(5), 0));
                    AppConstant.isNeedUpdateFace = true;
                    ContactsFragment.photoIsChanged = true;
                    isChangePhoto = true;
                    showToast(Utils.getString(R.string.more_userinfo_modify_success));

                } else {
                    showToast(r.getResultmessage());
                }
            }
            break;
        }
    }

    /**
     * Builds the initials avatar from the user name and its pinyin head characters. A non-empty
     * avatar URL is stored and loaded; if it equals the stored URL, isNeedUpdateFace is cleared
     * first. An empty URL leaves GlobalSet.FACE_IMG_URL and the image view unchanged.
     */
    private void initUserInfo(GetUserAttributeRsp userInfoRsp) {
        String faviconurl = userInfoRsp.getFaviconurl();

        EnterDetailInfo person = new EnterDetailInfo();

        person.mName = userInfoRsp.getUsername();
        person.mShortNamePY = Util.getPinYinHeadChar(userInfoRsp.getUsername());
        IMUtil.setIconText(person_header, person);

        if (StringUtils.isNotEmpty(faviconurl)) {
            if (faviconurl.equals(GlobalSet.FACE_IMG_URL)) {
                AppConstant.isNeedUpdateFace = false;
            }

            GlobalSet.FACE_IMG_URL = faviconurl;

            imageLoader.displayImage(Global.getInstance().getImageUrl(faviconurl), u_faceimg_img, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Only a completed load swaps the views, so on failure or cancel the
                            // initials stay visible.
                            u_faceimg_img.setVisibility(View.VISIBLE);
                            person_header.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
        u_username_txt.setText(userInfoRsp.getUsername());
        // The login id and nickname come from GlobalSet, not from the response.
        u_loginname_txt.setText(GlobalSet.LOGIN_ID);
        u_nickname_txt.setText(GlobalSet.NICKNAME);
        initAttribute(userInfoRsp.getPojos());
    }

    private void initAttribute(ArrayList<GroupOrderPojo> pojos) {
        // The container is cleared on every call, so a reload after INIT does not duplicate rows;
        // null pojos leave it empty.
        mobark_content2_layout.removeAllViews();
        if (pojos != null) {
            LayoutInflater	inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (GroupOrderPojo groupOrderPojo : pojos) {
                ArrayList<AttrOrderPojo> attrModels = groupOrderPojo.getAttrModels();
                // Groups with a null or empty attribute list are skipped entirely, with no divider
                // and no margin.
                if (attrModels != null && attrModels.size() > 0) {
                    LinearLayout childLayout = new LinearLayout(this);
                    childLayout.setOrientation(LinearLayout.VERTICAL);
                    // 添加分割线
                    View dliview = new View(this);
                    dliview.setBackgroundResource(R.color.m_divider_line_color);
                    // Each group starts with a full-width divider 0.2 dp high, converted to
                    // pixels.
                    LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ActivityUtil.dip2px( this,0.2f));
                    childLayout.addView(dliview, param1);
                    for (final AttrOrderPojo attrOrderPojo : attrModels) {
                        // With a null parent, the layout params on the item's root are ignored, so
                        // addView gives the row default LinearLayout params.
                        View view = inflater.inflate(R.layout.mobark_item_personinfo, null);
                        TextView mobark_attr_key = (TextView) view.findViewById(R.id.mobark_attr_key);
                        TextView mobark_attr_value = (TextView) view.findViewById(R.id.mobark_attr_value);
                        View mobark_edit_arrow = view.findViewById(R.id.mobark_edit_arrow);
                        mobark_attr_key.setText(attrOrderPojo.getAttrName());
                        mobark_attr_value.setText(attrOrderPojo.getAttrValue());
                        // Editable rows show the arrow and get a click handler. Read-only rows use
                        // INVISIBLE, which keeps the arrow's space so their values line up with
                        // editable rows.
                        if (attrOrderPojo.isEdit()) {
                            mobark_edit_arrow.setVisibility(View.VISIBLE);
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // An empty range opens the free-text editor; a non-empty range
                                    // opens the picker with the allowed values.
                                    if (attrOrderPojo.getRange().size() == 0) {
                                        Intent intent = new Intent(MinePersonInfoActivity.this,
                                                ModifyPersonInfoActivity.class);
                                        intent.putExtra("attr", attrOrderPojo);
                                        startActivityForResult(intent, REQUEST_MODIFY_PERSON_INFO);
                                    } else {
                                        SelectPersonInfoActivity.actionStart(MinePersonInfoActivity.this,
                                                REQUEST_SELECT_PERSON_INFO, attrOrderPojo);
                                    }
                                }
                            });
                        } else {
                            mobark_edit_arrow.setVisibility(View.INVISIBLE);
                        }
                        childLayout.addView(view);
                    }
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 40 is in raw pixels, not dp, so the gap between groups differs with
                    // screen density.
                    param.topMargin = 40;
                    mobark_content2_layout.addView(childLayout, param);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, so nothing is reloaded, cropped or uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 0:
            if (data != null) {
                // Pre-API-24 gallery result: the returned URI is passed to the crop step as is.
                startPhotoZoom(data.getData(), false);
            }
            break;
        case 1: // 调用Camera返回的结果
            try {
                // The thumbnail bitmap in the "data" extra is written as PNG bytes to the fixed
                // temfaceimage.jpg, then cropped from that file's URI. Any exception, such as
                // missing extras, is printed and the result dropped.
                super.onActivityResult(requestCode, resultCode, data);
                myBitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                File temp = new File(AppConstant.getFileRootPath(MinePersonInfoActivity.this) + "temfaceimage.jpg");
                if (temp.exists()) {
                    temp.delete();
                    temp.createNewFile();
                }
                OutputStream os = new FileOutputStream(temp);
                os.write(baos.toByteArray());
                os.close();
                startPhotoZoom(Uri.fromFile(temp), false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 3: // 剪裁完成后返回的结果
            if (data != null) {
                setPicToView(data);
            }
            break;
        case TAKE_BIG_PICTURE:
            // The camera has already written to IMAGE_FILE_LOCATION through imageUri; iscam=true
            // makes startPhotoZoom use that path directly.
            startPhotoZoom(imageUri, true);

            break;
        case CHOOSE_BIG_PICTURE:
            if (imageUri != null) {
                // The cropped file is moved to the fixed upload path and the upload is started.
                setPicToView2();
            }
            break;
        case SELECT_PIC_KITKAT:
            // A result without data or without a URI is ignored.
            if (data == null || data.getData() == null) {
                break;
            }
            Uri dataUri = data.getData();
            // For URIs from these gallery provider authorities, GetImagePath resolves a file path,
            // which is re-wrapped as this app's FileProvider URI; startPhotoZoom then derives the
            // input path from that URI's path.
            if (data.getData().toString().startsWith("content://com.android.providers")
                    || data.getData().toString().startsWith("content://com.google.android.apps")
                    || data.getData().toString().startsWith("content://com.miui.gallery.open")) {
                File imgUri = new File(GetImagePath.getPath(MinePersonInfoActivity.this, data.getData()));
                // 获取包装后的Uri
                dataUri = FileProvider.getUriForFile(this, this.getApplication()
                        .getPackageName() + ".fileProvider", imgUri);
            }
            startPhotoZoom(dataUri, false);
            break;
        case REQUEST_MODIFY_PERSON_INFO:
            getmHandler().sendEmptyMessage(INIT);
            break;
        case REQUEST_SELECT_PERSON_INFO:
            getmHandler().sendEmptyMessage(INIT);
            break;
        case REQUEST_MODIFY_PERSON_NICKNAME:
            u_nickname_txt.setText(GlobalSet.NICKNAME);
            break;
        default:
            break;
        }
    }

    /**
     * Works out a file path for the source image and starts ClipImageActivity with it as input,
     * IMAGE_FILE_LOCATION as output and a 2:2 (square) aspect, with the result returned under
     * CHOOSE_BIG_PICTURE.
     */
    public void startPhotoZoom(Uri uri, boolean iscam) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 宽高的比例，同时限制不能随意拖动圈选框的宽高了
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 黑边
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(iscam ? FileUtils.getImageContentUri(this,IMAGE_FILE_LOCATION) : uri, "image/jpeg");//设置类型
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.parse("file://" + IMAGE_FILE_LOCATION));
            intent.putExtra("noFaceDetection", false);
        } else {
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        String inputpath=iscam?IMAGE_FILE_LOCATION:uri.getPath();
        Log.d("uri = " + uri);
        Log.d("uri.toString() = " + uri.toString());
        Log.d("uri.getAuthority() = " + uri.getAuthority());
        Log.d("uri.getPath() = " + uri.getPath());
        if(Build.VERSION.SDK_INT >= 24){
            // For example, "/external_storage_root/DCIM/a.jpg" becomes the external storage
            // directory + "/DCIM/a.jpg". replaceAll replaces every occurrence, not only the
            // leading one.
            if(inputpath.startsWith("/external_storage_root")){
                inputpath=inputpath.replaceAll("/external_storage_root",Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            // These replacements strip the leading "/raw" prefix only. For example,
            // "/raw//sdcard/a.jpg" becomes "/sdcard/a.jpg" and "/raw/sdcard/a.jpg" becomes
            // "/sdcard/a.jpg".
            if(inputpath.startsWith("/raw")){
                if(inputpath.startsWith("/raw//")){
                    inputpath=inputpath.replaceFirst("/raw/","");
                }else if(inputpath.startsWith("/raw/")){
                    inputpath=inputpath.replaceFirst("/raw","");
                }
            }
        }
        // For MediaStore image URIs, on any API level, a path looked up from the media store
        // overrides the earlier one; an empty lookup keeps the earlier path.
        if (uri.toString().startsWith("content://media/external/images/media")){
            String realpath = FileUtils.getRealPathFromUri(MinePersonInfoActivity.this,uri);
            if(!TextUtils.isEmpty(realpath)){
                inputpath=realpath;
            }
        }
        ClipImageActivity.prepare().aspectX(2).aspectY(2).inputPath(inputpath).outputPath(IMAGE_FILE_LOCATION).startForResult(MinePersonInfoActivity.this, CHOOSE_BIG_PICTURE);
    }

    /**
     * Shows the "data" bitmap from the result extras as a round image straight away, keeps the
     * extras in bundle for the preview screen, and posts the upload message.
     */
    private void setPicToView(android.content.Intent picdata) {
        Bundle extras = picdata.getExtras();
        bundle = extras;
        myBitmap = extras.getParcelable("data");
        u_faceimg_img.setImageBitmap(Utils.getRoundBitmap(myBitmap));
        getmHandler().sendEmptyMessage(MODIFYFACE_MSGNO);
    }

    /**
     * Moves the cropped output to the fixed upload name, e.g. root/temfaceimage123.jpg becomes
     * root/temfaceimage.jpg, after deleting any old file there. It then decodes that file into
     * myBitmap and posts the upload message.
     */
    private void setPicToView2() {
        File file = new File(AppConstant.getFileRootPath(MinePersonInfoActivity.this) + "temfaceimage" + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        File picfile = new File(IMAGE_FILE_LOCATION);
        picfile.renameTo(file);
        Bitmap decodeFile =
                BitmapFactory.decodeFile(AppConstant.getFileRootPath(MinePersonInfoActivity.this)
                        + "temfaceimage" + ".jpg");
        myBitmap = decodeFile;
        getmHandler().sendEmptyMessage(MODIFYFACE_MSGNO);
    }

    /**
     * Writes myBitmap as PNG to path (the 100 quality is ignored for PNG). A null myBitmap writes
     * an empty file, and an IOException is printed and not rethrown.
     */
    private void savemodifyimg(String path) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (myBitmap != null) {
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }

        File temp = new File(path);

        try {
            if (temp.exists()) {
                temp.delete();
                temp.createNewFile();
            }
            OutputStream os = new FileOutputStream(temp);
            os.write(baos.toByteArray());
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // get bitmap from byte data
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    // get byte data
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Receives the contact framework's photo-update reply. Message 1076 stores msg.obj as the
     * user's photo string and refreshes it, and also in IM when the "im" module is licensed; other
     * codes are ignored. The no-argument Handler binds to the looper of the thread that creates
     * the activity.
     */
    public Handler photoChangeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1076:
                GlobalSet.PHOTO_MYSELF = (String) msg.obj;
                Util.refreshMySelfPhoto();
                if (MenuUtil.isLicenseModule(MinePersonInfoActivity.this, "im")) {
                    Util.refreshMySelfPhotoIM();
                }
                break;
            }
        }
    };

}
