/*
 * Builds a scrollable drop-down of saved accounts inside a PopupWindow, with one row per account
 * and the name masked when it is a mobile number. Tapping a row reports the account and closes the
 * popup. Tapping × deletes the account from storage and from the caller's list, which this class
 * changes in place. Every close, whichever way it happens, ends with onPopupDismissed.
 */
package com.dalterio.module.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalterio.framework.utils.StringUtils;
import com.dalterio.module.user.model.AccountItem;
import com.dalterio.module.user.storage.AccountStorage;

import java.util.List;

/**
 * 账号下拉列表，每个账号一行，点选后收起；点 × 删除该账号
 */
public class AccountPopup {

    public interface Callback {
        /** 点选了一个账号 */
        void onAccountSelected(AccountItem account);

        /** 删除账号后，显示的账号换成剩下最新的 */
        void onAccountChanged(AccountItem account);

        void onPopupDismissed();
    }

    private final PopupWindow window;

    public AccountPopup(final Context context, int width, int height, final List<AccountItem> accounts, boolean focusable,
                        final Callback callback) {
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        // width and height are passed straight to the popup; focusable lets it take key input such
        // as back.
        window = new PopupWindow(scrollView, width, height, focusable);
        // A background is set together with outside-touchable, so a tap outside the popup closes
        // it.
        window.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xEE, 0xEE, 0xEE)));
        window.setOutsideTouchable(true);
        for (final AccountItem account : accounts) {
            final LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView nameText = new TextView(context);
            String name = account.getName();
            // For example, "15900001111" is shown as "159****1111", while "player01" is shown
            // unchanged.
            nameText.setText(StringUtils.isMobile(name) ? StringUtils.maskPhone(name) : name);
            nameText.setTextColor(Color.BLACK);
            nameText.setPadding(24, 24, 24, 24);
            // Width 0 with weight 1 lets the name take the spare width and keeps × at the row's
            // right end.
            row.addView(nameText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is reported before dismiss, so onAccountSelected runs before
                    // onPopupDismissed.
                    callback.onAccountSelected(account);
                    window.dismiss();
                }
            });
            TextView removeButton = new TextView(context);
            removeButton.setText("×");
            removeButton.setTextColor(Color.BLACK);
            removeButton.setPadding(24, 24, 24, 24);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除这个账号，也从传入的列表中去掉（页面再展开时用它）；显示的账号换成剩下最新的，一个不剩就收起
                    AccountStorage.remove(context, account.getName());
                    accounts.remove(account);
                    list.removeView(row);
                    if (accounts.isEmpty()) {
                        window.dismiss();
                    } else {
                        // The entry now at index 0 is reported; the caller's list order decides
                        // which account that is.
                        callback.onAccountChanged(accounts.get(0));
                    }
                }
            });
            row.addView(removeButton);
            list.addView(row);
        }
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.onPopupDismissed();
            }
        });
    }

    /**
     * x and y are pixel offsets from the anchor's bottom-left corner.
     */
    public void showBelow(View anchor, int x, int y) {
        window.showAsDropDown(anchor, x, y);
    }
}
