/*
 * Home screen that shows a looping pager of free-consultation cards for today, tomorrow and the
 * day after, plus buttons for visit, inquiry and consult. dealLogicBeforeInitView builds the six
 * page views, and initView binds the widgets. dealLogicAfterInitView wires the adapter, dot
 * indicator and page listener, then fetches data. pageList must exist before the adapter and
 * createGuidePageIndicator use it. The six pages are two copies of the three days (indices 0–2 and
 * 3–5), so each day's data is written to index i and i+3. Consult first needs a logged-in pid and
 * a consulting-time reply.
 */
package com.brameria.doctoronlinepatient.expert.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.expert.adapter.AdPageAdapter;
import com.brameria.doctoronlinepatient.expert.bean.Announcement;
import com.brameria.doctoronlinepatient.expert.bean.ConsultingTime;
import com.brameria.doctoronlinepatient.expert.bean.FreeConsulting;
import com.brameria.doctoronlinepatient.expert.bean.FreeConsultingResponse;
import com.brameria.doctoronlinepatient.expert.consult.activity.ConsultActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.InquiryActivity;
import com.brameria.doctoronlinepatient.expert.parser.FreeConsultingParser;
import com.brameria.doctoronlinepatient.expert.visit.activity.VisitActivity;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生首页
 */
public class ExpertActivity extends BaseActivity {

