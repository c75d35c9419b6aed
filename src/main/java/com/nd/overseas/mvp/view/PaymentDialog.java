/*
 * Shows a payment-selection dialog for an order and collects the channel, country, payment method
 * and email that the presenter reads back through the view getters. onCreate finds the views,
 * attaches the listeners, then fills the product header and adds one radio button per channel.
 * Checking a radio button runs onCheckedChanged, which looks up the channel, parses its extInfo
 * JSON and either stores the country and payment-method codes directly or builds two linked
 * spinners that set them. The buy button hands off to the presenter. Cancel closes the dialog and
 * reports a cancelled state to the callback.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nd.overseas.mvp.presenter.PaymentPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.TimerPresenter;
import com.nd.overseas.mvp.view.adpter.CountryItem;
import com.nd.overseas.mvp.view.adpter.PaymentSpinnerAdapter;
import com.nd.overseas.mvp.view.iview.PaymentView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.NoSpaceInputFilter;
import com.nd.overseas.util.PaymentIcons;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.PayState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the view for a TimerPresenter and keeps the user's current choices in plain string
 * fields that the PaymentView getters return.
 */
public class PaymentDialog extends BaseDialog implements View.OnClickListener, PaymentView, RadioGroup.OnCheckedChangeListener {

    private Button mBtnBuy;
    private RadioGroup mRdGroupPayment;
    private TextView mTvPaymentCancel;
    private ImageView mIvAppIcon;
    private TextView mTvProductTitle;
    private TextView mTvAppName;
    private TextView mTvAmount;
    private LinearLayout mLayoutPaymentMore;
    private LinearLayout mLayoutPaymentEmail;
    private EditText mEtPaymentEmail;
    //current payment channel
    private String mChannel = "";
    /**
     * Country code from the single-country shortcut in onCheckedChanged or from the country
     * spinner; the hint entry sets it to "".
     */
    private String mCountryCode = "";
    /**
     * Payment-method code set the same way as mCountryCode, from the shortcut or from the second
     * spinner.
     */
    private String mPaywayCode = "";
    private String mEmail = "";

    /**
     * Created in initData before the radio buttons are bound; the buy button needs it.
     */
    private TimerPresenter mPresenter;

    private NdPayInfo mPayInfo;
    /**
     * Channels passed in by the caller; they are both the source of the radio buttons and the list
     * that getPayChannelBean searches.
     */
    private List<PaymentChannel> mPaymentList;
    private PayCallBack listener;

    /**
     * The dialog can be dismissed with back or an outside touch, because setCancelable(true) is
     * applied.
     */
    public PaymentDialog(final Activity activity,
                         final List<PaymentChannel> paymentList,
                         final NdPayInfo payInfo,
                         final PayCallBack payCallBack) {
        super(activity);
        this.mPaymentList = paymentList;
        this.mPayInfo = payInfo;
        this.listener = payCallBack;
        setCancelable(true);
    }

    /**
     * The order matters: bindEvent needs the views from initView, and the checked-change listener
     * must be attached before initData checks the first radio button so that onCheckedChanged sets
     * mChannel and the extra layouts for the default choice.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_payment);
        initView();
        bindEvent();
        initData();
    }

    /**
     * Fills the header from the pay info and the app's own package data, then adds the channel
     * buttons. The amount label is the currency, "$" and the double from getOrderAmount, so an
     * amount of 12.5 shows as currency plus "$12.5".
     */
    private void initData() {
        mPresenter = new PaymentPresenter(this, mPayInfo, listener);
        mIvAppIcon.setImageDrawable(getAppIconResId());
        mTvAppName.setText(getAppName());
        mTvProductTitle.setText(mPayInfo.getProductName());
        mTvAmount.setText(mPayInfo.getCurrency() + "$" + getOrderAmount());
        bindPaymentList(mPaymentList);
    }

    private void bindEvent() {
        mBtnBuy.setOnClickListener(this);
        mRdGroupPayment.setOnCheckedChangeListener(this);
        mTvPaymentCancel.setOnClickListener(this);
        mEtPaymentEmail.addTextChangedListener(mPaymentEmailWatcher);
    }

