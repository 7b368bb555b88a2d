/*
 * Holds the two views of the home screen that a concrete binding hands in, the bottom navigation
 * bar and the frame that holds its pages; it declares no variables.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

/**
 * Abstract base of the home screen (f_home): the bottom bar and the container of its pages.
 */
public abstract class HomeBinding extends ViewDataBinding {

    public final BottomNavigationViewEx bottomNavigation;

    public final FrameLayout homeContentL;

    public HomeBinding(Object bindingComponent, View root, int localFieldCount, BottomNavigationViewEx bottomNavigation, FrameLayout homeContentL) {
        super(bindingComponent, root, localFieldCount);
        this.bottomNavigation = bottomNavigation;
        this.homeContentL = homeContentL;
    }
}
