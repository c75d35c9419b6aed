/*
 * Hosts a web page for graphics verification inside a web-view dialog. A JsBridge registered under
 * the name "ndsdk" relays page callbacks: flag 109 goes to the presenter's getSliderVerifyTicket
 * and flag 110 to verifySliderVerifyTicket. getPresenter creates that presenter lazily with the
 * listener. Closing shows again whichever dialog DialogManager reports as current, and going back
 * reports -12 to the listener.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.SliderVerifyPresenter;
import com.nd.overseas.mvp.view.js.JsBridge;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;

/**
 * 图形验证wrapper
 */
public class GraphicsVerifyDialog extends BaseWebViewDialog {
  NdCallbackListener<Void> mListener;
  private SliderVerifyPresenter presenter;

  public GraphicsVerifyDialog(Activity ownerActivity, String title, NdCallbackListener<Void> listener) {
    super(ownerActivity);
    setParams(title, null);
    mListener = listener;
  }

  @Override
  public void closeDialog() {
    super.closeDialog();

    // After this dialog closes, the dialog DialogManager reports as current is shown again, if
    // there is one.
    BaseDialog prevDialog = DialogManager.getCurrent();
    if (prevDialog != null) {
      prevDialog.show();
    }
  }

  @Override
  protected int getLayoutId() {
    return Res.layout.nd_dialog_graphics_verify;
  }

  @Override
  protected void initView() {
    super.initView();

    mWebView.addJavascriptInterface(new JsBridge(mWebView, new NdCallbackListener<String>() {

      @Override
      public void callback(int flags, String data) {
        // Any other flag from the page is ignored.
        if (flags == 109) {
          presenter.getSliderVerifyTicket(data);
        } else if (flags == 110) {
          presenter.verifySliderVerifyTicket(data);
        }
      }
    }), "ndsdk");
  }

  @Override
  protected boolean isFullScreen() {
    // Full screen is forced when the app theme is "cop_u3d". If app info is null or the theme
    // differs, the base class decides.
    if (NdSdkFacade.getInstance().getAppInfo() != null && "cop_u3d".equals(NdSdkFacade.getInstance().getAppInfo().getTheme())) {
      return true;
    }
    return super.isFullScreen();
  }

  @Override
  public void onBack() {
    super.onBack();
    mListener.callback(-12, null);
  }

  @Override
  protected SliderVerifyPresenter getPresenter() {
    // One presenter per dialog, created on first request as an empty anonymous subclass of
    // SliderVerifyPresenter.
    if (presenter == null) {
      presenter = new SliderVerifyPresenter(this, mListener) {};
    }
    return presenter;
  }
}
