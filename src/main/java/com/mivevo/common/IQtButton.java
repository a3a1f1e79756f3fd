/*
 * Callback for a click on the given button number.
 */
package com.mivevo.common;

public interface IQtButton {
	public boolean onButtonClicked(int nButton);
	
}
