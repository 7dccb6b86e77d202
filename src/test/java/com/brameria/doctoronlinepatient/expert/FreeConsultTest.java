/*
 * Drives the online consult screen in its two modes, picked by the type of the "obj" extra: a
 * FreeConsulting slot shows a consult form, and an Announcement shows only text. The apply test
 * seeds one case record for a logged-in user in the server store. It checks that applying is
 * refused until a record is chosen, picks that record from a dialog list, and checks that the
 * stored application points at it. The announcement test checks that the consult area is hidden.
 */
package com.brameria.doctoronlinepatient.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.activity.OnlineConsultActivity;
import com.brameria.doctoronlinepatient.expert.bean.Announcement;
import com.brameria.doctoronlinepatient.expert.bean.FreeConsulting;
import com.brameria.doctoronlinepatient.util.DateUtil;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FreeConsultTest extends AppDriver {

	@Test
	public void applyForAFreeConsultWithACase() throws Exception {
		JSONObject user = newUser("pass1234");
		loginAs(user);
		JSONObject item = new JSONObject();
		item.put("patienid", user.getIntValue("id"));
		item.put("illnesname", "胃炎");
		// The insert holds the store's monitor, so it cannot interleave with other code
		// synchronizing on server.store.
		synchronized (server.store) {
			// insert must give item an "id", because the application's clinicalid is compared with
			// it at the end.
			server.store.insert("clinicals", item);
		}
		FreeConsulting day = new FreeConsulting();
		day.id = "502";
		// 2 * 86400000 ms is 48 hours, so formatting with yyyyMMdd always gives the date two days
		// after today, whatever hour the test runs.
		day.advisorydate = DateUtil.yyyyMMdd.format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		day.advisorytime = "09:00-11:30";
		day.doctorUser = ConsultTest.doctor();
		OnlineConsultActivity apply = open(OnlineConsultActivity.class, new Intent().putExtra("obj", day));
		click(apply, R.id.btn_consult_now);
		// The toast is read right after the click with no wait, so the missing-record check is
		// made before any request is sent.
		assertEquals("申请免费咨询需要提交病历并通过审核，请选择病历", ShadowToast.getTextOfLatestToast());

		click(apply, R.id.ll_select_clinical);
		// The dialog and its list may appear later, so the wait needs both before the list is cast
		// and read.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_clinical) != null);
		ListView cases = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_clinical);
		assertEquals(1, cases.getAdapter().getCount());
		// Position 0 is the only row, the record inserted above; choosing it writes its name plus
		// a suffix into tv_clinical.
		cases.performItemClick(null, 0, 0);
		assertEquals("胃炎的病历", text(apply, R.id.tv_clinical));
		click(apply, R.id.btn_consult_now);
		waitForToast("您的病历已提交，请等待系统审核");
		// The application is looked up by the user's id as a string under "patientid", which
		// differs from the "patienid" key of the record.
		JSONObject application = server.store.find("applications", "patientid", user.getString("id"));
		assertEquals(item.getString("id"), application.getString("clinicalid"));
		// A successful submit closes the screen.
		assertTrue(apply.isFinishing());
	}

	@Test
	public void readAnAnnouncement() {
		Announcement notice = new Announcement();
		notice.title = "明日专家义诊公告";
		notice.content = "明天上午专家在线义诊，欢迎预约。";
		OnlineConsultActivity read = open(OnlineConsultActivity.class, new Intent().putExtra("obj", notice));
		// The title literal holds two spaces between its characters, so an exact match needs them.
		assertEquals("公  告", text(read, R.id.tv_title));
		assertEquals("明天上午专家在线义诊，欢迎预约。", text(read, R.id.tv_announcement));
		assertEquals(View.VISIBLE, read.findViewById(R.id.tv_announcement).getVisibility());
		assertEquals(View.GONE, read.findViewById(R.id.rl_consult).getVisibility());
	}
}
