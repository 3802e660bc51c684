package cn.tallatra.frame.bean;

/**
 * The envelope's "page" of a paged list.
 */
public class PageBean {
    private int totalPage;

    public int getTotalPage() {
        return totalPage;
    }
}
