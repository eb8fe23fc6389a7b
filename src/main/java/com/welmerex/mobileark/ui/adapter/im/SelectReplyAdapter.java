/*
 * Drives a ListView of group members in which row 0 stands for the group itself, unless search
 * mode is on, and every later row is a member. setSelectData supplies the list and the search
 * flag. getView binds each row through a ViewHolder cached in the view's tag. setHeader draws a
 * text avatar: a short label taken from the member's name, on a color chosen from one character of
 * the short pinyin. ImageLoader then swaps in the member photo when one loads. Outside search, row
 * 0 shows a collage of the group's bitmaps, read from the static map on IMGroupInfoActivity under
 * groupId.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.NineGridImageView;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mplus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SelectReplyAdapter extends BaseAdapter {

    /**
     * Backing rows. setSelectData replaces this field by reference, so later changes the caller
     * makes to that list show up here.
     */
    private ArrayList<IMGroupMemberInfo> selectReplyAll;
    private LayoutInflater inflater;
    /**
     * Shared by every photo load. The default icon covers an empty URI, loading and failure.
     * Images are cached in memory and on disk, and RoundedBitmapDisplayer(90) rounds the corners
     * with a 90-pixel radius.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader;
    /**
     * When true, row 0 is drawn as an ordinary member with a text avatar and photo instead of the
     * group collage.
     */
    private boolean isSeach = false;
    private String groupId;

    /**
     * Bitmaps for the group collage. This field is overwritten from
     * IMGroupInfoActivity.groupHeaderHashMap each time row 0 is bound, and it may hold null, which
     * getView checks before use.
     */
    private ArrayList<Bitmap> groupHeaderText = new ArrayList<Bitmap>();
    /**
     * One-item fallback for the collage, holding defaultGroupImg. It is used when the group
     * bitmaps are null or number fewer than 2 or more than 9.
     */
    private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<Bitmap>();
    private Bitmap defaultGroupImg;

    public SelectReplyAdapter(Context c, String groupId) {
        inflater = LayoutInflater.from(c);
        selectReplyAll = new ArrayList<IMGroupMemberInfo>();
        this.groupId = groupId;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .showImageOnLoading(R.drawable.mobark_icon_default)
                .showImageOnFail(R.drawable.mobark_icon_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();
        imageLoader = ImageLoader.getInstance();
        // Decoded once per adapter, so the fallback collage needs no decoding while the list
        // scrolls.
        defaultGroupImg = BitmapFactory.decodeResource(c.getResources(), R.drawable.mobark_info_icon_qz);
        defaultGroupHeader.add(defaultGroupImg);
    }

    public int getCount() {
        return selectReplyAll.size();
    }

    /**
     * Returns the position as an Integer, not the member; callers that need the member use
     * getPosition.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled views keep whatever visibility and text the previous row left. For that reason,
     * every branch below sets the state of each sub-view it relies on.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolderCopy;
        ViewHolder viewHolder = null;

        // On first use of a row view, inflate the layout and cache the sub-view lookups in the
        // tag; recycled views reuse the cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.mobark_fragment_common_contact, null);

            viewHolder.contact_img_all = (NineGridImageView) convertView.findViewById(R.id.contact_img_all);
            viewHolder.photo = (ImageView) convertView
                    .findViewById(R.id.contact_img);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.contact_name);
            viewHolder.Alpha = (TextView) convertView
                    .findViewById(R.id.contact_alpha);
            viewHolder.header = (TextView) convertView
                    .findViewById(R.id.contact_header);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final copy so the anonymous loading listeners below can hide this row's text avatar.
        viewHolderCopy = viewHolder;
        // Row 0 is the group row. Its name comes from the first list element, and it never shows a
        // section letter.
        if (position == 0) {
            groupHeaderText = IMGroupInfoActivity.groupHeaderHashMap.get(groupId);
            viewHolder.name.setText(selectReplyAll.get(position).info.mName);
            viewHolder.Alpha.setVisibility(View.GONE);
            // Stops any photo load still bound to this recycled ImageView, so an earlier member's
            // photo cannot land on the group row.
            imageLoader.cancelDisplayTask(viewHolder.photo);

            if (isSeach) {
                setHeader(selectReplyAll, position, viewHolder); // 头像设置
                // The text avatar shows first. The photo stays hidden until onLoadingComplete
                // shows it and hides the text avatar.
                viewHolder.photo.setVisibility(View.GONE);
                viewHolder.header.setVisibility(View.VISIBLE);
                viewHolder.contact_img_all.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(selectReplyAll.get(position).info.mPhoto)) {
                    imageLoader.displayImage(
                            selectReplyAll.get(position).info.mPhoto,
                            viewHolder.photo, options,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                        View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                        View view, FailReason failReason) {
                                    // On failure the photo view is hidden, so the text avatar set
                                    // by setHeader stays in view.
                                    view.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                        View view, Bitmap loadedImage) {
                                    if (viewHolderCopy != null) {
                                        viewHolderCopy.header
                                                .setVisibility(View.GONE);
                                    }
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                        View view) {
                                }
                            });
                }
            } else {
                // The collage is used only for 2 to 9 bitmaps. Null, a single bitmap, or more than
                // nine fall back to defaultGroupHeader. Example: a map entry holding 4 bitmaps
                // draws those 4 in the collage.
                if (groupHeaderText != null && groupHeaderText.size() > 1 && groupHeaderText.size() <= 9) {
                    viewHolder.contact_img_all.setImageBitmaps(groupHeaderText);
                    viewHolder.contact_img_all.setVisibility(View.VISIBLE);
                    viewHolder.photo.setVisibility(View.GONE);
                    viewHolder.header.setVisibility(View.GONE);
                } else {
                    viewHolder.contact_img_all.setVisibility(View.VISIBLE);
                    viewHolder.photo.setVisibility(View.GONE);
                    viewHolder.header.setVisibility(View.GONE);
                    viewHolder.contact_img_all.setImageBitmaps(defaultGroupHeader);
                }
            }

        } else {
            // Member rows never show the collage, which a recycled group row may have left
            // visible.
            viewHolder.contact_img_all.setVisibility(View.GONE);
            // Row 1 has no member above it, because row 0 is the group. It therefore shows its own
            // initial whenever its short pinyin is non-blank.
            if (1 == position) {
                if (selectReplyAll.get(position) != null
                        && selectReplyAll.get(position).info.mShortNamePY != null
                        && selectReplyAll.get(position).info.mShortNamePY
                        .trim().length() > 0) {
                    viewHolder.Alpha.setText(String
                            .valueOf(selectReplyAll.get(position).info.mShortNamePY
                                    .toUpperCase().charAt(0)));
                    viewHolder.Alpha.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.Alpha.setVisibility(View.GONE);
                }
            } else {
                // A section letter shows only when the upper-cased first character of this row's
                // short pinyin differs from the previous row's; a null or blank value on either
                // side hides it. Example: previous "ls" and current "lw" both start with L, so no
                // letter shows; a current "wm" shows W.
                String previous = selectReplyAll.get(position - 1).info.mShortNamePY;
                if (selectReplyAll.get(position) != null
                        && previous != null
                        && selectReplyAll.get(position).info.mShortNamePY != null
                        && selectReplyAll.get(position).info.mShortNamePY
                        .trim().length() > 0 && previous.trim().length() > 0) {

                    if (((selectReplyAll.get(position)).info.mShortNamePY)
                            .toUpperCase().charAt(0) == previous.toUpperCase()
                            .charAt(0)) {
                        viewHolder.Alpha.setVisibility(View.GONE);
                    } else {
                        viewHolder.Alpha.setText(String
                                .valueOf(((selectReplyAll.get(position)).info.mShortNamePY)
                                        .toUpperCase().charAt(0)));
                        viewHolder.Alpha.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.Alpha.setVisibility(View.GONE);
                }
            }

            viewHolder.name.setText(selectReplyAll.get(position).info.mName);
            // Lists of fewer than 20 rows hide every section letter, overriding the result above.
            if (selectReplyAll.size() < 20) {
                viewHolder.Alpha.setVisibility(View.GONE);
            }
            // 有没有默认头像
            setHeader(selectReplyAll, position, viewHolder); // 头像设置
            viewHolder.photo.setVisibility(View.GONE);
            viewHolder.header.setVisibility(View.VISIBLE);
            // A load starts only for a non-empty photo URI. Otherwise any pending load on this
            // recycled ImageView is cancelled, so an earlier row's photo cannot appear here.
            if (!TextUtils.isEmpty(selectReplyAll.get(position).info.mPhoto)) {
                imageLoader.displayImage(
                        selectReplyAll.get(position).info.mPhoto,
                        viewHolder.photo, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                                view.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                if (viewHolderCopy != null) {
                                    viewHolderCopy.header.setVisibility(View.GONE);
                                }
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {
                            }
                        });
            } else {
                imageLoader.cancelDisplayTask(viewHolder.photo);
            }
        }
        return convertView;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<IMGroupMemberInfo> getCommonContacts() {
        return selectReplyAll;
    }

    /**
     * Stores the list and the mode but does not call notifyDataSetChanged; the caller must do so
     * for the rows to redraw.
     */
    public void setSelectData(ArrayList<IMGroupMemberInfo> contacts,
            boolean isSeach) {
        this.selectReplyAll = contacts;
        this.isSeach = isSeach;
    }

    /**
     * Returns the member at a row. For row 0 outside search, this is the element whose name labels
     * the group row.
     */
    public IMGroupMemberInfo getPosition(int position) {
        return selectReplyAll.get(position);
    }

    /**
     * Sub-view lookups cached in each row view's tag, filled from the layout ids in getView.
     */
    class ViewHolder {
        ImageView photo;
        TextView name;
        TextView Alpha;
        TextView header;
        NineGridImageView contact_img_all;
    }

    /**
     * Sets one member's text avatar. The label is cut from mName, and the background color comes
     * from one character of the lower-cased short pinyin, or of mName as it stands when the pinyin
     * is null.
     */
    private void setHeader(ArrayList<IMGroupMemberInfo> contactsAll, int pos,
            ViewHolder viewHolder) {
        char[] type = null;
        String nowStr = null;
        String name = null;
        String lastString = null;
        char nowChar = ' ';
        if (contactsAll.get(pos).info.mShortNamePY != null) { // 拼音是空的 就去人名
            nowStr = contactsAll.get(pos).info.mShortNamePY.toLowerCase();
            type = nowStr.toCharArray();
        } else {
            nowStr = contactsAll.get(pos).info.mName;
            type = nowStr.toCharArray();
        }
        // Length of the untrimmed name, used for the last-two-characters cut and passed on to
        // Util.getStringWithoutNumber.
        int lastStringLong = contactsAll.get(pos).info.mName.length();
        if (Util.isChinese(contactsAll.get(pos).info.mName.trim())
                || Util.isNumeric(contactsAll.get(pos).info.mName.trim())
                || Util.isContainNumeric(contactsAll.get(pos).info.mName.trim())) { // 汉字

            // When any of the three Util checks accepts the trimmed name, the label is the name's
            // last two characters. Example: a 3-character name "XYZ" gives "YZ"; a 1-character
            // name is used whole.
            if (lastStringLong > 1) {
                // 截取字符串名字的后两位
                lastString = contactsAll
                        .get(pos).info.mName.substring(lastStringLong - 2);
            } else {
                lastString = contactsAll.get(pos).info.mName;
            }
        } else { // 英文名字或英文拼音

            // Otherwise the label is made of initials. With a space, it is the first character
            // plus the first character after the first space ("Anna Lee" gives "AL"). Without one,
            // it is the first two characters ("Bob" gives "Bo"). A single character is used whole.
            if (contactsAll.get(pos).info.mName.trim().contains(" ")) {
                name = contactsAll.get(pos).info.mName.trim();
                int posSpace = name.indexOf(" ");
                lastString = name.substring(0, 1)
                        + name.substring(posSpace).trim().substring(0, 1);
            } else if (contactsAll.get(pos).info.mName.replaceAll(" ", "").length() > 1) {
                lastString = contactsAll
                        .get(pos).info.mName.replaceAll(" ", "")
                        .substring(0, 2);
            } else {
                lastString = contactsAll.get(pos).info.mName;
            }
        }

        // Index of the color character. Util.getStringWithoutNumber returns comma-separated text;
        // when it has at least two parts, the first part is parsed as the index, and parseInt
        // throws NumberFormatException if it is not numeric. Otherwise the last character of type
        // is used. Example: pinyin "zs" with no comma in the result gives l = 1, m = 1, character
        // 's'.
        int l = type.length - 1, m;
        String ss = Util.getStringWithoutNumber(l,
                contactsAll.get(pos).info.mName, lastString, lastStringLong);
        String[] numbers = ss.split(",");
        if (numbers != null && numbers.length >= 2) {
            m = Integer.parseInt(numbers[0]);
        } else {
            m = l;
        }
        // An index outside type, such as -1 from an empty pinyin, leaves nowChar as a space, which
        // takes the default color.
        if (type != null && m > -1 && m < type.length) {
            nowChar = type[m];
        }
        // Letters map to colors in groups of three, and each digit 1 to 9 shares the group at its
        // place: '1' goes with a–c, '9' with y–z. Anything else, including '0' and upper-case
        // letters from an mName that was not lower-cased, gets the default color. Every branch
        // sets the same label.
        switch (nowChar) { // 根据不同的字母设置不同的默认头像
            case 'a':
            case 'b':
            case 'c':
            case '1':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#e7675d"));
                viewHolder.header.setText(lastString);
                break;
            case 'd':
            case 'e':
            case 'f':
            case '2':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#faaf5e"));
                viewHolder.header.setText(lastString);
                break;
            case 'g':
            case 'h':
            case 'i':
            case '3':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#55bbbf"));
                viewHolder.header.setText(lastString);
                break;
            case 'j':
            case 'k':
            case 'l':
            case '4':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#eb8359"));
                viewHolder.header.setText(lastString);
                break;
            case 'm':
            case 'n':
            case 'o':
            case '5':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#b68b73"));
                viewHolder.header.setText(lastString);
                break;
            case 'p':
            case 'q':
            case 'r':
            case '6':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#4585aa"));
                viewHolder.header.setText(lastString);
                break;
            case 's':
            case 't':
            case 'u':
            case '7':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#47a0ca"));
                viewHolder.header.setText(lastString);
                break;
            case 'v':
            case 'w':
            case 'x':
            case '8':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#5069a8"));
                viewHolder.header.setText(lastString);
                break;
            case 'y':
            case 'z':
            case '9':
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#68bd54"));
                viewHolder.header.setText(lastString);
                break;
            default:
                viewHolder.header.setBackgroundColor(Color
                        .parseColor("#4587F7"));
                viewHolder.header.setText(lastString);
                break;
        }
    }
}
