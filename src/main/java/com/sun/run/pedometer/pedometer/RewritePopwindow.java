/*
 * Share popup with two items that both report to the caller's click listener. The host window is
 * dimmed to half opacity as soon as the popup is built, not when it is shown, and the dismiss
 * listener restores full opacity.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sun.run.pedometer.R;

/**
 * 分享弹窗：微信好友、朋友圈两项；显示时背景变暗，关闭时恢复
 */
public class RewritePopwindow extends PopupWindow {

	public RewritePopwindow(final Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.share_popup, null);
		view.findViewById(R.id.weixinghaoyou).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.pengyouquan).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		backgroundAlpha(context, 0.5f);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});
	}

	/**
	 * 设置窗口背景透明度
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		// Changing the window's alpha fades the whole activity window, not just one view.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}
}
