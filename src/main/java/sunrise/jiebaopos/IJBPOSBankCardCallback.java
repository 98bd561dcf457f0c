package sunrise.jiebaopos;

/**
 * The caller's bank card callback that JBPosNFC keeps; a card detected clears it.
 */
public interface IJBPOSBankCardCallback {
}
