/*
 * Settings screen that shows the phone number, account name and app version, and sends each tap to
 * a sub-screen, cache clearing, an update check or sign-out. Sign-out and the update check each
 * post a request through HttpUtils with the shared requestServerHandler, and the reply comes back
 * to progressSuccess, which picks its branch by the request path inside the url. Session id, login
 * flag, home counters, update flag and account name live on the App singleton, and several are
 * also written to the SETTING_Infos preferences. The account name and phone number are refreshed
 * in onResume rather than once in init, so changes made on sub-screens show on return.
 */
package com.belmelix.ynhsj.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.constants.Constants;
import com.android.constants.Constatic;
import com.android.datamodel.UpdateInfo;
import com.android.utils.AppUtils;
import com.android.utils.FileUtils;
import com.android.utils.HttpUtils;
import com.android.utils.SharedpreferencesUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToastUtils;
import com.belmelix.ynhsj.App;
import com.belmelix.ynhsj.R;
import com.belmelix.ynhsj.commom.CommomActivity;
import com.belmelix.ynhsj.commom.UpdateService;
import com.belmelix.ynhsj.jpush.SetjpushaliasService;
import com.belmelix.ynhsj.login.LoginActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class SettingActivity extends CommomActivity{
    private Button btn_loginout;
    private TextView txt_showAccountName,txt_showPhoneNum,txt_showVersion;
    private LinearLayout ll_boundPhoneNum,ll_loginPawssord,
                         ll_aboutus,ll_contactUs,ll_cleanCache,ll_checkUpdate;


    /**
     * Overwritten from each reply in progressSuccess; they are only read within the same call that
     * fills them.
     */
    private String success,msg,sessionId;//请求返回数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.setting);
        init();
    }

    //初始化View并赋值
    private void init(){
        App.getInstance().addActivity(this);
        mTextViewTitle.setText(getResources().getString(R.string.title_setting));
        mTextViewEdit.setVisibility(View.GONE);

        btn_loginout = (Button) findViewById(R.id.btn_loginout);
        txt_showAccountName = (TextView) findViewById(R.id.txt_showAccountName);
        txt_showPhoneNum = (TextView) findViewById(R.id.txt_showPhoneNum);
        txt_showVersion = (TextView) findViewById(R.id.txt_showVersion);
        ll_boundPhoneNum = (LinearLayout) findViewById(R.id.ll_boundPhoneNum);
        ll_loginPawssord = (LinearLayout) findViewById(R.id.ll_loginPawssord);
        ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
        ll_contactUs = (LinearLayout) findViewById(R.id.ll_contactUs);
        ll_cleanCache = (LinearLayout) findViewById(R.id.ll_cleanCache);
        ll_checkUpdate = (LinearLayout) findViewById(R.id.ll_checkUpdate);

        btn_loginout.setOnClickListener(this);
        ll_boundPhoneNum.setOnClickListener(this);
        ll_loginPawssord.setOnClickListener(this);
        ll_aboutus.setOnClickListener(this);
        ll_contactUs.setOnClickListener(this);
        ll_cleanCache.setOnClickListener(this);
        ll_checkUpdate.setOnClickListener(this);

        // The version line is set once from App.appVersion, the same value the update check
        // compares the server version against.
        txt_showVersion.setText(String.format(getString(R.string.currentversion_text), App.getInstance().appVersion));

        // Called here, before any tap can reach loginout or checkUpdate, since both post with
        // requestServerHandler.
        initRequestHandler(this);
    }

    /**
     * Sends only the current session id; the reply is handled in the /session/loginout.do branch
     * of progressSuccess, so the path string there must keep matching this one.
     */
    private void loginout(){
        RequestParams params = new RequestParams();
        params.add("SessionId", App.getInstance().sessionId);
        showProgress(R.string.progressgialog_content9);
        HttpUtils.post(this, "/session/loginout.do",params, requestServerHandler);

    }

    //清除缓存
    private void cleanCache(){
        // Only the second listener, which is paired with the confirm text, deletes anything; the
        // first one has an empty body.
        AppUtils.showDialog(this, R.string.tripscleancache_text,
                R.string.cancel_text, R.string.confirm_text, false, View.GONE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Deletes the image folder and the downloaded-update folder under this
                            // package's directory, then the image loader's disk cache. Because the
                            // update folder goes too, the next update check finds no local APK and
                            // offers a fresh download. Any exception in these steps shows the
                            // failure toast instead of the success one.
                            FileUtils.delAllFile(Constants.SDCARDPATH + getPackageName() + File.separator + "image");
                            FileUtils.delAllFile(Constants.SDCARDPATH + getPackageName() + File.separator + "updateapk");
                            ImageLoader.getInstance().clearDiscCache();
                            ToastUtils.showShort(R.string.tripscleancachesuccess_text);
                        }catch (Exception e){
                            ToastUtils.showShort(R.string.tripscleancachefail_text);
                        }

                    }
                });

    }

            //校验本地是否有最新APK版本
            private boolean checkLocalApkIsLast(String serApkVer){
                // True only when the downloaded YLTSJ.apk exists, parses as a package, and its
                // versionName is at least the server version with V or v removed. For example,
                // server "V1.2.0" against a local 1.2.0 compares "1.2.0" with "1.2.0", gets 0 and
                // reuses the file. A local 1.1.9 gives a positive result, so this returns false.
                boolean isExists = false;
                final String path = Constants.SDCARDPATH + getPackageName() + File.separator + "updateapk" + File.separator + "YLTSJ.apk";
                if (FileUtils.fileIsExists(path)){
                    PackageManager pm = App.getInstance().getPackageManager();
                    // getPackageArchiveInfo returns null for a file that is not a readable
                    // package, such as a partial download; such a file is then treated as not
                    // current.
                    PackageInfo info = pm.getPackageArchiveInfo(path,PackageManager.GET_ACTIVITIES);
                    if (info != null)
                        isExists = AppUtils.compareVersion(serApkVer.replace("V", "").replace("v",""), info.versionName) <= 0;
                }
                return isExists;
            }

            //安装本地APK
            private void installApk(){
                // Uses the same path that checkLocalApkIsLast checks. The file is checked again
                // here because it can be removed between the dialog and the tap, for example by
                // cache clearing.
                String path = Constants.SDCARDPATH + getPackageName() + File.separator + "updateapk" + File.separator + "YLTSJ.apk";
                File file = new File(path);
                if (file.exists()){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Hands the file to the system installer through a file Uri with the APK MIME
                    // type.
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    startActivity(intent);
                }else{
                    ToastUtils.showShort(R.string.filenotfound_text);
                }
            }

            //获取更新APK content
            private String getUpdateApkContent(String version,String content){
                // The template gets the app name followed directly by the version and a line
                // break, then the release notes. For example, version "V2.0" gives the app name,
                // then "V2.0" and "\r\n", before the notes.
                return String.format(getString(R.string.apkupdatecontent_text),getString(R.string.app_name) + version + "\r\n", content);
            }

    //检查更新
    private void checkUpdate(){
        // Only the session id is sent; progressSuccess reads the versionDriver, contentDriver and
        // urlDriver fields of the reply.
        RequestParams params = new RequestParams();
        params.add("SessionId", App.getInstance().sessionId);
        showProgress(R.string.progressgialog_content10);
        HttpUtils.post(this, "/version/getLatestVersion.do", params, requestServerHandler);
    }


    //返回页面时刷新显示
    @Override
    public void onResume() {
        // Runs on every return to this screen, so values changed elsewhere show without recreating
        // the activity, such as the staffId set by SetusernameActivity.
        super.onResume();
        //更新View
        txt_showPhoneNum.setText(StringUtils.showPhoneNum(StringUtils.isCheckNullStringObj(App.getInstance().mobile)));
        //是否设置了账户名
        if (StringUtils.isNull(StringUtils.isCheckNullStringObj(App.getInstance().staffId))){
            // With no account name, the label shows a prompt and routes taps to onClick, which
            // opens SetusernameActivity. Once a name exists, it is shown with clicking and
            // enabling turned off, so it can only be set from here while empty.
            txt_showAccountName.setText(R.string.hintsetusername_text);
            txt_showAccountName.setOnClickListener(this);
        }else{
            txt_showAccountName.setText(App.getInstance().staffId);
            txt_showAccountName.setClickable(false);
            txt_showAccountName.setEnabled(false);
        }

    }

    /*请求成功事件*/

    @Override
    public void progressSuccess(String url, JSONObject jsonObject) {
        super.progressSuccess(url, jsonObject);
        // Replies to both requests arrive here, and the branch is chosen by which request path the
        // url contains.
        success = jsonObject.optString("success");
        if (url.contains("/session/loginout.do")) {
            if (success.equals("true")) {
                // A returned session id that differs from the stored one replaces it in memory and
                // preferences, clears the login flag and opens login. This screen stays open and
                // the counters are left as they are.
                sessionId = jsonObject.optString("SessionId");
                if (!sessionId.equals(App.getInstance().sessionId)) {
                    App.getInstance().sessionId = sessionId;
                    SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "SessionId", App.getInstance().sessionId);
                    App.getInstance().loginState = false;
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);

                } else {
                    // Getting the same session id back is the normal sign-out path. The login flag
                    // and both home counters are reset in memory and in SETTING_Infos. The push
                    // alias is set to empty and the analytics profile signs off. Login then opens
                    // and this screen finishes.
                    App.getInstance().loginState = false;
                    SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "ISLOGINSUCCESS", App.getInstance().loginState);
                    //通讯共享首页资源车次数
                    App.getInstance().tripCarCount = 0;
                    SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "tripcar", App.getInstance().tripCarCount);
                    //通讯共享首页财务车次数
                    App.getInstance().tripFinancialCount = 0;
                    SharedpreferencesUtils.put(App.getInstance(), "SETTING_Infos", "tripfinancial", App.getInstance().tripFinancialCount);

                    //清除别名
                    Intent setAliasIntent = new Intent();
                    setAliasIntent.putExtra("alias", "");
                    setAliasIntent.setClass(this, SetjpushaliasService.class);
                    startService(setAliasIntent);

                    MobclickAgent.onProfileSignOff();

                    App.getInstance().isMyselfPageCheckLogin = true;
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);

                    finish();
                }

            } else {
                // On failure only the server's msg is shown, and the login state stays as it is.
                msg = jsonObject.optString("msg");
                ToastUtils.showShort(msg);
            }
        }else if (url.contains("/version/getLatestVersion.do")){
            // Only the driver fields are used, and the download URL is the urlDriver path appended
            // to Constatic.httpApk.
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setVersion(jsonObject.optString("versionDriver"));
            updateInfo.setDescription(jsonObject.optString("contentDriver"));
            updateInfo.setUrl(Constatic.httpApk + jsonObject.optString("urlDriver"));
            // A server version greater than appVersion sets hasNewVersion. A downloaded APK that
            // is at least as new is then offered for install; otherwise the release notes are
            // shown with a button that starts the download.
            if (AppUtils.compareVersion(updateInfo.getVersion(), App.getInstance().appVersion) > 0) {
                App.getInstance().hasNewVersion = true;
                boolean isExists = checkLocalApkIsLast(updateInfo.getVersion());
                if (isExists){
                    AppUtils.showDialog(this,
                            R.string.trip_newupdateapk,
                            R.string.cancel_text, R.string.confirm_text, false, View.GONE,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    installApk();
                                }
                            });
                }else{
                    AppUtils.showDialog(this, getUpdateApkContent(updateInfo.getVersion(), updateInfo.getDescription()),
                            R.string.cancel_text, R.string.atonceupdate_text, false, View.GONE,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The download runs in UpdateService, which receives the app
                                    // name, this activity's package-qualified class name and the
                                    // URL. The listener captures the local updateInfo, so that
                                    // variable must stay effectively final.
                                    Intent updateIntent = new Intent(SettingActivity.this,UpdateService.class);
                                    updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                                    updateIntent.putExtra("activity_name", getPackageName() + "." +getLocalClassName());
                                    updateIntent.putExtra("apk_downloadUrl", updateInfo.getUrl());
                                    startService(updateIntent);
                                }

                            });
                }
            }else{
                // A server version that is equal or older clears hasNewVersion and shows the
                // no-update toast.
                App.getInstance().hasNewVersion = false;
                ToastUtils.showShort(R.string.trip_notupdateapp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for any click the base class handles; each case below only
        // starts a screen or calls a helper.
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.txt_showAccountName://设置账户名
                intent.setClass(this,SetusernameActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_boundPhoneNum://修改绑定手机
                intent.setClass(this,EditphonenumActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_loginPawssord://修改登录密码
                intent.setClass(this,EditloginpasswordActivity.class);
                startActivity(intent);
                // Only the password screen also finishes this one, so going back from it does not
                // return to settings.
                finish();
                break;
            case R.id.ll_aboutus://关于我们
                intent.setClass(this,AboutusActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_contactUs://联系我们
                intent.setClass(this,ContactusActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_cleanCache://清除缓存
                cleanCache();
                break;
            case R.id.ll_checkUpdate://检查更新
                checkUpdate();
                break;
            case R.id.btn_loginout://退出登录
                loginout();
                break;
        }
    }
}
