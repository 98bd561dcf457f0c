/*
 * Callback contract: implementers receive each InventoryEvent through the single RadioInventory
 * method.
 */
package com.ralviren.rfidapi;

import java.util.EventListener;

public interface OnInventoryEventListener extends EventListener
{
	public void RadioInventory(InventoryEvent e);
}
