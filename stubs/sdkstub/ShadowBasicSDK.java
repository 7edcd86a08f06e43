// Stands in for the native library BasicSDK_share: a Robolectric shadow of the native methods of
// com.ixralin.BasicSDK.BasicSDK that DeLanSDK and DeviceConfigSDK call (robolectric.properties names
// it). Cloud calls go to Cloud, the Wi-Fi linker and the LAN scanner to Lan. A reply reaches
// BasicSDK.receive_callback before the native returns; a configured device reaches
// BasicSDK.conf_callback, a device that answers a scan BasicSDK.scan_callback, from 127.0.0.1.
// Arguments are read the way DeLanSDK passes them, whatever BasicSDK's parameter names say.
package sdkstub;

import com.ixralin.BasicSDK.BasicSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BasicSDK.class)
public class ShadowBasicSDK {

    private static int nextFd = 1;
    private static long userData;

    @RealObject
    private BasicSDK real;

    private Cloud.Sink to(final int sdkfd) {
        return (code, cmd, data) -> real.receive_callback(sdkfd, code, cmd, data, data.length, userData);
    }

    @Implementation
    protected int bsdk_init(int nHandle) {
        return 0;
    }

    /** A new SDK handle. */
    @Implementation
    protected int bsdk_open() {
        synchronized (ShadowBasicSDK.class) {
            return nextFd++;
        }
    }

    @Implementation
    protected int bsdk_setDataCallback(int nHandle, String callback, long data) {
        userData = data;
        return 0;
    }

    @Implementation
    protected int bsdk_connect(int sdkfd, String url, String appId, String appKey) {
        return Cloud.connect(url, appId, appKey);
    }

    @Implementation
    protected int bsdk_disconnect(int sdkfd) {
        return Cloud.disconnect();
    }

    @Implementation
    protected int bsdk_networkTest(int nHandle) {
        return Cloud.networkTest();
    }

    /** The user's id, or an error. */
    @Implementation
    protected int bsdk_login(int nHandle, String userName, String md5Pass, String code) {
        return Cloud.login(userName, md5Pass);
    }

    @Implementation
    protected int bsdk_loginWithThird(int nHandle, int type, String bodyId, String bodyToken) {
        return Cloud.loginWithThird(type, bodyId, bodyToken);
    }

    @Implementation
    protected int bsdk_logout(int userId) {
        return Cloud.logout(userId);
    }

    @Implementation
    protected int bsdk_registerUser(int nHandle, String userName, String pass, String mobile, String authCode,
            String email, String inviteCode) {
        return Cloud.register(userName, pass, mobile, authCode, email, inviteCode);
    }

    @Implementation
    protected int bsdk_obtainImageAuthCode(int nHandle, String phone, String codeType) {
        return Cloud.imageCode(phone, codeType, to(nHandle));
    }

    @Implementation
    protected int bsdk_obtainSMSAuthCode(int nHandle, int codeType, String phone, String imageCode) {
        return Cloud.smsCode(codeType, phone, imageCode);
    }

    @Implementation
    protected int bsdk_verifySmsCode(int nHandle, String phone, String code) {
        return Cloud.verifySmsCode(phone, code);
    }

    @Implementation
    protected int bsdk_resetPasswordByEmail(int nHandle, String userName, String email) {
        return Cloud.resetPasswordByEmail(userName, email);
    }

    @Implementation
    protected int bsdk_reActiveByEmail(int nHandle, String userName, String email) {
        return Cloud.reActiveByEmail(userName, email);
    }

    @Implementation
    protected int bsdk_resetPasswordByPhone(int nHandle, String userName, String newPwd, String phone, String code) {
        return Cloud.resetPasswordByPhone(userName, newPwd, phone, code);
    }

    @Implementation
    protected int bsdk_modifyUserPwd(int userId, String userName, String md5pwdold, String md5pwdnew) {
        return Cloud.modifyUserPwd(userId, userName, md5pwdold, md5pwdnew);
    }

    @Implementation
    protected int bsdk_modiPhoneNumber(int userId, String userName, String password, String newPhone, String code) {
        return Cloud.modiPhoneNumber(userId, userName, password, newPhone, code);
    }

    @Implementation
    protected int bsdk_obtainUserInfo(int userId) {
        return Cloud.obtainUserInfo(userId, to(userId));
    }

    @Implementation
    protected int bsdk_checkUserInfoIntact(int userId) {
        return Cloud.checkUserInfoIntact(userId);
    }

    @Implementation
    protected int bsdk_modiUserInfo(int userId, String password, String params) {
        return Cloud.modiUserInfo(userId, password, params);
    }

    @Implementation
    protected int bsdk_updateUserAvatar(int userId, String picType, byte[] szImage, int len) {
        return Cloud.updateUserAvatar(userId, picType, szImage, len);
    }

    @Implementation
    protected int bsdk_updateMemberAvatar(int userId, int gId, String userName, String devName, String image,
            byte[] szImage, int len) {
        return Cloud.updateMemberAvatar(userId, gId, userName, devName, image, szImage, len);
    }

