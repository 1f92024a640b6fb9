/*
 * Keeps the logged-in accounts as one JSON array string under "accounts" in private
 * SharedPreferences, newest first, and the current account's name under "current". save puts the
 * given account at the front, then uses others to append every other stored account in its old
 * order, so a name appears at most once after a save. remove rebuilds the list without that name.
 * getCurrent reads the stored name and looks for it in getAccounts.
 */
package com.dalterio.module.user.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterio.module.user.model.AccountItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 登录过的账号，最近登录的在前；另记当前账号
 */
public class AccountStorage {

    private static final String PREFS_NAME = "rsdk_accounts";

    public static ArrayList<AccountItem> getAccounts(Context context) {
        ArrayList<AccountItem> accounts = new ArrayList<>();
        try {
            // The default "[]" turns an empty store into an empty list.
            JSONArray array = new JSONArray(prefs(context).getString("accounts", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                accounts.add(new AccountItem(item.getString("name"), item.getString("password"), item.getLong("time")));
            }
        } catch (JSONException e) {
            // A malformed entry stops parsing there, and the accounts read before it are still
            // returned.
            e.printStackTrace();
        }
        return accounts;
    }

    /** 当前账号，没有时为 null */
    public static AccountItem getCurrent(Context context) {
        // When no name is stored this is null, equals(null) is false for every item, and the
        // method returns null.
        String name = prefs(context).getString("current", null);
        for (AccountItem item : getAccounts(context)) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 登录成功后保存：移到列表最前，记下登录时间，设为当前账号
     */
    public static void save(Context context, String name, String password) {
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("name", name).put("password", password).put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both keys go in one edit, and apply writes it asynchronously.
        prefs(context).edit().putString("accounts", others(context, name, array).toString()).putString("current", name).apply();
    }

    /** 从列表中删除账号 */
    public static void remove(Context context, String name) {
        // "current" is left as it is, but getCurrent returns null afterwards because the name is
        // no longer in the list.
        prefs(context).edit().putString("accounts", others(context, name, new JSONArray()).toString()).apply();
    }

    /** 把 name 以外的账号按原顺序加到 array 后面 */
    private static JSONArray others(Context context, String name, JSONArray array) {
        try {
            // With [A, B, C] stored, saving B gives [B with the new time, A, C].
            for (AccountItem item : getAccounts(context)) {
                if (!item.getName().equals(name)) {
                    array.put(new JSONObject().put("name", item.getName()).put("password", item.getPassword())
                            .put("time", item.getLastLoginTime()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
