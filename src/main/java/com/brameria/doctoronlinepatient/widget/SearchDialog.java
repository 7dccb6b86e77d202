/*
 * A dialog in the app's dialog style, pinned to the top of the screen at full width, that brings
 * up the soft keyboard when it opens.
 */
package com.brameria.doctoronlinepatient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brameria.doctoronlinepatient.R;

/**
 * 顶部搜索框对话框,显示时代替标题栏并弹出软键盘
 */
public class SearchDialog extends Dialog {

	public SearchDialog(Context context, int layoutResId) {
		super(context, R.style.dialog);
		setContentView(layoutResId);
		getWindow().setGravity(Gravity.TOP);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// SOFT_INPUT_STATE_VISIBLE asks the system to show the keyboard once the window gains
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
