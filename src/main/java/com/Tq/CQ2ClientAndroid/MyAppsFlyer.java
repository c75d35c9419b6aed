/*
 * Static hooks for analytics events such as login, role creation, level milestones, friends,
 * factions and purchases; every method body here is empty, so each call returns without any
 * effect.
 */
package com.Tq.CQ2ClientAndroid;

public class MyAppsFlyer {
    private static void TrackEvent(String eventName) {

    }

    public static void MyAFEventSetCustomerUserId(String strUID) {

    }

    public static void MyAFEventLevelAchieved50() {

    }


    public static void MyAFEventLevelAchieved80() {

    }

    public static void MyAFEventLevelAchieved100() {

    }

    public static void MyAFEventFirstReincarnation() {

    }


    public static void MyAFEventReincarnationLevel() {

    }

    public static void MyAFEventSmallTest() {

    }

    public static void MyAFEventAppend() {

    }

    public static void MyAFEventAddFriend() {

    }

    public static void MyAFEventAddFaction() {

    }

    public static void MyAFEventUpdate() {

    }

    /**
     * The revenue arrives as a string next to a separate double, and neither parameter is read.
     */
    public static void MyAFEventPurchase(String revenue, double ccc) {

    }


    public static void MyAFEventCompleteRegistration() {

    }

    public static void MyAFEventLogin() {

    }

    public static void MyAFEventCreateRole() {

    }
}
