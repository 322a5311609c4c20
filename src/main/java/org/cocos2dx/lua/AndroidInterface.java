/*
 * Static entry points for the Lua side of the game. Each one forwards to a helper such as
 * DeviceUtil, NetworkUtil, UZUtil, UZPermissionManager, StringSize, wpUitl or PluginProxy, or to
 * AppActivity. Calls that need the running activity fetch it from UZUtil.getActivity(). Some check
 * it for null and otherwise do nothing; updateDcimFile2 and copyToClipboard use it directly and
 * require it to be set. Int callback parameters are Lua function handles passed through unchanged.
 * Several methods near the end return fixed values or have empty bodies.
 */
package org.cocos2dx.lua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.cocos2dx.lua.permission.UZPermissionManager;
import org.cocos2dx.lua.plugin.PluginProxy;
import org.cocos2dx.lua.util.DeviceUtil;
import org.cocos2dx.lua.util.NetworkUtil;
import org.cocos2dx.lua.util.StringSize;
import org.cocos2dx.lua.util.UZFunctionUtil;
import org.cocos2dx.lua.util.UZUtil;
import org.cocos2dx.lua.util.wpUitl;

public class AndroidInterface
{
    private static String TAG = "AndroidInterface";

    public AndroidInterface() {}

    public static int getPackageVersion(String packageName)//检测是否有此程序。
    {
        return DeviceUtil.getPackageVersion(packageName);
    }

    public static String getExternalStorageDirectory()//返回外部储存位置，返回没有带/。
    {
        return DeviceUtil.getExternalStorageDirectory();
    }

    public static boolean isPortrait()
    {
        return DeviceUtil.isPortrait();
    }

    public static void execCmd(String cmd)//执行命令。
    {
        UZUtil.execCmd(cmd);
    }

    public static void installApk(String filePath)//安装apk文件，传入完整路径。
    {
        UZUtil.installApk(filePath);
    }

    public static int getNetworkType()//-1,无网络，1是wifi，0是2g,3g, 4g
    {
        return NetworkUtil.getNetworkType();
    }

    public static boolean askAllPermission(int requestCode)
    {
        return UZPermissionManager.askAllPermission(requestCode);
    }

    public static boolean classExist(String className)
    {
        return UZFunctionUtil.classExist(className);
    }

    public static float getAvailableMemory() //获取是设备运存信息.
    {
        return DeviceUtil.getAvailableMemory();
    }

    public static String getMaxMemory()
    {
        return DeviceUtil.getMaxMemory();
    }

    public static int getSysSDKVersion()
    {
        return DeviceUtil.getSysSDKVersion();
    }

    public static boolean gameExist(String gameName)
    {
        return UZUtil.gameExist(gameName);
    }

    public static String getExternalStoragePath()
    {
        return DeviceUtil.getExternalStoragePath();
    }

    /**
     * When no main activity is registered, the request is only logged, not queued, so a call made
     * before the activity exists has no effect.
     */
    public static void requestLandScape() //设置横屏
    {
        if (UZUtil.getActivity() != null)
        {
            Log.d(TAG, "SizeChange requestLandScape");
            UZUtil.getActivity().requestLandScape();
        }
        else
        {
            Log.d(TAG, "SizeChange requestLandScape111");
        }
    }

    /**
     * Has the same null guard as requestLandScape; the non-null branch logs "SizeChange
     * requestLandScape" as well.
     */
    public static void requestPortrait() //设置竖屏
    {
        if (UZUtil.getActivity() != null)
        {
            Log.d(TAG, "SizeChange requestLandScape");
            UZUtil.getActivity().requestPortrait();
        }
        else
        {
            Log.d(TAG, "SizeChange requestPortrait222");
        }
    }

    public static int getClientVersion()
    {
        return DeviceUtil.getClientVersion();
    }

    public static String getVersionName()
    {
        return DeviceUtil.getVersionName();
    }

    public static String getRealMacAddress()
    {
        return DeviceUtil.getRealMacAddress();
    }

    public static String getIMSI()
    {
        return DeviceUtil.getIMSI();
    }

    public static String getRealIMEI()
    {
        return DeviceUtil.getRealIMEI();
    }

    public static String getDeviceModel()
    {
        return DeviceUtil.getDeviceModel();
    }

    public static String getDeviceBrand() //获取手机品牌信息.
    {
        return DeviceUtil.getDeviceBrand();
    }

