/*
 * Callbacks a download reports through, each given its SQLDownLoadInfo record; onProgress and
 * onStop also take a boolean named show.
 */
package cn.tallatra.frame.util.download;

import cn.tallatra.frame.util.download.dbcontrol.bean.SQLDownLoadInfo;

public interface DownLoadListener{

     public void onError(SQLDownLoadInfo info);

     public void onSuccess(SQLDownLoadInfo info);

     public void onStart(SQLDownLoadInfo info);

     public void onProgress(SQLDownLoadInfo info,boolean show);

     public void onStop(SQLDownLoadInfo info,boolean show);

}
