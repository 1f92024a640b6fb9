package com.dalterio.module.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalterio.framework.utils.StringUtils;
import com.dalterio.module.user.model.AccountItem;

import java.util.List;

/**
 * 账号下拉列表，每个账号一行，点选后收起
 */
public class AccountPopup {

    public interface Callback {
        /** 点选了一个账号 */
        void onAccountSelected(AccountItem account);

        /** 列表外改变了显示的账号 */
        void onAccountChanged(AccountItem account);

        void onPopupDismissed();
    }

    private final PopupWindow window;

    public AccountPopup(Context context, int width, int height, List<AccountItem> accounts, boolean focusable,
                        final Callback callback) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        window = new PopupWindow(scrollView, width, height, focusable);
        window.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xEE, 0xEE, 0xEE)));
        window.setOutsideTouchable(true);
        for (final AccountItem account : accounts) {
            TextView row = new TextView(context);
            String name = account.getName();
            row.setText(StringUtils.isMobile(name) ? StringUtils.maskPhone(name) : name);
            row.setTextColor(Color.BLACK);
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAccountSelected(account);
                    window.dismiss();
                }
            });
            list.addView(row);
        }
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.onPopupDismissed();
            }
        });
    }

    public void showBelow(View anchor, int x, int y) {
        window.showAsDropDown(anchor, x, y);
    }
}
