package com.renletro.model;

/**
 * Where the transaction's card was found: in the IC slot or in the contactless field.
 */
public enum CardStatus {
	/**
	 * A card is in one place or the other, never both.
	 */
	ICC, PICC
}
