package com.ralviren.rfidapi;

import java.util.EventObject;

/**
 * Carries one inventoried tag to OnInventoryEventListener.RadioInventory.
 */
public class InventoryEvent extends EventObject
{
    /**
     * A fixed serialVersionUID, as the package's other serializable types keep.
     */
    private static final long serialVersionUID = 102L;

    private InventoryTagInfo tagInfo;

    /**
     * @param source - the object that raised the event.
     * @param tagInfo - the tag seen.
     */
    public InventoryEvent(Object source, InventoryTagInfo tagInfo)
    {
    	super(source);
    	this.tagInfo = tagInfo;
    }

    /**
     * The tag seen: its EPC, RSSI and flag id.
     */
    public InventoryTagInfo GetTagInfo()
    {
    	return tagInfo;
    }
}
