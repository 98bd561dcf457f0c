package com.ralviren.rfidapi;

/**
 * Exception used to denote that a radio operation has failed in an unknown method.
 *
 */
public class radioFailException extends Exception
{
    /**
     * A fixed serialVersionUID keeps serialized forms compatible. It differs from
     * radioBusyException's value.
     */
    private static final long serialVersionUID = 101L;

    /**
     * Default constructor.
     */
    public radioFailException(){}
    /**
     * Constructor with message.
     * @param message - exception's message.
     */
    public radioFailException(String message)
	{
		super(message);
	}
    
    /**
     * Constructor with message and internal exception.
     * @param message - exception's message.
     * @param cause - internal exception.
     */
    public radioFailException(String message, Throwable cause)
	{
		super(message, cause);
	}
    /**
     * Constructor with internal exception.
     * @param cause - internal exception
     */
    public radioFailException(Throwable cause)
	{
		// As with Throwable, the message comes from the cause when only a cause is given.
		super(cause);
	}
}
