/*
 * Lists illnesses or departments ten per page under two tabs and starts a random-case request for
 * the item tapped. curr_select records the active tab (1 illness, 0 department). Each tab keeps
 * its own list and last-loaded page, while one VisitAdapter is shared and refilled by setAdapter.
 * When a tapped item has verification 0, showInputDialog asks for a code, which can be saved to
 * and prefilled from the local database. getTemplate checks the network and the logged-in pid,
 * sends the request and, on success, opens RandomCaseActivity with the response and the chosen id.
 */
package com.brameria.doctoronlinepatient.expert.visit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.visit.VisitAdapter;
import com.brameria.doctoronlinepatient.expert.visit.bean.AbsVisit;
import com.brameria.doctoronlinepatient.expert.visit.bean.Department;
import com.brameria.doctoronlinepatient.expert.visit.bean.DepartmentResponse;
import com.brameria.doctoronlinepatient.expert.visit.bean.Illness;
import com.brameria.doctoronlinepatient.expert.visit.bean.IllnessResponse;
import com.brameria.doctoronlinepatient.expert.visit.bean.TemplateResponse;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 查房
 * 
 */
public class VisitActivity extends BaseActivity {

    /**
     * Sent as the page size; the callbacks enable load-more only when a page returns exactly 10
     * items, which matches this value.
     */
    private static final int PER_PAGE_COUNT = 10;

    /**
     * Stores verification codes per illness or department id; it and db are opened in initView and
     * used by showInputDialog.
     */
    private AppDataBaseHelper dbHelper;

    private SQLiteDatabase db;

    // 科室
    private View tv_office;

    // 疾病
    private View tv_disease;

    /**
     * Last page loaded of the illness list; page1 is the one for departments.
     */
    private int page0 = 1;

    private int page1 = 1;

    private PullToUpdataListView lv_content;

    /**
     * 1 means the illness tab (the default, matching the first getIllness call) and 0 the
     * department tab; it picks which list a tapped position indexes and which loader refresh and
     * load-more call.
     */
    private int curr_select = 1;

    private VisitAdapter visitAdapter;

    /**
     * Reflective handle on the dialog's "mShowing" flag; it stays null until a confirm with empty
     * input looks it up, and is reused afterwards to restore the flag before dismissing.
     */
    private Field field;

    private List<Department> categoryList;

