/*
 * Stand-in for WeChat's web API (api.weixin.qq.com, not part of the app), for tests on this
 * machine: an https server on 127.0.0.2:443 (stubs/hosts; key "stubs" of target/stubs.jks, whose
 * password is the system property javax.net.ssl.trustStorePassword) answering the two calls that
 * turn a sign-in code into the signed-in user:
 *   GET /sns/oauth2/access_token?appid&secret&code&grant_type -> {access_token, expires_in, openid, scope}
 *   GET /sns/userinfo?access_token&openid                     -> {openid, nickname, headimgurl}
 * Codes and tokens are those of stub.signin.SignInAccounts (the WeChat SDK stand-in hands out the
 * code); a used or unknown one gets {errcode, errmsg}. Start: WeChatApiServer.start(); stop().
 */
package stub.wechat;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stub.signin.SignInAccounts;

public final class WeChatApiServer {

    private final HttpsServer server;

    private WeChatApiServer(HttpsServer server) {
        this.server = server;
    }

    public static WeChatApiServer start() throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/sns/", WeChatApiServer::handle);
        server.start();
        return new WeChatApiServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        Map<String, Object> reply = new LinkedHashMap<>();
        String path = ex.getRequestURI().getPath();
        if (path.equals("/sns/oauth2/access_token")) {
            // Any appid and secret that are present pass here, whatever their values; WeChat's API
            // checks them against the registered app and answers an error when they are wrong.
            String[] account = "authorization_code".equals(p.get("grant_type")) && p.get("appid") != null
                    && p.get("secret") != null ? SignInAccounts.take(p.get("code")) : null;
            if (account == null) {
                reply.put("errcode", 40029);
                reply.put("errmsg", "invalid code");
            } else {
                // WeChat's reply also carries a refresh_token, which this one leaves out.
                reply.put("access_token", SignInAccounts.grant(account));
                reply.put("expires_in", 7200);
                reply.put("openid", account[0]);
                reply.put("scope", "snsapi_userinfo");
            }
        } else if (path.equals("/sns/userinfo")) {
            String[] account = SignInAccounts.get(p.get("access_token"));
            if (account == null || !account[0].equals(p.get("openid"))) {
                reply.put("errcode", 40014);
                reply.put("errmsg", "invalid access_token");
            } else {
                // Only openid, nickname and headimgurl are answered here; WeChat's userinfo reply
                // also has fields such as sex, city, country and privilege.
                reply.put("openid", account[0]);
                reply.put("nickname", account[1]);
                reply.put("headimgurl", account[2]);
            }
        } else {
            reply.put("errcode", 40066);
            reply.put("errmsg", "invalid url");
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream("target/stubs.jks")) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
