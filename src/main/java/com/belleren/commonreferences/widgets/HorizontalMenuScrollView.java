/*
 * Shows or hides the side menu by scrolling, not by moving views: the showMenu flag picks scroll x
 * 0 or the menu's width. init must run before setMenuWidth, because setMenuWidth reads the menu
 * view that init stores.
 */
package com.belleren.commonreferences.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Holds the menu and the page side by side. The menu is shown at scroll x 0 and hidden when the
 * view is scrolled by the menu's width, so the page fills the screen.
 */
public class HorizontalMenuScrollView extends HorizontalScrollView {

	private View menuView;
	private View pageView;
	private int menuWidth = 0;
	// The home screen opens its first page with the menu shown.
	private boolean showMenu = true;

	public HorizontalMenuScrollView(Context context) {
		super(context);
	}

	public HorizontalMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gives the page the given size, so it fills the screen when the menu is hidden. The third
	 * view is not used.
	 */
	public void init(View menu, View page, View other, int width, int height) {
		this.menuView = menu;
		this.pageView = page;
		// The page must already have layout params, which it gets from being in a layout.
		// Otherwise this returns null and the next line fails.
		ViewGroup.LayoutParams params = pageView.getLayoutParams();
		params.width = width;
		params.height = height;
		pageView.setLayoutParams(params);
	}

	public void setMenuWidth(int width) {
		// Until this runs the width is 0, so hiding the menu scrolls to x 0 and nothing moves on
		// screen.
		this.menuWidth = width;
		ViewGroup.LayoutParams params = menuView.getLayoutParams();
		params.width = width;
		menuView.setLayoutParams(params);
	}

	/**
	 * Scrolls to the current state: x 0 with the menu shown, the menu's width with it hidden.
	 */
	public void adjustMenuView() {
		// For example, with menuWidth 240, hiding scrolls to x 240 and showing scrolls back to x
		// 0.
		scrollTo(showMenu ? 0 : menuWidth, 0);
	}

	public void showMenu() {
		showMenu = true;
		adjustMenuView();
	}

	public void hideMenu() {
		showMenu = false;
		adjustMenuView();
	}

	public void toggleMenu() {
		if (showMenu) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	public boolean isShowMenu() {
		return showMenu;
	}
}
