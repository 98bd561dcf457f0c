package com.ralviren.rfidapi;

import java.util.EventObject;

/**
 * Carries a reader MAC error to OnMacErrorEventListener.RadioMacError.
 */
public class MacErrorEvent extends EventObject
{
    /**
     * A fixed serialVersionUID, as the package's other serializable types keep.
     */
    private static final long serialVersionUID = 103L;

    private MacErrorInfo errorInfo;

    /**
     * @param source - the object that raised the event.
     * @param errorInfo - the error reported.
     */
    public MacErrorEvent(Object source, MacErrorInfo errorInfo)
    {
    	super(source);
    	this.errorInfo = errorInfo;
    }

    /**
     * The error reported, with the firmware's code.
     */
    public MacErrorInfo GetErrorInfo()
    {
    	return errorInfo;
    }
}
