package com.obvetec.sdk.im.service.utils;

import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.database.po.ContactPO;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups contacts under the upper-case pinyin head letter of their show name, the same index the
 * contact list uses.
 */
public class DataGroupUtils {

    /**
     * The map iterates A to Z with "#" (names without a letter head) last. Within a group,
     * contacts are ordered by show name in Chinese collation. The input list is not changed.
     */
    public static Map<String, List<ContactPO>> contactGroupByFirstLetter(List<? extends ContactPO> contacts) {
        Map<String, List<ContactPO>> result = new LinkedHashMap<>();
        if (contacts == null || contacts.isEmpty()) {
            return result;
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        List<ContactPO> sorted = new ArrayList<ContactPO>(contacts);
        Collections.sort(sorted, new Comparator<ContactPO>() {
            @Override
            public int compare(ContactPO lhs, ContactPO rhs) {
                return collator.compare(Strings.nullToEmpty(lhs.getShowName()), Strings.nullToEmpty(rhs.getShowName()));
            }
        });
        TreeMap<String, List<ContactPO>> letters = new TreeMap<>();
        List<ContactPO> others = new ArrayList<>();
        for (ContactPO contact : sorted) {
            String index = Strings.toUpperCase(Strings.getPinYinHeadChar(contact.getShowName()));
            if ("#".equals(index)) {
                others.add(contact);
                continue;
            }
            List<ContactPO> group = letters.get(index);
            if (group == null) {
                group = new ArrayList<>();
                letters.put(index, group);
            }
            group.add(contact);
        }
        result.putAll(letters);
        if (!others.isEmpty()) {
            result.put("#", others);
        }
        return result;
    }
}
