/*
 * Shows one payment option as an inflated layout: an icon image loaded from a URL and a background
 * image that switches between selected and unselected drawables. It also holds a string key that
 * callers set and read back to tell which payment option this view stands for. Each constructor
 * runs the same inflation, so the child views exist before any other method is called.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.ResourceUtil;

public class PayMethodView extends RelativeLayout {
    /**
     * Created only on the first non-empty icon URL, together with the loader, with memory and disk
     * caching turned on; later loads reuse both.
     */
    ImageLoader.DisplayOptions displayOptions;
    ImageLoader imageLoader;
    private ImageView labelView;
    private String payMethodKey;
    private ImageView selectedBgView;

    Context context;

    public PayMethodView(Context context) {
        super(context);
        initView(context);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PayMethodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this view means the returned view is this layout, so the lookups below
        // search its new children.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getId("layout", "mumu_sdk_fragment_goods_info_pay_method_view"), this, true);
        selectedBgView = view.findViewById(ResourceUtil.getId("id", "mumu_sdk_pay_methods_selected_bg"));
        labelView = view.findViewById(ResourceUtil.getId("id", "mumu_sdk_pay_methods_label"));
        this.context = context;
    }

    public void showUnselected() {
        // The null check skips the update if the layout has no view with this id.
        if (selectedBgView != null) {
            selectedBgView.setImageResource(ResourceUtil.getId("drawable", "mumu_sdk_icon_pay_no_selected"));
        }
    }

    public void loadIcon(String iconUrl) {
        // A null or empty URL leaves the current icon as it is.
        if (!TextUtils.isEmpty(iconUrl)) {
            if (imageLoader == null || displayOptions == null) {
                imageLoader = new ImageLoader(context);
                displayOptions = new ImageLoader.DisplayOptions().setCacheInMemory(true).setCacheOnDisk(true);
            }
            imageLoader.displayImage(iconUrl, labelView, displayOptions);
        }
    }

    public void showSelected() {
        if (selectedBgView != null) {
            selectedBgView.setImageResource(ResourceUtil.getId("drawable", "mumu_sdk_icon_pay_selected"));
        }
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    public void setPayMethodKey(String payMethodKey) {
        this.payMethodKey = payMethodKey;
    }
}
