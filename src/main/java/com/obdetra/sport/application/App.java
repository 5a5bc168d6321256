/*
 * Sets up process-wide state when the app starts. xUtils is initialised first, then the DaoConfig
 * for the local database is built. After that the analytics scenario type is set, the WeChat API
 * is created and registered, and the saved user is loaded. The static fields serve the whole app,
 * while bleStatus and bleResultRefreshTime are per-instance values that only change through their
 * setters.
 */
package com.obdetra.sport.application;

import android.app.Application;
import android.content.Context;

import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.constant.IConstants;
import com.obdetra.sport.sp.UserSP;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.x;

public class App extends Application {
    /**
     * 本地数据库（步数、睡眠、心率、闹钟），各 DBService 通过 x.getDb(App.daoConfig) 使用
     */
    public static DbManager.DaoConfig daoConfig;
    /**
     * 当前登录用户，登录、注册、退出后由 refreshUserInfo 重新读取
     */
    public static UserInfo userInfo;
    /**
     * 微信 API，已向微信注册本应用
     */
    public static IWXAPI mWxApi;

    /**
     * 手环同步状态：0 空闲，1 连接中，2 连接失败，3 读取中，4 上传中，5 上传失败，6 完成，7 断开
     */
    private int bleStatus;
    /**
     * Plain long stored for callers; nothing in this class updates it.
     */
    private long bleResultRefreshTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // x.Ext.init has to run before the DaoConfig or any other xUtils facility is used.
        x.Ext.init(this);
        // Database sport.db at version 1; no upgrade listener is configured.
        daoConfig = new DbManager.DaoConfig().setDbName("sport.db").setDbVersion(1);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Created with signature checking on, then registered under the same app id.
        mWxApi = WXAPIFactory.createWXAPI(this, IConstants.WX_APP_ID, true);
        mWxApi.registerApp(IConstants.WX_APP_ID);
        // Loading the user here sets userInfo before any activity starts.
        refreshUserInfo(this);
    }

    public static void refreshUserInfo(Context context) {
        // Replaces the static cache with the copy UserSP currently holds.
        userInfo = UserSP.getUserInfo(context);
    }

    public int getBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }

    public long getBleResultRefreshTime() {
        return bleResultRefreshTime;
    }

    public void setBleResultRefreshTime(long bleResultRefreshTime) {
        this.bleResultRefreshTime = bleResultRefreshTime;
    }
}
