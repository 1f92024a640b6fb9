/*
 * Implemented by pages that react to named string events.
 */
package com.dalterio.module.floatwindow.dialog;

/**
 * 页面处理发给它的事件，如 "visitor_bind_phone"
 */
public interface EventDispatcher {
    void dispatch(String event);
}
