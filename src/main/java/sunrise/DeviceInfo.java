package sunrise;

/**
 * The reading device as SRnfcCardReader reports it: its id, and useFlg, how it reads (2, the
 * phone's NFC).
 */
public class DeviceInfo {
	public String id;
	/**
	 * How the device reads; SRnfcCardReader reports 2 for the phone's NFC.
	 */
	public int useFlg;
}
