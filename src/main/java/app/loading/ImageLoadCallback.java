package app.loading;

import android.widget.ImageView;

import gr.selmetix.common.configuration.model.Layer;
import gr.selmetix.mobilebroadband.view.DashboardTile;

import j.m.a.e_2;

public class ImageLoadCallback implements e_2 {

    public final DashboardTile tile;

    public final Layer layer;

    public final ImageView imageView;

    @Override
    public void onSuccess() {
        // Do nothing
    }

    /**
     * When a reports an exception, the tile loads its local layer into the same image view.
     */
    @Override
    public void a(Exception e) {
        tile.loadLocalLayer(layer, imageView);
    }

    public ImageLoadCallback(DashboardTile tile, Layer layer, ImageView imageView) {
        this.tile = tile;
        this.layer = layer;
        this.imageView = imageView;
    }
}
