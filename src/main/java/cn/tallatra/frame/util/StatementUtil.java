/*
 * Loads text from a raw resource or a bundled asset and puts it into a TextView. Read errors are
 * rethrown as RuntimeException, not returned.
 */
package cn.tallatra.frame.util;

import android.content.Context;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StatementUtil {

    public static void getStatement(Context ctx, TextView textView, int id) {
        InputStreamReader isr = null;
        InputStream inStream = null;
        try {
            inStream = ctx.getResources().openRawResource(id);
            isr = new InputStreamReader(inStream, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            StringBuffer data = new StringBuffer("");
            // readLine strips line endings, so each line gets "\n" added back; non-empty text
            // therefore ends with a newline.
            while ((line = br.readLine()) != null) {
                data.append(line).append("\n");
            }
            textView.setText(data.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                inStream.close();
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public static void setAssetFileText(Context ctx,TextView tv) {

        try {
            // The asset name is fixed, and the whole asset is read into one buffer sized from
            // available().
            InputStream is = ctx.getAssets().open("index.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as GB2312, unlike the UTF-8 used for raw resources, so the
            // asset must be stored in that encoding.
            String result = new String(buffer, "GB2312");
            tv.setText(result);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
