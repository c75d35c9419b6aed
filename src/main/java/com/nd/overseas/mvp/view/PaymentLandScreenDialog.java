/*
 * Shows a landscape payment dialog that lists countries and their payment methods, and hands the
 * chosen method to a presenter. onCreate must find the views first, then wire the click handlers,
 * then build the presenter and adapters, and finally log a show event. The country list is built
 * from each channel's JSON country config, with duplicates removed and entries sorted by name. The
 * first country is preselected, which fills the method grid. Confirm stores the payway and channel
 * codes, then ticks the presenter, which can read them back through the PaymentView getters;
 * cancel closes the dialog and reports a cancel to the callback.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.presenter.ipresenter.TimerPresenter;
import com.nd.overseas.mvp.presenter.PaymentPresenter;
import com.nd.overseas.mvp.view.adpter.PaymentChannelAdapter;
import com.nd.overseas.mvp.view.adpter.CountrySpinnerAdapter;
import com.nd.overseas.mvp.view.adpter.CountryItem;
import com.nd.overseas.mvp.view.iview.PaymentView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.LanguageUtils;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.PayState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentLandScreenDialog extends BaseDialog implements PaymentView, View.OnClickListener {

    /**
     * Created in initData as a PaymentPresenter over this view, the pay info and the callback, so
     * it is null until onCreate has run.
     */
    private TimerPresenter mPresenter;
    private PayCallBack listener;

    private NdPayInfo mPayInfo;

    private List<PaymentChannel> mPayList;
    private TextView mTvPaymentStuff,mTvPaymentMoney;
    private View mIvPaymentCancel;
    private Button mBtnPaymentConfirm;
    private ListView mLvPaymentCountryList;
    private GridView mLvPaymentChannelList;
    private TextView mTvPaymentRegionName;
    private RelativeLayout mRlPaymentRegionView,mRlPaymentDialogMain,mRlPaymentCountryPick;
    private ImageView mIvPaymentRegionMore;
    private CountrySpinnerAdapter mCountryAdapter;
    private PaymentChannelAdapter mPaymentAdapter;

    /**
     * These three codes start empty and stay empty until a country is picked or a payment is
     * confirmed; the getters at the end return them as they stand.
     */
    private String mPaywayCode = "";
    private String mCountryCode = "";
    private String mChannelCode = "";
    
    /**
     * Only stores the arguments. Views and adapters are created in onCreate, so calling any view
     * method before the dialog is created would hit null fields.
     */
    public PaymentLandScreenDialog(Activity activity, List<PaymentChannel> list, NdPayInfo payInfo, PayCallBack listener){
        super(activity);
        this.mPayList = list;
        this.mPayInfo = payInfo;
        this.listener = listener;
        this.setCancelable(true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ThemeRes.layout.nd_dialog_payment_land);
        // initView must come first because bindView and initData dereference the view fields it
        // assigns.
        initView();
        bindView();
        // initData must create mPaymentAdapter before bindCountryList runs, because preselecting a
        // country calls showPaymentList, which writes to that adapter.
        initData();
        uploadShowEvent();
    }

    private void initData() {
        mPresenter = new PaymentPresenter(this,mPayInfo,listener);

        mTvPaymentStuff.setText(mPayInfo.getProductName());
        // Shows the currency string, then a literal "$", then the amount; for example a currency
        // of "USD" and an amount of 19.99 give "USD$19.99".
        mTvPaymentMoney.setText(mPayInfo.getCurrency()+"$"+getOrderAmount());
        // The adapter starts with no data. The grid is filled only by showPaymentList when a
        // country is picked.
        mPaymentAdapter = new PaymentChannelAdapter(getActivityContext(),null,null);
        mLvPaymentChannelList.setAdapter(mPaymentAdapter);

        this.bindCountryList(this.mPayList);
    }

    private void bindView() {
        mIvPaymentCancel.setOnClickListener(this);
        mBtnPaymentConfirm.setOnClickListener(this);
        mRlPaymentDialogMain.setOnClickListener(this);
        mRlPaymentRegionView.setOnClickListener(this);
    }

    /**
     * A positive total amount takes priority. For example, 1999 gives 19.99. Otherwise price times
     * count is used, so a price of 500 and a count of 3 give 1500 / 100.0 = 15.0. Values are
     * treated as hundredths of the currency unit.
     */
    private double getOrderAmount() {
        if (mPayInfo.getProductAmount() > 0 ){
            return  mPayInfo.getProductAmount() / 100.0d;
        }
        return mPayInfo.getProductPrice() * mPayInfo.getProductCount()/100.0d;
    }

    private void initView() {
        mTvPaymentStuff = (TextView) findViewById(Res.id.nd_tv_payment_detail_stuff);
        mTvPaymentMoney = (TextView) findViewById(Res.id.nd_tv_payment_detail_money);
        mIvPaymentCancel = findViewById(Res.id.nd_tv_payment_cancel);
        mBtnPaymentConfirm = (Button) findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mTvPaymentRegionName = (TextView) findViewById(Res.id.nd_tv_payment_region_name);
        mRlPaymentRegionView = (RelativeLayout) findViewById(Res.id.nd_rl_payment_region_view);
        mIvPaymentRegionMore = (ImageView) findViewById(Res.id.nd_iv_payment_region_more);
        mRlPaymentDialogMain = (RelativeLayout) findViewById(Res.id.nd_rl_payment_dialog_main);
        mLvPaymentChannelList = (GridView) findViewById(Res.id.nd_lv_payment_channel_list);
        mLvPaymentCountryList = (ListView) findViewById(Res.id.nd_lv_payment_country_list);
        mRlPaymentCountryPick = (RelativeLayout) findViewById(Res.id.nd_rl_payment_country_pick);
    }

    public void bindPaymentList(List<PaymentChannel> mPayList) {
    }

    private void bindCountryList(List<PaymentChannel> mChannelList) {
        // With a null or empty list nothing is bound and the "more" icon keeps its layout
        // visibility. onClick only opens the picker when that icon is visible.
        if(mChannelList != null && mChannelList.size() != 0){
            mIvPaymentRegionMore.setVisibility(View.VISIBLE);

            List<String> mCodeList = new ArrayList<String>();
            List<CountryItem> mCountryList = new ArrayList<CountryItem>();
            for (int i = 0; i < mChannelList.size(); i++) {
                PaymentChannel bean = mChannelList.get(i);
                // Channels with no country config add no countries.
                if (!TextUtils.isEmpty(bean.getCountryConfig())) {
                    try {
                        JSONObject json = new JSONObject(bean.getCountryConfig());
                        JSONArray array = json.getJSONArray("country");
                        if (array != null){
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject object = array.getJSONObject(j);
                                CountryItem item = new CountryItem();
                                item.setCode(object.getString("code"));
                                item.setName(object.getString("name"));
                                // Countries are deduplicated by code, so the first channel to list
                                // a code decides its display name.
                                if(!mCodeList.contains(item.getCode())){
                                    mCountryList.add(item);
                                    mCodeList.add(item.getCode());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sorts by name with case-sensitive String.compareTo; a null item or name sorts as an
            // empty string, which puts it first.
            Collections.sort(mCountryList, (lhs, rhs) ->
                    ((lhs != null && lhs.getName() != null) ? lhs.getName() : "")
                    .compareTo((rhs != null && rhs.getName() != null) ? rhs.getName() : ""));
            mCountryAdapter = new CountrySpinnerAdapter(getActivityContext(),mCountryList);
            mLvPaymentCountryList.setAdapter(mCountryAdapter);
            mLvPaymentCountryList.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> pickCountryList(position,mChannelList));

            // Preselects the first country in sorted order so the method grid is not empty when
            // the dialog opens.
            pickCountryList(0,mChannelList);

        }
    }

    // Collects the payment methods that every channel offers in the selected country.
    private void pickCountryList(int position,List<PaymentChannel> mChannelList){
        // Works through every channel. For each one, it takes the first country entry whose code
        // matches, tags each of that entry's payment methods with the channel's PayChannelCode,
        // and appends it to the result in channel order. Channels that do not list the country add
        // nothing.
        CountryItem item = mCountryAdapter.getItem(position);
        // A null item clears the country code and the region label and empties the grid.
        if(item == null){
            mCountryCode = "";
            mTvPaymentRegionName.setText("");
            showPaymentList(new JSONArray());
        }else{
            mCountryCode = item.getCode();
            mCountryAdapter.setSelectedPosition(position);
            mTvPaymentRegionName.setText(item.getName());
            JSONArray array = new JSONArray();
            for (int i = 0; i < mChannelList.size(); i++) {
                PaymentChannel bean = mChannelList.get(i);
                if (!TextUtils.isEmpty(bean.getCountryConfig())) {
                    try {
                        JSONObject json = new JSONObject(bean.getCountryConfig());
                        JSONArray arrayP = json.getJSONArray("country");
                        if (arrayP != null){
                            for (int j = 0; j < arrayP.length(); j++) {
                                JSONObject objectP = arrayP.getJSONObject(j);
                                if (mCountryCode.equals(objectP.getString("code"))){
                                    JSONArray arrayD = objectP.getJSONArray("paymenthod");
                                    if (arrayD != null && arrayD.length() > 0) {
                                        for (int j2 = 0; j2 < arrayD.length(); j2++) {
                                            JSONObject objectD = arrayD.getJSONObject(j2);
                                            // The tag lets the channel adapter report which
                                            // channel the chosen method belongs to. The JSON is
                                            // reparsed on every pick, so the tag never leaks into
                                            // the stored config string.
                                            objectD.put("PayChannelCode",bean.getPayChannelCode());
                                            array.put(objectD);
                                        }
                                    }
                                    // Stops at the first matching entry, so a duplicate code
                                    // within one channel's config is ignored.
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            showPaymentList(array);
        }
        // The picker is hidden after every pick, including the preselect made during setup.
        mRlPaymentCountryPick.setVisibility(View.GONE);
    }

    public void showPaymentList(JSONArray array){
        mPaymentAdapter.setData(array);
        mPaymentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Any click other than the region row closes the country picker, so tapping the dialog
        // body acts as a dismiss for it.
        if(id != Res.id.nd_rl_payment_region_view){
            mRlPaymentCountryPick.setVisibility(View.GONE);
            if (id == Res.id.nd_tv_payment_cancel){
                doPayCancel();
            } else if (id == Res.id.nd_tv_confirm_btn_confirm){
                doPay(mPaymentAdapter.getPayChannelCode(),mPaymentAdapter.getCode());
            }
        }else{
            // The region row toggles the picker, but opens it only when a country list was bound,
            // which is when the "more" icon was made visible.
            if(mRlPaymentCountryPick.getVisibility() == View.VISIBLE){
                mRlPaymentCountryPick.setVisibility(View.GONE);
            }else{
                if(mIvPaymentRegionMore.getVisibility() == View.VISIBLE){
                    mRlPaymentCountryPick.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The dialog closes before the callback is told. The callback gets a null first argument,
     * PayState.Cancel, code 0 and a localized cancel message.
     */
    private void doPayCancel() {
        this.closeDialog();
        if (listener != null) {
            listener.onComplete(null, PayState.Cancel, 0, LanguageUtils.getString(getContext(), Res.string.nd_error_cancel));
        }
    }

    /**
     * The codes are stored before onTick so they are already set when the presenter is ticked, and
     * the getters can hand them back. The analytics event is sent after the tick.
     */
    public void doPay(String payChannelCode, String paywayCode) {
        mPaywayCode = paywayCode;
        mChannelCode = payChannelCode;
        mPresenter.onTick();
        uploadChannelClickEvent();
    }

    /**
     * If building the JSON fails, the event is dropped rather than sent without data.
     */
    private void uploadChannelClickEvent(){
        JSONObject json = new JSONObject();
        try{
            json.put("paywayCode",mPaywayCode);
            json.put("payChannel",mChannelCode);
        }catch (Exception e){
            return;
        }
        AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_payment_channel_click",
                "\u70b9\u51fb\u652f\u4ed8\u6e20\u9053", json.toString(), "\u652f\u4ed8");
    }

    private void uploadShowEvent(){
        AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_payment_show",
                "\u663e\u793a\u6536\u94f6\u53f0", "", "\u652f\u4ed8");
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public PaymentChannel getPayChannelBean(String code) {
        if(!TextUtils.isEmpty(code) && this.mPayList != null){
            for(PaymentChannel payment : this.mPayList){
                if(code.equals(payment.getPayChannelCode())){
                    return payment;
                }
            }
        }
        return null;
    }

    @Override
    public String getPaywayCode() {
        return this.mPaywayCode;
    }

    @Override
    public String getCurrentPayment() {
        return this.mChannelCode;
    }

    @Override
    public String getCountryCode() {
        return this.mCountryCode;
    }
    
}
