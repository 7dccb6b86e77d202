/*
 * Drives the real activities under Robolectric with native graphics, so drawing the window yields
 * real pixels. The tab activity is opened from the intent the welcome screen started. Its
 * indicators and the first tab's activity are then attached by hand before the test waits for
 * loaded content and saves the picture.
 */
package com.brameria.doctoronlinepatient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.brameria.doctoronlinepatient.expert.activity.ExpertActivity;
import com.brameria.doctoronlinepatient.main.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the replacement server, the launcher's welcome screen, then the main tabs with
 * the first tab's screen in them. Prints the texts shown and saves the window to target/screen.png.
 * Run by {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppDriver {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class);
		System.out.println("Welcome: " + shownTexts(welcome));
		click(welcome, R.id.tv_expery);
		MainTabActivity tabs = open(MainTabActivity.class, waitForStart(welcome, MainTabActivity.class));

		// The tab host of the test runtime keeps the tabs' indicators and screens to itself: they
		// are put into the window here, as the platform's tab host does.
		TabHost host = tabs.getTabHost();
		for (String tag : new String[] { "1", "2", "3", "4" }) {
			View indicator = shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView();
			// A view has only one parent, so the indicator leaves the host before joining the tab
			// widget; adding it while still attached would throw.
			host.removeView(indicator);
			// Zero width with weight 1 splits the widget evenly: the 480-pixel window gives 120
			// pixels per indicator.
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			host.getTabWidget().addView(indicator);
		}
		// Selecting the current tab again marks its newly added indicator as selected, so it is
		// drawn highlighted.
		host.getTabWidget().setCurrentTab(host.getCurrentTab());
		ActivityController<ExpertActivity> expert = Robolectric.buildActivity(ExpertActivity.class);
		// The parent is set before create, so the embedded screen starts as it would inside a tab.
		shadowOf(expert.get()).setParent(tabs);
		expert.create().start().resume();
		((FrameLayout) tabs.findViewById(android.R.id.tabcontent)).addView(expert.get().getWindow().getDecorView());
		// Polls until some shown text starts with this prefix, so the picture shows the filled-in
		// first tab.
		waitUntil(() -> shownTexts(tabs).stream().anyMatch(text -> text.startsWith("擅长: ")));
		System.out.println("Main tabs: " + shownTexts(tabs));
		save(tabs, new File("target/screen.png"));
		idle();
	}

	/**
	 * Exact 480 by 800 specs fix the size whatever the emulated screen is, matching the bitmap it
	 * draws into. PNG is lossless, so the quality of 100 has no effect, and try-with-resources
	 * closes the stream even if compress fails.
	 */
	private static void save(Activity activity, File file) throws Exception {
		View window = activity.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to " + file);
	}
}
