package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;

import com.nd.overseas.r.ThemeRes;

/**
 * The agreement shown from the app's own text when no agreement page is set; back closes it and
 * shows the screen below again.
 */
public class AgreementDialog extends BaseDialog {

    public AgreementDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_agreement);
    }
}
