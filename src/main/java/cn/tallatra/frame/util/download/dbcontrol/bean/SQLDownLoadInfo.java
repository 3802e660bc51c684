package cn.tallatra.frame.util.download.dbcontrol.bean;

/**
 * One download: its task id, the URL it comes from, the file suffix it is saved with, and the
 * path of the finished file ("" until the download has completed).
 */
public class SQLDownLoadInfo {
    private String taskID;
    private String url;
    private String suffix;
    private String filePath = "";

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
