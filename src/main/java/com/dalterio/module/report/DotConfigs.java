/*
 * Maps event names to event ids in a static table filled once when Events is first loaded; get
 * returns null for a name not in the table.
 */
package com.dalterio.module.report;

import java.util.HashMap;
import java.util.Map;

/**
 * 打点事件的配置
 */
public class DotConfigs {

    public static class Events {
        /** 事件名 -> 事件 id */
        public static final Map<String, String> idByName = new HashMap<>();

        static {
            idByName.put("click_change_other", "10101");
            idByName.put("click_change_enter", "10102");
            idByName.put("click_change_enter_done", "10103");
            idByName.put("more_set_loginout_button", "10201");
        }
    }
}
