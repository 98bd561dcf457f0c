package com.ralviren.rfidapi;

/**
 * Exception used to denote that the radio is busy and hence
 * the requested operation cannot be performed until the current operation
 * is finished.
 * 
 */
public class radioBusyException extends Exception
{
    /**
     * A fixed serialVersionUID keeps serialized forms compatible. It differs from
     * radioFailException's value.
     */
    private static final long serialVersionUID = 100L;

    /**
     * Default constructor.
     */
    public radioBusyException(){}
    /**
     * Constructor with message.
     * @param message - exception's message.
     */
    public radioBusyException(String message)
	{
		super(message);
	}
    
    /**
     * Constructor with message and internal exception.
     * @param message - exception's message.
     * @param cause - internal exception.
     */
    public radioBusyException(String message, Throwable cause)
	{
		super(message, cause);
	}
    /**
     * Constructor with internal exception.
     * @param cause - internal exception
     */
    public radioBusyException(Throwable cause)
	{
		// Passing only a cause sets the message to the cause's toString, following Throwable's
		// rules.
		super(cause);
	}
}
