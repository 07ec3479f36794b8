/*
 * Status code constants 1, 2 and 5 for command results; the private constructor blocks
 * instantiation.
 */
package com.sollavo.mobile_manager.model.request;

public final class MdmStatusCode
{
    public final static int SUCCESS = 1;

    public final static int FAILURE = 2;

    public final static int POLL_AGAIN = 5;

    private MdmStatusCode()
    {
    }
}
