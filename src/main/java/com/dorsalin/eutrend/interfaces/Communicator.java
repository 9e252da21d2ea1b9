/*
 * Declares the calls a host for fragments offers them: setting header, drawer, badge and
 * action-bar values, toggling visible parts, opening or leaving fragments, and returning an
 * Intent. No call order is required, and only getCurrentIntent returns a value.
 */
package com.dorsalin.eutrend.interfaces;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface Communicator {

    public void setHeaderText(String text);

    public void setDrawerEnabled(boolean enabled);

    public void setDrawerName(String name);

    public void setDrawerPhone(String phone);

    public void setNotificationBadge(int value);

    public void setActionBarType(int type);

    public void showHeaderDesc(boolean show);

    public void showBottomNav(boolean show);

    public void clearBackStack();

    public void showActionBar(boolean show);

    public void openFragment(Fragment fragment, String tag);

    public Intent getCurrentIntent();

    public void showDematDialog();

    public void goBack();
}
