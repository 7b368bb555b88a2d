/*
 * Mutable holder given to ParallaxImageView as a layer provider, carrying an image source, its
 * Layer, parallax values on each axis and a scale.
 */
package app.elevation.click;

import gr.selmetix.common.configuration.model.Layer;
import gr.selmetix.mobilebroadband.view.ParallaxImageView;

public class ParallaxLayerConfig implements ParallaxImageView.ParallaxLayerProvider {
    public Integer resourceId;

    public String imageUrl;

    public Layer layer;

    public float parallaxX;

    public float parallaxY;

    public float scale;
}
