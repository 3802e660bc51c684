/*
 * Stand-in for the RongCloud IM SDK (io.rong), which no registry serves: the client-side callback
 * types the app uses (connect callback, result callback, error codes). Written from the app's
 * callers only.
 */
package io.rong.imlib;

public class RongIMClient {

    /**
     * Result of an asynchronous call, delivered on the main thread.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * Result of RongIM.connect: the user id the token stands for, or a rejected token.
     */
    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /**
     * Failure reasons. The stand-in has no server connection that can fail, so it reports none.
     */
    public enum ErrorCode {
    }
}
