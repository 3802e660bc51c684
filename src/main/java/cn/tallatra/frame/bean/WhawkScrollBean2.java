package cn.tallatra.frame.bean;

import java.util.Map;

/**
 * A paged list's envelope: result holds "list" (rows as mutable maps), page the page count.
 */
public class WhawkScrollBean2 {
    private Map<String, Object> result;
    private PageBean page;

    public Map<String, Object> getResult() {
        return result;
    }

    public PageBean getPage() {
        return page;
    }
}
