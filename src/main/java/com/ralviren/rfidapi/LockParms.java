/*
 * Groups one lock setting per tag password and per memory bank, so a single object describes a
 * whole lock request.
 */
package com.ralviren.rfidapi;

public class LockParms
{
    public PasswordPermission accessPasswordPermission;
    public PasswordPermission killPasswordPermission;
    public MemoryPermission TIDMemoryBankPermissions;
    public MemoryPermission EPCMemoryBankPermissions;
    public MemoryPermission USERMemoryBankPermissions;

	/**
	 * Every field starts at Unknown rather than null.
	 */
	public LockParms()
	{
		accessPasswordPermission=PasswordPermission.Unknown;
		killPasswordPermission=PasswordPermission.Unknown;
		TIDMemoryBankPermissions=MemoryPermission.Unknown;
		EPCMemoryBankPermissions=MemoryPermission.Unknown;
		USERMemoryBankPermissions=MemoryPermission.Unknown;
	}
}
