/*
 * Click callback for MenuDialog cells; returning false closes the dialog.
 */
package com.x.tv.menu;

public interface OnMenuItemClick
{
   public boolean OnClickItem(int itmeId);
}
