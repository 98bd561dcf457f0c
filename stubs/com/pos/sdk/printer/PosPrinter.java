/*
 * Stand-in for the POS terminal's printer (a device). Plain: this terminal has no printer, so nothing opens one.
 */
package com.pos.sdk.printer;

public class PosPrinter {

	public interface EventListener {
		void onInfo(PosPrinter printer, int what, int extra);

		void onError(PosPrinter printer, int what, int extra);

		void onCursorChanged(PosPrinter printer, int x, int y, int lastX, int lastY);
	}

	public static class Parameters {
	}

	public static int getNumberOfPrinters() {
		return 0;
	}

	public static PosPrinter open() {
		return new PosPrinter();
	}

	public void setOnEventListener(EventListener listener) {
	}

	public Parameters getParameters() {
		return new Parameters();
	}

	public void setParameters(Parameters parameters) {
	}

	public void cleanCache() {
	}

	public void addTextToCurCache(String text) {
	}

	public void addBmpToCurCache(String path) {
	}

	public void print() {
	}

	public void release() {
	}
}
