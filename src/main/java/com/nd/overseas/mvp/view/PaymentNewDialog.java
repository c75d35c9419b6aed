/*
 * Shows a payment dialog that displays the order, lets the user pick a country and then a payment
 * method for it, and hands the chosen codes to a presenter. The constructor keeps the channel list
 * and icon URL from the options. onCreate then finds the views, wires listeners, fills the order
 * details and builds the country spinner. Picking a country rebuilds the method list in
 * PaymentChannelAdapter, whose callback runs doPay. doPay stores the channel and payway codes and
 * calls the presenter. The PaymentView getters expose these codes, the selected country and the
 * typed email to the PaymentPresenter built with this dialog. The cancel button closes the dialog
 * and reports PayState.Cancel.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.presenter.ipresenter.TimerPresenter;
import com.nd.overseas.mvp.presenter.PaymentPresenter;
import com.nd.overseas.mvp.view.adpter.PaymentChannelAdapter;
import com.nd.overseas.mvp.view.adpter.NewPaymentSpinnerAdapter;
import com.nd.overseas.mvp.view.adpter.CountryItem;
import com.nd.overseas.mvp.view.iview.PaymentView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.entity.PayChannelBean;
import com.nd.overseas.request.entity.PayOptionsResponse;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.EmailInputFilter;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.PayState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentNewDialog extends BaseDialog implements PaymentView, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Created in initData, so it stays null until onCreate has run; doPay depends on it being set.
     */
    private TimerPresenter mPresenter;
    private View mTvPaymentCancel;

    private ImageView mIvAppIcon;
    private TextView mTvProductTitle;
    private TextView mTvAppName;
    private TextView mTvAmount;
    private LinearLayout mLayoutPaymentMore;
    private LinearLayout mLayoutPaymentEmail;
    private EditText mEtPaymentEmail;
    private AbsListView mLvPaymentList;
    /**
     * These three codes start as empty strings, so the getters return "" rather than null before
     * any country or method has been picked.
     */
    private String mChannel = "";
    private String mCountryCode = "";
    private String mPaywayCode = "";
    private String mEmail = "";


    private NdPayInfo mPayInfo;
    private PayCallBack listener;

    /**
     * Stays null when the constructor gets null options; bindAllCountryList and getPayChannelBean
     * both check for null before using it.
     */
    private List<PayChannelBean> mPaymentList;

    /**
     * Built in initData before the spinner exists, because a country selection calls
     * showPaymentList, which dereferences it.
     */
    private PaymentChannelAdapter mPayItemAdapter = null;

    private String productIconUrl = "";

    /**
     * With null options the channel list stays null and the icon URL stays "", so the dialog falls
     * back to the local icon and shows no country spinner.
     */
    public PaymentNewDialog(Activity activity, PayOptionsResponse options, NdPayInfo payInfo, PayCallBack callBack) {
        super(activity);

        if (options != null) {
            mPaymentList = options.getPaymentList();
            productIconUrl = options.getProductIconUrl();
        }

        this.mPayInfo = payInfo;
        this.listener = callBack;

        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView must find the views before bindEvent and initData use them,
        // and the show event is sent only after the order details are filled in.
        setContentView(Res.layout.nd_dialog_payment_new);
        initView();
        bindEvent();
        initData();

        uploadShowEvent();
    }

    public void bindPaymentList(List<PayChannelBean> list) {

    }

    /**
     * Replaces all the adapter's rows with the given methods and redraws; an empty array clears
     * the list.
     */
    public void showPaymentList(JSONArray jsonArray) {
        mPayItemAdapter.setData(jsonArray);
        mPayItemAdapter.notifyDataSetChanged();
    }

    /**
     * The codes are stored before onTick so that the getters already return the new selection, and
     * the analytics event below reports the same pair.
     */
    public void doPay(String channel, String paywayCode) {
        this.mChannel = channel;
        this.mPaywayCode = paywayCode;

        mPresenter.onTick();

        //支付渠道点击事件上报
        uploadChannelClickEvent();

    }

    /**
     * 绑定地区列表
     *
     * @param paymentlist
     */
    private void bindAllCountryList(List<PayChannelBean> paymentlist) {

        // With no channels the "more" area stays hidden as set in initView, and the method list
        // stays empty.
        if (paymentlist == null || paymentlist.size() == 0) {
            return;
        }
        // Clearing first means a repeated call replaces the spinner rather than stacking a second
        // one.
        mLayoutPaymentMore.removeAllViews();
        mLayoutPaymentMore.setVisibility(View.VISIBLE);
        // Inflated without a parent, so its layout params are set by hand before it is added.
        final Spinner spinnerCountry = (Spinner) LayoutInflater.from(getContext()).inflate(Res.layout.nd_payment_spinner_new, null);
        if (spinnerCountry != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            spinnerCountry.setLayoutParams(layoutParams);
            mLayoutPaymentMore.addView(spinnerCountry);

            // The first pass collects each country code once across all channels and keeps the
            // first name seen; for example, if channel A lists US and JP and channel B lists US,
            // the spinner gets US and JP once each.
            int len = paymentlist.size();
            List<String> countryCodeList = new ArrayList<>();
            List<CountryItem> mCountryList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                PayChannelBean item = paymentlist.get(i);
                if (!TextUtils.isEmpty(item.getCountryJson())) {
                    // Malformed country JSON in one channel throws here and is only logged.
                    // Countries already added from that channel stay, and the loop goes on to the
                    // next channel.
                    try {

                        JSONObject countrys = new JSONObject(item.getCountryJson());
                        JSONArray countryJsonArray = countrys.getJSONArray("country");

                        if (countryJsonArray != null) {
                            int payLen = countryJsonArray.length();
                            for (int j = 0; j < payLen; j++) {
                                JSONObject country = countryJsonArray.getJSONObject(j);
                                CountryItem countryItem = new CountryItem();
                                countryItem.setCode(country.getString("code"));
                                countryItem.setName(country.getString("name"));

                                //country有可能重复
                                if (!countryCodeList.contains(countryItem.getCode())) {
                                    mCountryList.add(countryItem);
                                    countryCodeList.add(countryItem.getCode());
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sorts by display name, treating a null item or name as "". compareTo orders by
            // UTF-16 code unit, so it is case-sensitive: "Zambia" sorts before "angola".
            Collections.sort(mCountryList, new Comparator<CountryItem>() {
                @Override
                public int compare(CountryItem o1, CountryItem o2) {
                    String name1 = "";
                    String name2 = "";
                    if (o1 != null && o1.getName() != null) {
                        name1 = o1.getName();
                    }
                    if (o2 != null && o2.getName() != null) {
                        name2 = o2.getName();
                    }
                    return name1.compareTo(name2);
                }
            });
            final NewPaymentSpinnerAdapter countryAdapter = new NewPaymentSpinnerAdapter(getContext(), mCountryList);

            spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 gets the hint text color and any later position the normal color,
                    // whatever item sits at 0.
                    countryAdapter.setSelectedPosition(position);
                    spinnerCountry.setBackgroundResource(Res.drawable.nd_payment_spinner_new_arrow_down);
                    int textColor = Res.color.nd_payment_spinner_new_text_hint;


                    if (position > 0) {
                        textColor = Res.color.nd_payment_spinner_new_text;
                    }
                    ((TextView) view).setTextColor(getContext().getResources().getColor(textColor));
                    ((TextView) view).setPadding(0, 0, 0, 0);

                    // If the adapter returns null, the previous country code is kept.
                    CountryItem countryBean = countryAdapter.getItem(position);
                    if (countryBean != null) {
                        mCountryCode = countryBean.getCode();
                    }


                    // The second pass flattens, in channel order, the methods every channel lists
                    // for the chosen country. For example, if JP has methods m1 and m2 under
                    // channel A and m3 under channel B, the array is m1, m2 (tagged A), then m3
                    // (tagged B).
                    JSONArray paymentJsonArray = new JSONArray();
                    for (int i = 0; i < len; i++) {

                        PayChannelBean item = paymentlist.get(i);
                        if (!TextUtils.isEmpty(item.getCountryJson())) {
                            try {

                                JSONObject countrys = new JSONObject(item.getCountryJson());
                                JSONArray countryJsonArray = countrys.getJSONArray("country");

                                if (countryJsonArray != null) {
                                    int payLen = countryJsonArray.length();
                                    for (int j = 0; j < payLen; j++) {
                                        JSONObject country = countryJsonArray.getJSONObject(j);
                                        String code = country.getString("code");
                                        if (mCountryCode.equals(code)) {
                                            String channel = item.getPayChannelCode();
                                            JSONArray paymentArray = country.getJSONArray("paymenthod");
                                            if (paymentArray != null && paymentArray.length() > 0) {
                                                int paymentLen = paymentArray.length();
                                                for (int k = 0; k < paymentLen; k++) {
                                                    JSONObject paymentBean = paymentArray.getJSONObject(k);
                                                    // Each method object is tagged with the code of the
                                                    // channel it came from, because PaymentChannelAdapter.doPay
                                                    // hands back a channel code together with a payway
                                                    // code.
                                                    paymentBean.put("PayChannelCode", channel);
                                                    paymentJsonArray.put(paymentBean);
                                                }
                                            }
                                            // Only the first entry matching the code in each
                                            // channel is used; later duplicates of that country in
                                            // the same channel are ignored.
                                            break;
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Runs even when nothing matched, so the previous country's methods are
                    // cleared.
                    showPaymentList(paymentJsonArray);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The listener is attached before the adapter, so the selection the spinner can report
            // when it first gets data is already handled and fills the list.
            spinnerCountry.setAdapter(countryAdapter);


        }
    }

    private void initView() {
        mTvPaymentCancel = findViewById(Res.id.nd_tv_payment_cancel);
        mIvAppIcon = (ImageView) findViewById(Res.id.nd_iv_payment_appicon);
        mTvProductTitle = (TextView) findViewById(Res.id.nd_tv_payment_product_title);
        mTvAppName = (TextView) findViewById(Res.id.nd_tv_payment_app_name);
        mTvAmount = (TextView) findViewById(Res.id.nd_tv_payment_amount);
        mLayoutPaymentMore = (LinearLayout) findViewById(Res.id.nd_layout_payment_more);
        mLayoutPaymentMore.setVisibility(View.GONE);
        mLayoutPaymentEmail = (LinearLayout) findViewById(Res.id.nd_layout_payment_email);
        mLayoutPaymentEmail.setVisibility(View.GONE);
        mEtPaymentEmail = (EditText) findViewById(Res.id.nd_et_payment_email);
        mEtPaymentEmail.setFilters(new InputFilter[]{new EmailInputFilter()});
        mLvPaymentList = (AbsListView) findViewById(Res.id.nd_lv_payment_list);
    }

    private void bindEvent() {
        mTvPaymentCancel.setOnClickListener(this);
        mEtPaymentEmail.addTextChangedListener(mPaymentEmailWatcher);
    }

    @Override
    protected boolean isDisplayInCutOut() {
        return true;
    }

    private void initData() {
        // The presenter receives this dialog as its PaymentView, together with the order and the
        // result callback.
        mPresenter = new PaymentPresenter(this, mPayInfo, this.listener);

        //无商品图片地址时显示本地图标，否则下载商品图片
        if (TextUtils.isEmpty(productIconUrl)) {
            mIvAppIcon.setImageDrawable(getAppIconResId());
        } else {
            downloadProductIcon(mIvAppIcon, productIconUrl);
        }

        mTvAppName.setText(getAppName());
        mTvProductTitle.setText(this.mPayInfo.getProductName());

        //按订单金额显示
        mTvAmount.setText(this.mPayInfo.getCurrency() + "$" + getOrderAmount());


        //展示支付列表
        mPayItemAdapter = new PaymentChannelAdapter(getActivityContext(), new PaymentChannelAdapter.PayCallback() {

            @Override
            public void doPay(String payChannelCode, String paywayCode) {
                PaymentNewDialog.this.doPay(payChannelCode, paywayCode);
            }
        }, null);

        mLvPaymentList.setAdapter(mPayItemAdapter);

        bindAllCountryList(mPaymentList);
    }

    private void downloadProductIcon(final ImageView imageView, String iconUrl) {

        if (imageView == null || TextUtils.isEmpty(iconUrl)) {
            return;
        }
        LogDebug.d("ndsdk", "downloadProductIcon->iconUrl=" + iconUrl, getActivityContext());
        // Bypasses the memory cache but caches on disk. Both listener methods return false, so
        // Glide still applies its default handling and sets the loaded image on the view.
        Glide.with(getActivityContext()).load(iconUrl).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                return false;
            }
        }).into(imageView);
    }

    private Drawable getAppIconResId() {
        Drawable icon = null;
        // An app-info flag chooses between the app's own launcher icon and the bundled goods
        // drawable. If the package lookup throws, null is returned.
        if (NdSdkFacade.getInstance().getAppInfo().isUseGameIconForGoods()) {

            try {
                ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    icon = appInfo.loadIcon(getContext().getPackageManager());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return ContextCompat.getDrawable(getContext(), Res.drawable.nd_icon_order_goods);
        }

        return icon;
    }

    /**
     * Falls back to "" when the package lookup or label load fails, so the name view is blank
     * rather than crashing.
     */
    private String getAppName() {

        String appName = "";
        try {
            ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                appName = appInfo.loadLabel(getContext().getPackageManager()).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * The dialog is closed before reporting, and the callback is optional. A cancel result carries
     * no order object, code 0 and the localized cancel message.
     */
    private void cancelPay() {
        closeDialog();
        if (this.listener != null) {
            String msg = LanguageUtils.getString(getContext(), Res.string.nd_error_cancel);
            this.listener.onComplete(null, PayState.Cancel, 0, msg);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == Res.id.nd_tv_payment_cancel) {
            cancelPay();
        }
    }

    /**
     * 根据支付渠道获取那个支付渠道bean
     */
    @Override
    public PayChannelBean getPayChannelBean(String currentPayment) {
        // Linear search by channel code; the first match wins. An empty code, a null list or no
        // match returns null.
        if (!TextUtils.isEmpty(currentPayment) && mPaymentList != null) {
            for (PayChannelBean channel : mPaymentList) {
                if (!TextUtils.isEmpty(currentPayment) && currentPayment.equals(channel.getPayChannelCode())) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * 根据支付渠道获取那个支付渠道bean
     */
    private PayChannelBean getPayChannelItem(String currentPayment) {
        if (mPaymentList != null) {
            for (PayChannelBean channel : mPaymentList) {
                if (!TextUtils.isEmpty(currentPayment) && currentPayment.equals(channel.getPayChannelCode())) {
                    return channel;
                }
            }
        }
        return null;
    }

    @Override
    public String getCurrentPayment() {
        return this.mChannel;
    }

    @Override
    public String getPaywayCode() {
        return this.mPaywayCode;
    }

    @Override
    public String getCountryCode() {
        return this.mCountryCode;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {


    }

    /**
     * A positive product amount takes precedence; otherwise price times count is used. Either way
     * the result is divided by 100. For example, price 299 and count 3 give 897, shown as 8.97.
     */
    private double getOrderAmount() {
        double amount = 0.0f;

        if (mPayInfo.getProductAmount() > 0) {
            amount = mPayInfo.getProductAmount();
            return amount / (double) 100;
        }
        amount = mPayInfo.getProductPrice() * mPayInfo.getProductCount();
        return amount / (double) 100;
    }

    /**
     * Swaps the field background between an empty-state and a filled-state drawable after every
     * edit.
     */
    private TextWatcher mPaymentEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                mEtPaymentEmail.setBackgroundResource(Res.drawable.nd_payment_input_bg);
            } else {
                mEtPaymentEmail.setBackgroundResource(Res.drawable.nd_payment_input_bg_s);
            }
        }
    };

    /**
     * 获取邮箱数据
     */
    @Override
    public String getEmail() {
        // Reads the live field text each time it is called.
        return mEtPaymentEmail.getText().toString();
    }

    //支付渠道点击事件上报
    private void uploadChannelClickEvent() {

        // Any failure while building or sending the event is swallowed, so analytics never
        // interrupts doPay.
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("paywayCode", mPaywayCode);
            eventJson.put("payChannel", mChannel);
            AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_payment_channel_click", "点击支付渠道", eventJson.toString(), "支付");
        } catch (Exception ignored) {

        }


    }

    /**
     * Called once from onCreate, after the views have been filled in.
     */
    private void uploadShowEvent() {
        AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_payment_show", "显示收银台", "", "支付");
    }
}
