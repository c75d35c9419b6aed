/*
 * Shows a checkout dialog with the product name and price, a country picker and a grid of payment
 * methods for the chosen country. The countries and methods both come from each channel's
 * countryConfig JSON. The chosen country, payment method and channel codes are kept in fields and
 * read back through the PaymentView getters. onCreate must find the views before wiring listeners,
 * and initData must create the channel adapter before bindCountryList, because the first country
 * pick already fills that adapter. Confirm passes the current selection to the presenter, and
 * cancel closes the dialog and reports a Cancel result to the callback.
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
import com.nd.overseas.mvp.presenter.PaymentPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.TimerPresenter;
import com.nd.overseas.mvp.view.adpter.CountryItem;
import com.nd.overseas.mvp.view.adpter.CountryLineSpinnerAdapter;
import com.nd.overseas.mvp.view.adpter.PaymentChannelAdapter;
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
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the PaymentView for the presenter and the single click listener for its own buttons
 * and containers.
 */
public class PaymentVertScreenDialog extends BaseDialog implements PaymentView, View.OnClickListener {

    private RelativeLayout mRlPaymentDialogMain;
    private RelativeLayout mRlPaymentRegionView;
    private TextView mTvPaymentStuff;
    private TextView mTvPaymentMoney;
    private ImageView mIvPaymentRegionMore;
    private TextView mTvPaymentRegionName;
    private View mIvPaymentCancel;
    private Button mBtnPaymentConfirm;
    private GridView mLvPaymentChannelList;
    private ListView mLvPaymentCountryList;
    private RelativeLayout mRlPaymentCountryPick;

    private NdPayInfo mPayInfo;
    private TimerPresenter mPresenter;
    private PayCallBack listener;
    private PaymentChannelAdapter mPaymentAdapter;
    private List<PaymentChannel> mPayList;
    /**
     * The three selection codes start as empty strings, so the getters return "" rather than null
     * before anything is chosen.
     */
    private String mPaywayCode = "";
    private String mCountryCode = "";
    private String mChannelCode = "";

    private CountryLineSpinnerAdapter mCountryAdapter;

    public PaymentVertScreenDialog(Activity context, List<PaymentChannel> payList, NdPayInfo payInfo, PayCallBack listener) {
        super(context);
        mPayList = payList;
        mPayInfo = payInfo;
        this.listener = listener;
        setCancelable(true);
    }

    /**
     * Closes the dialog before notifying, so the callback runs with the dialog already dismissed;
     * without a listener only the close happens.
     */
    private void doPayCancel() {
        closeDialog();
        if (listener != null) {
            listener.onComplete(null,PayState.Cancel,0,LanguageUtils.getString(getContext(), Res.string.nd_error_cancel));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bindView and initData dereference the views that initView looks up, and
        // the show event is sent once per creation.
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_payment_vert);
        initView();
        bindView();
        initData();
        uploadShowEvent();
    }

