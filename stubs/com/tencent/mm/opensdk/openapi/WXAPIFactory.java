// Stand-in for the WeChat open SDK's factory, which can't be had here (billing is not rebuilt). No WeChat app is on
// this host: a pay request is answered at once, as WeChat answers, by an intent to <package>.wxapi.WXPayEntryActivity
// that handleIntent reads. The answer is "cancelled" (-2) unless a test sets errCode to 0 (paid).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

	public static int errCode = -2;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				PayReq pay = (PayReq) req;
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.putExtra("type", 5).putExtra("errCode", errCode).putExtra("prepayId", pay.prepayId).putExtra("extData", pay.extData));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("type", 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("errCode", -1);
				handler.onResp(resp);
				return true;
			}

			// Always 0, as the real SDK reports without WeChat installed, yet sendReq here still
			// answers.
			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
