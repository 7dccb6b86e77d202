/*
 * A check box whose button image is replaced by the app's switch drawable, so checked and
 * unchecked draw as a toggle.
 */
package com.brameria.doctoronlinepatient.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.brameria.doctoronlinepatient.R;

/**
 * 开关按钮:选中与未选中显示不同的滑块图
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(R.drawable.switch_btn);
	}
}
