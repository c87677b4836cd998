/*
 * Renders contact rows and turns a flat contact list into a sectioned list for display.
 * convertContractList sorts contacts by display name with a Chinese-locale collator, groups them
 * under the upper-cased pinyin initial of that name, and returns a mixed list in which each String
 * section label is followed by its ContactPO entries, with the "#" group placed last.
 * displayContactInfo binds the avatar and name into a row, and drawItemDecoration draws the
 * divider under each row.
 */
package com.obvetec.sdk.im.module.contact.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.database.po.ContactPO;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 用途:好友信息显示帮助类
 */
public class ContactInfoViewHelper {

    public static int getContentViewId() {
        return R.layout.im_sdk_view_list_item_contact;
    }

    /**
     * 绑定数据
     */
    public static void displayContactInfo(SmartViewHolder helper, ContactPO group, int position) {
        // Defaults to showing the display name rather than remark plus nickname.
        displayContactInfo(helper, group, position, true);
    }

    /**
     * 绑定数据
     */
    public static void displayContactInfo(SmartViewHolder helper, ContactPO group, int position, boolean showRemarkName) {
        ImageView imageView = (ImageView) helper.getView(R.id.sdk_iconView);
        TextView tvName = (TextView) helper.getView(R.id.nameTextView);
        GlideUtils.loadAvatarImg(imageView, group.getHead());
        if (showRemarkName) {
            tvName.setText(group.getShowName());
        } else {
            // For example, remark "Tom" and nickname "Tommy" give two lines, "Tom" and then
            // "昵称：Tommy"; with no remark, only the nickname is shown.
            if (!TextUtils.isEmpty(group.getRemark())) {
                tvName.setText(group.getRemark() + "\n昵称：" + group.getNickname());
            } else {
                tvName.setText(group.getNickname());
            }
        }
    }

    public static void drawItemDecoration(View view, Canvas canvas, Paint paint, SmartViewHolder smartViewHolder) {
            // The divider starts 70dp from the left, so the avatar column has no line under it. It
            // sits one stroke width above the row's bottom edge so that it stays inside the view.
            canvas.drawLine(Dimens.dpToPx(70),
                    view.getBottom() - paint.getStrokeWidth(),
                    view.getRight(),
                    view.getBottom() - paint.getStrokeWidth(),
                    paint);
    }

    /**
     * 将联系人分组
     */
    public static List<Object> convertContractList(List<ContactPO> contactPOS) {
        // For null or empty input this returns a new empty list instead of the caller's list.
        if (contactPOS == null || contactPOS.isEmpty()) {
            return new ArrayList<Object>();
        }
        //按照名称排序
        final Collator collator = Collator.getInstance(Locale.CHINA);
        // Sorts the caller's list in place, so the caller sees the new order afterwards. This
        // order also fixes the order of contacts inside each group, because they are appended in
        // this order.
        Collections.sort(contactPOS, new Comparator<ContactPO>() {
            @Override
            public int compare(ContactPO lhs, ContactPO rhs) {
                return collator.compare(lhs.getShowName(), rhs.getShowName());
            }
        });
        //构建通讯录模型，将相同首字母的放在一起
        List<String> indexList = new ArrayList<String>();
        Map<String, List<ContactPO>> indexMap = new HashMap<String, List<ContactPO>>();
        List<ContactPO> list = null;
        String index;
        // A group is created the first time its label appears, so indexList holds each label only
        // once.
        for (ContactPO item : contactPOS) {
            index = getGroupNameByNickname(item.getShowName());
            list = indexMap.get(index);
            if (list == null) {
                list = new ArrayList<ContactPO>();
                indexMap.put(index, list);
                indexList.add(index);
            }
            list.add(item);
        }
        //按照indexList排序
        Collections.sort(indexList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return collator.compare(lhs, rhs);
            }
        });
        // "#" is taken out of the sorted label order and appended after all other groups, wherever
        // the collator ranks it. For example, labels A, Z and # produce A and its contacts, then Z
        // and its contacts, then # and its contacts.
        indexList.remove("#");
        List<Object> contactList = new ArrayList<Object>();
        for (String ind : indexList) {
            contactList.add(ind);
            contactList.addAll(indexMap.get(ind));
        }
        // The "#" key exists only when some contact got that label, for example one whose show
        // name is null or empty.
        if (indexMap.get("#") != null) {
            contactList.add("#");
            contactList.addAll(indexMap.get("#"));
        }
        return contactList;
    }

    /**
     * Null or empty names map to "#". Any other name is labelled with the upper-cased result of
     * Strings.getPinYinHeadChar, whose exact form is decided there.
     */
    private static String getGroupNameByNickname(String nickname) {
        if (nickname == null || nickname.length() == 0) {
            return "#";
        } else {
            return Strings.toUpperCase(Strings.getPinYinHeadChar(nickname));
        }
    }
}
