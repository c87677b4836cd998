/*
 * Builds multi-key comparators and compares nullable values and version strings. A Getter pulls a
 * Comparable sort key from each element. A ComparatorHelper keeps getters with a direction each,
 * added by chained orderBy, ascBy or descBy calls, and the first added has the highest priority.
 * The static builders start a new helper, and the sort shortcuts build a one-key helper and hand
 * it to Collections.sort. One nullLast flag per helper places null elements and null keys; by
 * default they come first.
 */
package net.evsavan.commons.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class Comparators {

    /**
     * gettable comparator
     *
     * @param <T>
     */
    public static interface Getter<T> {
        /**
         * The result may be null. Keys from elements of one list must be comparable with each
         * other, since they are cast and passed to compareTo.
         */
        Comparable<?> apply(T obj);
    }

    private static class GetterEntry<T> {
        final Getter<T> getter;
        /**
         * When false, the result for this key is negated.
         */
        final boolean asc;

        GetterEntry(Getter<T> getter) {
            this(getter, true);
        }

        GetterEntry(Getter<T> getter, boolean asc) {
            this.getter = getter;
            this.asc = asc;
        }
    }
    
    // ---------------------------------------------
    // 构建 Comparator 方法定义如下：
    // 将要比较的字段通过 getter 来指定
    // 允许通过 nullLast() 来指定 null 在后面。
    
    public static <T> ComparatorHelper<T> orderBy(Getter<T> getter) {
        return new ComparatorHelper<T>().orderBy(getter);
    }

    public static <T> ComparatorHelper<T> orderBy(Getter<T> getter, boolean asc) {
        return new ComparatorHelper<T>().orderBy(getter, asc);
    }

    public static <T> ComparatorHelper<T> ascBy(Getter<T> getter) {
        return orderBy(getter, true);
    }

    public static <T> ComparatorHelper<T> descBy(Getter<T> getter) {
        return orderBy(getter, false);
    }
    
    // ---------------------------------------------
    // 对集合进行排序的方法定义如下：
    // 如果排序字段有重复值，指定了多个排序字段才需要多次调用（由低优先级至高优先级）
    // 允许通过 nullLast 的方法来指定 null 在后面。
    // 为了简化操作，只有对单个字段进行排序才提供了此方法，否则请使用 orderBy 方法。

    public static <T> void sort(List<T> list, Getter<T> getter) {
        orderBy(getter).sort(list);
    }

    public static <T> void sort(List<T> list, Getter<T> getter, boolean asc) {
        orderBy(getter, asc).sort(list);
    }

    public static <T> void sortNullLast(List<T> list, Getter<T> getter) {
        orderBy(getter).nullLast().sort(list);
    }

    public static <T> void sortNullLast(List<T> list, Getter<T> getter, boolean asc) {
        orderBy(getter, asc).nullLast().sort(list);
    }

    public static <T> void ascSort(List<T> list, Getter<T> getter) {
        sort(list, getter, true);
    }

    public static <T> void descSort(List<T> list, Getter<T> getter) {
        sort(list, getter, false);
    }

    public static <T> void ascSortNullLast(List<T> list, Getter<T> getter) {
        sortNullLast(list, getter, true);
    }

    public static <T> void descSortNullLast(List<T> list, Getter<T> getter) {
        sortNullLast(list, getter, false);
    }
    
    // ---------------------------------------------
    
    public static <T extends Comparable<T>> int compare(T c1, T c2) {
        return doCompare(c1, c2, false);
    }

    public static <T extends Comparable<T>> int nullLastCompare(T c1, T c2) {
        return doCompare(c1, c2, true);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int doCompare(Comparable c1, Comparable c2, boolean nullLast) {
        // Nulls are settled first, so compareTo only runs when both values are present.
        int cmp = compareNull(c1, c2, nullLast);
        if (cmp == 0 && c1 != null && c2 != null) {
            cmp = c1.compareTo(c2);
        }
        // Collapses any compareTo result to -1, 0 or 1, so negation for descending order stays in
        // that range.
        return cmp == 0 ? 0 : (cmp < 0 ? -1 : 1);
    }

    // ---------------------------------------------

    /**
     * <pre>
     * Compare version
     * </pre>
     */
    public static int versionCompare(String version1, String version2) {
        if (version1 == null) {
            return version2 == null ? 0 : -1;
        }
        if (version2 == null) {
            return 1;
        }
        
        // Both '.' and '_' separate parts, so "1_2" and "1.2" compare equal; a part that is not a
        // decimal integer makes parseInt throw NumberFormatException.
        StringTokenizer tok1 = new StringTokenizer(version1, "._");
        StringTokenizer tok2 = new StringTokenizer(version2, "._");

        int ret = 0;

        while (tok1.hasMoreTokens()) {
            if (!tok2.hasMoreTokens()) {
                return 1;
            }

            int part1 = Integer.parseInt(tok1.nextToken());
            int part2 = Integer.parseInt(tok2.nextToken());

            if (part1 != part2) {
                // Returns the raw difference, not just its sign: "1.10" against "1.2" gives 8.
                ret = part1 - part2;
                break;
            }
        }

        // With an equal prefix, the version with extra parts is greater: "1.2" against "1.2.0"
        // gives -1.
        if (ret == 0 && tok2.hasMoreTokens()) {
            ret = -1;
        }

        return ret;
    }
    
    private static <T> int compareNull(T c1, T c2, boolean nullLast) {
        if (c1 == null) {
            if (c2 == null) {
                return 0;
            } else if (nullLast) {
                return 1;
            } else {
                return -1;
            }
        } else if (c2 == null) {
            if (nullLast) {
                return -1;
            } else {
                return 1;
            }
        }
        return 0;
    }


    public static class ComparatorHelper<T> implements Comparator<T> {

        /**
         * Applies both to whole elements and to every key read by a getter.
         */
        private boolean nullLast = false;

        private final List<GetterEntry<T>> entries = new ArrayList<>();

        private ComparatorHelper() {
        }

        public ComparatorHelper<T> orderBy(Getter<T> getter) {
            entries.add(new GetterEntry<>(getter));
            return this;
        }

        public ComparatorHelper<T> orderBy(Getter<T> getter, boolean asc) {
            entries.add(new GetterEntry<>(getter, asc));
            return this;
        }

        public ComparatorHelper<T> ascBy(Getter<T> getter) {
            return orderBy(getter, true);
        }

        public ComparatorHelper<T> descBy(Getter<T> getter) {
            return orderBy(getter, false);
        }

        public ComparatorHelper<T> nullLast() {
            nullLast = true;
            return this;
        }

        public void sort(List<T> list) {
            // Collections.sort is stable, so elements that compare equal keep their current order;
            // this is what lets the static sort shortcuts be chained one key at a time.
            Collections.sort(list, this);
        }

        @Override
        public int compare(T c1, T c2) {
            // A null element has no keys to read, so the elements' own null check decides before
            // any getter is called.
            int cmp = compareNull(c1, c2, nullLast);
            if (cmp == 0) {
                // Entries run in the order added and the first non-zero result wins; with no
                // entries, any two non-null elements compare equal.
                for (GetterEntry<T> rc : entries) {
                    cmp = compare(rc, c1, c2);
                    if (cmp != 0) {
                        break;
                    }
                }
            }
            return cmp;
        }

        private int compare(GetterEntry<T> entity, T c1, T c2) {
            @SuppressWarnings("unchecked")
            Comparable<Object> v1 = (Comparable<Object>) entity.getter.apply(c1);
            @SuppressWarnings("unchecked")
            Comparable<Object> v2 = (Comparable<Object>) entity.getter.apply(c2);
            int cmp = doCompare(v1, v2, nullLast);
            // Negation also flips where a null key lands. With descBy and nullLast,
            // doCompare(null, x) gives 1, negated to -1, so the null key sorts first.
            return entity.asc ? cmp : -cmp;
        }
    }
}