    private List<Illness> illnessList;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.visit);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // 初始化疾病分类
        getIllness(1);
    }

    @Override
    public void initView() {
        // Opened here, so showInputDialog depends on initView having run.
        dbHelper = AppDataBaseHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        tv_disease = findViewById(R.id.tv_disease);
        tv_disease.setOnClickListener(this);
        tv_office = findViewById(R.id.tv_office);
        tv_office.setOnClickListener(this);

        lv_content = (PullToUpdataListView) findViewById(R.id.lv_content);
        // Load-more stays off until a loaded page comes back full.
        lv_content.setMoreEnable(false);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The list reports positions one higher than the adapter index, so every lookup
                // here subtracts one.
                AbsVisit item = (AbsVisit) visitAdapter.getItem(position - 1);
                // Otherwise the template is requested at once with no verification code.
                if (item.verification == 0) {// 需要输入验证码
                    showInputDialog(position - 1);
                } else {
                    // Department requests send only officeid and illness requests only illnessid,
                    // with the other id null; the type sent is curr_select itself.
                    if (curr_select == 0) {
                        // 科室
                        getTemplate(
                                categoryList.get(position - 1).officeid + "",
                                curr_select, null, null);
                    } else {
                        // 疾病
                        getTemplate(null, curr_select, illnessList
                                .get(position - 1).illnessid
                                + "", null);
                    }
                }
            }
        });
        // 下拉刷新
        lv_content.setonRefreshListener(new PullToUpdataListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the active tab's page counter and reloads page 1, which replaces
                // that tab's list.
                if (curr_select == 1) {// 疾病
                    page0 = 1;
                    getIllness(1);
                } else {// 科室
                    page1 = 1;
                    getDepartment(1);
                }
            }
        });
        // 加载更多
        lv_content.setOnMoreListener(new com.brameria.doctoronlinepatient
                                      .widget.PullToUpdataListView.OnMoreListener() {
            @Override
            public void onMore() {
                // The counter moves on once the next page has arrived.
                if (curr_select == 1) {// 疾病
                    // Example: after page 2 loaded, page0 is 2, so this asks for page 3; if that
                    // request fails the counter stays 2 and the next pull retries page 3.
                    getIllness(page0 + 1);
                } else {// 科室
                    getDepartment(page1 + 1);
                }
            }
        });
    }

    /**
     * 随机病例获取
     */
    protected void getTemplate(final String officeid, int type,
            final String illnessid, String verification) {
        // Without a pid no request is sent and the login screen opens instead; the tap has to be
        // repeated after logging in.
        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
        } else {
            if (StringUtil.isNullOrEmpty(softApplication.getPid())) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                showProgressDialog();
                Request request = RequestMaker.getInstance().getTemplateRequest(
                        officeid, type, illnessid, verification,
                        softApplication.getPid());
                getNetWorkDate(request,
                        new HttpRequestAsyncTask.OnCompleteListener<TemplateResponse>() {

                            @Override
                            public void onComplete(TemplateResponse result,
                                    String resultString) {
                                dismissProgressDialog();
                                // A null result is treated as a server error, and a non-zero
                                // errCode shows the server's message.
                                if (result != null) {
                                    if (result.errCode == 0) {
                                        // 进入随机病例页面
                                        turnToRandomCase(result, officeid,
                                                illnessid);
                                    } else {
                                        showToast(result.msg);
                                    }
                                } else {
                                    showToast("服务器错误");
                                }
                            }
                        });
            }
        }
    }

    /**
     * Exactly one of officeid and illnessid is non-null, as getTemplate received them.
     */
    private void turnToRandomCase(TemplateResponse result, String officeid,
            String illnessid) {
        Intent intent = new Intent(this, RandomCaseActivity.class);
        intent.putExtra("TemplateResponse", result);
        intent.putExtra("officeid", officeid);
        intent.putExtra("illnessid", illnessid);
        startActivity(intent);
    }

    /**
     * position is already the adapter index, not the list view position.
     */
    protected void showInputDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(
                R.layout.verificate_dialog, null);
        final EditText et_content = (EditText) dialogView
                .findViewById(R.id.et_content);
        final CheckBox cb_code = (CheckBox) dialogView
                .findViewById(R.id.cb_code);
        String code = "";
        // getCode is given -1 for the id that does not apply, the same convention insertCode uses
        // when saving.
        if (curr_select == 0) {
            // 科室
            code = dbHelper.getCode(db, -1,
                    categoryList.get(position).officeid);
        } else {
            // 疾病
            code = dbHelper.getCode(db, illnessList.get(position).illnessid, -1);
        }
        // A stored code is prefilled and the remember box pre-checked, so confirming saves it
        // again.
        if (StringUtil.isNotNull(code)) {
            et_content.setText(code);
            cb_code.setChecked(true);
        }
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请向您的医师索要识别码").setView(dialogView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores the showing flag if an earlier empty confirm cleared it;
                        // otherwise dismiss would treat the dialog as already hidden and leave it
                        // on screen.
                        if (field != null) {
                            try {
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = et_content.getText().toString().trim();
                        if (StringUtil.isNullOrEmpty(content)) {
                            et_content.requestFocus();
                            showToast("请输入识别码");
                            // keep the dialog open by clearing its internal showing flag
                            try {
                                // The flag is declared on the dialog's superclass; if the lookup
                                // fails the exception is ignored and the dialog closes as usual.
                                field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                            }
                        } else {
                            if (curr_select == 0) {
                                // 科室
                                if (cb_code.isChecked()) {
                                    dbHelper.insertCode(db, -1,
                                            categoryList.get(position).officeid,
                                            content);
                                }
                                getTemplate(categoryList.get(position).officeid
                                        + "", curr_select, null, content);
                            } else {
                                // 疾病
                                if (cb_code.isChecked()) {
                                    // Illness codes are saved with -1 in the officeid slot.
                                    dbHelper.insertCode(db,
                                            illnessList.get(position).illnessid,
                                            -1, content);
                                }
                                getTemplate(null, curr_select, illnessList
                                        .get(position).illnessid
                                        + "", content);
                            }
                            // Sets the flag back to true so the dismiss below actually hides a
                            // dialog kept open by an earlier empty confirm.
                            if (field != null) {
                                try {
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            dialog.dismiss();
                        }
                    }
                });
        builder.show();
    }

    @Override
    public void dealLogicAfterInitView() {
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_go_back:
                finish();
                break;
            case R.id.tv_office:
                // The department request starts before curr_select changes, but nothing reads
                // curr_select until an item is tapped or the list is pulled.
                tv_office.setBackgroundResource(R.drawable.btn_right_selected);
                tv_disease.setBackgroundResource(R.drawable.btn_left_selector);
                page1 = 1;
                getDepartment(1);
                curr_select = 0;
                break;
            case R.id.tv_disease:
                // Switching tabs always restarts that tab at page 1.
                tv_disease.setBackgroundResource(R.drawable.btn_left_selected);
                tv_office.setBackgroundResource(R.drawable.btn_right_selector);
                page0 = 1;
                getIllness(1);
                curr_select = 1;
                break;
        }
    }

    /**
     * 获取疾病分类
     */
    private void getIllness(final int page) {
        if (!NetUtil.isNetDeviceAvailable(this)) {
            showToast(R.string.network_is_not_available);
            // The first call comes before lv_content is looked up.
            if (lv_content != null) {
                lv_content.onRefreshComplete();
                lv_content.onMoreComplete();
            }
        } else {
            // On page 1 a cached list is shown at once, so switching tabs shows old items while
            // the request runs.
            if (page == 1) {
                if (illnessList != null && illnessList.size() > 0) {
                    setAdapter(illnessList);
                }
            }
            showProgressDialog();
            Request request = RequestMaker.getInstance().getIllnessRequest(
                    page, PER_PAGE_COUNT);
            getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<IllnessResponse>() {
                @Override
                public void onComplete(IllnessResponse result,
                        String resultString) {
                    dismissProgressDialog();
                    // Both indicators are cleared on every response, because the callback does not
                    // know whether refresh or load-more started it.
                    lv_content.onRefreshComplete();
                    lv_content.onMoreComplete();
                    if (result != null) {
                        if (result.errCode == 0) {
                            // 操作成功
                            page0 = page;
                            // Page 1 replaces the list and later pages append. Example: page 2
                            // with 10 items grows 10 to 20 and keeps load-more on, then page 3
                            // with 4 items gives 24 and turns it off.
                            if (page == 1) {
                                illnessList = result.ills;
                            } else if (result.ills != null) {
                                illnessList.addAll(result.ills);
                            }
                            if (result.ills != null
                                    && result.ills.size() == 10) {
                                lv_content.setMoreEnable(true);
                            } else {
                                lv_content.setMoreEnable(false);
                            }
                            setAdapter(illnessList);
                        } else {
                            showToast(result.msg);
                        }
                    } else {
                        showToast("服务器错误");
                    }
                }
            });
        }
    }

    /**
     * 获取科室分类
     */
    private void getDepartment(final int page) {
        // lv_content is used without a null check because every caller runs after initView.
        if (!NetUtil.isNetDeviceAvailable(VisitActivity.this)) {
            showToast(R.string.network_is_not_available);
            lv_content.onRefreshComplete();
            lv_content.onMoreComplete();
        } else {
            if (page == 1) {
                if (categoryList != null && categoryList.size() > 0) {
                    setAdapter(categoryList);
                }
            }
            showProgressDialog();
            Request request = RequestMaker.getInstance().getDepartment(page,
                    PER_PAGE_COUNT);
            getNetWorkDate(request,
                    new HttpRequestAsyncTask.OnCompleteListener<DepartmentResponse>() {
                        @Override
                        public void onComplete(DepartmentResponse result,
                                String resultString) {
                            dismissProgressDialog();
                            lv_content.onRefreshComplete();
                            lv_content.onMoreComplete();
                            if (result != null) {
                                if (result.errCode == 0) {
                                    // Same paging rule as the illness list: page 1 replaces, later
                                    // pages append, and exactly 10 items keep load-more enabled.
                                    page1 = page;
                                    if (page == 1) {
                                        categoryList = result.departments;
                                    } else if (result.departments != null) {
                                        categoryList.addAll(result.departments);
                                    }
                                    if (result.departments != null
                                            && result.departments.size() == 10) {
                                        lv_content.setMoreEnable(true);
                                    } else {
                                        lv_content.setMoreEnable(false);
                                    }
                                    setAdapter(categoryList);
                                } else {
                                    showToast(result.msg);
                                }
                            } else {
                                showToast("服务器错误");
                            }
                        }
                    });
        }
    }

    /**
     * Both tabs share one adapter: setAbsList swaps its contents, and the adapter is attached to
     * the list view only the first time.
     */
    private void setAdapter(List<? extends AbsVisit> list) {
        if (visitAdapter == null) {
            visitAdapter = new VisitAdapter(this);
        }
        // A null list, such as page 1 returning no items, leaves whatever is currently shown
        // untouched.
        if (list != null) {
            visitAdapter.setAbsList(list);
            if (lv_content.getAdapter() == null) {
                lv_content.setAdapter(visitAdapter);
            }
            visitAdapter.notifyDataSetChanged();
        }
    }
}
