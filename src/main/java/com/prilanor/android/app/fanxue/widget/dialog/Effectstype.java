package com.prilanor.android.app.fanxue.widget.dialog;

/**
 * 对话框动画类型，只作 buildEffectstype 的参数类型
 */
public enum Effectstype {
}
