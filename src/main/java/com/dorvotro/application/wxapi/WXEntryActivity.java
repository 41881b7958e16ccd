/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent both hand their intent to the shared API
 * object, which calls back into onResp. A successful share becomes a package-local "WXMsg"
 * broadcast carrying errCode. A login result becomes a "WXLogin" broadcast that carries the auth
 * code only on success. The activity then closes without animation.
 */
package com.dorvotro.application.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvotro.application.utils.WXApiUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXApiUtil.getApi(this);
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IWXAPI api = WXApiUtil.getApi(this);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only successful responses reach the share and login branches; a failed share sends no
        // broadcast at all.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
                int errCode = resp.errCode;
                Intent intent = new Intent("WXMsg");
                // Restricting the broadcast to this package keeps other apps from receiving it.
                intent.setPackage(getPackageName());
                intent.putExtra("errCode", errCode);
                sendBroadcast(intent);
            } else if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
                String code = ((SendAuth.Resp) resp).code;
                Intent intent = new Intent("WXLogin");
                intent.setPackage(getPackageName());
                intent.putExtra("code", code);
                sendBroadcast(intent);
            }
        } else if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
            // failed login: broadcast without a code
            Intent intent = new Intent("WXLogin");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        // Zero transitions avoid a visible flash, since this activity sets no content view and
        // finishes on every response.
        overridePendingTransition(0, 0);
        finish();
    }
}
