/*
 * Holds the update check result as four strings with getters; nothing here parses or compares the
 * version.
 */
package cn.tallatra.frame.data;

/**
 * systemApp/andInfo result; Gson fills the fields by name.
 */
public class VersionBean {
    /**
     * 版本号（整数），空表示无更新
     */
    private String andVersion;
    /**
     * Null when the response leaves the key out.
     */
    private String andName;
    private String andUpdateDescription;
    /**
     * 安装包下载地址
     */
    private String andDown;

    public String getAndVersion() {
        return andVersion;
    }

    public String getAndName() {
        return andName;
    }

    public String getAndUpdateDescription() {
        return andUpdateDescription;
    }

    public String getAndDown() {
        return andDown;
    }
}
