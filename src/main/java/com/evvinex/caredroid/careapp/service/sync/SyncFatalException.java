/*
 * A checked exception that carries only a message and no cause, so callers must catch or declare
 * it.
 */
package com.evvinex.caredroid.careapp.service.sync;

/**
 * A failure that aborts the whole sync run (for example when the list of persons to sync cannot
 * be built).
 */
public class SyncFatalException extends Exception
{
	public SyncFatalException(String message)
	{
		super(message);
	}
}
