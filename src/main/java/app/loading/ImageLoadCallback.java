package app.loading;

import android.widget.ImageView;

import gr.selmetix.common.configuration.model.Layer;
import gr.selmetix.mobilebroadband.view.DashboardTile;

import com.squareup.picasso.Callback;

public class ImageLoadCallback implements Callback {

    public final DashboardTile tile;

    public final Layer layer;

    public final ImageView imageView;

    @Override
    public void onSuccess() {
        // Do nothing
    }

    /**
     * When Picasso reports an exception, the tile loads its local layer into the same image view.
     */
    @Override
    public void onError(Exception e) {
        tile.loadLocalLayer(layer, imageView);
    }

    public ImageLoadCallback(DashboardTile tile, Layer layer, ImageView imageView) {
        this.tile = tile;
        this.layer = layer;
        this.imageView = imageView;
    }
}
