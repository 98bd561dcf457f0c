package com.normevex.shalijin;

/**
 * The pickers' folder list: they take its callback for a chosen folder.
 */
public class ListImageDirPopupWindow {

	/**
	 * Called with the folder the user picked from the list.
	 */
	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}
}
