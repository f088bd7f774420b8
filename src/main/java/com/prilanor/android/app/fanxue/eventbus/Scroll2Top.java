/*
 * Empty class with no fields or methods; an instance carries nothing but its type.
 */
package com.prilanor.android.app.fanxue.eventbus;

public class Scroll2Top {

}
