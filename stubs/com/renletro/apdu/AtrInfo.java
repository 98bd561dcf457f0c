package com.renletro.apdu;

/**
 * Stand-in for the Landi terminal SDK's ATR details (see driver.LianDiCardDriver); the card's ATR
 * itself comes back in the ApduResponse.
 */
public class AtrInfo {
}
