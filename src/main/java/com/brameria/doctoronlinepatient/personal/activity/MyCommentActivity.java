/*
 * Lists the patient's own comments page by page and opens the item each one was written on.
 * dealLogicBeforeInitView builds the list and adapter and starts the first load. initView then
 * attaches the refresh, load-more and tap listeners to that same list view, so it must run
 * afterwards. getMyComment pages through the comments into commentList, which the adapter shares.
 * A tap calls getArticle, which fetches the original item and, based on its type, starts a
 * matching activity. The page field records the last page that loaded successfully.
 */
package com.brameria.doctoronlinepatient.personal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.CaseActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.personal.adapter.MyCommentAdapter;
import com.brameria.doctoronlinepatient.personal.bean.Comment;
import com.brameria.doctoronlinepatient.personal.bean.CommentResponse;
import com.brameria.doctoronlinepatient.personal.bean.OriginaResponse;
import com.brameria.doctoronlinepatient.share.activity.HealthConsultActivity;
import com.brameria.doctoronlinepatient.share.bean.HealthConsult;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论
 *
 * com.brameria.doctoronlinepatient.personal.activity.MyCommentActivity
 */
public class MyCommentActivity extends BaseActivity
{
    /**
     * Page size for comment requests. Load-more is enabled only when a response fills exactly this
     * many rows.
     */
    private static final int PER_PAGE_COUNT = 10;
    
    private List<Comment> commentList;
    
    private PullToUpdataListView lv_comment;
    
    private MyCommentAdapter adapter;
    
    /**
     * Last page loaded. It moves forward only in the success callback, so a failed load-more
     * retries the same page.
     */
    private int page = 1;
    
    /* (non-Javadoc)
     * @see com.brameria.doctoronlinepatient.framework.activity.BaseActivity#setContentLayout()
     */
    @Override
    public void setContentLayout()
    {
        setContentView(R.layout.my_comment);
    }
    
    /* (non-Javadoc)
     * @see com.brameria.doctoronlinepatient.framework.activity.BaseActivity#dealLogicBeforeInitView()
     */
    @Override
    public void dealLogicBeforeInitView()
    {
        // The view, adapter and list are created here rather than in initView, because initView
        // registers its listeners on lv_comment and would fail if the view were not yet assigned.
        lv_comment = (PullToUpdataListView)findViewById(R.id.lv_my_comment);
        commentList = new ArrayList<Comment>();
        adapter = new MyCommentAdapter(MyCommentActivity.this);
        adapter.setCommentList(commentList);
        lv_comment.setAdapter(adapter);
        lv_comment.setMoreEnable(false);
        // The initial load always asks for page 1, which also clears the list when it returns.
        getMyComment(1);
      
    }
    
