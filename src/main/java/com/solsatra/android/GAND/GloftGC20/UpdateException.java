/*
 * Checked exception for update failures, with or without a message.
 */
package com.solsatra.android.GAND.GloftGC20;

public class UpdateException extends Exception
{
    public UpdateException()  { }
    public UpdateException(String e) { super(e); }
}