    public static String getDeviceProduct()//获取产品ID.
    {
        return DeviceUtil.getDeviceProduct();
    }

    public static String getICCID()//获取SIM卡ID.
    {
        return DeviceUtil.getICCID();
    }

    public static String getConnectTypeName() {
        return NetworkUtil.getConnectTypeName();
    }

    public static void setRenderAfterTouch(boolean enable)//设置实时渲染，有的手机需要开启.
    {
        UZUtil.setRenderAfterTouch(enable);
    }

    public static String getScreenSize()//返回(宽X高)，如(720X1280).
    {
        return DeviceUtil.getScreenSize();
    }

    public static String getSysVersion()
    {
        return DeviceUtil.getSysVersion();
    }

    public static String getPackageName()
    {
        return DeviceUtil.getPackageName();
    }

    public static String getPhoneNum()
    {
        return DeviceUtil.getPhoneNum();
    }

    /**
     * These account calls go straight to AppActivity's static methods, with no activity null check
     * here.
     */
    public static String getAccount() {
        return AppActivity.getAccount();
    }

    public static void readSdcardAccount() {
        AppActivity.readSdcardAccount();
    }

    public static void saveAccount(String account) {
        AppActivity.saveAccount(account);
    }

    /**
     * All five arguments pass to StringSize unchanged; nothing is validated at this layer.
     */
    public static String getStringConstrainedSize(String text,
                                                  String fontPath,
                                                  int fontSize,
                                                  int maxWidth,
                                                  int maxHeight)
    {
        return StringSize.getStringConstrainedSize(text, fontPath, fontSize, maxWidth, maxHeight);
    }

    public static void keepScreenOn(boolean keepScreenOn)//设置保持屏幕常亮.
    {
        DeviceUtil.keepScreenOn(keepScreenOn);
    }

    public static String getOperator()//获取运营商.
    {
        return NetworkUtil.getOperator();
    }

    public static String getStorageSize()//获取手机SD卡空间，返回(总空间,剩余空间).
    {
        return DeviceUtil.getStorageSize();
    }

    public static void vibrate(String pattern, int repeat)//震动手机，pattern用于描述强弱，repeat是震动几下.
    {
        DeviceUtil.vibrate(pattern,repeat);
    }

    public static void cancelVibrate()
    {
        DeviceUtil.cancelVibrate();
    }

    public static void updateDcimFile(String path)//更新DCIM图片，把截屏存储到DCIM文件夹下.
    {
        DeviceUtil.updateDcimFile(path);
    }

    public static void updateDcimFile2(String path) {//通知媒体库扫描该文件.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        scanIntent.setData(Uri.fromFile(f));
        UZUtil.getActivity().sendBroadcast(scanIntent);
    }

    public static boolean isAppBackground()
    {
        return UZUtil.isAppBackground();
    }

    public static void exitApp()//程序退出方法.
    {
        UZUtil.exitApp();
    }

    public static String getDcimPath()//返回/sdcard/DCIM/.
    {
        return DeviceUtil.getDcimPath();
    }

    /**
     * If no main activity is registered, nothing is shared and nothing is logged.
     */
    public static void shareText(String text, String title, int type)
    {//内容，标题，类型0是好友，1是圈动态.
        if(UZUtil.getActivity() != null)
        {
            Log.d(TAG, "WXShareText");
            UZUtil.getActivity().shareText(text, title, type);
        }
    }

    /**
     * Goes directly to AppActivity's static share helper, without the activity check that
     * shareText makes.
     */
    public static void shareImage(String path, String title, int type, boolean showLocalPic)
    {
        AppActivity.WXshareImageforlua(path,title,type,showLocalPic);
    }

    public static void shareWeb(String urlPath, String title, String desc,
                                String icoPath, String sharecallback, int type)
    {
        AppActivity.WXshareWebforlua(urlPath, title, desc, icoPath, sharecallback, type);
    }

    /**
     * The login result comes back by a separate path: WXEntryActivity hands the WeChat auth code
     * to the main activity's handlerCode.
     */
    public static void WXLogin(int callback)
    {
        if (UZUtil.getActivity() != null)
        {
            Log.d(TAG, "WXLogin luaCallback is " + callback);
            UZUtil.getActivity().WXLogin(callback);
        }
    }

    public static void WXPay(String prepayId, int callback)
    {
        // Unlike WXLogin, this makes no activity null check before calling AppActivity's static
        // method.
        Log.d(TAG, "WXPay prepayId is " + prepayId);
        AppActivity.WXPayforlua(prepayId, callback);
    }

