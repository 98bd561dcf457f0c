package com.renletro.reader;

import com.renletro.icardreader.model.IdentityCardZ;

/**
 * Told of a card that was read: its 256-byte text block, its photo, its fields, and the network
 * delay of the read.
 */
public interface CardInfoListener {

	/**
	 * The raw text block, as IdCardParser takes it.
	 */
	void idInfoText(byte[] text);

	void idImage(byte[] image);

	void idInfo(IdentityCardZ card);

	void onNetDelayChange(long delay);
}
