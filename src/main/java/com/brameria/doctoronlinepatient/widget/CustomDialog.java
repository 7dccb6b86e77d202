/*
 * A dialog with a caller-chosen theme whose content layout is set in the constructor.
 */
package com.brameria.doctoronlinepatient.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义布局和样式的对话框,构造后即可查找布局中的控件
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layoutResId, int themeResId) {
		super(context, themeResId);
		setContentView(layoutResId);
	}
}
