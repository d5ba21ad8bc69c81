/*
 * Shows one post and its replies for one of four content types, and lets the user refresh, retry,
 * reply or leave. The id and type code come from the launching intent, and every onStart calls
 * initData. initData checks connectivity and either calls requestDetails or shows the retry
 * layout. requestDetails clears the list and dispatches on the type code to one of four request
 * methods. Each of these turns the "post" object into a header item and each "reply" element into
 * a row item, collecting them in mParents before passing them to DynamicDetailsAdapter. Leaving
 * through the back icon, the back key or a "400" answer writes an exit flag and the type into the
 * "isDynamicDetails" preferences.
 */
package com.priribex.car.ui.Dynamic;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.R;
import com.priribex.car.adapter.DynamicDetailsAdapter;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.entity.json.DynamicDetailsBelle1Item;
import com.priribex.car.entity.json.DynamicDetailsBelle2Item;
import com.priribex.car.entity.json.DynamicDetailsComment1Item;
import com.priribex.car.entity.json.DynamicDetailsComment2Item;
import com.priribex.car.entity.json.DynamicDetailsMessage1Item;
import com.priribex.car.entity.json.DynamicDetailsMessage2Item;
import com.priribex.car.entity.json.DynamicDetailsMessage3Item;
import com.priribex.car.entity.json.DynamicDetailsParent;
import com.priribex.car.entity.json.DynamicDetailsQuestions1Item;
import com.priribex.car.entity.json.DynamicDetailsQuestions2Item;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.L;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Its refreshing state decides whether requestDetails shows a progress dialog, and
     * hideRefreshing stops its spinner at the end of each load.
     */
    private VerticalSwipeRefreshLayout mSwipe;
    private ListView mListView;
    private ImageView mBack;

    private DynamicDetailsAdapter mAdapter;

    /**
     * Holds the header item followed by the reply items of the current load; it is cleared
     * together with the adapter before each request and then added to the adapter as a whole.
     */
    private List<DynamicDetailsParent> mParents;

    /**
     * Created only when no swipe refresh is running, so it may be null or may still point at an
     * earlier dialog; the callbacks check both null and isShowing before dismissing.
     */
    private ProgressDialog mDialog;

    /**
     * Type code "1" to "4" that picks the endpoint and item classes; it is also passed to the
     * adapter and to DynamicCommentActivity, and written to preferences.
     */
    private String mType;

    /**
     * Post id as a string; each request method parses it with Integer.parseInt, so it must be a
     * decimal integer.
     */
    private String mId;
    /**
     * Shown when the device is offline or a request fails; tapping mNet inside it retries through
     * initData.
     */
    private RelativeLayout mNetLayout;
    private TextView mNet;
    /**
     * Opens DynamicCommentActivity to write a reply to this post.
     */
    private RelativeLayout mComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_details);

        // The extras must contain "id" and "type"; mType has to be read before initView, which
        // passes it to the adapter.
        Bundle bundle = getIntent().getExtras();

        mId = bundle.getString("id");
        mType = bundle.getString("type");

        initView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate repeats it each time the screen becomes visible
        // again, for example after returning from DynamicCommentActivity, so a newly posted reply
        // appears.
        initData();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_dynamic_d_back);

        mNetLayout = (RelativeLayout) findViewById(R.id.rl_dynamic_d_netLayout);
        mNet = (TextView) findViewById(R.id.tv_dynamic_d_net);
        mSwipe = (VerticalSwipeRefreshLayout) findViewById(R.id.srl_dynamic_d_swipe);
        mListView = (ListView) findViewById(R.id.lv_dynamic_d_listView);
        mComment = (RelativeLayout) findViewById(R.id.rl_dynamic_d_layout1);

        // The adapter is created once with the type code, and the same instance is cleared and
        // refilled on every load.
        mParents = new ArrayList<>();
        mAdapter = new DynamicDetailsAdapter(this,mType);

        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mNet.setOnClickListener(this);
        mSwipe.setOnRefreshListener(this);
        mComment.setOnClickListener(this);
    }

    /**
     * Online, it starts the request and hides the retry layout. Offline, it shows a toast and the
     * retry layout, and stops any swipe spinner so a pull-to-refresh does not keep spinning.
     */
    private void initData() {
        if(NetUtil.isNetAvailable(this)){
            requestDetails();
            mNetLayout.setVisibility(View.GONE);
        }else{
            ToastUtil.noNetAvailable();
            mNetLayout.setVisibility(View.VISIBLE);
            hideRefreshing();
        }
    }

    private void requestDetails() {

        // mAdapter is set in initView, so both lists are emptied here; otherwise the full mParents
        // list handed to addAll after parsing would repeat the earlier rows.
        if(mAdapter!=null){
            mAdapter.clear();
            mParents.clear();
        }

        // During a swipe refresh the spinner already shows progress, so no dialog is opened and
        // mDialog keeps its earlier instance.
        if(!mSwipe.isRefreshing()){
            mDialog = ProgressDialog.show(this,null,"正在加载...");
        }

        // These codes match the ones DynamicCommentActivity.issue maps to reply endpoints; an
        // unknown code sends no request.
        switch (mType) {
            case "1":
                comment_q();
                break;
            case "2":
                belle_q();
                break;
            case "3":
                news_q();
                break;
            case "4":
                questions_q();
                break;
        }
    }

    /**
     * 获取汽车问题数据
     */
    private void questions_q() {
        // Only page 1 of the replies is requested, keyed by pb_id; the other three request methods
        // follow the same shape with their own endpoint and id name.
        PostRequest post = OkHttpUtils.post(NetConfig.QUESTIONS_DETAILS)
                .params("pb_id",Integer.parseInt(mId))
                .params("page",1);//请求的页数

        post.execute(new StringCallback() {
            @Override
            public void onSuccess(final String s, Call call, Response response) {
                L.e("DynamicDetailsActivity 获取汽车问题数据 ："+s);
                try {
                    JSONObject object = new JSONObject(s);
                    switch (object.getString("code")) {
                        case "200":
                            // The expected answer looks like
                            // {"code":"200","result":{"post":{...},"reply":[...]}}. A missing key
                            // throws JSONException and jumps to the catch, after which the cleanup
                            // below still runs.
                            JSONObject result = object.getJSONObject("result");
                            JSONObject postJson = result.getJSONObject("post");

                            final DynamicDetailsQuestions1Item questions1Item= new DynamicDetailsQuestions1Item();
                            questions1Item.parserJson(postJson);
                            // The post is added first, so adapter position 0 is always the header
                            // and the replies follow in server order.
                            mParents.add(questions1Item);

                            JSONArray arr = result.getJSONArray("reply");

                            for (int i = 0; i < arr.length(); i++) {
                                DynamicDetailsQuestions2Item questions2Item = new DynamicDetailsQuestions2Item();
                                questions2Item.parserJson(arr.getJSONObject(i));
                                mParents.add(questions2Item);
                            }

                            // The whole accumulated list is added and the ListView is told to
                            // redraw; with an empty "reply" array only the header row appears.
                            mAdapter.addAll(mParents);
                            mAdapter.notifyDataSetChanged();

                            break;
                        // "400" means the post is gone: the exit flag is written through setBack
                        // before the screen closes, and the cleanup after the switch still runs.
                        case "400":
                            ToastUtil.showShortToast("该信息已被删除！");
                            setBack();
                            JumpUtil.newInstance().finishRightTrans(DynamicDetailsActivity.this);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This cleanup sits outside the try, so it runs for "200", "400", any other code
                // and a JSON parse failure alike.
                mNetLayout.setVisibility(View.GONE);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                hideRefreshing();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                mNetLayout.setVisibility(View.VISIBLE);
                hideRefreshing();
            }
        });
    }

    /**
     * 获取新车资讯的数据
     */
    private void news_q() {
        PostRequest post = OkHttpUtils.post(NetConfig.MESSAGE_DETAILS)
                .params("cn_id",Integer.parseInt(mId))
                .params("page",1);//请求的页数

        post.execute(new StringCallback() {
            @Override
            public void onSuccess(final String s, Call call, Response response) {
                L.e("DynamicDetailsActivity 获取新车资讯数据 ："+s);
                try {
                    JSONObject object = new JSONObject(s);
                    switch (object.getString("code")) {
                        case "200":
                            JSONObject result = object.getJSONObject("result");
                            JSONObject postJson = result.getJSONObject("post");

                            final DynamicDetailsMessage1Item message1Item = new DynamicDetailsMessage1Item();
                            message1Item.parserJson(postJson);
                            mParents.add(message1Item);

                            JSONArray arr = result.getJSONArray("reply");

                            // Only this type handles an empty reply list specially: an unparsed
                            // DynamicDetailsMessage3Item is added so a row follows the header. For
                            // example, {"reply":[]} gives two list entries, while three replies
                            // give four entries.
                            if(arr.length()==0){
                                DynamicDetailsMessage3Item message3Item = new DynamicDetailsMessage3Item();
                                mParents.add(message3Item);
                            }else {
                                for (int i = 0; i < arr.length(); i++) {
                                    DynamicDetailsMessage2Item message2Item = new DynamicDetailsMessage2Item();
                                    message2Item.parserJson(arr.getJSONObject(i));
                                    mParents.add(message2Item);
                                }
                            }

                            mAdapter.addAll(mParents);
                            mAdapter.notifyDataSetChanged();

                            break;
                        case "400":
                            ToastUtil.showShortToast("该信息已被删除！");
                            setBack();
                            JumpUtil.newInstance().finishRightTrans(DynamicDetailsActivity.this);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mNetLayout.setVisibility(View.GONE);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                hideRefreshing();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                mNetLayout.setVisibility(View.VISIBLE);
                hideRefreshing();
            }
        });
    }

    /**
     * 获取香车美女的数据
     */
    private void belle_q() {
        PostRequest post = OkHttpUtils.post(NetConfig.BELLE_DETAILS)
                .params("be_id",Integer.parseInt(mId))
                .params("page",1);//请求的页数

        post.execute(new StringCallback() {
            @Override
            public void onSuccess(final String s, Call call, Response response) {
                L.e("DynamicDetailsActivity 获取香车美女数据 ："+s);
                try {
                    JSONObject object = new JSONObject(s);
                    switch (object.getString("code")) {
                        case "200":

                            JSONObject result = object.getJSONObject("result");
                            JSONObject postJson = result.getJSONObject("post");

                            final DynamicDetailsBelle1Item belle1Item = new DynamicDetailsBelle1Item();
                            belle1Item.parserJson(postJson);
                            mParents.add(belle1Item);

                            JSONArray arr = result.getJSONArray("reply");

                            for (int i = 0; i < arr.length(); i++) {
                                DynamicDetailsBelle2Item belle2Item = new DynamicDetailsBelle2Item();
                                belle2Item.parserJson(arr.getJSONObject(i));
                                mParents.add(belle2Item);
                            }

                            mAdapter.addAll(mParents);

                            mAdapter.notifyDataSetChanged();

                            break;
                        case "400":
                            ToastUtil.showShortToast("该信息已被删除！");
                            setBack();
                            JumpUtil.newInstance().finishRightTrans(DynamicDetailsActivity.this);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The same cleanup as in the other request methods, in a different order; the
                // effect does not depend on the order.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                hideRefreshing();
                mNetLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                mNetLayout.setVisibility(View.VISIBLE);
                hideRefreshing();
            }
        });
    }

    /**
     * 获取汽车点评的数据
     */
    private void comment_q() {
        // Reviews are keyed by ne_id; the parsing matches belle_q except for the item classes.
        PostRequest post = OkHttpUtils.post(NetConfig.COMMENT_DETAILS)
                .params("ne_id",Integer.parseInt(mId))
                .params("page",1);//请求的页数

        post.execute(new StringCallback() {
            @Override
            public void onSuccess(final String s, Call call, Response response) {
                L.e("DynamicDetailsActivity 获取汽车点评数据 ："+s);
                try {
                    JSONObject object = new JSONObject(s);
                    switch (object.getString("code")) {
                        case "200":
                            JSONObject result = object.getJSONObject("result");
                            JSONObject postJson = result.getJSONObject("post");

                            final DynamicDetailsComment1Item comment1Item = new DynamicDetailsComment1Item();
                            comment1Item.parserJson(postJson);
                            mParents.add(comment1Item);

                            JSONArray arr = result.getJSONArray("reply");

                            for (int i = 0; i < arr.length(); i++) {
                                DynamicDetailsComment2Item comment2Item = new DynamicDetailsComment2Item();
                                comment2Item.parserJson(arr.getJSONObject(i));
                                mParents.add(comment2Item);
                            }

                            mAdapter.addAll(mParents);

                            mAdapter.notifyDataSetChanged();

                            break;
                        case "400":
                            ToastUtil.showShortToast("该信息已被删除！");
                            setBack();
                            JumpUtil.newInstance().finishRightTrans(DynamicDetailsActivity.this);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                hideRefreshing();
                mNetLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                mNetLayout.setVisibility(View.VISIBLE);
                hideRefreshing();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v!=null){
            switch (v.getId()) {
                case R.id.iv_dynamic_d_back:
                    // Writes the same exit flag and type as setBack does, before closing with the
                    // right-side transition.
                    SharedPreferences preferences1 = getSharedPreferences("isDynamicDetails",MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = preferences1.edit();
                    editor1.putBoolean("exit",true);
                    editor1.putString("type",mType);
                    editor1.apply();

                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.tv_dynamic_d_net:
                    // Retrying goes back through initData, so connectivity is checked again before
                    // any request.
                    initData();
                    break;
                case R.id.rl_dynamic_d_layout1:
                    // The id is passed under "postId" with the type code, which
                    // DynamicCommentActivity uses to choose the reply endpoint.
                    Bundle bundle = new Bundle();
                    bundle.putString("postId",mId);
                    bundle.putString("type",mType);
                    JumpUtil.newInstance().jumpRight(this,DynamicCommentActivity.class,bundle);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is already running here, so requestDetails skips the dialog, and the
        // callbacks or the offline branch stop the spinner.
        initData();
    }

    /**
     * Called at the end of every load path; it only changes the layout if a refresh is actually
     * spinning.
     */
    private void hideRefreshing() {
        if (mSwipe.isRefreshing()) {
            mSwipe.setRefreshing(false);
        }
    }

    /**
     * 监听回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The exit flag is written first, then the key goes to the default handling, whose result
        // is returned unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores exit=true and the current type code in the private "isDynamicDetails" preferences;
     * apply() commits the change to memory at once and writes it to disk in the background.
     */
    private void setBack() {
        SharedPreferences preferences = getSharedPreferences("isDynamicDetails",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("exit",true);
        editor.putString("type",mType);
        editor.apply();
    }

}
