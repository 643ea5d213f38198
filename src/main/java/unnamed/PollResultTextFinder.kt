/*
 * Lazily supplies one TextView from the captured PollResultView, with the constructor id choosing
 * which child view is looked up.
 */
package unnamed

import android.widget.TextView
import com.evvinex.caredroid.careapp.ui.view.PollResultView
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 finds the percent text, id 1 the title text.
class PollResultTextFinder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<TextView>(0), () -> TextView {
    /**
     * The !! throws NullPointerException if the view has no child with that id, and other ids also
     * throw NullPointerException.
     */
    override fun invoke(): TextView {
        return when (id) {
            0 -> (captured as PollResultView).findViewById<TextView>(R.id.poll_result_percent)!!
            1 -> (captured as PollResultView).findViewById<TextView>(R.id.poll_result_title)!!
            else -> throw NullPointerException()
        }
    }
}
