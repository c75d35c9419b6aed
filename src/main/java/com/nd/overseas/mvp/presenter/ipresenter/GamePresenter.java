/*
 * Declares how a game is started on a panel and how that panel's results and events come back,
 * plus queries for play limits, platform bind info and panel status.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.PlatformBindInfo;

public interface GamePresenter {

    void startGame(GameParam param, int panelId);

    void onResult(int panelId, String obj);

    void onEvent(String eventName, String panelId, int currentPanelId);

    boolean checkLimit(int platformId, int limitState, long ageLevel, long registerTime, long realNameBirthday);

    PlatformBindInfo getBindInfo(int platform);

    int getStatus(int panelId);
}
