package app.assets;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import q.h.a.x.c_2;
import q.h.a.x.g_2;
import q.h.a.x.h_2;

/**
 * Opens a named asset from the app's assets and passes what c_2 builds from it to h_2.f.
 */
public final class AssetBundleLoader extends g_2 {
    public final Context context;
    public final String assetName;

    public AssetBundleLoader(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    public void b() {
        InputStream in = null;
        c_2 buf;
        try {
            in = context.getAssets().open(assetName);
            buf = new c_2(in);
        } catch (IOException e) {
            // A missing asset is fatal, with the IOException kept as the cause. Because this
            // throws, buf is always assigned once h_2.f is reached.
            throw new IllegalStateException(assetName + " missing from assets", e);
        } finally {
            // Closes the stream on every path; a failure to close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        h_2.f(buf);
    }
}
