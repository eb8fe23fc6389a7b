/*
 * Lists the user's friend groups in a draggable list and lets them add, rename or delete groups.
 * The list, selection and delete position live in DragListAdapter, and most taps outside a row go
 * to its otherClick(). New groups are requested from ImFriendsManger with this activity's handler.
 * Messages with what 1093 refresh the list and then run a Util sync chosen by arg1; messages with
 * what 1094 show an error toast. Deleting goes through showDeleteWindow, which acts on the row at
 * the adapter's getDelPosition().
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.ui.adapter.DragListAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.DragListView;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

/**
 * initLayout fills these view fields, and every listener relies on them, so nothing may touch them
 * before initLayout has run.
 */
public class GroupManageActivity extends BaseActivity {
    private DragListView dragListView;
    private DragListAdapter dragListAdapter;
    private ImageView iVAddGroup;
    private View viewAdd, viewHead;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so the context passed in should be an Activity.
     */
    public static void startThis(Context context) {
        Intent intent = new Intent(context, GroupManageActivity.class);
        context.startActivity(intent);
    }

    public void hiddenSoftInput() {

    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {

            // The adapter is reloaded first, then arg1 picks the follow-up sync. For arg1 3 the
            // two Util calls run in the order shown, and any other arg1 only refreshes the list.
            case 1093:
                if (dragListAdapter != null)
                    dragListAdapter.refreshList();
                switch (msg.arg1) {
                    case 1:
                        Util.refreshMyFriendGroup();
                        break;
                    case 2:
                        Util.reNameRootFriend();
                        break;
                    case 3:
                        Util.deleMyFriendGroup();
                        Util.refreshMyFriendGroupChangePhone();
                        break;
                    default:
                        break;
                }
                break;
            case 1094:
                // The suffix is added only when obj holds non-blank text, so a null or blank obj
                // shows the plain error message. A non-String obj would fail the cast.
                String info = "";
                if (msg.obj != null && ((String) msg.obj).trim().length() > 0) {
                    info = ":" + (String) msg.obj;
                }
                // All three arg1 values show the same toast; any other value shows nothing.
                switch (msg.arg1) {
                    case 1:
                        Toast.makeText(this, Utils.getString(R.string.contact_common_add_error) + info, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 2:
                        Toast.makeText(this, Utils.getString(R.string.contact_common_add_error) + info, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 3:
                        Toast.makeText(this, Utils.getString(R.string.contact_common_add_error) + info, Toast.LENGTH_LONG)
                                .show();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_group_manage);

        iVAddGroup = (ImageView) findViewById(R.id.add_group_img);
        viewAdd = findViewById(R.id.mobark_group_manage_add);
        viewHead = findViewById(R.id.mobark_group_manage_header);
        dragListView = (DragListView) findViewById(R.id.mobark_group_manage_list);

        dragListAdapter = new DragListAdapter(this);
        dragListView.setAdapter(dragListAdapter);
        iVAddGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add dialog opens only when otherClick() returns true; on false the tap
                // produces no dialog.
                if (dragListAdapter.otherClick()) {
                    final CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupManageActivity.this);
                    customBuilder.setTitle(Utils.getString(R.string.mobark_group_manage_add_group));
                    customBuilder.usedByGroup(true, null);
                    customBuilder.setIconVisible(false);
                    customBuilder.setNegativeButton(Utils.getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    hiddenSoftInput();
                                }
                            });
                    customBuilder.setPositiveButton(Utils.getString(R.string.mobileark_ok_string),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empty input keeps the dialog open and shows a toast. Only
                                    // text that passes the character check below dismisses the
                                    // dialog and is sent to addGroup.
                                    if (!StringUtils.isEmpty(customBuilder.editText.getText().toString())) {
                                        // The string is searched literally with indexOf, not used
                                        // as a regex. Every character in it, including the
                                        // enclosing brackets and the backslashes, rejects the
                                        // name.
                                        String specialCharacter = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
                                        String ediText = customBuilder.editText.getText().toString();
                                        for (int i = 0; i < ediText.length(); i++) {
                                            // The first forbidden character found is named in the
                                            // toast. The early return leaves the dialog open so
                                            // the name can be edited.
                                            if (specialCharacter.indexOf(String.valueOf(ediText.charAt(i))) != -1) {
                                                GroupManageActivity.this.showToast(
                                                        Utils.getString(R.string.mobark_group_name_not_special_char)
                                                                + String.valueOf(ediText.charAt(i)));
                                                return;
                                            }
                                        }
                                        dialog.dismiss();
                                        // The text is read again from the edit field and passed
                                        // with this activity's handler from getmHandler().
                                        ImFriendsManger.getInstance(GroupManageActivity.this).addGroup(getmHandler(),
                                                customBuilder.editText.getText().toString());
                                        hiddenSoftInput();
                                    } else {
                                        Toast.makeText(GroupManageActivity.this,
                                                Utils.getString(R.string.mobark_group_name_not_empty), Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            }).create().show();
                }
            }
        });
        dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dragListAdapter.centerClick(position);
            }
        });
        dragListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pointToPosition returns -1 when the touch is not over any row, so only touches
                // on empty list space call otherClick().
                if (dragListView.pointToPosition((int) event.getX(), (int) event.getY()) == -1) {
                    dragListAdapter.otherClick();
                }
                // Returning false lets the list handle the event as usual, so scrolling and item
                // clicks still work.
                return false;
            }
        });
        viewAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dragListAdapter.otherClick();
            }
        });
        viewHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dragListAdapter.otherClick();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHeader uses the inherited backImage and titleText, so it runs after super.onCreate.
        setHeader();
    }

    private void setHeader() {
        backImage.setVisibility(View.VISIBLE);
        titleText.setText(Utils.getString(R.string.friendgroupmanager_title));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Public, so code outside this class can open the sheet; it deletes whatever row the adapter's
     * getDelPosition() points at when the item is chosen.
     */
    public void showDeleteWindow() {
        final ActionSheet menuView = new ActionSheet(this);
        menuView.setTitle(Utils.getString(R.string.mobark_dele_group_into_default));
        menuView.setCancelButtonTitle(Utils.getString(R.string.cancel));
        menuView.addItems(new String[]{Utils.getString(R.string.delete)});
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

            @Override
            public void onItemClick(int itemPosition) {
                // Only the single Delete item, index 0, acts; the sheet is dismissed here only
                // after the delete request is made.
                if (itemPosition == 0) {
                    // The adapter item is cast to FriendtypeHandleResponse.TypeInfo, and its
                    // typeid and typename identify the group to delete.
                    FriendtypeHandleResponse.TypeInfo info = (FriendtypeHandleResponse.TypeInfo) dragListAdapter
                            .getItem(dragListAdapter.getDelPosition());
                    ImFriendsManger.getInstance(GroupManageActivity.this).delGroup(getmHandler(), info.typeid,
                            info.typename);
                    menuView.dismissMenu();
                }
            }
        });

        // Touching outside the sheet closes it without deleting.
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

}
