/*
 * Splits a screen's setup into finding its views, wiring their listeners and filling in their
 * values.
 */
package com.belleren.commonreferences.interfaces;

/**
 * The three setup steps that a screen runs from onCreate, in this order.
 */
public interface InitInterface {

	void initFindViews();

	void initViewsEvent();

	void initViewsValue();
}
