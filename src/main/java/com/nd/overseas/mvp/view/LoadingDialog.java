/*
 * A loading dialog whose message text stays hidden until setMsg gets a positive string resource
 * id. The optional isLoginType flag is fixed at construction, defaults to false and is only
 * exposed through isLoginType.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.r.Res;

public class LoadingDialog extends BaseDialog {
  TextView etLoadingMsg;
  private boolean isLoginType = false;

  public LoadingDialog(Activity context) {
    super(context);
  }

  public LoadingDialog(Activity context, boolean isLoginType) {
    super(context);
    this.isLoginType = isLoginType;
  }

  @Override
  public void closeDialog() {
    super.closeDialog();
  }

  public boolean isLoginType() {
    return isLoginType;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Res.layout.nd_dialog_loading);
    etLoadingMsg = (TextView) findViewById(Res.id.nd_tv_loading_msg);
    etLoadingMsg.setVisibility(View.GONE);
  }

  public void setMsg(int msg) {
    // Does nothing before onCreate, while the text view is still null, or for an id of zero or
    // less. In those cases the message stays as it was.
    if (null != etLoadingMsg && msg > 0) {
      etLoadingMsg.setVisibility(View.VISIBLE);
      // setText(int) treats msg as a string resource id, not as a number to display.
      etLoadingMsg.setText(msg);
    }
  }

  @Override
  public void show() {
    super.show();
  }
}
