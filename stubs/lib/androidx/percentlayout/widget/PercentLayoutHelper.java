// Stand-in for androidx.percentlayout's PercentLayoutHelper (the artifact is not served by Maven
// Central): only the percent sizes that the app sets on PercentRelativeLayout.LayoutParams.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    /** Percent sizes of a child, as fractions of the parent's size; a negative value is unset. */
    public static class PercentLayoutInfo {
        /**
         * Unlike the library's PercentLayoutInfo, no margin percents or aspectRatio follow.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }
}
