package com.ralviren.rfidapi;

/**
 * Write-lock choices for a memory bank. Unknown is the unset default used by LockParms.
 */
public enum MemoryPermission
{
	Writeable,  //Indicates that the memory bank can be written to.", 
	AlwaysWriteable, //"Indicates that the memory bank is always writeable.",
	SecuredWriteable, //"Indicates that the memory bank can be written only on the presentation  of the secured access password.",
	AlwaysNotWriteable, //"Indicates that the memory bank cannot be written.",
	NoChange, //"No change to this memory bank".
	Unknown
}