    /* (non-Javadoc)
     * @see com.brameria.doctoronlinepatient.framework.activity.BaseActivity#initView()
     */
    @Override
    public void initView()
    {
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        lv_comment.setonRefreshListener(new PullToUpdataListView.OnRefreshListener()
        {
            
            @Override
            public void onRefresh()
            {
                // A refresh resets to page 1, so the next result replaces every row.
                page = 1;
                getMyComment(page);
            }
        });
        
        lv_comment.setOnMoreListener(new PullToUpdataListView.OnMoreListener()
        {
            
            @Override
            public void onMore()
            {
                // page moves on once the next page has arrived.
                getMyComment(page + 1);
            }
        });
        lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Row positions are offset by one from commentList; for example, row position 1 is
                // commentList.get(0).
                if (commentList != null && commentList.size() > position - 1)
                {
                    // Only the comment's type and originalid are needed. The original item is
                    // fetched again from the server rather than taken from the comment.
                    getArticle(commentList.get(position - 1).type, commentList.get(position - 1).originalid);        
                }
            }
        });
        
    }
    
    /*
    * 获取我的评论请求
    */
    private void getMyComment(final int page)
    {
        // 网络管理
        if (!NetUtil.isNetDeviceAvailable(MyCommentActivity.this))
        {
            showToast(R.string.network_is_not_available);
            lv_comment.onMoreComplete();
            lv_comment.onRefreshComplete();
        }
        else
        {
            // Unlike HealthLogActivity, this activity shows the progress dialog for every page
            // load, including pull-to-refresh and load-more.
            showProgressDialog();
            Request request = RequestMaker.getInstance().getCommentList(softApplication.getPid(), page, PER_PAGE_COUNT);
            getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CommentResponse>()
            {
                
                @Override
                public void onComplete(CommentResponse result, String resultString)
                {
                    // Both indicators are cleared because the request may have come from either
                    // gesture.
                    lv_comment.onMoreComplete();
                    lv_comment.onRefreshComplete();
                    dismissProgressDialog();
                    if (result != null)
                    {
                        if (result.errCode == 0)
                        {
                            // Clearing happens inside the success branch, so a failed refresh
                            // leaves the old rows on screen.
                            if (page == 1)
                            {
                                commentList.clear();
                            }
                            // The activity-wide page advances only now. For example, a load-more
                            // from page 2 asks for 3 and stores 3 here once it succeeds.
                            MyCommentActivity.this.page = page;
                            // An exact match is needed. For example, 10 comments keeps load-more
                            // on, while 4 turns it off.
                            if (result.comments.size() == PER_PAGE_COUNT)
                            {
                                lv_comment.setMoreEnable(true);
                            }
                            else
                            {
                                lv_comment.setMoreEnable(false);
                            }
                            // Rows are added after the clear above, so page 1 replaces the list
                            // and later pages extend it.
                            commentList.addAll(result.comments);
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            showToast(result.msg);
                        }
                    }
                    else
                    {
                        showToast("服务器错误");
                    }
                }
            });
        }
    }
    
    /*
    * 获取原文章请求
    */
    private void getArticle(final int type, int originalid)
    {
        // 网络管理
        if (!NetUtil.isNetDeviceAvailable(MyCommentActivity.this))
        {
            showToast(R.string.network_is_not_available);
        }
        else
        {
            showProgressDialog();
            // The type decides which kind of original item the server looks up for originalid.
            Request request = RequestMaker.getInstance().getOrigineRequest(type, originalid);
            getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<OriginaResponse>()
            {
                
                @Override
                public void onComplete(OriginaResponse result, String resultString)
                {
                    dismissProgressDialog();
                    if (result != null)
                    {
                        if (result.errCode == 0)
                        {
                            Intent turnIntent = null;
                            // Type 1 opens a doctor case, type 2 a patient record and type 3 a
                            // health consultation. Each one is built from fields of the same
                            // response.
                            switch(type)
                            {
                                case 1:
                                    // A DoctorCase carries three image fields and is sent to
                                    // CaseActivity under "doctorcase".
                                    DoctorCase dc = new DoctorCase(result.id,result.title,result.content,result.doctorusers,result.instime,result.healthimg1,result.healthimg2,result.healthimg3);
                                    turnIntent = new Intent(MyCommentActivity.this,CaseActivity.class);
                                    turnIntent.putExtra("doctorcase", dc);
                                    break;
                                case 2:
                                    // This PatientReadme gets an empty string in its fifth
                                    // argument and five images. It goes to the share package's
                                    // HealthLogActivity, not this package's, under "healthLog".
                                    PatientReadme pr = new PatientReadme(result.id, result.title, result.instime, result.content, "", result.username, result.healthimg1, result.healthimg2, result.healthimg3, result.healthimg4, result.healthimg5);
                                    turnIntent = new Intent(MyCommentActivity.this,com.brameria.doctoronlinepatient.share.activity.HealthLogActivity.class);
                                    turnIntent.putExtra("healthLog", pr);
                                    break;
                                case 3:
                                    // A HealthConsult also carries the response's source field and
                                    // is sent under "healthConsult".
                                    HealthConsult hc = new HealthConsult(result.id, result.title, result.instime, result.content, result.source,result.healthimg1,result.healthimg2,result.healthimg3);
                                    turnIntent = new Intent(MyCommentActivity.this,HealthConsultActivity.class);
                                    turnIntent.putExtra("healthConsult",hc);
                                    break;
                            }
                            // The activity started is whichever intent the matching type case
                            // built.
                            startActivity(turnIntent);
                        }
                        else
                        {
                            showToast(result.msg);
                        }
                    }
                    else
                    {
                        showToast("服务器错误");
                    }
                }
            });
        }
    }
    /* (non-Javadoc)
     * @see com.brameria.doctoronlinepatient.framework.activity.BaseActivity#dealLogicAfterInitView()
     */
    @Override
    public void dealLogicAfterInitView()
    {
        
    }
    
    /* (non-Javadoc)
     * @see com.brameria.doctoronlinepatient.framework.activity.BaseActivity#onClickEvent(android.view.View)
     */
    @Override
    public void onClickEvent(View v)
    {
        switch (v.getId())
        {
            // The back button is the only view handled here; any other id falls through to default
            // and does nothing.
            case R.id.btn_go_back:
                finish();
                break;
        
            default:
                break;
        }
    }
    
}
