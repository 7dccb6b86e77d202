/*
 * Shows one Medicine passed in the intent under the key "Medicine" and lets the user toggle
 * whether it is collected. dealLogicBeforeInitView reads the extra, sets the title and finishes if
 * it is missing, then asks the server for the current collected state. initView binds eight header
 * rows to eight text sections that behave as an accordion, and dealLogicAfterInitView fills the
 * sections from the Medicine's fields, using empty text for null. btn_stow's Integer tag is the
 * state shared by getCollectState, which sets it from the server, and setCollectState, which flips
 * it after a successful collect request.
 */
package com.brameria.doctoronlinepatient.more.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.db.DiseaseDBHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.more.bean.Medicine;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 药品信息
 */
public class MedicineInfo extends BaseActivity {
    private DiseaseDBHelper dbHelper;
    private SQLiteDatabase db;
    private Medicine mc;

    private Button btn_stow;
    private TextView tv_describe_title, tv_describe, tv_dosage, tv_ingredient, tv_characters, tv_untoward, tv_disease, tv_nape, tv_depot;
    private LinearLayout ll_describe, ll_dosage, ll_ingredient, ll_characters, ll_untoward, ll_disease, ll_nape, ll_depot;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.medicine_info);
    }

    @Override
    public void dealLogicBeforeInitView() {
        Intent it = getIntent();
        if (it != null) {
            // A missing extra leaves mc null, which leads to the toast and finish below.
            mc = (Medicine) it.getSerializableExtra("Medicine");
            if (mc != null) {
                TextView tv_title = (TextView) findViewById(R.id.tv_title);
                tv_title.setText(mc.names);
            }
        }
        if (mc == null) {
            showToast("没有查到相关信息");
            finish();
        }
        // getCollectState returns at once when no pid is stored, no network is present, or mc or
        // its names is null, so a null mc sends no request.
        getCollectState();
    }

    @Override
    public void initView() {
        dbHelper = DiseaseDBHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        btn_stow = (Button) findViewById(R.id.btn_stow);
        btn_stow.setOnClickListener(this);
        // The tag on btn_stow is an Integer: 1 pairs with the text "取消收藏" and 0 with "收藏". It
        // starts at 0, and getCollectState overwrites it from the server's answer.
        btn_stow.setTag(0);

        ll_describe = (LinearLayout) findViewById(R.id.ll_describe);
        ll_dosage = (LinearLayout) findViewById(R.id.ll_dosage);
        ll_ingredient = (LinearLayout) findViewById(R.id.ll_ingredient);
        ll_characters = (LinearLayout) findViewById(R.id.ll_characters);
        ll_untoward = (LinearLayout) findViewById(R.id.ll_untoward);
        ll_disease = (LinearLayout) findViewById(R.id.ll_disease);
        ll_nape = (LinearLayout) findViewById(R.id.ll_nape);
        ll_depot = (LinearLayout) findViewById(R.id.ll_depot);
        ll_describe.setOnClickListener(this);
        ll_dosage.setOnClickListener(this);
        ll_ingredient.setOnClickListener(this);
        ll_characters.setOnClickListener(this);
        ll_untoward.setOnClickListener(this);
        ll_disease.setOnClickListener(this);
        ll_nape.setOnClickListener(this);
        ll_depot.setOnClickListener(this);
        tv_describe_title = (TextView) findViewById(R.id.tv_describe_title);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        tv_dosage = (TextView) findViewById(R.id.tv_dosage);
        tv_ingredient = (TextView) findViewById(R.id.tv_ingredient);
        tv_characters = (TextView) findViewById(R.id.tv_characters);
        tv_untoward = (TextView) findViewById(R.id.tv_untoward);
        tv_disease = (TextView) findViewById(R.id.tv_disease);
        tv_nape = (TextView) findViewById(R.id.tv_nape);
        tv_depot = (TextView) findViewById(R.id.tv_depot);
        // Starts with every section collapsed and every header tag false, then opens only the
        // description. The header tags must hold Booleans before any click, because onClickEvent
        // and setTager unbox them.
        setInvisiable();
        tv_describe.setVisibility(View.VISIBLE);
        ll_describe.setTag(true);
    }

    @Override
    public void dealLogicAfterInitView() {
        // Guarded because a missing extra leaves mc null; in that case the sections keep whatever
        // text the layout gives them.
        if (mc != null) {
            tv_describe_title.setText(mc.names == null ? "" : mc.names);
            tv_describe.setText(mc.actions == null ? "" : mc.actions);
            tv_dosage.setText(mc.dosage == null ? "" : mc.dosage);
            tv_ingredient.setText(mc.ingredient == null ? "" : mc.ingredient);
            tv_characters.setText(mc.characters == null ? "" : mc.characters);
            tv_untoward.setText(mc.untoward == null ? "" : mc.untoward);
            tv_disease.setText(mc.disease == null ? "" : mc.disease);
            tv_nape.setText(mc.nape == null ? "" : mc.nape);
            tv_depot.setText(mc.depot == null ? "" : mc.depot);
        }
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_go_back:
                finish();
                dismissSoftKeyboard(this);
                break;
            case R.id.btn_stow:
                setCollectState();
                break;
            // Each header works the same way: if its section is closed (tag false), all sections
            // are first collapsed and then setTager opens this one; if it is open, setTager just
            // closes it. So at most one section is open. Example: with the description open,
            // tapping dosage collapses everything and opens dosage; tapping dosage again closes it
            // and leaves none open.
            case R.id.ll_describe:
                if (!(Boolean) ll_describe.getTag()) {
                    setInvisiable();
                }
                setTager(ll_describe, tv_describe);
                break;
            case R.id.ll_dosage:
                if (!(Boolean) ll_dosage.getTag()) {
                    setInvisiable();
                }
                setTager(ll_dosage, tv_dosage);
                break;
            case R.id.ll_ingredient:
                if (!(Boolean) ll_ingredient.getTag()) {
                    setInvisiable();
                }
                setTager(ll_ingredient, tv_ingredient);
                break;
            case R.id.ll_characters:
                if (!(Boolean) ll_characters.getTag()) {
                    setInvisiable();
                }
                setTager(ll_characters, tv_characters);
                break;
            case R.id.ll_untoward:
                if (!(Boolean) ll_untoward.getTag()) {
                    setInvisiable();
                }
                setTager(ll_untoward, tv_untoward);
                break;
            case R.id.ll_disease:
                if (!(Boolean) ll_disease.getTag()) {
                    setInvisiable();
                }
                setTager(ll_disease, tv_disease);
                break;
            case R.id.ll_nape:
                if (!(Boolean) ll_nape.getTag()) {
                    setInvisiable();
                }
                setTager(ll_nape, tv_nape);
                break;
            case R.id.ll_depot:
                if (!(Boolean) ll_depot.getTag()) {
                    setInvisiable();
                }
                setTager(ll_depot, tv_depot);
                break;

            default:
                break;
        }

    }

    /**
     * Flips the open flag stored as a Boolean tag on the header and shows or hides the paired
     * section to match: true becomes false with the section GONE, and false becomes true with it
     * VISIBLE. The header's tag must already be set to a Boolean.
     */
    private void setTager(View ll_view, View view) {
        boolean b = (Boolean) ll_view.getTag();
        if (b) {
            ll_view.setTag(false);
            view.setVisibility(View.GONE);
        } else {
            ll_view.setTag(true);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses all eight sections and resets every header flag to false, so the next setTager
     * call on any header opens its section.
     */
    private void setInvisiable() {
        tv_describe.setVisibility(View.GONE);
        tv_dosage.setVisibility(View.GONE);
        tv_ingredient.setVisibility(View.GONE);
        tv_characters.setVisibility(View.GONE);
        tv_untoward.setVisibility(View.GONE);
        tv_disease.setVisibility(View.GONE);
        tv_nape.setVisibility(View.GONE);
        tv_depot.setVisibility(View.GONE);
        ll_describe.setTag(false);
        ll_dosage.setTag(false);
        ll_ingredient.setTag(false);
        ll_characters.setTag(false);
        ll_untoward.setTag(false);
        ll_disease.setTag(false);
        ll_nape.setTag(false);
        ll_depot.setTag(false);
    }

    //设置收藏状态
    private void setCollectState() {
        // The checks run in order: with no network only a toast is shown, and with no stored pid
        // LoginActivity is opened instead of sending anything.
        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
            return;
        }
        if (!StringUtil.isNotNull(softApplication.getPid())) {
            // 未登录过
            Intent it = new Intent(MedicineInfo.this, LoginActivity.class);
            startActivity(it);
            return;
        }
        showProgressDialog();
        // The same collect request with the pid and mc.id is sent whichever label the button
        // shows; only the tag read in the callback decides the new label.
        Request request = RequestMaker.getInstance().getCollectRequest(null, softApplication.getPid(), mc.id, null);
        getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
            @Override
            public void onComplete(SubBaseResponse result, String msg) {
                dismissProgressDialog();
                if (result != null && result.errCode == 0) {
                    // On success the tag flips: 0 becomes 1 with the text 取消收藏, and 1 becomes 0
                    // with the text 收藏, at which point the medicine_stow analytics event is
                    // recorded. Any other tag value changes nothing but still shows the success
                    // toast.
                    switch ((Integer) btn_stow.getTag()) {
                        case 0:
                            btn_stow.setText("取消收藏");
                            btn_stow.setTag(1);
                            break;
                        case 1:
                            btn_stow.setText("收藏");
                            btn_stow.setTag(0);
                            MobclickAgent.onEvent(softApplication, "medicine_stow");
                            break;
                    }
                    showToast("操作成功");
                } else {
                    // A null result or a non-zero errCode leaves the tag and label unchanged.
                    showToast("收藏失败");
                }
            }
        });
    }

    /**
     * Queries the server for whether this medicine is collected and sets btn_stow's tag and label
     * from the answer. It sends nothing when no user is logged in, so a guest keeps the tag 0 set
     * in initView.
     */
    private void getCollectState() {
        if (!StringUtil.isNotNull(softApplication.getPid())) {
            return;
        }
        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
            return;
        }
        if (null == mc || null == mc.names) {
            return;
        }
        Request request = RequestMaker.getInstance().getWhetherCollRequest(null, softApplication.getPid(), mc.id, null);
        getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
            @Override
            public void onComplete(SubBaseResponse result, String msg) {
                dismissProgressDialog();
                if (result != null && result.errCode == 0) {
                    // btn_stow is looked up here if the answer arrives before initView has
                    // assigned the field.
                    if (null == btn_stow) {
                        btn_stow = (Button) findViewById(R.id.btn_stow);
                    }
                    // whether 0 maps to tag 1 with the text 取消收藏, and whether 1 maps to tag 0 with
                    // the text 收藏; other values and failed responses leave the button as it is.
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
}
