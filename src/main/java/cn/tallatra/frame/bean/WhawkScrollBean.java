package cn.tallatra.frame.bean;

import java.util.List;
import java.util.Map;

/**
 * A paged list's envelope: result is the list of rows, page the page count.
 */
public class WhawkScrollBean {
    private List<Map<String, Object>> result;
    private PageBean page;

    public List<Map<String, Object>> getResult() {
        return result;
    }

    public PageBean getPage() {
        return page;
    }
}
