/*
 * Hosts the app's web UI in a WebView and connects it to native features through a JavaScript
 * object named "shy". onCreate configures the WebView, serves a fixed set of scripts, styles and
 * images from assets instead of the network, registers the bridge, starts a background version
 * check, and then uses the launching intent to choose stored credentials or the welcome page. The
 * bridge methods lead into payment (a signed parameter map handed to the GopayByWap activity),
 * ShareSDK sharing, image picking with Base64 encoding, LoginService storage and app updates.
 * Image picking is coordinated through the static isSelect flag and the base64code field:
 * getPicBase64Code waits until onActivityResult or the permission path sets them.
 */
package com.example.shuo.smartcontracts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.talrirel.mobilepaybygopay_wap.GopayByWap;
import com.talrirel.mobilepaybygopay_wap.GopayTools;
import com.talrirel.mobilepaybygopay_wap.MD5Encrypt;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import model.Orders;

import service.CheckVersionTask;
import service.DownLoadManager;
import service.LoginService;

import util.BitmapUtil;
import util.NetWorkUtils;
import util.TextUtil;

@SuppressLint("JavascriptInterface")
public class LoginActivity extends Activity{
    /**
     * Created with the activity, so it handles messages on the main thread. The download thread
     * sends what=2 here so the failure toast runs on the UI thread, and rechargeFromJs posts its
     * WebView call through it for the same reason.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only what=2 is acted on; any other message is ignored.
            if (msg.what == 2) {
                Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
            }
        }
    };
    private WebView webview;
    protected Context context;
    private String name;
    private String pass;
    private String token;
    /**
     * Static handshake between getPicBase64Code's wait loop and the code that finishes a pick.
     * Writers set base64code first and then set this to true; the reader resets it to false after
     * taking the result.
     */
    public static boolean isSelect = false;
    private String myamount;
    private String mytoken;
    /**
     * Static, so it lives as long as the process rather than one activity instance. It holds each
     * (cno, profitRatio) pair that has already produced a notification, and profitBroadcast checks
     * it to avoid repeats.
     */
    private static List<Orders> list = new ArrayList<Orders>();
    /**
     * Share link currently being built. showShare resets it to the page's titleUrl, and the share
     * callback appends platform and time parameters to it.
     */
    public static String titurl = null;
    public static final int SELECET_A_PICTURE_AFTER_KIKAT = 19;
    public static final int SELECET_A_PICTURE_AFTER_M = 23;
    private static final int REQUEST_STORAGE_PERMISSION = 0;
    private final String IMAGE_TYPE = "image/*";
    /**
     * Request code that selectImage passes to the picker and onActivityResult compares against.
     */
    private final int IMAGE_CODE = 17;
    /**
     * Base64 image from the most recent pick; set to "" on cancel, on any decoding error, or when
     * storage permission is missing.
     */
    private String base64code;
    private String exitm;
    private ProgressDialog pBar;
    Timer timer = new Timer();
    /**
     * Loading dialog shown by loadUrl or by version-check result "1". It stays null until one of
     * those runs, which is why onPageFinished guards its dismiss call.
     */
    ProgressDialog dialog = null;

