package com.ralviren.rfidapi;

/**
 * Access-lock choices for the access or kill password. Unknown is the unset default used by
 * LockParms.
 */
public enum PasswordPermission
{
	Accessible,  //"Indicates that the password can be accessed.",
	AlwaysAccessible, //"Indicates that the password is always accessible.",
	SecuredAccessible,  //"Indicates that the password can be accessed only on the presentation  of the secured access password.",
	AlwaysNotAccessible,  //"Indicates that the password cannot be accessed.",
	NoChange, //"No change to this password".
	Unknown
}
