/*
 * A text-changed handler on an EditText that ignores every argument; the two shared instances let
 * callers pass a ready-made empty handler.
 */
package unnamed

import android.widget.EditText

class NoOpTextChangedAction(val kind: Int) : (EditText, CharSequence, Int, Int, Int) -> Unit {
    /**
     * Kinds 0 and 1 both do nothing; any other kind throws NullPointerException when invoked.
     */
    override fun invoke(text: EditText, sequence: CharSequence, start: Int, before: Int, count: Int) = when (kind) {
        0 -> {
        }
        1 -> {
        }
        else -> throw NullPointerException()
    }
    companion object  {
        @JvmField
        val PRIMARY_INSTANCE = NoOpTextChangedAction(0)
        @JvmField
        val SECONDARY_INSTANCE = NoOpTextChangedAction(1)
    }
}
