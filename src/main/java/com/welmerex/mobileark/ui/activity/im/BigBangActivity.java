/*
 * Splits a passed-in text into words and shows them as selectable tags in a translucent screen,
 * then hands the chosen words to a copy, local search or web search action. onCreate reads the
 * text from the intent and calls startLexer. startLexer uses a cached, unexpired access token, or
 * calls getToken, which fetches and caches a new token and then continues into queryLexer. The
 * lexer result goes to updateBigBang, which fills the tag layout; a change in selection shows or
 * hides the action menu. Every network subscription is collected in mDisposables and disposed in
 * onDestroy, and each failure path shows a toast and closes the screen.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.net.retrofit.HttpManager;
import com.welmerex.mobileark.net.retrofit.HttpService;
import com.welmerex.mobileark.net.retrofit.LexerRequest;
import com.welmerex.mobileark.net.retrofit.LexerResponse;
import com.welmerex.mobileark.net.retrofit.TokenResponse;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.navigation.Navigator;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;
import com.orhanobut.hawk.Hawk;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class BigBangActivity extends BaseActivity {
    private static final String TAG = BigBangActivity.class.getSimpleName();
    /**
     * The same key is written by getCallingIntent and read in onCreate.
     */
    private static final String INTENT_EXTRA_CONTENT = "INTENT_EXTRA_CONTENT";

    @BindView(R.id.tag_flow_layout)
    TagFlowLayout mTagFlowLayout;
    @BindView(R.id.copy_text_view)
    TextView mCopyTextView;
    @BindView(R.id.local_search_text_view)
    TextView mLocalSearchTextView;
    @BindView(R.id.baidu_search_text_view)
    TextView mBaiduSearchTextView;
    @BindView(R.id.close_image_view)
    ImageView mCloseImageView;

    /**
     * Holds the words in the order the lexer returned them; the tag layout's selected positions
     * are indexes into this list.
     */
    private List<String> mTextList;
    private String mContent;
    /**
     * Filled by getSelectedContent just before each action reads it.
     */
    private String mSelectedContent;
    private ClipboardManager mClipboardManager;
    /**
     * A single container lets onDestroy cancel both the token request and the lexer request,
     * whichever is in flight.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static Intent getCallingIntent(Context context, String content) {
        Intent callingIntent = new Intent(context, BigBangActivity.class);
        callingIntent.putExtra(INTENT_EXTRA_CONTENT, content);
        return callingIntent;
    }

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // An alpha of 0.9 makes the whole window slightly see-through over the screen beneath it.
        setTrunsparent();
        setContentView(R.layout.activity_big_bang);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mContent = getIntent().getStringExtra(INTENT_EXTRA_CONTENT);
        startLexer(mContent);
    }

    private void setTrunsparent() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.9f;
        getWindow().setAttributes(lp);
    }

    private void startLexer(String content) {
        Log.i(TAG, "startLexer : content = " + content);
        showProgressBar();
        // getToken stores the token under this key, along with a timeout in epoch milliseconds.
        TokenResponse sp_token = Hawk.get("SP_NLP_TOKEN");
        // reuse the cached token only while it has not expired
        if (null != sp_token && sp_token.timeout > System.currentTimeMillis()) {
            queryLexer(sp_token.access_token, content);
        } else {
            // A missing or expired token leads to a fetch of a new one; getToken then runs the
            // lexer query itself once the fetch succeeds.
            getToken();
        }
    }

    private void getToken() {
        Log.i(TAG, "getToken");
        // This local TAG shadows the class one, so this observer's log lines appear under
        // "TokenResponse".
        final String TAG = "TokenResponse";
        Observer<TokenResponse> observer = new Observer<TokenResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.i(TAG, "onSubscribe");
                // Registering the subscription lets onDestroy cancel it, so that these callbacks
                // do not run after the activity is gone.
                mDisposables.add(d);
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError : " + e.getMessage());
                toastFail();
            }

            @Override
            public void onNext(TokenResponse tokenResponse) {
                Log.i(TAG, "onNext : err = " + tokenResponse.error);
                // The service can report a failure in the body's error field, so a response that
                // arrives through onNext may still be a failure.
                if (StringUtils.isNotEmpty(tokenResponse.error)) {
                    toastFail();
                } else {
                    // expires_in is in seconds; for example, 3600 gives a timeout of now plus
                    // 3,600,000 ms. The long multiply keeps values above about 2,147,483 seconds
                    // from overflowing an int.
                    tokenResponse.timeout = System.currentTimeMillis() + tokenResponse.expires_in * 1000L;
                    Hawk.put("SP_NLP_TOKEN", tokenResponse);
                    // mContent holds the same text that onCreate passed to startLexer.
                    queryLexer(tokenResponse.access_token, mContent);
                }
            }
        };
        HttpService service = HttpManager.getInstance().getHttpService();
        String apiKey = Utils.getString(R.string.baidu_nlp_ak);
        String seretKey = Utils.getString(R.string.baidu_nlp_sk);
        // The key pair comes from string resources and is sent with the client_credentials grant
        // type.
        Observable<TokenResponse> observable = service.getToken("client_credentials", apiKey, seretKey);
        // The request runs on the io scheduler, and the callbacks run on the main thread because
        // they touch views and call finish.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void queryLexer(String token, String content) {
        Log.i(TAG, "queryLexer");
        final String TAG = "LexerResponse";
        Observer<LexerResponse> observer = new Observer<LexerResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                Log.i(TAG, "onSubscribe");
                mDisposables.add(d);
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onCompleted");
                // The progress bar is hidden only when the stream completes, after onNext has
                // built the tags.
                hideProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError : " + e.getMessage());
                toastFail();
            }

            @Override
            public void onNext(LexerResponse lexerResponse) {
                Log.i(TAG, "onNext");
                // A missing response or a missing items list counts as a failure; an empty list
                // passes through and gives an empty layout.
                if (null == lexerResponse || null == lexerResponse.items) {
                    toastFail();
                } else {
                    updateBigBang(lexerResponse);
                }
            }
        };
        HttpService service = HttpManager.getInstance().getHttpService();
        LexerRequest request = new LexerRequest(content);
        Observable<LexerResponse> observable = service.lexer("UTF-8", token, request);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void updateBigBang(LexerResponse response) {
        mTextList = new ArrayList<>();
        // For example, items "hello" and "world" give mTextList ["hello", "world"], at positions 0
        // and 1.
        for (LexerResponse.ItemsBean item : response.items) {
            mTextList.add(item.item);
        }
        TagAdapter<String> tagAdapter = new TagAdapter<String>(mTextList) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = (TextView) LayoutInflater.from(BigBangActivity.this).inflate(R.layout
                        .layout_bigbang_item, mTagFlowLayout, false);
                textView.setText(s);
                return textView;
            }
        };
        mTagFlowLayout.setAdapter(tagAdapter);
        // The menu is shown while at least one tag is selected and is hidden when the selection
        // becomes empty.
        mTagFlowLayout.setOnSelectListener(selectPosSet -> {
            boolean isShow = selectPosSet.size() > 0;
            showMenu(isShow);
        });
    }

    private void toastFail() {
        Toast.makeText(BigBangActivity.this, R.string.bigbang_fail, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The close image is not touched here, so it stays visible whatever the selection.
     */
    private void showMenu(boolean isShow) {
        mCopyTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLocalSearchTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mBaiduSearchTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void getSelectedContent() {
        StringBuilder sb = new StringBuilder();
        Set<Integer> selectSet = mTagFlowLayout.getSelectedList();
        // The selected words are joined with no separator, in the set's iteration order. For
        // example, selecting positions 0 and 1 of ["hello", "world"] gives "helloworld".
        for (Integer position : selectSet) {
            sb.append(mTextList.get(position));
        }
        mSelectedContent = sb.toString();
    }

    @OnClick(R.id.copy_text_view)
    public void onMCopyTextViewClicked() {
        Log.i(TAG, "onMCopyTextViewClicked");
        getSelectedContent();
        mClipboardManager.setText(mSelectedContent);
        Toast.makeText(this, R.string.im_chatmessage_hascopy, Toast.LENGTH_LONG).show();
        // Each action finishes the activity after it has handed off the selected text.
        finish();
    }

    @OnClick(R.id.local_search_text_view)
    public void onMLocalSearchTextViewClicked() {
        Log.i(TAG, "onMLocalSearchTextViewClicked");
        getSelectedContent();
        Navigator.navigateToSearchAll(this, mSelectedContent);
        finish();
    }

    @OnClick(R.id.baidu_search_text_view)
    public void onMBaiduSearchTextViewClicked() {
        Log.i(TAG, "onMBaiduSearchTextViewClicked");
        getSelectedContent();
        Navigator.navigateToBaiduSearch(this, mSelectedContent);
        finish();
    }

    @OnClick(R.id.close_image_view)
    public void onMCloseImageViewClicked() {
        Log.i(TAG, "onMCloseImageViewClicked");
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing first cancels any pending request before the activity is torn down.
        mDisposables.dispose();
        super.onDestroy();
    }
}
