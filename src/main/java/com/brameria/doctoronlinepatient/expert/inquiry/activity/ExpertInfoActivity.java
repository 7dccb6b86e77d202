/*
 * Shows one doctor's profile and lets the patient bookmark the doctor, read ratings and comments,
 * open the doctor's cases, and start a paid picture question or book a phone call. The doctor
 * comes from the launching intent. Before the views exist, three requests start in parallel:
 * feedback rate, bookmark state and phone consulting hours. Their callbacks share the flag counter
 * so the progress dialog closes after the third one. The phone hours fill serverDateList and
 * serverTimeSet, which the booking popup and its PopAdapter grid read to enable half-hour slots.
 * Both consult buttons end in getOrder, which opens the payment screen with the new order.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.activity;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.contant.Constants;
import com.brameria.doctoronlinepatient.expert.bean.ConsultingTime;
import com.brameria.doctoronlinepatient.expert.bean.DoctorUser;
import com.brameria.doctoronlinepatient.expert.consult.activity.ConsultActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.FeedbackrateResponse;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.TelConsultTimeResponse;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.personal.accountcenter.bean.BalanceResponse;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpertInfoActivity extends BaseActivity {
    /**
     * First and last hour of the booking grid. The grid holds every half hour from 8:00 to 22:00,
     * both included, which is 29 cells.
     */
    private static final int TEL_STARTTIME = 8;
    private static final int TEL_ENDTIME = 22;
    /**
     * Doctor shown on this screen. It is set only in dealLogicBeforeInitView, and later code
     * treats it and its doctorUser as non-null.
     */
    private DoctorUsers doctorUsers;
    private NetWorkImageView niv_head;
    private TextView tv_doctor_name;
    private TextView tv_identity;
    private TextView tv_hospoty;
    private TextView tv_has_consult;
    private TextView tv_rate;
    private TextView tv_speciality;
    private TextView tv_info;
    private Button btn_pic_consult;
    private Button btn_phone_consult;

    private PopupWindow popupWindow;
    private TextView tv_select_date;
    /**
     * Day being booked, as text from the yyyyMMdd formatter. The grid parses it to decide whether
     * a day lies inside the advisory range, and getTelOrder sends it with the order.
     */
    private String appointmentdate;

    /**
     * Day shown in the booking popup. It keeps the current time of day, which lets PopAdapter turn
     * off slots that have already passed today.
     */
    private Calendar c;
    /**
     * First advisory date, at the parsed date's start. It is compared with the shown day in
     * milliseconds.
     */
    private Calendar s_start;
    /**
     * The day after the last advisory date, because one day is added after parsing. This keeps the
     * last date itself bookable.
     */
    private Calendar s_end;

    private String today;
    /**
     * Bookable times of day, as text from the HHmm formatter. It is filled by addHalfHours and
     * left null until the phone hours arrive. A null set disables every grid cell.
     */
    private Set<String> serverTimeSet;
    /**
     * Start and end advisory dates as two yyyyMMdd strings. It stays null unless the server's
     * range splits into exactly two parts.
     */
    private List<String> serverDateList;
    private RatingBar rb_doctor;

    private View btn_go_back;
    private Button btn_stow;

    /**
     * Counts finished startup requests by doubling: 1 becomes 2, then 4, then 8. The third
     * completion reaches 8 (0x08) and closes the progress dialog that getfeedbackRate opened.
     */
    private int flag = 1;// 用来查看初始化数据的标志位
    /**
     * Last successful feedback-rate reply. The rating text opens the comments screen only once
     * this is set.
     */
    private FeedbackrateResponse response;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.expert_info);
    }

    @Override
    public void dealLogicBeforeInitView() {

        // 获取传递过来的数据
        Intent intent = getIntent();
        if (null != intent) {
            Serializable serializable = intent.getSerializableExtra("doctorusers");

            if (serializable instanceof DoctorUsers) {
                doctorUsers = (DoctorUsers) serializable;
            } else if (serializable instanceof DoctorUser) {
                doctorUsers = new DoctorUsers();
                doctorUsers.doctorUser = (DoctorUser) serializable;
            }
        }

        if (doctorUsers != null) {
            // These requests start before initView. Their callbacks therefore look up tv_rate and
            // btn_stow again if those are still null.
            getfeedbackRate();
            getCollectState();
            getTelConsultTime();
        } else {
            showToast("获取医生信息失败");
            finish();
        }
    }

    @Override
    public void initView() {
        btn_go_back = findViewById(R.id.btn_go_back);
        btn_go_back.setOnClickListener(this);
        findViewById(R.id.btn_expert_case).setOnClickListener(this);
        btn_stow = (Button) findViewById(R.id.btn_stow);
        btn_stow.setOnClickListener(this);
        // Tag 0 means the button offers to bookmark the doctor, and tag 1 means it offers to
        // remove the bookmark. The collect-state callbacks keep the tag in step with the label.
        btn_stow.setTag(0);

        niv_head = (NetWorkImageView) findViewById(R.id.niv_head);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_identity = (TextView) findViewById(R.id.tv_identity);
        tv_hospoty = (TextView) findViewById(R.id.tv_hospoty);
        tv_has_consult = (TextView) findViewById(R.id.tv_has_consult);
        // The feedback-rate callback may already have found this view, so the lookup is skipped
        // when it has.
        if (null == tv_rate) {
            tv_rate = (TextView) findViewById(R.id.tv_rate);
        }
        tv_rate.setOnClickListener(this);

        tv_speciality = (TextView) findViewById(R.id.tv_speciality);
        tv_info = (TextView) findViewById(R.id.tv_info);
        btn_pic_consult = (Button) findViewById(R.id.btn_pic_consult);
        btn_pic_consult.setOnClickListener(this);
        btn_phone_consult = (Button) findViewById(R.id.btn_phone_consult);
        btn_phone_consult.setOnClickListener(this);
        // Default booking day is today. showSelectTimeWindow sets it again every time the popup
        // opens.
        appointmentdate = DateUtil.yyyyMMdd.format(new Date());
        rb_doctor = (RatingBar) findViewById(R.id.rb_doctor);
    }

    @Override
    public void dealLogicAfterInitView() {
        if (doctorUsers != null) {
            niv_head.loadBitmap(doctorUsers.doctorUser.picture, R.drawable.default_avatar, true);
            String username;
            // Real name is preferred, and the login name is used when the real name is empty.
            if (StringUtil.isNotNull(doctorUsers.doctorUser.realname))
                username = doctorUsers.doctorUser.realname;
            else
                username = doctorUsers.doctorUser.username;
            tv_doctor_name.setText(username);
            // Shown as "job title/office". With a bare DoctorUser from the intent, the office part
            // is whatever the empty wrapper holds.
            tv_identity.setText(doctorUsers.doctorUser.jobtitle + "/" + doctorUsers.officename);
            tv_has_consult.setText(" 咨询人数: " + doctorUsers.doctorUser.consultamount);
            if (StringUtil.isNotNull(doctorUsers.hospitalname)) {
                tv_hospoty.setText(doctorUsers.hospitalname);
            }
            tv_speciality.setText(doctorUsers.doctorUser.speciality);
            tv_info.setText(doctorUsers.doctorUser.information);

            // A price is added to a button's label only when the doctor has a price for that
            // service. An empty price also blocks the matching action in onClickEvent.
            if (StringUtil.isNotNull(doctorUsers.doctorUser.image_consulting))
                btn_pic_consult.setText("在线提问" + " (" + doctorUsers.doctorUser.image_consulting + "元 )");
            if (StringUtil.isNotNull(doctorUsers.doctorUser.phone_counseling))
                btn_phone_consult.setText("预约通话" + " (" + doctorUsers.doctorUser.phone_counseling + "元 )");
        }
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_go_back:
                // Back first closes an open booking popup and only then leaves the screen, just as
                // the hardware back key does.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    finish();
                }
                break;
            case R.id.btn_stow:
                setCollectState();
                break;
            case R.id.tv_rate: {
                // Nothing happens until the feedback-rate request has succeeded, because the
                // comments screen receives that whole reply.
                if (response != null) {
                    Intent intent = new Intent(this, ExpertCommentActivity.class);
                    intent.putExtra("feedbackrateresponse", response);
                    intent.putExtra("doctorid", doctorUsers.doctorUser.id + "");
                    startActivity(intent);
                }
            }
            break;
            case R.id.btn_expert_case: {
                turnToExpertCase();
            }
            break;
            case R.id.btn_pic_consult:
                // Order of checks: the service must be enabled, then the user must be logged in.
                // Only then is the server asked whether an open picture consultation already
                // exists.
                if (!StringUtil.isNotNull(doctorUsers.doctorUser.image_consulting)) {
                    showToast("该专家尚未开通提问功能");
                    return;
                }
                if (StringUtil.isNullOrEmpty(softApplication.getPid())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                getConsultingTime();

                break;
            case R.id.btn_phone_consult:
                if (StringUtil.isNotNull(doctorUsers.doctorUser.phone_counseling))
                    showSelectTimeWindow();
                else
                    showToast("该专家尚未开通预约通话功能");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled: it closes an open popup before it finishes the activity.
        // Other keys, volume among them, keep their usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void turnToExpertCase() {
        Intent intent = new Intent(this, ExpertCaseActivity.class);
        // The doctor id is passed as a number here, while the rate click passes it as text.
        intent.putExtra("doctorid", doctorUsers.doctorUser.id);
        startActivity(intent);
    }

    /**
     * Toggles the bookmark through one request type. The server reply does not say which way it
     * went, so on success the label flips according to the button's current tag. Without a login
     * it opens the login screen instead.
     */
    private void setCollectState() {

        if (StringUtil.isNotNull(softApplication.getPid())) {
            if (!NetUtil.isNetDeviceAvailable(this)) {
                showToast(R.string.network_is_not_available);
            } else {
                showProgressDialog();
                Request request = RequestMaker.getInstance().getCollectRequest(doctorUsers.doctorUser.id + "",
                        softApplication.getPid(), null, null);
                getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

                    @Override
                    public void onComplete(SubBaseResponse result, String resultString) {

                        dismissProgressDialog();
                        if (result != null && result.errCode == 0) {
                            // Tag 0 becomes 1 with the remove label, and tag 1 becomes 0 with the
                            // bookmark label. Any other tag leaves the button as it is.
                            switch ((Integer) btn_stow.getTag()) {
                                case 0:
                                    btn_stow.setText("取消收藏");
                                    btn_stow.setTag(1);
                                    break;
                                case 1:
                                    btn_stow.setText("收藏");
                                    btn_stow.setTag(0);
                                    break;
                            }
                            showToast("操作成功");
                        } else {
                            showToast("收藏失败");
                        }
                    }
                });
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reads whether the doctor is bookmarked, as one of the three startup requests. When nobody is
     * logged in, no request is sent, but flag is still doubled so the dialog count can still reach
     * 8.
     */
    private void getCollectState() {

        if (StringUtil.isNotNull(softApplication.getPid())) {
            if (!NetUtil.isNetDeviceAvailable(this)) {
                showToast(R.string.network_is_not_available);
            } else {
                Request request = RequestMaker.getInstance().getWhetherCollRequest(doctorUsers.doctorUser.id + "",
                        softApplication.getPid(), null, null);
                getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

                    @Override
                    public void onComplete(SubBaseResponse result, String resultString) {
                        flag <<= 1;
                        if (flag == 0x08)
                            dismissProgressDialog();
                        if (result != null && result.errCode == 0) {
                            if (btn_stow == null) {
                                btn_stow = (Button) findViewById(R.id.btn_stow);
                            }
                            // A whether value of 0 is shown as already bookmarked (remove label,
                            // tag 1), and 1 as not bookmarked. Other values leave the button
                            // unchanged.
                            switch (result.whether) {
                                case 0:
                                    btn_stow.setTag(1);
                                    btn_stow.setText("取消收藏");
                                    break;
                                case 1:
                                    btn_stow.setTag(0);
                                    btn_stow.setText("收藏");
                                    break;
                            }
                        }
                    }
                });
            }
        } else {
            flag <<= 1;
        }
    }

    /**
     * Loads the doctor's advisory date range and daily phone hours, and turns them into
     * serverDateList and serverTimeSet for the booking grid.
     */
    private void getTelConsultTime() {

        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
        } else {
            Request request = RequestMaker.getInstance().getTelConsultingTime(doctorUsers.doctorUser.id);
            getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<TelConsultTimeResponse>() {

                @Override
                public void onComplete(TelConsultTimeResponse result, String resultString) {

                    flag <<= 1;
                    if (flag == 0x08)
                        dismissProgressDialog();
                    if (result != null && result.errCode == 0) {
                        // The set is created anew on every successful reply. A reply without
                        // usable ranges therefore leaves it empty, and every slot shows as off.
                        serverTimeSet = new HashSet<String>();

                        // 接口返回的顾问时间是一个段落,通过符号"--"间隔
                        String[] strs = result.advisorytime.split("--");
                        // A range that does not give exactly two dates leaves serverDateList as
                        // before. The popup then falls back to today for both ends.
                        if (strs != null && strs.length == 2) {
                            serverDateList = new ArrayList<String>();
                            serverDateList.add(strs[0]);
                            serverDateList.add(strs[1]);
                        }

                        // 接口返回的预约时间用","间隔,而时间段用"-"连接,
                        // 先处理","间隔的时间段
                        if (result.appointmenttime.contains(",")) {
                            String[] times = result.appointmenttime.split(",");
                            // 再按"-"拆出每个时间段的起止时间
                            for (int i = 0; i < times.length; i++) {
                                // Every half hour of each range goes into the set, both ends
                                // included. A piece that does not split into exactly two parts is
                                // dropped.
                                String[] temps = times[i].split("-");
                                if (temps != null && temps.length == 2) {
                                    addHalfHours(temps[0], temps[1]);
                                }
                            }
                        } else {
                            String[] temps = result.appointmenttime.split("-");
                            if (temps != null && temps.length == 2) {
                                addHalfHours(temps[0], temps[1]);
                            }
                        }

                    }
                }

            });
        }
    }

    /**
     * Loads the rating shown under the doctor's name. This is the startup request that opens the
     * progress dialog the flag counter later closes.
     */
    private void getfeedbackRate() {
        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
        } else {
            showProgressDialog();
            Request request = RequestMaker.getInstance().getFeedbackrateRequest(doctorUsers.doctorUser.id);
            getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<FeedbackrateResponse>() {

                @Override
                public void onComplete(FeedbackrateResponse result, String resultString) {

                    flag <<= 1;
                    if (flag == 0x08)
                        dismissProgressDialog();
                    if (result != null && result.errCode == 0) {
                        response = result;
                        if (tv_rate == null) {
                            tv_rate = (TextView) findViewById(R.id.tv_rate);
                        }
                        tv_rate.setText(" 好评率：" + result.feedbackrate);
                        // A missing or zero average is shown as a full five-star rating.
                        if (result.avg > 0)
                            rb_doctor.setRating(result.avg);
                        else
                            rb_doctor.setRating(5);
                    }
                }
            });
        }
    }

    /**
     * 时间段内的每个半点(含起止)可以预约
     */
    private void addHalfHours(String from, String to) {
        // Both ends are parsed before the loop starts, so a bad time adds nothing. A start later
        // than the end also adds nothing. For example, a range from 9:00 to 10:30 adds 9:00, 9:30,
        // 10:00 and 10:30.
        try {
            Calendar time = Calendar.getInstance();
            time.setTime(DateUtil.HHmm.parse(from));
            Date end = DateUtil.HHmm.parse(to);
            while (!time.getTime().after(end)) {
                serverTimeSet.add(DateUtil.HHmm.format(time.getTime()));
                time.add(Calendar.MINUTE, 30);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the bottom popup for choosing a phone-call day and a half-hour slot. The arrows move
     * the shown day c within the allowed range, and the grid marks each slot on or off. Tapping an
     * enabled slot places the phone order.
     */
    private void showSelectTimeWindow() {

        View view = View.inflate(this, R.layout.select_tel_time, null);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isStopPropagation = false;
                // Back pressed while the popup has focus closes only the popup and is consumed, so
                // the screen stays open.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    isStopPropagation = true;
                }
                return isStopPropagation;
            }
        });

        tv_select_date = (TextView) view.findViewById(R.id.tv_date);
        final ImageButton btn_before = (ImageButton) view.findViewById(R.id.btn_before);
        final ImageButton btn_next = (ImageButton) view.findViewById(R.id.btn_next);
        // Every opening starts again from now, so a day chosen in an earlier popup is not kept.
        c = Calendar.getInstance();
        appointmentdate = DateUtil.yyyyMMdd.format(c.getTime());
        s_start = Calendar.getInstance();
        s_end = Calendar.getInstance();
        today = DateUtil.yyyyMMdd.format(new Date());

        try {
            s_start.setTime(DateUtil.yyyyMMdd.parse(serverDateList.get(0)));
            s_end.setTime(DateUtil.yyyyMMdd.parse(serverDateList.get(1)));
            // One day is added so the whole last advisory date stays inside the range, even though
            // c carries a time of day.
            s_end.add(Calendar.DAY_OF_MONTH, 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // For a future start date the shown day moves to it, keeping the time of day, so the
        // label, the grid and the order all use that day. If the end has already passed, the
        // method returns before the popup is built.
        if (s_start != null && s_start.after(c)) {
            c.set(s_start.get(Calendar.YEAR), s_start.get(Calendar.MONTH), s_start.get(Calendar.DAY_OF_MONTH));
            appointmentdate = DateUtil.yyyyMMdd.format(c.getTime());
            tv_select_date.setText(DateUtil.MMdd.format(s_start.getTime()));
        } else if (s_end.before(c)) {
            showToast("对不起，该专家暂时不提供预约通话服务");
            return;
        } else {
            tv_select_date.setText(DateUtil.MMdd.format(c.getTime()));
        }

        final GridView gv_time = (GridView) view.findViewById(R.id.gr_time);
        final PopAdapter adapter = new PopAdapter();

        btn_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is checked before moving back. If the shown day is today, the move is
                // undone and the back arrow is disabled, so no earlier day can be chosen. The
                // forward arrow turns it on again.
                boolean condition3 = today.equals(DateUtil.yyyyMMdd.format(c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, -1);
                String date = DateUtil.yyyyMMdd.format(c.getTime());
                try {
                    if (condition3) {
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        btn_before.setEnabled(false);

                    } else {
                        appointmentdate = date;
                        tv_select_date.setText(DateUtil.MMdd.format(c.getTime()));
                        if (!btn_next.isEnabled())
                            btn_next.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                String date = DateUtil.yyyyMMdd.format(c.getTime());
                try {
                    // s_end is midnight after the last advisory date, so the shown day can reach
                    // that last date but no later. A step past it is undone and the forward arrow
                    // is disabled.
                    boolean condition2 = s_end.getTimeInMillis() - c.getTimeInMillis() >= 0;
                    if (condition2) {
                        appointmentdate = date;
                        tv_select_date.setText(DateUtil.MMdd.format(c.getTime()));
                        if (!btn_before.isEnabled())
                            btn_before.setEnabled(true);
                        adapter.notifyDataSetChanged();

                    } else {
                        c.add(Calendar.DAY_OF_MONTH, -1);
                        btn_next.setEnabled(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled cells are past, unoffered or out-of-range slots, so taps on them are
                // ignored.
                if (view.isEnabled()) {
                    popupWindow.dismiss();
                    String appointmenttime = ((TextView) view).getText().toString();
                    // The cell text is the chosen time. Half of the 29 cells is 14, so positions
                    // 15 to 28 (15:30 to 22:00) send day type 1, and positions 0 to 14 (8:00 to
                    // 15:00) send 0.
                    getTelOrder(appointmentdate, appointmenttime, position > (gv_time.getCount() / 2) ? 1 : 0);
                }
            }
        });

        // The popup spans the full width and half the current window height. It is focusable so it
        // receives the back key and outside touches close it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, getWindow().getDecorView().getHeight() * 1 / 2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popupWindowAnim);
        gv_time.setAdapter(adapter);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        // The back button is used only as a window anchor. The popup sits at the bottom of the
        // screen.
        popupWindow.showAtLocation(btn_go_back, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * A phone order carries the chosen date and time joined by a space, plus the day type. The
     * date is the shown day when the slot was tapped.
     */
    private void getTelOrder(String appointmentdate, String appointmenttime, int dayType) {
        getOrder(appointmentdate, appointmenttime, dayType, 1);
    }

    /**
     * A picture-question order has no date, time or day type. FROM_PAGE is set right after the
     * request is sent, so it names this screen when the payment flow runs.
     */
    private void getPicOrder() {
        getOrder(null, null, 0, 0);
        Constants.FROM_PAGE="ExpertInfoActivity";
    }

    /**
     * Shared order path: 0 is a picture question and 1 is a phone call. A missing login opens the
     * login screen, and no network shows a toast. Otherwise the order is created and its id and
     * the balance go to the payment screen in one bundle.
     */
    private void getOrder(final String appointmentdate, final String appointmenttime, final int dayType, final int orderType) {
        if (StringUtil.isNullOrEmpty(softApplication.getPid())) {
            turnToLogin();
        } else if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
        } else {
            showProgressDialog();
            Request request = null;
            switch (orderType) {
                case 0:
                    request = RequestMaker.getInstance().getImageConsultingOrderRequest(doctorUsers.doctorUser.id, softApplication.getPid());
                    break;
                case 1:
                    request = RequestMaker.getInstance().getTelOrderRequest(doctorUsers.doctorUser.id, softApplication.getPid(),
                            appointmentdate + " " + appointmenttime);
                    break;
            }
            getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<BalanceResponse>() {

                @Override
                public void onComplete(BalanceResponse result, String resultString) {
                    dismissProgressDialog();
                    if (result != null) {
                        if (result.errCode == 0) {
                            String balance = result.balance;
                            String orderid = result.orderid;
                            Intent intent = new Intent(ExpertInfoActivity.this, PayOrderActivity.class);
                            Bundle b = new Bundle();
                            b.putString("balance", balance);
                            b.putInt("orderType", orderType);
                            b.putSerializable("doctorUser", doctorUsers.doctorUser);
                            b.putString("orderid", orderid);
                            // Only phone orders pass the booking details to the payment screen.
                            // Picture orders pass type, doctor, order id and balance.
                            if (orderType == 1) {
                                b.putString("appointmentdate", appointmentdate);
                                b.putString("appointmenttime", appointmenttime);
                                b.putInt("dayType", dayType);
                            }
                            intent.putExtra("order_info", b);
                            startActivity(intent);
                        } else {
                            // For a failed order the server's own message is shown.
                            showToast(result.msg);
                        }
                    } else {
                        showToast("服务器错误");
                    }
                }
            });
        }
    }

    private void turnToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Asks whether the user already has an open picture consultation with this doctor. An existing
     * order with fewer than 3 uses left goes straight to the chat screen. Any other successful
     * reply, or any error code, creates a new paid order. Only an empty reply stops with a toast.
     */
    private void getConsultingTime() {
        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
        } else {
            showProgressDialog();
            Request request = RequestMaker.getInstance().getConsultingTimeRequest(softApplication.getPid(), doctorUsers.doctorUser.id + "", 0, null);
            getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ConsultingTime>() {

                @Override
                public void onComplete(ConsultingTime result, String resultString) {
                    dismissProgressDialog();
                    if (result != null) {
                        if (result.errCode == 0) {
                            // 已有订单且剩余次数小于3时,直接进入咨询页面
                            if (StringUtil.isNotNull(result.orderid) && result.residue < 3) {
                                Intent intent = new Intent(ExpertInfoActivity.this, ConsultActivity.class);
                                intent.putExtra("doctorUser", doctorUsers.doctorUser);
                                MobclickAgent.onEvent(softApplication, "expert_img_consult");// 友盟统计在线提问的人数
                                startActivity(intent);
                            } else {
                                // 否则生成提问订单并跳转至支付界面
                                getPicOrder();
                            }
                        } else {
                            getPicOrder();
                        }
                    } else {
                        showToast("服务器错误");
                    }
                }
            });
        }
    }

    /**
     * Fills the booking grid with fixed half-hour cells. Each cell is turned on or off from the
     * shown day, the server's hours and the advisory range, which are read anew on every call.
     */
    class PopAdapter extends BaseAdapter {
        ViewHolder holder = null;

        public PopAdapter() {
        }

        @Override
        public int getCount() {
            // (22 - 8) * 2 + 1 = 29 cells, 8:00 through 22:00 inclusive.
            return (TEL_ENDTIME - TEL_STARTTIME) * 2 + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Slot time is built on today's date: 8:00 plus 30 minutes per position. For example,
            // position 3 gives 9:30.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, TEL_STARTTIME);
            calendar.set(Calendar.MINUTE, 0);
            calendar.add(Calendar.MINUTE, position * 30);
            Long checkDate = 0l;
            try {
                // Midnight of the shown day, used to check it against the advisory range. If
                // parsing fails it stays 0.
                checkDate = DateUtil.yyyyMMdd.parse(appointmentdate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (convertView == null) {
                convertView = View.inflate(ExpertInfoActivity.this, R.layout.consult_time_item, null);
                holder = new ViewHolder();
                holder.tv_time = (TextView) convertView;
                holder.tv_time.setFocusable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String time = DateUtil.HHmm.format(calendar.getTime());
            holder.tv_time.setText(time);
            try {
                boolean condition1 = s_start.getTimeInMillis() - checkDate <= 0;
                boolean condition2 = s_end.getTimeInMillis() - checkDate >= 0;
                // Only while the shown day has today's day and month, slots earlier than the
                // current time are turned off.
                if (c.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                        && calendar.before(c)) {
                    holder.tv_time.setBackgroundResource(R.drawable.btn_time_bg_off);
                    holder.tv_time.setEnabled(false);
                } else if (serverTimeSet == null || !serverTimeSet.contains(time)) {
                    holder.tv_time.setBackgroundResource(R.drawable.btn_time_bg_off);
                    holder.tv_time.setEnabled(false);
                } else if (condition1 && condition2) {
                    holder.tv_time.setBackgroundResource(R.drawable.btn_time_bg_on);
                    holder.tv_time.setEnabled(true);
                } else {
                    holder.tv_time.setBackgroundResource(R.drawable.btn_time_bg_off);
                    holder.tv_time.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Holds the grid cell's only view, so a reused cell is refilled without a new lookup.
     */
    static class ViewHolder {
        TextView tv_time;
    }
}
