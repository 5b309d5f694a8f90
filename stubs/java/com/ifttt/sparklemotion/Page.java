/*
 * Stand-in for SparkleMotion's Page (com.ifttt.sparklemotion): the pages an Animation or Decor
 * applies to. An animation over pages start..end runs while the pager position goes from start to
 * start + max(end - start, 1).
 */
package com.ifttt.sparklemotion;

public class Page {
    final int start;
    final int end;

    private Page(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static Page allPages() {
        return new Page(0, Integer.MAX_VALUE - 1);
    }

    public static Page singlePage(int page) {
        return new Page(page, page);
    }

    public static Page pageRange(int start, int end) {
        if (end < start) {
            throw new IllegalArgumentException("Page range end " + end + " is before its start " + start);
        }
        return new Page(start, end);
    }

    float span() {
        return Math.max(end - start, 1);
    }

    /** Whether a pager position (page index plus scroll offset) lies in these pages. */
    boolean contains(float position) {
        return position >= start && position <= start + span();
    }
}
