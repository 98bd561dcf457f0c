package com.renletro.callback;

/**
 * The result of a card search on the terminal: the card's type, or the error's code and message
 * (code 1: no card within the time).
 */
public interface CardCallback {

	void onSuccess(int type);

	void onError(int code, String message);
}