    /**
     * Only afterTextChanged does any work: the email field's background switches between the plain
     * and the filled drawable, depending on whether the text is empty.
     */
    private TextWatcher mPaymentEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            String text = s.toString();
            if (TextUtils.isEmpty(text)) {
                mEtPaymentEmail.setBackgroundResource(Res.drawable.nd_payment_input_bg);
            } else {
                mEtPaymentEmail.setBackgroundResource(Res.drawable.nd_payment_input_bg_s);
            }
        }
    };

    /**
     * Both the extra-options row and the email row start hidden; onCheckedChanged shows them only
     * for channels that need them. The email field gets a NoSpaceInputFilter before any input can
     * arrive.
     */
    private void initView() {
        mBtnBuy = (Button) findViewById(Res.id.nd_btn_payment_buy);
        mRdGroupPayment = (RadioGroup) findViewById(Res.id.nd_rdgroup_payment);
        mTvPaymentCancel = (TextView) findViewById(Res.id.nd_tv_payment_cancel);
        mIvAppIcon = (ImageView) findViewById(Res.id.nd_iv_payment_appicon);
        mTvProductTitle = (TextView) findViewById(Res.id.nd_tv_payment_product_title);
        mTvAppName = (TextView) findViewById(Res.id.nd_tv_payment_app_name);
        mTvAmount = (TextView) findViewById(Res.id.nd_tv_payment_amount);

        mLayoutPaymentMore = (LinearLayout) findViewById(Res.id.nd_layout_payment_more);
        mLayoutPaymentMore.setVisibility(View.GONE);
        mLayoutPaymentEmail = (LinearLayout) findViewById(Res.id.nd_layout_payment_email);
        mLayoutPaymentEmail.setVisibility(View.GONE);
        mEtPaymentEmail = (EditText) findViewById(Res.id.nd_et_payment_email);
        mEtPaymentEmail.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
    }

    /**
     * Adds one radio button per channel, tagged with its channel code so that onCheckedChanged can
     * map a checked id back to a PaymentChannel. A null or empty list adds nothing and leaves the
     * dialog with no selection.
     */
    public void bindPaymentList(final List<PaymentChannel> payments) {
        if (payments != null && payments.size() > 0) {
            boolean initChecked = false;
            for (final PaymentChannel item : payments) {
                RadioButton rbtn = (RadioButton) LayoutInflater.from(getContext()).inflate(Res.layout.nd_payment_rbtn, null);
                if (rbtn != null) {
                    rbtn.setTag(item.getChannelCode());
                    // When getLegacyIconRes returns 0, the button shows the channel name as text;
                    // otherwise it shows only the icon, placed as its right compound drawable.
                    int iconRes = PaymentIcons.getLegacyIconRes(item.getChannelCode());
                    if (iconRes == 0) {
                        rbtn.setText(item.getChannelName());
                    } else {
                        Drawable iconDrawable = ContextCompat.getDrawable(getContext(), iconRes);
                        if (iconDrawable != null) {
                            iconDrawable.setBounds(1, 1, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                        }
                        rbtn.setCompoundDrawables(null, null, iconDrawable, null);
                    }
                    mRdGroupPayment.addView(rbtn);
                    // A 20x1 spacer view follows each button, so the group holds two children per
                    // channel.
                    View split = new View(getContext());
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.width = 20;
                    params.height = 1;
                    split.setLayoutParams(params);
                    mRdGroupPayment.addView(split);
                    // Only the first channel is checked. Because the listener is already attached,
                    // this runs onCheckedChanged at once.
                    if (!initChecked) {
                        rbtn.setChecked(true);
                        initChecked = true;
                    }
                }
            }
        }
    }

    /**
     * A positive productAmount wins and is treated as hundredths: 1250 gives 12.5. Otherwise price
     * times count is used: price 199 and count 3 give 597/100.00 = 5.97.
     */
    private double getOrderAmount() {
        if (mPayInfo.getProductAmount() > 0) {
            return mPayInfo.getProductAmount()/100.00;
        }
        return (mPayInfo.getProductPrice() * mPayInfo.getProductCount())/100.00;
    }

    /**
     * Reads the label of this app's own ApplicationInfo. Any exception is printed and gives "", so
     * the header shows an empty name.
     */
    private String getAppName() {
        try {
            PackageItemInfo info = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                return info.loadLabel(getContext().getPackageManager()).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the app icon drawable, not a resource id. On an exception it returns null, which
     * leaves the ImageView without an image.
     */
    private Drawable getAppIconResId() {
        try {
            PackageItemInfo info = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                return info.loadIcon(getContext().getPackageManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs on every checked-button change in the payment group. It resolves the channel from the
     * button tag, decides whether country and payment-method spinners are needed, shows the email
     * row only for "adyen_web", and refreshes the amount label.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == Res.id.nd_rdgroup_payment) {
            RadioButton rb = (RadioButton) mRdGroupPayment.findViewById(checkedId);
            mChannel = (String) rb.getTag();
            Log.d("pay", "checked channel=" + mChannel);
            PaymentChannel paymentChannel = getPayChannelBean(mChannel);
            // Channels that fail the validator get no extra options: the row is cleared and
            // hidden, and the stored country and method codes are left as they were.
            if (ApiHostConfig.PaymentValidator.isValid(paymentChannel)) {
                if (!TextUtils.isEmpty(paymentChannel.getExtInfo())) {
                    JSONObject extInfo = null;
                    try {
                        extInfo = new JSONObject(paymentChannel.getExtInfo());
                    } catch (Exception e) {
                    }
                    if (extInfo != null) {
                        JSONArray countries = extInfo.optJSONArray("country");
                        // Shortcut case: extInfo has exactly one country, and that country has
                        // exactly one "paymenthod". Those codes are stored directly and the
                        // spinner row is hidden. Any other shape, including unparsable JSON, a
                        // missing key or several entries, falls through to bindPaymentMore.
                        if (countries != null && countries.length() == 1) {
                            JSONObject country = countries.optJSONObject(0);
                            if (country != null) {
                                JSONArray paymenthod = country.optJSONArray("paymenthod");
                                if (paymenthod != null && paymenthod.length() == 1) {
                                    JSONObject payway = paymenthod.optJSONObject(0);
                                    if (payway != null) {
                                        mPaywayCode = payway.optString("code");
                                        mCountryCode = country.optString("code");
                                    }
                                    mLayoutPaymentMore.removeAllViews();
                                    mLayoutPaymentMore.setVisibility(View.GONE);
                                } else {
                                    bindPaymentMore(paymentChannel);
                                }
                            } else {
                                bindPaymentMore(paymentChannel);
                            }
                        } else {
                            bindPaymentMore(paymentChannel);
                        }
                    } else {
                        bindPaymentMore(paymentChannel);
                    }

                } else {
                    bindPaymentMore(paymentChannel);
                }
            } else {
                mLayoutPaymentMore.removeAllViews();
                mLayoutPaymentMore.setVisibility(View.GONE);
            }

            if ("adyen_web".equals(mChannel)) {
                mLayoutPaymentEmail.setVisibility(View.VISIBLE);
            } else {
                mLayoutPaymentEmail.setVisibility(View.GONE);
            }
            // The label defaults to the order amount in the pay info's currency. For "mycard" it
            // takes currency and amount from the first entry of extInfo's "currencyAmount"
            // instead. If parsing fails partway, whatever was already assigned is kept.
            if (mPayInfo != null) {
                String currency = mPayInfo.getCurrency();
                String amount = String.valueOf(getOrderAmount());
                if ("mycard".equals(mChannel)) {
                    if (paymentChannel != null && !TextUtils.isEmpty(paymentChannel.getExtInfo())) {
                        try {
                            JSONObject extInfo = new JSONObject(paymentChannel.getExtInfo());
                            JSONArray currencies = extInfo.optJSONArray("currencyAmount");
                            if (currencies != null && currencies.length() > 0) {
                                currency = currencies.getJSONObject(0).getString("currency");
                                amount = currencies.getJSONObject(0).getString("amount");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The mycard amount string is used exactly as given, for example currency "TWD"
                // with amount "150" shows "TWD$150".
                mTvAmount.setText(currency + "$" + amount);
            }
        }
    }

    /**
     * Linear search of the channel list that returns the first channel whose code equals the
     * argument. An empty code, a null list or no match gives null.
     */
    @Override
    public PaymentChannel getPayChannelBean(final String channel) {
        if (!TextUtils.isEmpty(channel) && mPaymentList != null) {
            for (final PaymentChannel paymentChannel : mPaymentList) {
                if (channel.equals(paymentChannel.getChannelCode())) {
                    return paymentChannel;
                }
            }
        }

        return null;
    }

    /**
     * Rebuilds the extra-options row as two spinners separated by a 30x1 spacer: countries from
     * extInfo "country", and payment methods for the chosen country. The row is cleared and made
     * visible even when item is null, in which case it stays empty.
     */
    private void bindPaymentMore(PaymentChannel item) {
        mLayoutPaymentMore.removeAllViews();
        mLayoutPaymentMore.setVisibility(View.VISIBLE);
        if (item != null) {
            Spinner spinnerCountry = (Spinner) LayoutInflater.from(getContext()).inflate(Res.layout.nd_payment_spinner, null);
            Spinner spinnerPayMethod = (Spinner) LayoutInflater.from(getContext()).inflate(Res.layout.nd_payment_spinner, null);
            if (spinnerCountry == null || spinnerPayMethod == null) {
                return;
            }
            mLayoutPaymentMore.addView(spinnerCountry);
            View split = new View(getContext());
            split.setLayoutParams(new FrameLayout.LayoutParams(30, 1));
            mLayoutPaymentMore.addView(split);
            mLayoutPaymentMore.addView(spinnerPayMethod);
            // Entry 0 is always a hint item with code "", so real countries start at position 1.
            // If extInfo parsing fails midway, the countries read before the failure stay in the
            // list.
            final List<CountryItem> countryItems = new ArrayList<>();
            CountryItem countryItem = new CountryItem();
            countryItem.setCode("");
            countryItem.setName(LanguageUtils.getString(getContext(), Res.string.nd_payment_select_country));
            countryItems.add(countryItem);
            if (!TextUtils.isEmpty(item.getExtInfo())) {
                try {
                    JSONObject extInfo = new JSONObject(item.getExtInfo());
                    JSONArray countries = extInfo.getJSONArray("country");
                    if (countries != null) {
                        for (int i = 0; i < countries.length(); i++) {
                            JSONObject country = countries.getJSONObject(i);
                            countryItem = new CountryItem();
                            countryItem.setCode(country.getString("code"));
                            countryItem.setName(country.getString("name"));
                            countryItems.add(countryItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final PaymentSpinnerAdapter countryAdapter = new PaymentSpinnerAdapter(getContext(), countryItems);
            // Position 0 is the hint, so it gets the up-arrow background and hint text colour, and
            // any real entry gets the down arrow and normal colour. The view is cast to TextView,
            // so the adapter's item views must be TextViews.
            spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    countryAdapter.setSelectedPosition(position);
                    int ivResId = position > 0 ? Res.drawable.nd_payment_spinner_arrow_down : Res.drawable.nd_payment_spinner_arrow_up;
                    spinnerCountry.setBackgroundResource(ivResId);
                    int txtColorId = position > 0 ? Res.color.nd_payment_spinner_text : Res.color.nd_payment_spinner_text_hint;
                    TextView tv = (TextView) view;
                    tv.setTextColor(getContext().getResources().getColor(txtColorId));
                    tv.setPadding(0, 0, 0, 0);
                    CountryItem countryItem = countryAdapter.getItem(position);
                    if (countryItem != null) {
                        mCountryCode = countryItem.getCode();
                    }

                    // A fresh payment-method list is built on every country selection. Each one
                    // starts with its own hint entry with code "". Only the "paymenthod" entries
                    // of countries whose code equals the selected one are added. For the hint
                    // country with code "", this matches only a JSON country whose code is also
                    // "".
                    final List<CountryItem> paywayItems = new ArrayList<>();
                    CountryItem paywayItem = new CountryItem();
                    paywayItem.setCode("");
                    paywayItem.setName(LanguageUtils.getString(getContext(), Res.string.nd_payment_select_payment_way));
                    paywayItems.add(paywayItem);
                    if (countryItem != null && !TextUtils.isEmpty(item.getExtInfo())) {
                        try {
                            JSONObject extInfo = new JSONObject(item.getExtInfo());
                            JSONArray countries = extInfo.getJSONArray("country");
                            if (countries != null) {
                                for (int i = 0; i < countries.length(); i++) {
                                    JSONObject country = countries.getJSONObject(i);
                                    if (countryItem.getCode().equals(country.getString("code"))) {
                                        JSONArray payways = country.getJSONArray("paymenthod");
                                        if (payways != null) {
                                            for (int j = 0; j < payways.length(); j++) {
                                                JSONObject payway = payways.getJSONObject(j);
                                                paywayItem = new CountryItem();
                                                paywayItem.setCode(payway.getString("code"));
                                                paywayItem.setName(payway.getString("name"));
                                                paywayItems.add(paywayItem);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A new adapter and listener replace the previous ones, so changing country
                    // discards the earlier method list. mPaywayCode changes only when the method
                    // spinner reports a selection.
                    final PaymentSpinnerAdapter paywayAdapter = new PaymentSpinnerAdapter(getContext(), paywayItems);
                    spinnerPayMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            paywayAdapter.setSelectedPosition(position);
                            int ivResId = position > 0 ? Res.drawable.nd_payment_spinner_arrow_down : Res.drawable.nd_payment_spinner_arrow_up;
                            spinnerPayMethod.setBackgroundResource(ivResId);
                            int txtColorId = position > 0 ? Res.color.nd_payment_spinner_text : Res.color.nd_payment_spinner_text_hint;
                            TextView tv = (TextView) view;
                            tv.setTextColor(getContext().getResources().getColor(txtColorId));
                            tv.setPadding(0, 0, 0, 0);
                            CountryItem paywayItem = paywayAdapter.getItem(position);
                            if (paywayItem != null) {
                                mPaywayCode = paywayItem.getCode();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    spinnerPayMethod.setAdapter(paywayAdapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The adapter is set after the listener, so selections reported by the spinner go
            // through the listener above.
            spinnerCountry.setAdapter(countryAdapter);
        }
    }

    /**
     * Returns the tag of the last checked radio button, or "" if none has been checked.
     */
    @Override
    public String getCurrentPayment() {
        return mChannel;
    }

    @Override
    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public String getPaywayCode() {
        return mPaywayCode;
    }

    /**
     * Reads the field's current text on each call, so it is "" when the email row was never shown
     * or filled in.
     */
    @Override
    public String getEmail() {
        return mEtPaymentEmail.getText().toString();
    }

    /**
     * The buy button only delegates to the presenter's onTick. Presumably the presenter pulls the
     * channel, country, method and email back through the getters above.
     */
    @Override
    public void onClick(final View v) {
        int resId = v.getId();
        if (resId == Res.id.nd_btn_payment_buy) {
            mPresenter.onTick();
        } else if (resId == Res.id.nd_tv_payment_cancel) {
            cancelPay();
        }
    }

    /**
     * Closes the dialog first, then, if a callback exists, reports PayState.Cancel with a null
     * first argument, a code of 0 and the localized cancel message.
     */
    private void cancelPay() {
        closeDialog();
        if (listener != null) {
            listener.onComplete(null, PayState.Cancel, 0, LanguageUtils.getString(getContext(), Res.string.nd_error_cancel));
        }
    }
}
