/*
 * A typed ArrayList subclass that adds no members of its own.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import java.util.ArrayList;

public final class NoteQueryAdapterResult<T> extends ArrayList<T>
{
   // Empty on purpose.
}
