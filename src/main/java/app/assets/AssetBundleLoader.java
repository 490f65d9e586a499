package app.assets;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Opens a named asset from the app's assets and registers the TzdbZoneRulesProvider built from it.
 */
public final class AssetBundleLoader extends ZoneRulesInitializer {
    public final Context context;
    public final String assetName;

    public AssetBundleLoader(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    public void initializeProviders() {
        InputStream in = null;
        TzdbZoneRulesProvider provider;
        try {
            in = context.getAssets().open(assetName);
            provider = new TzdbZoneRulesProvider(in);
        } catch (IOException e) {
            // A missing asset is fatal, with the IOException kept as the cause. Because this
            // throws, provider is always assigned once registerProvider is reached.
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
        ZoneRulesProvider.registerProvider(provider);
    }
}
