package cn.tallatra.frame.util.download;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * Downloads files (the training videos) into Constants.SDCARD_VIDEO_PATH, one at a time on a
 * background thread. A file is saved as its task id plus its suffix, first under a ".part" name
 * that is renamed once the whole file has arrived, so a file present under its final name is a
 * finished download; nothing else is recorded.
 */
public class DownLoadManager {
    private static final String PART = ".part";

    /**
     * Tasks added since the last startAllTask.
     */
    private final List<SQLDownLoadInfo> taskList = new ArrayList<SQLDownLoadInfo>();
    /**
     * Ids of the tasks started and not yet finished.
     */
    private final Set<String> runningIds = new HashSet<String>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DownLoadManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The context is not kept; the folder comes from Constants, set up before this is created.
     */
    public DownLoadManager(Context context) {
    }

    /**
     * Queues a download of url under taskID. fileName gives the suffix: its last "." and what
     * follows (".mp4" from ".mp4" or from "name.mp4"). A task already downloaded, queued or
     * running, or without id or URL, is not queued again.
     */
    public synchronized void addTask(String taskID, String url, String fileName) {
        if (StringUtil.isEmpty(taskID) || StringUtil.isEmpty(url) || runningIds.contains(taskID)) {
            return;
        }
        for (SQLDownLoadInfo queued : taskList) {
            if (queued.getTaskID().equals(taskID)) {
                return;
            }
        }
        if (StringUtil.isNotEmpty(getSQLDownLoadInfo(null, taskID).getFilePath())) {
            return;
        }
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(taskID);
        info.setUrl(url);
        info.setSuffix(suffixOf(fileName));
        taskList.add(info);
    }

    /**
     * Starts every queued task; they download one after another in the background.
     */
    public synchronized void startAllTask() {
        for (final SQLDownLoadInfo info : taskList) {
            runningIds.add(info.getTaskID());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(info);
                    } finally {
                        synchronized (DownLoadManager.this) {
                            runningIds.remove(info.getTaskID());
                        }
                    }
                }
            });
        }
        taskList.clear();
    }

    /**
     * Never null. Its file path is the finished file's, or "" while the task has not completed.
     */
    public SQLDownLoadInfo getSQLDownLoadInfo(Context context, String taskID) {
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(taskID);
        if (StringUtil.isEmpty(taskID)) {
            return info;
        }
        File[] files = new File(Constants.SDCARD_VIDEO_PATH).listFiles();
        if (files == null) {
            return info;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && !name.endsWith(PART)
                    && (name.equals(taskID) || name.startsWith(taskID + "."))) {
                info.setSuffix(name.substring(taskID.length()));
                info.setFilePath(file.getAbsolutePath());
                break;
            }
        }
        return info;
    }

    private void download(SQLDownLoadInfo info) {
        File folder = new File(Constants.SDCARD_VIDEO_PATH);
        folder.mkdirs();
        File target = new File(folder, info.getTaskID() + info.getSuffix());
        if (target.exists()) {
            return;
        }
        File part = new File(folder, target.getName() + PART);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            long length = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
            }
            out.close();
            out = null;
            // A body shorter than the announced length is an interrupted download.
            if ((length < 0 || total == length) && part.renameTo(target)) {
                info.setFilePath(target.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
            part.delete();
        }
    }

    /**
     * ".mp4" for "name.mp4" or ".mp4"; "" when there is no plain extension after the last dot.
     */
    private static String suffixOf(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        String suffix = fileName.substring(dot);
        return suffix.matches("\\.[A-Za-z0-9]+") ? suffix : "";
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
