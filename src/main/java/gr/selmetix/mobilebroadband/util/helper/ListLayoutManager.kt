package gr.selmetix.mobilebroadband.util.helper

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical LinearLayoutManager for the simple lists (inbox, licences); PreloadingGridLayoutManager's sibling.
 */
class ListLayoutManager(context: Context?) : LinearLayoutManager(context)
