/*
 * Lets the player choose a payment channel for an order whose server, actor, user, amount, item,
 * number and signature are fixed when the page is built. Each icon sends those values with channel
 * code 1 or 2 through ApiRequests.submitOrder. On success the returned url goes into a
 * Q1RechargeView intent that is started for result, and the page closes itself. The channel-1 icon
 * first checks that its app's launcher activity resolves on the device.
 */
package com.q1.sdk.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

/** 选择支付渠道页,包括微信支付,支付宝支付 **/
class PayCenterPage extends BasePage {

	private boolean enabled;
	private int serverId;
	private int actorId;
	private String user;
	private int amount;
	private String orderItem;
	private String orderNo;
	private String orderSign;
	private int requestType;
	private LoginCache loginCache;
	ImageView weixinIcon;
	ImageView alipayIcon;
	TextView payMoney;

	PayCenterPage(int requestType, boolean enabled, int serverId, int actorId, String user, int amount,
			String orderItem, String orderNo, String orderSign) {
		this.enabled = enabled;
		this.requestType = requestType;
		this.serverId = serverId;
		this.actorId = actorId;
		this.user = user;
		this.amount = amount;
		this.orderItem = orderItem;
		this.orderNo = orderNo;
		this.orderSign = orderSign;
	}

	/** 判断支付宝是否安装 */
	public static boolean isAlipayInstalled() {
		PackageManager pm = SdkManager.getInstance().getContext().getPackageManager();

		Intent intent = new Intent();
		ComponentName cn = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
		intent.setComponent(cn);

		// MATCH_ALL, so the lookup is not limited to default-category activities. The result is
		// true only when that exact login activity resolves.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);

		return list.size() > 0;
	}

	/** 判断微信是否安装 */
	private static boolean isWeixinInstalled() {
		PackageManager pm = SdkManager.getInstance().getContext().getPackageManager();

		Intent intent = new Intent();

		// Targets the launcher activity of that package with a MAIN/LAUNCHER intent, so channel 1
		// is offered only when that exact entry activity is installed and resolvable.
		ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);

		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
		SdkLog.logInfo("packageInstalled ResolveInfo size: " + list.size());

		return list.size() > 0;
	}

	@Override
	public int getLayoutId() {
		return ResourceIds.getLayoutId("q1_layout_pay_center");
	}

	@Override
	public void initView(View view) {
		super.initView(view);

		loginCache = LoginCache.getInstance();

		weixinIcon = (ImageView) findView(view, "q1_iv_weixin");
		alipayIcon = (ImageView) findView(view, "q1_iv_alipay");
		payMoney = (TextView) findView(view, "q1_pay_money");

		// The amount is shown as the raw integer, e.g. 6 becomes "¥ 6"; no unit conversion happens
		// here.
		payMoney.setText("¥ " + amount);

		weixinIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the channel-1 app is missing, a long toast is shown and no order request is
				// sent.
				if (!isWeixinInstalled()) {
					Toast.makeText(SdkManager.getInstance().getActivity(), "未检测到微信，请安装登录最新版本的微信！", Toast.LENGTH_LONG).show();
				} else {
					// Ids and amount are sent as decimal strings, and the channel code 1 given
					// here is passed on unchanged to createIntent.
					ApiRequests.submitOrder(1, serverId + "", actorId + "", user, amount + "", orderItem, orderNo,
							orderSign, new ResponseCallback() {

								@Override
								public void onFailure(int code, int msgId) {
									// Failure only logs, so the page stays open and the player can
									// try again or pick the other channel.
									Log.e("PayCenter", " code: " + code + " //msgId:" + msgId);
								}

								@Override
								public void onSuccess(JSONObject obj) {
									// A response with no url field yields an empty string rather
									// than null, and it is passed to the recharge view unchanged.
									String url = obj.optString("url", "");
									Log.e("PayCenter", "url: " + url);

									// actorId is not forwarded; the recharge view gets the server,
									// user, amount, item, order number, signature and url.
									Intent intent = Q1RechargeView.createIntent(1,

											serverId, user, amount, orderItem, orderNo, orderSign, url);

									// Started for result with request code 1 on the SDK's current
									// activity, so any result goes back to that activity, not to
									// this page.
									SdkManager.getInstance().getActivity().startActivityForResult(intent, 1);
									Log.e("PayCenter", "onResponse: " + obj.toString());
									// Closing after the launch removes the channel picker; onClose
									// runs the base close handling and then dismisses the dialog.
									PayCenterPage.this.onClose();
								}
							}, getErrorCallback());
				}
			}
		});

		alipayIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ApiRequests.submitOrder(2, serverId + "", actorId + "", user, amount + "", orderItem, orderNo, orderSign,
						new ResponseCallback() {

							@Override
							public void onFailure(int code, int msgId) {
								Log.e("PayCenter", " code: " + code + " //msgId:" + msgId);
							}

							@Override
							public void onSuccess(JSONObject obj) {
								String url = obj.optString("url", "");
								Log.e("PayCenter", "url: " + url);

								Intent intent = Q1RechargeView.createIntent(2,

										serverId, user, amount, orderItem, orderNo, orderSign, url);

								SdkManager.getInstance().getActivity().startActivityForResult(intent, 1);
								Log.e("PayCenter", "onResponse: " + obj.toString());
								PayCenterPage.this.onClose();
							}
						}, getErrorCallback());

			}
		});

	}

	@Override
	public int getTitleResId() {
		return ResourceIds.getStringId("q1_title_pay_center");
	}

	@Override
	public boolean isForced() {
		return enabled;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public boolean isCancelable() {
		// This page cannot be cancelled; in this code it closes only through onClose after an
		// order is submitted successfully.
		return false;
	}

	@Override
	protected void onClose() {
		super.onClose();
		dismiss();
	}
}