    private void bindView() {
        mIvPaymentCancel.setOnClickListener(this);
        mBtnPaymentConfirm.setOnClickListener(this);
        mRlPaymentDialogMain.setOnClickListener(this);
        mRlPaymentRegionView.setOnClickListener(this);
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

    private void initData() {
        mPresenter = new PaymentPresenter(this, mPayInfo, listener);
        mTvPaymentStuff.setText(mPayInfo.getProductName());
        // Amounts are in cents, so with currency "USD" and an amount of 1999 the label reads the
        // currency, a dollar sign, then 19.99.
        mTvPaymentMoney.setText(mPayInfo.getCurrency() + '$' + getOrderAmount());

        // The adapter starts with no data; bindCountryList below fills it through the first
        // country pick.
        mLvPaymentChannelList.setAdapter(mPaymentAdapter = new PaymentChannelAdapter(getActivityContext(), null, null));

        bindCountryList(mPayList);
    }

    public void bindPaymentList(List<PaymentChannel> payList) {
    }

    /**
     * A null or empty list returns here, leaving the region arrow in its layout state, the country
     * adapter unset and the grid empty; onClick only opens the picker while that arrow is visible.
     */
    private void bindCountryList(final List<PaymentChannel> payList) {
        if (payList == null || payList.size() == 0) {
            return;
        }
        mIvPaymentRegionMore.setVisibility(View.VISIBLE);
        List<String> countryCodeList = new ArrayList<String>();
        List<CountryItem> countryList = new ArrayList<CountryItem>();
        for (int i = 0; i < payList.size(); i++) {
            PaymentChannel channelBean = payList.get(i);
            // Channels without a countryConfig add no countries; a config that fails to parse, or
            // that lacks a "country" array, throws into the catch and skips the rest of that
            // channel.
            if (TextUtils.isEmpty(channelBean.getCountryConfig())) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(channelBean.getCountryConfig());
                JSONArray countryArr = json.getJSONArray("country");
                if (countryArr != null) {
                    for (int j = 0; j < countryArr.length(); j++) {
                        JSONObject countryJson = countryArr.getJSONObject(j);
                        CountryItem cItem = new CountryItem();
                        cItem.setCode(countryJson.getString("code"));
                        cItem.setName(countryJson.getString("name"));
                        // Countries are de-duplicated by code, and the first channel listing a
                        // code decides its displayed name.
                        if (!countryCodeList.contains(cItem.getCode())) {
                            countryList.add(cItem);
                            countryCodeList.add(cItem.getCode());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sorts by name with String.compareTo, which is case-sensitive, so "Brazil" sorts before
        // "australia"; null items or names count as "" and come first.
        Collections.sort(countryList, new Comparator<CountryItem>() {

            @Override
            public int compare(CountryItem t0, CountryItem t1) {
                String name0 = (t0 == null || t0.getName() == null?"":t0.getName());
                String name1 = (t1 == null || t1.getName() == null?"":t1.getName());
                return name0.compareTo(name1);
            }
        });

        // Click positions index this sorted list, which is the same order the adapter shows.
        mLvPaymentCountryList.setAdapter(mCountryAdapter = new CountryLineSpinnerAdapter(getActivityContext(), countryList));
        mLvPaymentCountryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickCountryList(position, payList);
            }
        });

        // Preselects the first country in sorted order, which also fills the payment grid.
        pickCountryList(0, payList);
    }

    /**
     * For the chosen country, gathers that country's "paymenthod" entries from every channel, in
     * channel-list order. For example, if channel A lists methods m1 and m2 for country X and
     * channel B lists m3, the grid shows m1, m2, m3 tagged A, A, B. The picker panel is hidden
     * afterwards in both branches.
     */
    private void pickCountryList(int position, List<PaymentChannel> payList) {
        CountryItem cItem = mCountryAdapter.getItem(position);
        if (cItem == null) {
            // With no item at this position the selection is cleared and the grid emptied.
            mCountryCode = "";
            mTvPaymentRegionName.setText("");
            showPaymentList(new JSONArray());
        } else {
            mCountryCode = cItem.getCode();
            mCountryAdapter.setSelectedPosition(position);
            mTvPaymentRegionName.setText(cItem.getName());

            JSONArray paymenthodArr = new JSONArray();
            for (int i = 0; i < payList.size(); i++) {
                PaymentChannel channelBean = payList.get(i);
                if (TextUtils.isEmpty(channelBean.getCountryConfig())) {
                    continue;
                }
                try {
                    // Each pick re-parses the config, so the PayChannelCode added below goes into
                    // fresh objects and earlier picks leave no tags behind.
                    JSONObject json = new JSONObject(channelBean.getCountryConfig());
                    JSONArray countryArr = json.getJSONArray("country");
                    if (countryArr != null) {
                        for (int j = 0; j < countryArr.length(); j++) {
                            JSONObject countryJson = countryArr.getJSONObject(j);
                            // Only the first entry matching the country code is used per channel;
                            // both breaks end the scan of that channel.
                            if (mCountryCode.equals(countryJson.getString("code"))) {
                                JSONArray arr = countryJson.getJSONArray("paymenthod");
                                if (arr == null || arr.length() <= 0) {
                                    break;
                                }
                                // Tag each payment method with the channel it belongs to
                                for (int k = 0; k < arr.length(); k++) {
                                    JSONObject paymentJson = arr.getJSONObject(k);
                                    paymentJson.put("PayChannelCode", channelBean.getChannelCode());
                                    paymenthodArr.put(paymentJson);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            showPaymentList(paymenthodArr);
        }
        mRlPaymentCountryPick.setVisibility(View.GONE);
    }

    /**
     * A positive total amount wins; otherwise the total is unit price times count. For example,
     * price 499 and count 3 give 1497 / 100.00 = 14.97. Dividing by a double literal keeps the
     * cents.
     */
    private double getOrderAmount() {
        if (mPayInfo.getProductAmount() > 0) {
            return mPayInfo.getProductAmount() / 100.00;
        } else {
            return mPayInfo.getProductPrice() * mPayInfo.getProductCount() / 100.00;
        }
    }

    public void showPaymentList(JSONArray jRam) {
        // Replaces the grid's data and then redraws it.
        mPaymentAdapter.setData(jRam);
        mPaymentAdapter.notifyDataSetChanged();
    }

    public void doPay(String payChannelCode, String payWayCode) {
        // The codes are stored before onTick so that anything reading getPaywayCode or
        // getCurrentPayment during that call sees the new choice; the analytics event then records
        // the same values.
        mPaywayCode = payWayCode;
        mChannelCode = payChannelCode;
        mPresenter.onTick();
        uploadChannelClickEvent();
    }

    @Override
    public String getPaywayCode() {
        return mPaywayCode;
    }

    @Override
    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public PaymentChannel getPayChannelBean(String payway) {
        // Matches the argument against each channel's channel code and returns the first match; an
        // empty argument or a null list gives null.
        if (!TextUtils.isEmpty(payway) && mPayList != null) {
            for (PaymentChannel channelBean : mPayList) {
                if (payway.equals(channelBean.getChannelCode())) {
                    return channelBean;
                }
            }
        }
        return null;
    }

    @Override
    public String getCurrentPayment() {
        return mChannelCode;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The region header only toggles the country picker and returns. It opens the picker only
        // when the arrow is visible, which needs a non-empty list in bindCountryList.
        if (id == Res.id.nd_rl_payment_region_view) {
            if (mRlPaymentCountryPick.getVisibility() == View.VISIBLE) {
                mRlPaymentCountryPick.setVisibility(View.GONE);
            } else if (mIvPaymentRegionMore.getVisibility() == View.VISIBLE) {
                mRlPaymentCountryPick.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Every other click, including one on the main container, first hides the picker; a
        // container click does nothing else.
        mRlPaymentCountryPick.setVisibility(View.GONE);

        if (id == Res.id.nd_tv_payment_cancel) {
            doPayCancel();
        } else if (id == Res.id.nd_tv_confirm_btn_confirm) {
            // Confirm pays with whatever channel and method codes the grid adapter currently
            // reports.
            doPay(mPaymentAdapter.getPayChannelCode(), mPaymentAdapter.getCode());
        }

    }

    private void uploadChannelClickEvent() {
        JSONObject json = new JSONObject();
        // If building the JSON fails, the click event is not sent at all.
        try {
            json.put("paywayCode", mPaywayCode);
            json.put("payChannel", mChannelCode);
        } catch (Exception e) {
            return;
        }

        AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_payment_channel_click", "点击支付渠道", json.toString(), "支付");
    }

    private void uploadShowEvent() {
        // Sent with an empty payload, since the display event carries no selection data.
        AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_payment_show", "显示收银台", "", "支付");
    }

}
