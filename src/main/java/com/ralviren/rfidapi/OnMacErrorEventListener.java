/*
 * Callback contract: implementers receive each MacErrorEvent through the single RadioMacError
 * method.
 */
package com.ralviren.rfidapi;

import java.util.EventListener;

public interface OnMacErrorEventListener extends EventListener
{
	public void RadioMacError(MacErrorEvent e);
}
