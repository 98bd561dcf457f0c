package com.renletro.search;

import com.renletro.driver.CardDriver;
import com.renletro.driver.LianDiCardDriver;
import com.renletro.exception.CardException;
import com.renletro.exception.CommandException;
import com.renletro.exception.ParamException;

import device.IcCard;

/**
 * Stand-in for the Landi terminal SDK's card search (the SDK and the terminal can't be had): a
 * search finds the card a test or a run puts in the terminal's slot (card, null for none), and
 * makes the driver for its kind ("CPU").
 */
public class SearchManager {
	public static IcCard card;
	private static final SearchManager instance = new SearchManager();
	private SearchCallback callback;

	public static SearchManager getInstance() throws CardException {
		return instance;
	}

	public void register(SearchCallback callback) throws CardException, CommandException, ParamException {
		this.callback = callback;
		if (card != null) {
			callback.onDeviceFound();
		}
	}

	public CardDriver createDriver(String kind) throws CardException {
		if (!"CPU".equals(kind)) {
			throw new CardException("no driver for " + kind);
		}
		return new LianDiCardDriver();
	}

	public void stop() throws CardException {
		if (callback != null) {
			callback.onSearchStopped();
		}
		callback = null;
	}
}
