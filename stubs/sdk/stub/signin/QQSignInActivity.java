/*
 * Stand-in (not part of the app, not QQ's code): the QQ app's sign-in screen, started for result
 * by the stand-in Tencent.login. It signs in the account that SignInAccounts names and returns
 * the sign-in response (openid, access token, expiry) as JSON, which Tencent.handleLoginData reads.
 */
package stub.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSignInActivity extends Activity {

    public static final String EXTRA_RESPONSE = "stub.qq.response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = SignInAccounts.account("qq");
        try {
            JSONObject response = new JSONObject()
                    .put("ret", 0)
                    .put("openid", account[0])
                    .put("access_token", SignInAccounts.grant(account))
                    .put("expires_in", "7776000");
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE, response.toString()));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
