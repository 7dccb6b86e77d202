/*
 * Draws the letters A to Z evenly down its height and maps a touch's height to one of them. While
 * the finger is down or moving, the letter goes to two optional text views and the attached list
 * jumps to that letter's section if its adapter is a SectionIndexer; lifting the finger only hides
 * the popup text. All three targets are set by the owner and may stay null.
 */
package com.brameria.doctoronlinepatient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 列表旁的字母索引条:按下或滑过字母时弹出该字母,并将列表跳到该字母的第一项
 */
public class SideBar extends View {
	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private ListView listView;
	private TextView mDialogText;
	private TextView mHeadText;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(21, 164, 83));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	public void setmHeadText(TextView mHeadText) {
		this.mHeadText = mHeadText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 520 gives 20 pixels per letter, so y 45 gives index 2, C. The max with 1
		// avoids dividing by zero before layout, and the clamp keeps touches above or below the
		// bar on A or Z.
		int index = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		String letter = String.valueOf(LETTERS[index]);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		if (mDialogText != null) {
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(letter);
		}
		if (mHeadText != null) {
			mHeadText.setText(letter);
		}
		if (listView != null && listView.getAdapter() instanceof SectionIndexer) {
			// The letter's char is passed as the section number, so the adapter must accept
			// character codes, such as 65 for A.
			int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(LETTERS[index]);
			// -1 means the adapter has no row for the letter, and the list stays where it is.
			if (position != -1) {
				listView.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal band; its baseline sits a fifth of a band above the band's
		// bottom, and text is 80% of the band or the width, whichever is smaller.
		float height = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(height, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
		}
	}
}