    @Implementation
    protected int bsdk_bindDevice(int userId, String deviceName, String deviceSerial, String devicePasswd) {
        return Cloud.bindDevice(userId, deviceName, deviceSerial, devicePasswd);
    }

    @Implementation
    protected int bsdk_unbindDevice(int userId, String deviceSerial) {
        return Cloud.unbindDevice(userId, deviceSerial);
    }

    @Implementation
    protected int bsdk_modifyDeviceName(int userId, String deviceName, String deviceSerial) {
        return Cloud.modifyDeviceName(userId, deviceName, deviceSerial);
    }

    @Implementation
    protected int bsdk_obtainDeviceList(int userId) {
        return Cloud.obtainDeviceList(userId, to(userId));
    }

    @Implementation
    protected int bsdk_asyncBindDeviceByKey(int userId, int bindKey) {
        return Cloud.asyncBindDeviceByKey(userId, bindKey, to(userId));
    }

    @Implementation
    protected int bsdk_send(int userId, int cmd, byte[] inputBuf, int len, String devSerial) {
        return Cloud.send(userId, cmd, inputBuf, len, devSerial, to(userId));
    }

    @Implementation
    protected int bsdk_checkDeviceNewVersion(int userId, String deviceSerial, String deviceModel, String curVersion,
            byte[] versionInfo) {
        return Cloud.checkDeviceNewVersion(userId, deviceSerial, deviceModel, curVersion, versionInfo);
    }

    @Implementation
    protected int bsdk_triggerDeviceUpgrade(int userId, String deviceSerial) {
        return Cloud.triggerDeviceUpgrade(userId, deviceSerial);
    }

    @Implementation
    protected int bsdk_addShare(int userId, String toUser, String deviceSerial, String applianceSerial, int shareType,
            String startTime, String endTime, String reserved) {
        return Cloud.addShare(userId, toUser, deviceSerial, applianceSerial, shareType, startTime, endTime, "");
    }

    @Implementation
    protected int bsdk_addShareEx(int userId, String toUser, String deviceSerial, String applianceSerial, int shareType,
            String startTime, String endTime, int shareMode, String reserved) {
        return Cloud.addShare(userId, toUser, deviceSerial, applianceSerial, shareType, startTime, endTime,
                String.valueOf(shareMode));
    }

    @Implementation
    protected int bsdk_obtainMineShare(int userId, String deviceSerial, String applianceSerial) {
        return Cloud.obtainMineShare(userId, deviceSerial, applianceSerial, to(userId));
    }

    @Implementation
    protected int bsdk_obtainOthersShare(int userId) {
        return Cloud.obtainOthersShare(userId, to(userId));
    }

    @Implementation
    protected int bsdk_delShare(int userId, String shareId) {
        return Cloud.delShare(userId, shareId);
    }

    @Implementation
    protected int bsdk_queryWeather(int nHandle, String province, String city, String district) {
        return Cloud.queryWeather(province, city, district, to(nHandle));
    }

    @Implementation
    protected int bsdk_checkAppVersion(int nHandle, String packageName) {
        return Cloud.checkAppVersion(packageName, to(nHandle));
    }

    @Implementation
    protected int bsdk_commonSend(int userId, String uri, String funcName, String uriParams, byte[] param, int len) {
        return Cloud.commonSend(userId, uri, funcName, uriParams, param, len, false, to(userId));
    }

    @Implementation
    protected int bsdk_commonSendUnLogin(int nHandle, String uri, String funcName, String uriParams, byte[] param,
            int len) {
        return Cloud.commonSend(-1, uri, funcName, uriParams, param, len, true, to(nHandle));
    }

    @Implementation
    protected int bsdk_link_open(final int nHandle) {
        return Lan.linkOpen(nHandle, (remoteIP, data) -> real.conf_callback(nHandle, remoteIP, data, data.length, 0L));
    }

    @Implementation
    protected int bsdk_link_start(int nHandle, String ssid, String key, String bssid, int isNeedEncrypt) {
        return Lan.linkStart(nHandle, ssid, key);
    }

    @Implementation
    protected int bsdk_link_stop(int nHandle) {
        return Lan.linkStop(nHandle);
    }

    @Implementation
    protected int bsdk_link_close(int nHandle) {
        return Lan.linkClose(nHandle);
    }

    @Implementation
    protected int bsdk_scan_open(final int nHandle) {
        return Lan.scanOpen(nHandle, (remoteIP, data) -> real.scan_callback(nHandle, remoteIP, data, data.length, 0L));
    }

    @Implementation
    protected int bsdk_scan_start(int nHandle, String cgi, String mainId) {
        return Lan.scanStart(nHandle);
    }

    @Implementation
    protected int bsdk_scan_stop(int nHandle) {
        return Lan.scanStop(nHandle);
    }

    @Implementation
    protected int bsdk_scan_close(int nHandle) {
        return Lan.scanClose(nHandle);
    }
}
