/*
 * Composes and publishes a notice with a title, content, chosen recipients (people and
 * departments) and attachments capped by maxFileSize. Attachments come from a media selector, a
 * camera capture followed by a photo step, or a local file browser. Each batch is appended to
 * upLoadFileList and uploaded one file at a time by doUpload and upLoadNext, first with a
 * "checkindex" request and, if the server returns an index, a "noticefile" request. Files that
 * upload get a row in filesLL, and failed ones are dropped from the list. Publishing sends the MD5
 * of every listed path as file ids. Recipients are exchanged with StartGroupChatActivity through
 * its static lists.
 */
package com.welmerex.mobileark.ui.activity.im.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.NoticeCreateEvent;
import com.welmerex.mobileark.net.event.NoticeUploadEvent;
import com.welmerex.mobileark.net.rsp.NoticeCreateRsp;
import com.welmerex.mobileark.net.rsp.NoticeFileUpLoadRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mobileark.ui.activity.selector.HomeActivity;
import com.welmerex.mobileark.ui.widget.NoticeFilesSelectDialog;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.FileUtils;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class NoticePublishActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request codes routed through onActivityResult; REQUEST_SELECT_LOCAL_FILES and
     * RESULT_SELECT_LOCAL_FILES are public because they are handed to HomeActivity.actionStart as
     * the request code and the result extra key.
     */
    private final int REQUEST_TAKE_PHOTO = 2;
    private final int REQUEST_CUT_PHOTO = 3;
    private final int REQUEST_SELECT_PERSON = 5;
    public static final int REQUEST_SELECT_LOCAL_FILES = 1;
    public static final String ISTO_NOTICE = "isto_notice";
    public static final String RESULT_SELECT_LOCAL_FILES = "result_select_local_files";
    private int maxFileSize = 5;        //最多可选择5个文件
    /**
     * Phase of the current file's upload: "checkindex" asks the server about the file,
     * "noticefile" sends it from a returned index; it is reset to "checkindex" before each new
     * file.
     */
    private String upLoadType = "checkindex";
    /**
     * Index in upLoadFileList of the file being uploaded; on failure the entry is removed and this
     * is decremented, so the increment in upLoadNext lands on the path that slid into the same
     * slot.
     */
    private int upLoadPosition = 0;
    private boolean isToNotice = false;
    /**
     * Holds both uploaded and still-pending paths; at publish time every entry is hashed into a
     * file id, so removing a path here is what drops an attachment.
     */
    private List<String> upLoadFileList = new ArrayList<>();
    /**
     * Byte limit per attachment; it stays 0 when the policy value is empty, and then checkFileSize
     * rejects every non-empty file.
     */
    private long maxFileLength;
    private EditText titleET;
    private EditText contentET;
    private TextView filesTV;
    private RelativeLayout personRL;
    private TextView personNumTV;
    private LinearLayout filesLL;
    /**
     * Created with the activity and used by addFileView to post view changes from the upload
     * callback.
     */
    private Handler handler = new Handler();
    /**
     * Current recipients, replaced wholesale each time the person picker returns RESULT_OK.
     */
    ArrayList<EnterDetailInfo> selectPersonList = new ArrayList<EnterDetailInfo>();
    ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData> selectDepartmentList = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When true, NoticeActivity is opened after the publish reply, whether it succeeded or
        // failed.
        isToNotice = getIntent().getBooleanExtra(ISTO_NOTICE, false);
        showLeftBtnLayout();
        showFirstBtnLayout();
        setTitle(getResources().getString(
                R.string.notice_publish_title));
        mobark_img_first.setImageResource(R.drawable.mobark_navbar_yes);
        // Both selection lists are empty here, so this clears the recipient count label.
        setSelectNum();

        if (!TextUtils.isEmpty(GlobalSet.policy.noticeattachmentfilesize)) {
            // Policy size is in megabytes, so "10" becomes 10 * 1024 * 1024 = 10485760 bytes; a
            // non-numeric value makes Long.parseLong throw.
            maxFileLength = Long.parseLong(GlobalSet.policy.noticeattachmentfilesize) * 1024 * 1024;
        }

        initEvent();
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case 1048://普通请求处理
                hideProgressBar();
                // Only a NoticeCreateRsp is acted on; success and failure both finish the screen,
                // but only success sets RESULT_OK for the caller.
                if (msg.obj instanceof NoticeCreateRsp) {
                    NoticeCreateRsp result = (NoticeCreateRsp) msg.obj;
                    if (result.isOK()) {
                        showToast(R.string.mobark_notice_publish_success);
                        this.setResult(RESULT_OK);
                    } else {
                        showToast(R.string.mobark_notice_publish_fail);
                    }

                    if (isToNotice) {
                        NoticeActivity.startThis(NoticePublishActivity.this, "");
                    }

                    finish();
                }
                break;
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_notice_publish);

        titleET = (EditText) findViewById(R.id.mobark_notice_publish_et_title);
        contentET = (EditText) findViewById(R.id.mobark_notice_publish_et_content);
        filesTV = (TextView) findViewById(R.id.mobark_notice_publish_tv_files);
        personRL = (RelativeLayout) findViewById(R.id.mobark_notice_publish_rl_person);
        personNumTV = (TextView) findViewById(R.id.mobark_notice_publish_tv_num);
        filesLL = (LinearLayout) findViewById(R.id.mobark_notice_publish_ll_files);
    }

    public void initEvent() {
        initButtonCallBack();

        mobark_img_first.setOnClickListener(this);

        filesTV.setOnClickListener(this);
        personRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobark_img_first:
                // Checks run in order title, content, recipients, and the first failure shows its
                // toast and breaks without sending anything; blank-only text counts as empty
                // because of trim().
                if (TextUtils.isEmpty(titleET.getText().toString().trim())) {
                    showToast(R.string.mobark_notice_publish_title_empty);
                    break;
                }

                if (TextUtils.isEmpty(contentET.getText().toString().trim())) {
                    showToast(R.string.mobark_notice_publish_content_empty);
                    break;
                }

                if (selectPersonList.size() == 0 && selectDepartmentList.size() == 0) {
                    showToast(R.string.mobark_notice_publish_select_person_empty);
                    break;
                }

                showProgressBar();

                NoticeCreateEvent request = new NoticeCreateEvent();
                // The untrimmed text is sent, so surrounding whitespace reaches the server.
                request.setTitle(titleET.getText().toString());
                request.setContent(contentET.getText().toString());
                String[] loginId = new String[selectPersonList.size()];

                for (int i = 0; i < selectPersonList.size(); i++) {
                    loginId[i] = selectPersonList.get(i).username;
                }

                String[] depuuId = new String[selectDepartmentList.size()];
                for (int i = 0; i < selectDepartmentList.size(); i++) {
                    depuuId[i] = selectDepartmentList.get(i).contactid;
                }

                // File ids are recomputed as the MD5 of each path, the same value doUpload sent as
                // fileid, so the notice refers to the uploaded files; a path still pending upload
                // is hashed too.
                String[] fileId = new String[upLoadFileList.size()];
                for (int i = 0; i < upLoadFileList.size(); i++) {
                    fileId[i] = FileUtils.getBigFileMD5(upLoadFileList.get(i));
                }

                request.setLoginids(loginId);
                request.setDepuuids(depuuId);
                request.setFileids(fileId);

                // The reply is handled in initHandler under case 1048, which expects a
                // NoticeCreateRsp.
                sendHttpMsg(request, new NoticeCreateRsp());
                break;
            case R.id.mobark_notice_publish_tv_files:
                showFileSelectDialog();
                break;
            case R.id.mobark_notice_publish_rl_person:
                Intent intent = new Intent(NoticePublishActivity.this, StartGroupChatActivity.class);
                intent.putExtra("type", "select_person_from_notice");                   //选择人员
                intent.putExtra("is_department_selectable", true);                    //人员选择时部门是否可选
                // The shared static lists are cleared and then seeded with the current selection
                // before the picker opens.
                StartGroupChatActivity.groupChatSelectPerson.clear();
                StartGroupChatActivity.departmentSelect.clear();
                StartGroupChatActivity.groupChatSelectPerson.addAll(selectPersonList);
                StartGroupChatActivity.departmentSelect.addAll(selectDepartmentList);
                startActivityForResult(intent, REQUEST_SELECT_PERSON);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Local files come back as a JSON array string of paths; they skip checkFileSize because
        // HomeActivity is given maxFileLength, and malformed JSON is only logged.
        if (requestCode == REQUEST_SELECT_LOCAL_FILES) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra(RESULT_SELECT_LOCAL_FILES);
                try {
                    JSONArray array = new JSONArray(result);
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        paths.add(array.getString(i));
                    }
                    startUpLoadList(paths);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // A successful camera capture immediately starts the photo step, whose result
                // comes back as REQUEST_CUT_PHOTO.
                Utils.startPhotoActivity(this, REQUEST_CUT_PHOTO);
            }
        } else if (requestCode == REQUEST_CUT_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                // Only the first entry of the shared MediaCache.tempSelectMedia is used, and the
                // cache is cleared so it is not read again.
                String path = MediaCache.tempSelectMedia.get(0).mediaPath;
                MediaCache.tempSelectMedia.clear();
                List<String> list = new ArrayList<>();
                list.add(path);

                list = checkFileSize(list);
                startUpLoadList(list);
            }
        } else if (requestCode == REQUEST_SELECT_PERSON) {
            if (resultCode == RESULT_OK) {
                // Fresh lists receive copies before the static lists are cleared, so clearing them
                // cannot empty this activity's selection.
                selectPersonList = new ArrayList<EnterDetailInfo>();
                selectDepartmentList = new ArrayList<GetOnlineGroupOrMemberResponse.GroupOrMemberData>();
                selectPersonList.addAll(StartGroupChatActivity.groupChatSelectPerson);
                selectDepartmentList.addAll(StartGroupChatActivity.departmentSelect);
                StartGroupChatActivity.groupChatSelectPerson.clear();
                StartGroupChatActivity.departmentSelect.clear();
                setSelectNum();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showFileSelectDialog() {
        final NoticeFilesSelectDialog dialog = new NoticeFilesSelectDialog(NoticePublishActivity.this);
        List<NoticeFilesSelectDialog.Item> list = new ArrayList<>();
        list.add(new NoticeFilesSelectDialog.Item(getString(R.string.mobark_notice_select_photo), R.drawable.mobark_info_picture));
        list.add(new NoticeFilesSelectDialog.Item(getString(R.string.mobark_notice_take_photo), R.drawable.mobark_info_photo));
        list.add(new NoticeFilesSelectDialog.Item(getString(R.string.mobark_notice_select_local), R.drawable.mobark_info_filedefault));
        dialog.setOnItemClickListener(new NoticeFilesSelectDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, NoticeFilesSelectDialog.Item item) {
                // The limit is checked on every tap; positions 0, 1 and 2 match the gallery,
                // camera and local file items added above. With 2 files listed, each picker is
                // allowed 5 - 2 = 3 more.
                if (upLoadFileList.size() >= maxFileSize) {
                    showToast(R.string.mobark_notice_select_max_size);
                } else {
                    if (position == 0) {
                        MediaSelector.create(NoticePublishActivity.this)
                                .setCompressSize(250)
                                .allowVideo(true)
                                .allowGIF(true)
                                .setMaxSize(maxFileSize - upLoadFileList.size())
                                .setCallBack(new MediaSelector.MediaSelectCallback() {
                                    @Override
                                    public void onCompressStart() {
                                    }

                                    @Override
                                    public void onFinish(boolean isVideo, List<MediaItem> items) {
                                        List<String> paths = new ArrayList<>();
                                        for (MediaItem item : items) {
                                            // Pictures use thumbnailPath, the compressed copy,
                                            // when it is non-empty, and otherwise the original
                                            // mediaPath; videos always use mediaPath.
                                            if (item.type == MediaItem.TYPE.PIC) {
                                                if (StringUtil.isNotEmpty(item.thumbnailPath)) {
                                                    paths.add(item.thumbnailPath);
                                                } else {
                                                    paths.add(item.mediaPath);
                                                }
                                            } else {
                                                paths.add(item.mediaPath);
                                            }
                                        }
                                        paths = checkFileSize(paths);
                                        startUpLoadList(paths);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                })
                                .show();
                    } else if (position == 1) {
                        Intent getImageByCamera = Utils.startSystemPhoto();
                        try {
                            startActivityForResult(getImageByCamera, REQUEST_TAKE_PHOTO);
                            // The flag is set only when the camera intent launched without
                            // throwing.
                            LockTask.cameraFlag = true;
                        } catch (Exception e) {
                            showToast(Utils.getString(R.string.camera_not_canuse));
                        }
                    } else if (position == 2) {
                        HomeActivity.actionStart(NoticePublishActivity.this, REQUEST_SELECT_LOCAL_FILES,
                                RESULT_SELECT_LOCAL_FILES, "-1", (maxFileSize - upLoadFileList.size()) + "", maxFileLength + "");
                    }

                    // The dialog is dismissed only when under the limit; at the limit it stays
                    // open with the toast showing.
                    dialog.dismiss();
                }
            }
        });
        dialog.setList(list);
        dialog.show();
    }

    private void startUpLoadList(List<String> paths) {
        // An empty or null batch returns before the progress bar is shown, so there is nothing to
        // hide.
        if (paths == null || paths.size() == 0) {
            return;
        }
        showProgressBar();
        upLoadType = "checkindex";
        // Uploading starts at the first new entry: with 2 paths already listed and 3 added,
        // upLoadPosition becomes 2 and indices 2 to 4 are processed.
        upLoadPosition = upLoadFileList.size();
        upLoadFileList.addAll(paths);
        doUpload("");
    }

    private void upLoadNext(String message) {
        // Advances while entries remain after the current one; after the last it shows the final
        // response's message and hides the progress bar.
        if (upLoadPosition < upLoadFileList.size() - 1) {      //继续上传
            upLoadPosition++;
            upLoadType = "checkindex";
            doUpload("");
        } else {     //上传列表已处理完,显示上传提示
            showToast(message);
            hideProgressBar();
        }
    }

    private void doUpload(String index) {
        // Runs on the path at upLoadPosition; callers must keep that index in range.
        final String path = upLoadFileList.get(upLoadPosition);
        final File file = new File(path);
        if (file == null || !file.exists()) {
            // A missing file is removed and the position decremented, so upLoadNext retries the
            // same slot. For example, position 2 of 5 missing leaves 4 entries at position 1, and
            // upLoadNext moves to 2, the former index 3.
            upLoadFileList.remove(upLoadPosition);
            upLoadPosition--;
            upLoadNext("");
            return;
        }
        NoticeUploadEvent request = new NoticeUploadEvent();
        request.setFileid(FileUtils.getBigFileMD5(path));
        request.setLength(file.length());
        // This empty index is overwritten below by the index argument, which is "" in the
        // checkindex phase.
        request.setIndex("");
        request.setFileName(file.getName());
        request.setType(upLoadType);
        request.setLoginid(GlobalSet.LOGIN_ID);
        request.setEcid(Global.getInstance().getSettinfo().getEcid());
        request.setToken(GlobalSet.secrettoken);
        request.setIndex(index);
        request.setFilePath(path);

        final NoticeFileUpLoadRsp response = new NoticeFileUpLoadRsp();
        // The response is given the same phase type as the request.
        response.setType(upLoadType);
        new LightHttpClient().sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
            @Override
            public void onReceiveRsp(boolean result) {
                if (result) {
                    if (upLoadType.equals("checkindex")) {
                        // Resultcode "0" marks the file as uploaded without a data phase; "1" with
                        // an index switches to "noticefile" and calls doUpload again on the same
                        // position; any other code, or "1" without an index, drops the file.
                        if ("0".equals(response.getResultcode())) {
                            addFileView(upLoadFileList.get(upLoadPosition));
                            upLoadNext(response.getResultmessage());
                        } else if ("1".equals(response.getResultcode())){       //需要继续上传
                            String fileIndex = response.getUpLoadIndex();
                            if (StringUtils.isNotEmpty(fileIndex)) {
                                upLoadType = "noticefile";
                                // The noticefile reply comes back through this same listener and
                                // is handled by the outer else branch, which accepts only
                                // response.isOK().
                                doUpload(fileIndex);
                            } else {
                                upLoadFileList.remove(upLoadPosition);
                                upLoadPosition--;
                                upLoadNext(response.getResultmessage());
                            }
                        } else {
                            upLoadFileList.remove(upLoadPosition);
                            upLoadPosition--;
                            upLoadNext(response.getResultmessage());
                        }
                    } else {
                        if (response.isOK()) {
                            addFileView(upLoadFileList.get(upLoadPosition));
                            upLoadNext(response.getResultmessage());
                        } else {
                            upLoadFileList.remove(upLoadPosition);
                            upLoadPosition--;
                            upLoadNext(response.getResultmessage());
                        }
                    }
                } else {
                    // A failed request drops the file the same way as a rejected one, and the
                    // chain still continues with the next entry.
                    upLoadFileList.remove(upLoadPosition);
                    upLoadPosition--;
                    upLoadNext(response.getResultmessage());
                }
            }
        });
    }

    private void addFileView(final String path) {
        // Posted through handler because this is called from the upload listener; the row shows
        // the file's icon, name and formatted size.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                final View view = LayoutInflater.from(NoticePublishActivity.this)
                        .inflate(R.layout.mobark_item_workcircle_file, null);
                ImageView fileIconIV = (ImageView) view.findViewById(R.id.mobark_circle_file_item_icon);
                TextView fileNameTV = (TextView) view.findViewById(R.id.mobark_circle_file_item_name);
                TextView fileSizeTV = (TextView) view.findViewById(R.id.mobark_circle_file_item_size);
                ImageView fileDeleteTV = (ImageView) view.findViewById(R.id.mobark_circle_file_delete_icon);
                fileIconIV.setImageResource(FileHelper.getImageByName(file.getName()));
                fileNameTV.setText(file.getName());
                fileSizeTV.setText(FileHelper.FormetFileSize(file.length()));
                fileDeleteTV.setVisibility(View.VISIBLE);
                fileDeleteTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filesLL.removeView(view);
                        // List.remove(Object) drops the first equal path, so a later publish no
                        // longer sends its id; with duplicate paths, one row's delete removes only
                        // one entry.
                        upLoadFileList.remove(path);
                    }
                });
                filesLL.addView(view);
            }
        });
    }

    /**
     * Keeps paths whose length is at most maxFileLength and counts the rest into j for a single
     * toast. With a 5 MB limit, files of 3 MB and 8 MB leave one path and a toast built with "1";
     * a missing file has length 0 and passes.
     */
    public List<String> checkFileSize(List<String> path) {
        int j=0;
        List<String> result = new ArrayList<>();
        for(int i=0;i<path.size();i++){
            File file = new File(path.get(i));
            if (file.length() <= maxFileLength) {
                result.add(path.get(i));
            } else {
                j++;
            }
        }
        if(j!=0){
            showToast(Utils.getStringWithKey(R.string.mobark_notice_file_over_max_length,j+""));
        }
        return result;
    }


    @Override
    public void showProgressBar() {
        super.showProgressBar();
        if (mProgressBar != null) {
            // The progress dialog cannot be cancelled, and onKeyDown below ignores keys while it
            // shows, so Back cannot leave mid-upload or mid-publish.
            mProgressBar.setCancelable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isProgressBarShown()) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setSelectNum() {
        // The label is empty when there are no recipients; otherwise the string is filled with the
        // person count and then the department count.
        if (selectPersonList.size() == 0 && selectDepartmentList.size() == 0) {
            personNumTV.setText("");
        } else {
            personNumTV.setText(Utils.getStringWithKey
                    (R.string.notice_publish_edit_person_num, selectPersonList.size() + "", selectDepartmentList.size() + ""));
        }

    }
}
