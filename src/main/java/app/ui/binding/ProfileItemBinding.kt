/*
 * A data-binding implementation that pushes a placeholder, an enabled flag, a username, a title, a
 * click listener and a subtitle into a profile image, an action icon and two text views. Each
 * setter stores its value, sets its bit in dirtyFlags under the object lock, notifies observers by
 * variable id and requests a rebind. executeBindings takes and clears the flags, then updates only
 * the views whose bits are set. setVariable maps numeric variable ids onto the same setters.
 */
package app.ui.binding

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.databinding.DataBindingComponent

/**
 * mapBindings finds 5 views: index 0 is the ConstraintLayout root, 1 the profile image, 4 the
 * action icon, and 3 and 2 the two text views.
 */
open class ProfileItemBinding private constructor(bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>) :
    ProfileItemBindingBase
        (bindingComponent, root, 0, bindings[1] as AppCompatImageView?, bindings[4] as AppCompatImageView?, bindings[3] as TextView?, bindings[2] as TextView?) {

    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, null))


    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x2.toLong()
        }
        notifyPropertyChanged(27)
        super.requestRebind()
    }


    override fun setUsername(username: String?) {
        this.username = username
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x4.toLong()
        }
        notifyPropertyChanged(36)
        super.requestRebind()
    }

    override fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x10.toLong()
        }
        notifyPropertyChanged(23)
        super.requestRebind()
    }

    val constraintRoot: ConstraintLayout

    // One bit per variable; 0x40 forces a full rebind
    private var dirtyFlags: Long = -0x1
    protected override fun executeBindings() {
        var dirtyFlags: Long
        // The flags are copied and cleared under the lock, so a setter that runs during this pass
        // sets its bit for the next pass rather than losing it.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }

        val placeholder = this.placeholder
        val visibility: Int
        val enabled = this.enabled
        val username = this.username
        val title = this.title
        val clickListener = this.clickListener
        val subtitle = this.subtitle


        // 0x42 is the enabled bit plus the full-rebind bit. For example, setEnabled(false) sets
        // 0x2, so this pass sets the action icon to GONE.
        if (dirtyFlags and 0x42L != 0L) {
            if (dirtyFlags and 0x42L != 0L) {
                dirtyFlags = dirtyFlags or (if (enabled) 0x100L else 0x80L)
            }
            visibility = if (enabled) View.VISIBLE else View.GONE
        } else {
            // This value is never applied, because the action icon's visibility is written only
            // under the same 0x42 mask.
            visibility = 0
        }


        if (dirtyFlags and 0x41L != 0L) {
            ivProfilePic.setImageDrawable(placeholder)
        }
        // The title is never shown as text; it is only stored as the action icon's tag.
        if (dirtyFlags and 0x48L != 0L) {
            ivAction.setTag(title)
        }
        if (dirtyFlags and 0x50L != 0L) {
            ivAction.setOnClickListener(clickListener)
        }
        if (dirtyFlags and 0x42L != 0L) {
            ivAction.setVisibility(visibility)
        }
        if (dirtyFlags and 0x60L != 0L) {
            // The binding adapter skips setText when the text is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(tvSubtitle, subtitle)
        }
        if (dirtyFlags and 0x44L != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(tvUsername, username)
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    // Replaces the flags with 0x40 rather than ORing it in. Every mask in executeBindings includes
    // 0x40, so all views update.
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x40.toLong()
        }
        requestRebind()
    }

    // Clears the view tags, then marks the whole binding dirty so the first pass writes every
    // view.
    init {
        ivProfilePic.tag = null
        constraintRoot = bindings[0] as ConstraintLayout
        this.constraintRoot.tag = null
        ivAction.tag = null
        tvSubtitle.tag = null
        tvUsername.tag = null

        setRootTag(root)
        invalidateAll()
    }


    // No observable fields are registered, so no field change causes a rebind.
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return false
    }

    // Returns false for unknown ids. A value of the wrong type throws on the cast, and id 27
    // cannot take null because it is cast to a non-null Boolean.
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        var variableSet = true
        if (7 == variableId) {
            setPlaceholder(variable as Drawable?)
        } else if (27 == variableId) {
            setEnabled(variable as Boolean)
        } else if (36 == variableId) {
            setUsername(variable as String?)
        } else if (34 == variableId) {
            setTitle(variable as String?)
        } else if (23 == variableId) {
            setClickListener(variable as View.OnClickListener?)
        } else if (30 == variableId) {
            setSubtitle(variable as String?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    override fun setPlaceholder(placeholder: Drawable?) {
        this.placeholder = placeholder
        synchronized(this) {
            this.dirtyFlags = this.dirtyFlags or 0x1.toLong()
        }
        this.notifyPropertyChanged(7)
        super.requestRebind()
    }

    override fun setTitle(title: String?) {
        this.title = title
        synchronized(this) {
            this.dirtyFlags = this.dirtyFlags or 0x8.toLong()
        }
        this.notifyPropertyChanged(34)
        super.requestRebind()
    }

    override fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
        synchronized(this) {
            this.dirtyFlags = this.dirtyFlags or 0x20.toLong()
        }
        this.notifyPropertyChanged(30)
        super.requestRebind()
    }
}
