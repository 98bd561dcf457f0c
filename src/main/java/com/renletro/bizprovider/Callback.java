package com.renletro.bizprovider;

import android.os.IInterface;

/**
 * Handed to the service with registerCallback; it travels as a binder, so the service can reach
 * the caller back.
 */
public interface Callback extends IInterface{
}
