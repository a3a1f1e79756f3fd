/*
 * Callbacks for a web view popup's close and back actions.
 */
package com.mivevo.common;

public interface IWebViewPopup {
	boolean onWebViewPopupClose();
	boolean onWebViewPopupBack();
}