    public static void getCode(String scope, String state, int callback)
    {
        if (UZUtil.getActivity() != null) {
            UZUtil.getActivity().getCode(scope, state, callback);
        }
    }

    public static void WXWPay(String prepayId, int callback)
    {
        // Hands the payment to wpUitl together with the current activity and UZUtil.sContext, as
        // they are at the time of the call.
        wpUitl.WPayforlua(prepayId, callback, UZUtil.getActivity(), UZUtil.sContext);
    }

    public static void copyToClipboard(final String text, final String tip) // 复制字符串到剪切面板
    {
        // The clipboard write and the toast run inside runOnUiThread, and getActivity() is read
        // again inside run, so the activity must still be registered when the task executes.
        Runnable task = new Runnable()
        {
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager)UZUtil.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Only text goes onto the clipboard; "Copied Text" is the clip's label, and tip is
                // the toast message.
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(UZUtil.getActivity(),tip, Toast.LENGTH_SHORT).show();
            }
        };
        UZUtil.getActivity().runOnUiThread(task);
    }

    public static void doAliPay(String subject,String body,String price,String outTradeNo,String notifyUrl,int callback)
    {
        AppActivity.on_click_alipay(subject,body,price,outTradeNo,notifyUrl,callback);
    }

    /**
     * All nine parameters are Strings passed in the same order, so the compiler cannot catch two
     * of them being swapped.
     */
    public static void startPluginService(String version,String wx_app_id,String wx_mch_id,String wx_api_key,String qq_app_id,String webpage_url,String shareTitle,String shareSummary,String hostPackageName)
    {
        AppActivity.startPluginService(version,wx_app_id,wx_mch_id,wx_api_key,qq_app_id,webpage_url,shareTitle,shareSummary,hostPackageName);
    }

    /**
     * All six price and product fields are Strings forwarded unchanged; the declared
     * UnsupportedEncodingException must be handled by Java callers.
     */
    public static void on_click_wx(String iGoodPrice,String good_price,String good_name,String remark,String product_id,String good_id) throws UnsupportedEncodingException
    {
        PluginProxy.on_click_wx(iGoodPrice,good_price,good_name,remark, product_id, good_id);
    }

    public static boolean isWXPluginRun()
    {
        return PluginProxy.isWXPluginConnectionRun();
    }

    public static void restartApp() { //重启app
        // Does nothing when no main activity is registered.
        if (UZUtil.getActivity() != null) {
            UZUtil.getActivity().restart();
        }
    }

    /**
     * Each getter returns whatever AppActivity's matching static getter returns; nothing is cached
     * here.
     */
    public static String getWXmchId() {
        return AppActivity.getWXmchId();
    }

    public static String getWXAPPID() {
        return AppActivity.getWXAPPID();
    }

    public static String getWXKEY() {
        return AppActivity.getWXKEY();
    }

    public static String getAliID() {
        return AppActivity.getAliID();
    }

    /**
     * Accepts the Lua main-loop handle and discards it, so Lua can call this without any effect.
     */
    public static void setLuaMainLoopCB(int main) {

    }

    /**
     * Always returns an empty string, whatever key is passed.
     */
    public static String GetLocalData(String a) {
        return "";

    }

    /**
     * This and the next two log-report registrations are empty, and their arguments are ignored.
     */
    public static void registerLuaLogReport(int a) {
    }

    public static void registerLuaLogReportNickname(String a) {
    }

    public static void registerLuaLogReportPackageId(int a) {
    }


    /**
     * Returns the constant 4, independent of the DeviceUtil version queries above.
     */
    public static int getVersion() {
        return 4;
    }

    /**
     * Returns an empty string without consulting the device; getPromoterSubCid does the same.
     */
    public static String getProcessor() {
        return "";
    }

    public static String getPromoterSubCid() {
        return "";
    }

    public static void getPrice(int price) {
        AppActivity.getPrice(price);
    }

    /**
     * The account id and pay type pass to AppActivity's reyun methods unchanged.
     */
    public static void reyun_regist(String accountId) {
        AppActivity.reyun_regist(accountId);
    }

    public static void reyun_login(String accountId) {
        AppActivity.reyun_login(accountId);
    }

    public static void reyun_purchase(int payType) {
        AppActivity.reyun_purchase(payType);
    }
}
