/*
 * A View click handler that does nothing; its two shared instances serve as ready-made empty click
 * callbacks.
 */
package unnamed

import android.view.View

class NoOpViewClickAction(val kind: Int) : (View) -> Unit {
    /**
     * Kinds 0 and 1 both do nothing; any other kind throws NullPointerException.
     */
    override fun invoke(view: View) = when (kind) {
        0 -> {
        }
        1 -> {
        }
        else -> throw NullPointerException()
    }
    companion object  {
        @JvmField
        val PRIMARY_INSTANCE = NoOpViewClickAction(0)
        @JvmField
        val SECONDARY_INSTANCE = NoOpViewClickAction(1)
    }
}
