/*
 * Contract for dialogs that can be shown, hidden, dismissed and checked for visibility.
 */
package com.x.tv.dialogmanager;

public interface IDialog {
	void dialogShow();
	void dialogDismiss();
	void dialogHide();
	boolean dialogIsShowing( );
}