    /**
     * Holds the three indicator dots, one per day, built by createGuidePageIndicator.
     */
    private LinearLayout ll_ad;
    /**
     * Shared by each turnTo method and overwritten before every startActivity.
     */
    private Intent turnIntent;
    /**
     * view1–view3 and view4–view6 stand for the same three days. Only the tomorrow and day-after
     * pages get a new title; view1 and view4 keep the layout's title.
     */
    private View view1, view2, view3, view4, view5, view6;
    private List<View> pageList;
    private ViewPager viewPager;
    private AdPageAdapter adapter;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.expert);
    }

    @Override
    public void dealLogicBeforeInitView() {
        view1 = View.inflate(this, R.layout.page_item, null);
        view2 = View.inflate(this, R.layout.page_item, null);
        view3 = View.inflate(this, R.layout.page_item, null);
        view4 = View.inflate(this, R.layout.page_item, null);
        view5 = View.inflate(this, R.layout.page_item, null);
        view6 = View.inflate(this, R.layout.page_item, null);
        ((TextView) view2.findViewById(R.id.tv_title)).setText("明天免费咨询");
        ((TextView) view3.findViewById(R.id.tv_title)).setText("后天免费咨询");
        ((TextView) view5.findViewById(R.id.tv_title)).setText("明天免费咨询");
        ((TextView) view6.findViewById(R.id.tv_title)).setText("后天免费咨询");
        // List order defines page index, and fillData and the position % 3 dot mapping rely on it.
        pageList = new ArrayList<View>();
        pageList.add(view1);
        pageList.add(view2);
        pageList.add(view3);
        pageList.add(view4);
        pageList.add(view5);
        pageList.add(view6);
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_visit).setOnClickListener(this);
        findViewById(R.id.tv_inquiry).setOnClickListener(this);
        findViewById(R.id.tv_consult).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_ad);
        ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
    }

    @Override
    public void dealLogicAfterInitView() {
        adapter = new AdPageAdapter(this);
        adapter.setPageList(pageList);
        viewPager.setAdapter(adapter);
        // Starting mid-range lets the user swipe backwards from the first view. The pager computes
        // page offsets as item * width in an int, so the start stays small enough for that:
        // 3000 % 3 = 0, so the first dot matches the dark dot set in createGuidePageIndicator.
        viewPager.setCurrentItem(3000);
        createGuidePageIndicator();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // ll_ad has three children, so i runs 0 to 2 against position % 3.
                for (int i = 0; i < ll_ad.getChildCount(); i++) {
                    TextView tv = (TextView) ll_ad.getChildAt(i);
                    // position % 3 picks one of three dots, one per day. For example, position
                    // 3001 lights dot 1.
                    if (i == (position % 3)) {
                        tv.setBackgroundResource(R.drawable.dot_dark_frame);
                    } else {
                        tv.setBackgroundResource(R.drawable.dot_light_frame);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        getNetData();
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_visit:
                turnToVisit();
                break;
            case R.id.tv_consult:
                // With no pid the user is sent to login instead of requesting consulting time.
                if (StringUtil.isNotNull(softApplication.getPid())) {
                    getConsultingTime();
                } else {
                    turnToLogin();
                }
                break;
            case R.id.tv_inquiry:
                turnToInquiry();
                break;
            default:
                break;
        }
    }

    /**
     * 获得咨询时间
     */
    private void getConsultingTime() {
        // Offline, only a toast shows and no dialog opens.
        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
            return;
        }
        showProgressDialog();
        Request request = RequestMaker.getInstance().getConsultingTimeRequest(softApplication.getPid(), null, 1, null);
        getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ConsultingTime>() {
            @Override
            public void onComplete(ConsultingTime result, String resultString) {
                // The dialog is dismissed before the result is checked, so it also closes on
                // failure. A non-zero errCode closes it with no message, and a null result shows a
                // server-error toast.
                dismissProgressDialog();
                if (result != null) {
                    if (result.errCode == 0) {
                        turnToConsult(result);
                    }
                } else {
                    showToast("服务器错误");
                }
            }
        });
    }

    /**
     * 跳转到随便看看
     */
    private void turnToVisit() {
        turnIntent = new Intent(this, VisitActivity.class);
        // The analytics event is recorded before the activity starts.
        MobclickAgent.onEvent(SoftApplication.softApplication, "random_case_click");
        startActivity(turnIntent);
    }

    /**
     * 跳转到签约咨询
     */
    private void turnToInquiry() {
        turnIntent = new Intent(this, InquiryActivity.class);
        startActivity(turnIntent);
    }

    /**
     * 跳转到图文咨询
     */
    private void turnToConsult(ConsultingTime cTime) {
        turnIntent = new Intent(this, ConsultActivity.class);
        // The whole ConsultingTime reply is passed under the key "ConsultingTime".
        turnIntent.putExtra("ConsultingTime", cTime);
        MobclickAgent.onEvent(softApplication, "img_consult");
        startActivity(turnIntent);
    }

    /**
     * 跳转登录
     */
    private void turnToLogin() {
        turnIntent = new Intent(this, LoginActivity.class);
        startActivity(turnIntent);
    }

    /**
     * 生成导航标识
     */
    private void createGuidePageIndicator() {
        // The bitmap is decoded only to size each dot to the drawable's pixel width and height.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot_light_frame);
        // pageList.size() / 2 is 6 / 2 = 3, one dot per day. Each dot is pushed 20 px from the
        // previous one.
        for (int i = 0; i < pageList.size() / 2; i++) {
            TextView tv = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap.getWidth(),
                    bitmap.getHeight());
            layoutParams.leftMargin = 20;
            tv.setLayoutParams(layoutParams);
            if (i == 0)
                tv.setBackgroundResource(R.drawable.dot_dark_frame);
            else
                tv.setBackgroundResource(R.drawable.dot_light_frame);
            ll_ad.addView(tv);
        }
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        // No progress dialog here. Offline or on failure, the pages keep their inflated defaults.
        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
            return;
        }
        Request request = RequestMaker.getInstance().getFreeConsultingRequest();
        getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<FreeConsultingResponse>() {
            @Override
            public void onComplete(FreeConsultingResponse result, String resultString) {
                if (result != null) {
                    int code = result.errCode;
                    if (code == 0) {
                        // objList holds either no entries or exactly three (today, tomorrow, day
                        // after), any of which may be null. Each is written to its page and to the
                        // copy three pages later, so entry 1 fills pages 1 and 4.
                        List<Object> objList = getOrderedObject(result);
                        for (int i = 0; i < objList.size(); i++) {
                            fillData(i, objList.get(i));
                            fillData(i + 3, objList.get(i));
                        }
                        // The adapter gets the day list and taps are enabled only after a
                        // successful load.
                        adapter.setInfoList(objList);
                        adapter.canClick(true);
                    } else if (StringUtil.isNotNull(result.msg)) {
                        // A non-zero errCode shows the server's msg only when it is non-empty; a
                        // null result shows nothing.
                        showToast(result.msg);
                    }
                }
            }
        });
    }

    /**
     * 填充页面数据
     * 
     * @param index 页面序号
     * @param obj 填入数据源
     */
    private void fillData(int index, Object obj) {
        // A null or unknown object matches neither branch, so the page is left as inflated.
        if (obj instanceof FreeConsulting) {
            FreeConsulting tempFree = (FreeConsulting) obj;

            TextView tv_doctor_name = (TextView) pageList.get(index).findViewById(R.id.tv_doctor_name);
            TextView tv_identity = (TextView) pageList.get(index).findViewById(R.id.tv_identity);
            TextView tv_good_at = (TextView) pageList.get(index).findViewById(R.id.tv_good_at);
            NetWorkImageView niv_expert = (NetWorkImageView) pageList.get(index).findViewById(R.id.iv_expert);

            tv_doctor_name.setText(tempFree.doctorUser.realname);
            // Displayed as jobtitle:doctorhospitals.
            tv_identity.setText(tempFree.doctorUser.jobtitle + ":" + tempFree.doctorhospitals);
            tv_good_at.setText("擅长: " + tempFree.doctorUser.speciality);
            tv_good_at.setBackgroundResource(R.drawable.free_good_at);
            niv_expert.loadBitmap(tempFree.doctorUser.picture, R.drawable.default_avatar, true);
        } else if (obj instanceof Announcement) {
            Announcement tempAnn = (Announcement) obj;
            // An announcement hides the doctor block ll_1 and shows only its title.
            pageList.get(index).findViewById(R.id.ll_1).setVisibility(View.GONE);
            TextView tv_announcement = (TextView) pageList.get(index).findViewById(R.id.tv_announcement);
            tv_announcement.setVisibility(View.VISIBLE);
            tv_announcement.setText(tempAnn.title);
        }
    }

    /**
     * 从assets读取测试数据并解析
     */
    private FreeConsultingResponse testParser() {
        try {
            InputStream inputStream = getAssets().open("test.txt");
            StringWriter writer = new StringWriter();
            InputStreamReader reader = new InputStreamReader(inputStream);
            int c = -1;
            char[] buffer = new char[1024];
            while ((c = reader.read(buffer)) != -1) {
                writer.write(new String(buffer, 0, c));
            }
            reader.close();
            writer.close();
            return new FreeConsultingParser().parse(writer.toString());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 按今天、明天、后天的顺序取出对应日期的数据
     * 
     * @param result 网络返回数据
     */
    private List<Object> getOrderedObject(FreeConsultingResponse result) {
        List<Object> objList = new ArrayList<Object>();
        // Keyed by advisorydate, which must equal the string DateUtil.yyyyMMdd produces for a
        // lookup to hit.
        Map<String, Object> orderMap = new HashMap<String, Object>();

        if (result.announcements != null && result.announcements.size() > 0) {
            for (Announcement an : result.announcements) {
                orderMap.put(an.advisorydate, an);
            }
        }
        // Free consultations are added after announcements, so one keyed to the same date replaces
        // the announcement. For example, both set for tomorrow leaves the free consultation in
        // slot 1.
        if (result.freeConsultings != null && result.freeConsultings.size() > 0) {
            for (FreeConsulting fr : result.freeConsultings) {
                orderMap.put(fr.advisorydate, fr);
            }
        }

        // An empty map returns an empty list, so getNetData fills no pages.
        if (orderMap.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            // A date with no entry adds null, which keeps the three slots in day order.
            objList.add(orderMap.get(DateUtil.yyyyMMdd.format(calendar.getTime())));
            // Calendar.add rolls over month and year ends, so the last day of a month is followed
            // by the first of the next.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            objList.add(orderMap.get(DateUtil.yyyyMMdd.format(calendar.getTime())));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            objList.add(orderMap.get(DateUtil.yyyyMMdd.format(calendar.getTime())));
        }

        return objList;
    }

    // 按日期升序比较
    class MyCompartor implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            Long l1 = 0L;
            Long l2 = 0L;
            try {

                if (StringUtil.isNullOrEmpty(lhs)) {
                    return -1;
                }
                if (StringUtil.isNullOrEmpty(rhs) || StringUtil.isNullOrEmpty(lhs) && StringUtil.isNullOrEmpty(rhs)) {
                    return 1;
                }
                l1 = DateUtil.yyyyMMdd.parse(lhs).getTime();
                l2 = DateUtil.yyyyMMdd.parse(rhs).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return l1.compareTo(l2);
        }
    }
}
