package com.ralviren.rfidapi;

/**
 * Gen2 memory banks.
 */
public enum MemoryBank
{
    /**
     * Order matches the Gen2 bank numbers 0 to 3. Code that uses ordinal() depends on this order.
     */
    Reserved, //RFU (reserved for future use).
    EPC,      //EPC code
    TID,      //Tag ID
    USER,     //User memory
    Unknown
}