    @SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises ShareSDK before any share can be requested; showShare initialises it again
        // before each share.
        ShareSDK.initSDK(this);
        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Application context rather than the activity, so the bridge methods that call
        // LoginService and send notifications do not hold a reference to this activity.
        context = getApplicationContext();
        webview = findViewById(R.id.webview_login);
        final WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许访问本地文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        //支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        //调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        //设置默认语言编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用Js网页的缓存。
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);//禁用保存密码提示框
        webSettings.setSaveFormData(false);//禁用保存填充表单数据的提示
        webSettings.setDomStorageEnabled(true);
        webview.requestFocus();
        //WebView默认情况下是只加载页面显示，如果需要处理页面上其他请求则需要额外设置，如设置WebViewClient
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAppUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        LoginActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("TAG-->Error", e.toString());
                    }
                }
                return true;
            }

            //开始载入页面调用的，我们可以设定一个loading的页面，告诉用户程序在等待网络响应
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            //页面加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Throws NullPointerException while no loading dialog has ever been shown; the
                    // empty catch treats that case as "nothing to dismiss".
                    dialog.dismiss();
                }
                catch (NullPointerException e) {
                }

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            /**
             * 加载https时进行证书验证
             *
             * @param view
             * @param handler
             * @param error
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  // 证书无效时不继续加载
            }

            /**
             * 用本地assets中的资源替代对应的网络请求
             * @param view
             * @param url
             * @return
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Each URL is matched by substring anywhere in it, checked in the order listed,
                // and the first match wins. For example, any URL containing "logo_b.png", from any
                // host, is answered with the bundled img/logo_b.png.
                System.out.println("-----shouldInterceptRequest---1---" + url);
                try {
                    if (url.contains("ionic/css/ionic.css")) {
                        return new WebResourceResponse("text/css", "UTF-8", getAssets().open("lib/ionic/css/ionic.css"));
                    } else if (url.contains("handlock/patternLock.css")) {
                        return new WebResourceResponse("text/css", "UTF-8", getAssets().open("lib/handlock/patternLock.css"));
                    } else if (url.contains("flexible/flexible.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/flexible/flexible.js"));
                    } else if (url.contains("ionic/js/ionic.bundle.min.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/ionic/js/ionic.bundle.min.js"));
                    } else if (url.contains("plugin/ion-pullup.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/plugin/ion-pullup.js"));
                    } else if (url.contains("plugin/qrcode.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/plugin/qrcode.js"));
                    } else if (url.contains("plugin/angular-qrcode.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/plugin/angular-qrcode.js"));
                    } else if (url.contains("websocket/angular-websocket.min.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/websocket/angular-websocket.min.js"));
                    } else if (url.contains("handlock/jquery-1.8.3.min.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/handlock/jquery-1.8.3.min.js"));
                    } else if (url.contains("handlock/patternLock.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/handlock/patternLock.js"));
                    } else if (url.contains("highstock/highstock.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/highstock/highstock.js"));
                    } else if (url.contains("highstock/highcharts-ng.min.js")) {
                        return new WebResourceResponse("text/javascript", "UTF-8", getAssets().open("lib/highstock/highcharts-ng.min.js"));
                    } else if (url.contains("logo_b.png")) {
                        return new WebResourceResponse("image/png", "UTF-8", getAssets().open("img/logo_b.png"));
                    } else if (url.contains("reg_bg.jpg")) {
                        return new WebResourceResponse("image/jpg", "UTF-8", getAssets().open("img/reg_bg.jpg"));
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    // If the matching asset cannot be opened, the request falls back to the
                    // default handling, which fetches it normally.
                    return super.shouldInterceptRequest(view, url);
                }

                // No asset matched, so returning null lets WebView load the resource from the
                // network.
                return null;
            }
        });
        // Logs JavaScript confirm, prompt and alert calls and otherwise keeps WebView's default
        // behaviour for each one.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.e("js", "onJsConfirm---url:" + url + "---message:" + message + "---result:" + result);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.e("js", "onJsPrompt---url:" + url + "---message:" + message + "---result:" + result);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("js", "onJsAlert---url:" + url + "---message:" + message + "---result:" + result);
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The base page loads first; the intent check at the end of onCreate may replace it with
        // welcome.jsp.
        webview.loadUrl(TextUtil.baseUrl);
        // Page scripts call these methods as window.shy. WebView runs @JavascriptInterface methods
        // on its own background thread, not on the UI thread, so anything that touches views has
        // to be posted to the main thread.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void savePassFromJs(String name, String pass, String token) {//保存用户名、密码到本地
                // Delegates storage of the credentials and token to LoginService, using the
                // application context.
                LoginService.saveUserInfo(context, name, pass, token);
            }

            @JavascriptInterface
            public void rechargeFromJs(String amount, String token) {//充值金额，token传递到android端
                // Both values are kept in fields so the posted runnable can read them later on the
                // main thread. They are placed inside single quotes: amount "100" and token "abc"
                // produce androidToJs('100','abc').
                myamount = amount;
                mytoken = token;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript exists only from KitKat onwards; older versions run
                        // the same call through a javascript: URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webview.evaluateJavascript("androidToJs('" + myamount + "','" + mytoken + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    //此处为 js 返回的结果
                                }
                            });
                        } else {
                            webview.loadUrl("javascript:androidToJs('" + myamount + "','" + mytoken + "')");
                        }
                    }
                });
            }

            @SuppressWarnings("deprecated")
            @JavascriptInterface
            public void rechargeToGfb(String orderid, String amount) {
                double moneyDouble;
                // An empty amount skips parsing. A non-numeric amount makes Double.valueOf throw,
                // so the payment screen is never opened.
                if (!amount.equals("")) {
                    moneyDouble = Double.valueOf(amount);
                }
                String ipAddr = NetWorkUtils.getLocalIpAddress(context);
                rechargeToGuofuBao(orderid, amount, ipAddr);
            }

            @JavascriptInterface
            public void shareFromJs(String title, String titleUrl, String text, String imgUrl, String siteUrl) {
                showShare(title, titleUrl, text, imgUrl, siteUrl);
            }

            @JavascriptInterface
            public String getNameAndPass() {
                // Joins the fields with commas. Fields that were never set appear as "null": name
                // "a" with no pass or token gives "a,null,null".
                return name+","+pass+","+token;
            }

            @JavascriptInterface
            public String getImgBase64() {
                // Blocks this bridge thread until the user has picked or cancelled an image, or
                // the permission path has returned an empty result.
                return getPicBase64Code();
            }

            @JavascriptInterface
            public int getPhoneVersion() {
                return getPhoneVersions();
            }

            @JavascriptInterface
            public void profitBroadcast(String cno, String profit) {
                // A pair is notified only once for as long as the static list lasts. Sending
                // ("C1","5") twice notifies once, while ("C1","6") afterwards notifies again
                // because its profit ratio differs.
                Orders orders=new Orders();
                if (list.size() != 0) {
                    for (Orders orders1:list) {
                        boolean isExit = cno.equals(orders1.getCno()) & profit.equals(orders1.getProfitRatio());
                        if (isExit) {
                            return;
                        }
                    }
                }
                // The notification is sent before the pair is recorded; this is reached only when
                // no stored pair matched.
                MyBroadcastReceiver.sendNotification(context, TextUtil.profitTipTitle(), TextUtil.profitTipBody(cno, profit));
                orders.setCno(cno);
                orders.setProfitRatio(profit);
                list.add(orders);

            }


            @JavascriptInterface
            public void updateVersion() {
               // Runs the version check synchronously on the bridge thread, which waits for the
               // result.
               updateAppFromJs();
            }

            @JavascriptInterface
            public void deleteCache() {
                LoginService.deleteUserInfo(context);
            }

            @JavascriptInterface
            public void actived() {
                // Stores the TextUtil.actived constant; notactived stores the other constant, and
                // getActiveStatus reads back whichever was saved last.
                LoginService.saveActiveStatus(context,TextUtil.actived);
            }

            @JavascriptInterface
            public void notactived() {
                LoginService.saveActiveStatus(context,TextUtil.notactived);
            }

            @JavascriptInterface
            public String getActiveStatus() {
                return LoginService.getActiveStatus(context);
            }
        }, "shy");

        //检测App版本，根据需要更新
        updateApp();



        // Both extras must be present, because calling equals on a missing one throws. "0"/"0"
        // restores token, name and pass for getNameAndPass; "0"/"1" restores only the name; any
        // other combination loads the welcome page.
        Intent intent = this.getIntent();
        String isFirstLogin = intent.getStringExtra("isFirstLogin");
        String isExit = intent.getStringExtra("isExit");
        if (isFirstLogin.equals("0") & isExit.equals("0")) {
            token = intent.getStringExtra("token");
            name = intent.getStringExtra("name");
            pass = intent.getStringExtra("pass");
        } else if (isFirstLogin.equals("0") & isExit.equals("1")) {
            name = intent.getStringExtra("name");
        } else {
            webview.loadUrl(TextUtil.baseUrl+"/welcome.jsp");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread when the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private boolean isAppUrl(String url) {
        Uri base = Uri.parse(TextUtil.baseUrl);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Does nothing until onCreate has set webview. Otherwise it loads the URL, shows a blocking
     * dialog that onPageFinished dismisses, and reloads.
     */
    public void loadUrl(String url) {
        if (webview != null) {
            webview.loadUrl(url);
            dialog = ProgressDialog.show(this, null, "加载中...");
            webview.reload();
        }
    }

    //对主窗口支持return按键消息捕捉、处理
    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Back with history: on one of the five top-level page endings it goes through exitApp's
        // double-press check; on any other page it goes back. Back without history, and every
        // other key, goes to the default handling.
        boolean res = false;
        String url = webview.getUrl();
        if (keyCoder == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            if (url.endsWith("tab/contracts/all") || url.endsWith("tab/charge") || url.endsWith("tab/owner") || url.endsWith("tab/home") || url.endsWith("register/login")) {
                exitApp();
            } else {
                webview.goBack();
            }
            res = true;
        } else {
            res = super.onKeyDown(keyCoder, event); //让系统处理
        }
        return res;
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    public void exitApp() {
        // A second press within 2000 ms finishes the activity. Presses at t and t+1500 exit; a
        // press at t+2500 shows the toast again and starts a new window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(LoginActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    /**
     * 充值到国付宝
     *
     * @param orderid 充值单号
     * @param money 充值金额
     * @param ipAddr 充值用户ip地址
     */
    @SuppressWarnings("deprecated")
    private void rechargeToGuofuBao(String orderid, String money, String ipAddr) {
        // The same formatted time goes into both the map and the signed string, so it is computed
        // only once.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
        String date = format.format(new Date());
        String version = "2.1";
        String charset = "2";
        String signType = "1";
        String tranCode = "8888";
        String merchantID = "YOUR_MERCHANT_ID";
        String merOrderNum = orderid;
        String tranAmt = money;

        String backgroundMerUrl = TextUtil.baseUrl
                + "/member/conntracRecharge/appRecharge";
        String tranDateTime = date;
        String virCardNoIn = "YOUR_VIRTUAL_CARD_NO";
        String goodsName = "";
        String goodsDetail = "";
        String buyerName = "MWAP";
        String buyerContact = getGopayIdentifier();
        String merRemark = "";
        String feeAmt = "";
        String frontMerUrl = "";
        String tranIP = "127.0.0.1";
        String verify_code = "YOUR_VERIFICATION_CODE";

        // Every entry is passed to GopayByWap under the "AuthInfo" key. feeAmt and frontMerUrl
        // appear as empty values in the signed string but are not put in the map.
        HashMap<String, String> authInfo = new HashMap<>();
        authInfo.put("version", version);
        authInfo.put("charset", charset);
        authInfo.put("signType", signType);
        authInfo.put("tranCode", tranCode);
        authInfo.put("merchantID", merchantID);
        authInfo.put("merOrderNum", merOrderNum);
        authInfo.put("tranAmt", tranAmt);
        authInfo.put("backgroundMerUrl", backgroundMerUrl);
        authInfo.put("tranDateTime", date);
        authInfo.put("virCardNoIn", virCardNoIn);
        authInfo.put("goodsName", goodsName);
        authInfo.put("goodsDetail", goodsDetail);
        authInfo.put("buyerName", buyerName);
        authInfo.put("buyerContact", buyerContact);
        authInfo.put("merRemark", merRemark);
        authInfo.put("tranIP", tranIP);
        // MD5 over bracketed name=[value] pairs in a fixed order. Changing the order, the brackets
        // or any value changes the digest.
        String mobileSighValue = MD5Encrypt
                .getMD5("version=[" + version + "]tranCode=[" + tranCode + "]" + "merchantID=["
                                + merchantID + "]merOrderNum=[" + merOrderNum + "]" + "buyerContact=["
                                + getGopayIdentifier() + "]" + "VerficationCode=[" + verify_code + "]");
        authInfo.put("mobileSighValue", mobileSighValue);

        // Logs the same text that sign_value hashes, but with the verification code masked as ***.
        Log.e("明文串:","version=[" + version + "]tranCode=[" + tranCode + "]"
                        + "merchantID=[" + merchantID + "]merOrderNum=[" + merOrderNum + "]"
                        + "tranAmt=[" + tranAmt + "]feeAmt=[" + feeAmt + "]"
                        + "tranDateTime=[" + tranDateTime + "]frontMerUrl=["
                        + frontMerUrl + "]backgroundMerUrl=[" + backgroundMerUrl + "]"
                        + "orderId=[" + "" + "]gopayOutOrderId=[" + "" + "]tranIP=["
                        + tranIP + "]" + "respCode=[" + "" + "]gopayServerTime=["
                        + "" + "]VerficationCode=[" + "***" + "]");

        // Covers more fields than mobileSighValue. orderId, gopayOutOrderId, respCode and
        // gopayServerTime are signed as empty values.
        String sign_value = MD5Encrypt
                .getMD5("version=[" + version + "]tranCode=[" + tranCode + "]"
                        + "merchantID=[" + merchantID + "]merOrderNum=[" + merOrderNum + "]"
                        + "tranAmt=[" + tranAmt + "]feeAmt=[" + feeAmt + "]"
                        + "tranDateTime=[" + tranDateTime + "]frontMerUrl=["
                        + frontMerUrl + "]backgroundMerUrl=[" + backgroundMerUrl + "]"
                        + "orderId=[" + "" + "]gopayOutOrderId=[" + "" + "]tranIP=["
                        + tranIP + "]" + "respCode=[" + "" + "]gopayServerTime=["
                        + "" + "]VerficationCode=[" + verify_code + "]");

        authInfo.put("sign_value", sign_value);



        Log.e("提交参数是:", authInfo.toString());
        // HashMap is Serializable, so the whole map can go into the bundle as one extra.
        Intent intent = new Intent(this, GopayByWap.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AuthInfo", authInfo);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /***
     * 获取标识（调用国付宝工具类中的方法GopayTools.getGopayIdentifierForPayment）
     *
     * @return
     */
    private String getGopayIdentifier() {
        // A new GopayTools instance is created on every call, including the second call made while
        // building mobileSighValue.
        return new GopayTools().getGopayIdentifierForPayment();
    }


    //获取安卓版本
    public int getPhoneVersions() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 启动手机分享
     *
     * @param title,标题
     * @param titleUrl,标题点击连接地址
     * @param text，内容
     * @param imgUrl，图片路径
     * @param siteUrl，分享出处
     */
    private void showShare(String title, String titleUrl, String text, String imgUrl, String siteUrl) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        getResources();
        //分享网络图片，新浪微博分享网络图片需要通过审核后申请高级写入接口，否则请注释掉测试新浪微博
        oks.setImageUrl(imgUrl);
        // url：仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(siteUrl);
        // site:是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl 是分享此内容的网站地址，仅在QQ空间使用

        oks.setSiteUrl(siteUrl);
        // Reset here so each share starts from this page's link; the callback then appends to it.
        // The appended parts begin with "&", so titleUrl is expected to already contain a query
        // string.
        titurl = titleUrl;
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Each of the four platform names adds its own platefrom value from 1 to 4; any
                // other platform gets only the timestamp.
                if ("Wechat".equals(platform.getName())) {
                    titurl = titurl + "&platefrom=1";
                } else if ("WechatMoments".equals(platform.getName())) {
                    titurl = titurl + "&platefrom=2";
                } else if ("QQ".equals(platform.getName())) {
                    titurl = titurl + "&platefrom=3";
                } else if ("QZone".equals(platform.getName())) {
                    titurl = titurl + "&platefrom=4";
                }
                // Appends the current epoch milliseconds, so every share gets a distinct link.
                titurl = titurl + "&t=" + new Date().getTime();
                // The same link is used as the title, site and content URL.
                paramsToShare.setTitleUrl(titurl);
                paramsToShare.setSiteUrl(titurl);
                paramsToShare.setUrl(titurl);
            }
        });
        // 启动分享
        oks.show(this);
    }

    public String getPicBase64Code() {
        // Either opens the picker or, if permission is missing, immediately sets an empty result.
        selectImageUri();
        // 等待用户选择图片或取消
        while (!isSelect) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        // Resetting the flag makes the next call wait for a new pick instead of returning the old
        // result.
        isSelect = false;
        return base64code;
    }

    /**
     * 选择图片   android6.0也需要动态申请权限
     */
    private void selectImageUri() {
        // From API 23 onwards, missing storage permission triggers a request. No picker is opened,
        // and an empty result is returned at once so the waiting caller is released; the page must
        // ask again after the permission has been granted.
        boolean isCanUse = true;
        //判断系统Android的版本(Marshmallow)，即api=23对应的系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请WRITE_EXTERNAL_STORAGE权限
            if (this.checkSelfPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isCanUse = false;
            }
        }
        if (isCanUse) {
            //Android 6.0以下，无需添加动态申请权限的代码,但是必须在AndroidManifest.xml里申明
            selectImage();
        } else {
            //权限尚未授予，不打开选择器，返回空结果
            base64code = "";
            isSelect = true;
        }
    }

    /**
     * 动态权限申请
     *
     * @param value
     * @return 权限尚未授予时返回true
     */
    public boolean checkSelfPermissions(final String value) {
        // Returns true when the permission is missing, after requesting it.
        // shouldShowRequestPermissionRationale is false on the first request and after "don't ask
        // again", and in those cases an extra dialog is shown whose OK button requests the
        // permission again.
        boolean notGranted = ContextCompat.checkSelfPermission(this, value) != PackageManager.PERMISSION_GRANTED;
        if (notGranted) {
            ActivityCompat.requestPermissions(this, new String[]{value}, REQUEST_STORAGE_PERMISSION);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, value)) {
                //用户此前拒绝过，系统会再次询问，不额外弹出提示框

            } else {
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("你需要启动权限" + value)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{value}, REQUEST_STORAGE_PERMISSION);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create();
                dialog.show();
            }
        }
        return notGranted;
    }

    private void selectImage() {
        // GET_CONTENT with CATEGORY_OPENABLE restricts the picker to image content that can be
        // opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(IMAGE_TYPE);
        /*通过startActivityForResult 开启新的页面, 并且在此函数中传入RequestCode标识要开启的页面*/
        startActivityForResult(intent, IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is checked only for RESULT_OK. A cancel from any request still releases
        // the waiter with an empty result, and other result codes leave isSelect unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                try {
                    Bitmap bm = null;
                    ContentResolver resolver = getContentResolver();
                    if (requestCode == IMAGE_CODE) {
                        String url=data.getData().toString() ;
                        Uri originalUri = data.getData(); // 获得图片的uri
                        if(url.contains("file://")){
                            bm = BitmapUtil.GetLocalOrNetBitmap(url);
                        }
                        else if(url.contains("%3A")){
                            bm =MediaStore.Images.Media.getBitmap(resolver,Uri.fromFile(new File(getPath(context,originalUri))));
                        }
                        else if(url.contains("content://media/external/images/media")){
                            String[] proj = {MediaStore.Images.Media.DATA};
                            @SuppressWarnings("deprecation")
                            Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                            cursor.moveToFirst();
                            bm =MediaStore.Images.Media.getBitmap(resolver,originalUri);
                            cursor.close();
                        }
                        // Scales to 200 by 150 and then encodes, passing 10 to bitmapToBase64. Any
                        // exception here ends in the catch below, which still sets isSelect so the
                        // waiter is released.
                        bm = BitmapUtil.zoomBitmap(bm, 200, 150);
                        base64code = BitmapUtil.bitmapToBase64(bm, 10);
                        isSelect = true;
                    }
                } catch (Exception e) {
                    Log.e("TAG-->Error", e.toString());
                    base64code = "";
                    isSelect = true;
                }
                break;
            case Activity.RESULT_CANCELED:
                isSelect = true;
                base64code = "";
                break;
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(final Context context, final Uri uri){
        // Takes the part of the document ID after the colon as the media row _id; for example,
        // "image:42" looks up _id 42 and returns its DATA path. It returns null when no row
        // matches, and throws if the ID contains no colon.
        final String docId = DocumentsContract.getDocumentId(uri);
        final String[] split = docId.split(":");
        String absolutePath = null;
        String selection = "_id=?";
        String[] selectionArgs = new String[] {split[1]};
        //data
        String [] proj = { MediaStore.Images.Media.DATA };
        //query
        Cursor cursor = context.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

        int index = cursor.getColumnIndex(proj[0]);
        if(cursor.moveToFirst()){
            absolutePath=cursor.getString(index);
        }
        cursor.close();
        return absolutePath;
    }
    /**
     * 动态申请权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards the result; the grant is not acted on here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //==================================以下为APP版本更新===============================//

    /**
     * 获取当前版本号
     *
     * @return
     * @throws Exception
     */
    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = this.getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // This version name is what CheckVersionTask receives to compare against the server.
        return packInfo.versionName;
    }
    /**
     * 显示对话框
     */
    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("版本升级");
        // Splits the description on ":" and puts each piece on its own line, so "a:b" becomes
        // "a\nb\n".
        String[] infos = CheckVersionTask.info.getDescription().split(":");
        String str = "";
        for (int i = 0; i < infos.length; i++) {
            str = str + infos[i] + "\n";
        }
        builer.setMessage("最新版本：" + CheckVersionTask.info.getVersion() + "\n新版本大小：" + CheckVersionTask.info.getSize() + "\n\n更新内容\n\n" + str);
        //当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("TAG", "下载apk,更新");
                downLoadApk();
            }
        });
        //当点取消按钮时关闭对话框
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /*
    * 从服务器端下载
    * */
    protected void downLoadApk() {
        //构造下载需要显示的dailog
        final ProgressDialog pd = new ProgressDialog(this);
        // The horizontal style lets DownLoadManager show download progress in the same dialog.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        // Downloads on a worker thread and waits 3 seconds before starting the installer. Any
        // failure closes the dialog and sends what=2 to the main-thread handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(TextUtil.downloadurl, pd);
                    sleep(3000);
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void LoginMain() {
        // Opens MainActivity and finishes this activity, so back does not return here.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 检测App版本，根据需要更新
     */
    private void updateApp() {
        //在后台线程查询版本，结果回到主线程处理，不阻塞界面
        new Thread() {
            @Override
            public void run() {
                try {
                    // future.get blocks until CheckVersionTask finishes; this is why the whole
                    // check runs inside the outer thread.
                    ExecutorService threadPool = Executors.newFixedThreadPool(1);
                    //创建并启动有返回值的线程
                    Callable callable = new CheckVersionTask(getVersionName());
                    Future future = threadPool.submit(callable);
                    // A null task result would make toString throw, and that is caught and logged
                    // below.
                    final String err = future.get().toString();
                    //关闭线程池
                    threadPool.shutdown();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the dialogs if the activity has started finishing while the
                            // check was running.
                            if (isFinishing()) {
                                return;
                            }
                            // "0" shows the update dialog, "1" shows a loading dialog, "2" shows a
                            // toast, and "3" or any other value does nothing.
                            switch (err) {
                                case "0":
                                    //弹出是否更新版本的对话框
                                    showUpdataDialog();
                                    break;

                                case "1":
                                    //页面尚未加载完时显示，由onPageFinished关闭
                                    if (webview.getProgress() < 100) {
                                        dialog = ProgressDialog.show(LoginActivity.this, null, "页面加载中，请稍后..");
                                    }
                                    break;

                                case "2":
                                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                                    break;
                                case "3":
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("版本升级异常", "", e);
                }
            }
        }.start();
    }

    /**
     * 点击请求更新状态消息
     */
    private void updateAppFromJs() {
        // Same check as updateApp, but it runs and waits on the calling thread. Here "1" and "3"
        // show toasts instead of doing nothing, so the user always gets feedback for those
        // results.
        try {
            ExecutorService threadPool = Executors.newFixedThreadPool(1);
            //创建并启动有返回值的线程
            Callable callable = new CheckVersionTask(getVersionName());
            Future future = threadPool.submit(callable);
            String err = future.get().toString();
            //关闭线程池
            threadPool.shutdown();
            switch (err) {
                case "0":
                    //弹出是否更新版本的对话框
                    showUpdataDialog();
                    break;

                case "1":
                    Toast.makeText(getApplicationContext(), "更新失败！", Toast.LENGTH_LONG).show();
                    break;

                case "2":
                    Toast.makeText(getApplicationContext(), "下载新版本失败！", Toast.LENGTH_LONG).show();
                    break;
                case "3":
                    Toast.makeText(getApplicationContext(), "已是最新版本！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("版本升级异常", "", e);
        }
    }
}
