package qld.android.utils;

import android.content.Context;

import com.galvafen.sdk.common.utils.IOUtils;
import com.galvafen.sdk.common.utils.LogUtils;

import java.io.InputStreamReader;

/**
 * Reads files packed in the app's assets.
 */
public class Assets {

    /** The asset as UTF-8 text, line breaks kept; "" when it cannot be read. */
    public static String assetFile2Str(Context context, String path) {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(path), "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        } finally {
            IOUtils.close(reader);
        }
    }
}
