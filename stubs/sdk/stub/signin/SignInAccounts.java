/*
 * Stand-in (not part of the app, not QQ's or WeChat's code): the account that the QQ and WeChat
 * sign-in stand-ins sign in, and the one-time codes and access tokens handed out for it, shared by
 * the SDK stand-ins (stubs/sdk) and the WeChat web API stand-in (stubs/host/stub/wechat).
 * The account is set by the system property "stub.qq.account" or "stub.wechat.account", written
 * "openid,nickname,avatar URL"; unset, each service signs in one plain default account.
 */
package stub.signin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SignInAccounts {

    private static final Map<String, String> DEFAULTS = new HashMap<>();
    private static final Map<String, String[]> GRANTS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        DEFAULTS.put("qq", "9A3C5E7F1B2D4F6A8C0E2A4C6E8A0C2E,QQ User,http://qq.example/avatar/qq_user.png");
        DEFAULTS.put("wechat", "oWx2a3b4c5d6e7f8g9h0i1j2k3l4,WeChat User,http://wechat.example/avatar/wechat_user.png");
    }

    private SignInAccounts() {
    }

    /** The signed-in account of "qq" or "wechat": {openid, nickname, avatar URL}. */
    public static String[] account(String service) {
        return System.getProperty("stub." + service + ".account", DEFAULTS.get(service)).split(",", 3);
    }

    /** A new random code or token standing for the account. */
    public static synchronized String grant(String[] account) {
        String grant = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        GRANTS.put(grant, account);
        return grant;
    }

    /** The account of a code, used up, or null. */
    public static synchronized String[] take(String grant) {
        return grant == null ? null : GRANTS.remove(grant);
    }

    /** The account of a token, or null. */
    public static synchronized String[] get(String grant) {
        return grant == null ? null : GRANTS.get(grant);
    }
}
