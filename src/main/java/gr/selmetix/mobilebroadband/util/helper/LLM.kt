package gr.selmetix.mobilebroadband.util.helper

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical LinearLayoutManager for the simple lists (inbox, licences); GLM's sibling.
 */
class LLM(context: Context?) : LinearLayoutManager(context)
