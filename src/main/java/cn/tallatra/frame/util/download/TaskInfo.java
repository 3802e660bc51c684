package cn.tallatra.frame.util.download;

/**
 * What a caller knows about a download before handing it to DownLoadManager.addTask.
 */
public class TaskInfo {
    private String taskID;
    private String fileName;
    private boolean onDownloading;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOnDownloading(boolean onDownloading) {
        this.onDownloading = onDownloading;
    }
}
