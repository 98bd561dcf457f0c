package com.renletro.callback;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

/**
 * The caller's side of a PBOC transaction: ResultNotifier hands each step to it (the type code of
 * each method is given).
 */
public interface PbocCallback {

	/** 0: the transaction failed; extras "state" and "code". */
	void onError(Intent result) throws RemoteException;

	/** 1: a card was found: 258 magnetic stripe, 259 IC, 260 contactless, with its data. */
	void onCardFound(int cardType, Intent data) throws RemoteException;

	/** 2: the IC card is ready for its applications to be read. */
	void onReady() throws RemoteException;

	/** 3: the card's applications, to choose one with selectApplication (from 1). */
	void onList(List apps) throws RemoteException;

	void onInfo(String key, String value) throws RemoteException;

	/** 5: the card asks for the transaction to go online. */
	void onCancel(Intent result) throws RemoteException;

	void onFlag(boolean flag, int value) throws RemoteException;

	void onTimeout(Intent result) throws RemoteException;

	void onCardRemoved(int cardType, Intent data) throws RemoteException;

	/** 9: the contactless flow stopped: the transaction has no data to go on with. */
	void onStop() throws RemoteException;

	void onDone(Intent result) throws RemoteException;

	void onExit(Intent result) throws RemoteException;
}
