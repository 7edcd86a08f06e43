package com.ixralin.BasicSDK;

import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.DeLanSDK.DeLanSDK;

/**
 * Single bridge between the native library and the Java SDK objects. Callbacks go to whichever
 * DeLanSDK and DeviceConfigSDK were most recently passed to getInstance.
 */
public class BasicSDK implements BasicSDKEvent {
    // 用来实例化本类的静态对象
    private static BasicSDK basicSDK = null;
    // 外部传入的DeLanSDK对象
    private static DeLanSDK sdkObject;
    // 外部传入的DeviceConfigSDK对象
    private static DeviceConfigSDK deviceObj;
    // 超时时间
    private int timeOutSecond = 0;
    private boolean isScantimeout = false;

    /**
     * 构造函数，私有
     */
    private BasicSDK() {
    }

    /**
     * getInstance方法被用来获取本类的实例，保证只存在一个实例
     *
     * @param obj 实例化时传入的DeLanSDK对象或DeviceConfigSDK对象
     */
    public static BasicSDK getInstance(Object obj) {
        // Created on the first call. Every later call returns this same object whatever obj is.
        if (basicSDK == null) {
            basicSDK = new BasicSDK();
        }
        // A later object of the same kind replaces the earlier one. Any other type, including
        // null, leaves both stored objects unchanged.
        if (obj instanceof DeLanSDK) {
            sdkObject = (DeLanSDK) obj;
        } else if (obj instanceof DeviceConfigSDK) {
            deviceObj = (DeviceConfigSDK) obj;
        }
        return basicSDK;
    }

    /**
     * 第三方不用调用、回调接口
     */

    @Override
    public int receive_callback(int sdkfd, int errCode, int cmd, byte[] pDatBuf, int datLen, long userData) {
        // Each registered object receives the same result, and an object that was never registered
        // is skipped. pDatBuf is stored as the same array, not copied.
        if (null != sdkObject) {
            sdkObject.objResponse.retCode = errCode;
            sdkObject.objResponse.retCmd = cmd;
            sdkObject.objResponse.retData = pDatBuf;
        }

        if (null != deviceObj) {
            deviceObj.objResponse.retCode = errCode;
            deviceObj.objResponse.retCmd = cmd;
            deviceObj.objResponse.retData = pDatBuf;
        }

        // Always returns 0, whatever errCode is. The error reaches Java only through
        // objResponse.retCode.
        return 0;
    }

    /**
     * Only DeviceConfigSDK receives scan results. sdkfd and datLen are not passed on, so the
     * receiver gets the whole array.
     */
    @Override
    public int scan_callback(int sdkfd, String remoteIP, byte[] pDatBuf, int datLen, long userData) {

        if (null != deviceObj) {
            deviceObj.scan_callback(remoteIP, pDatBuf, userData);
        }
        return 0;
    }

    /**
     * Does nothing, so a scan timeout reaches neither SDK object.
     */
    public void scan_timeoutcallback() {

    }

    /**
     * Same forwarding rule as scan_callback, applied to configuration results.
     */
    @Override
    public int conf_callback(int sdkfd, String remoteIP, byte[] pDatBuf, int datLen, long userData) {
        if (null != deviceObj) {
            deviceObj.conf_callback(remoteIP, pDatBuf, userData);
        }
        return 0;
    }

    /* SDK初始化 */
    // 初始化整个SDK
    public native int bsdk_open();

    // 停止使用SDK，释放未回收的资源
    public native int bsdk_free();

    /**
     * 关闭一个连接
     *
     * @param sdkfd SDK分配的索引值
     */
    public native int bsdk_close(int sdkfd);

    /**
     * 初始化一个连接资源
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_init(int nHandle);

    /**
     * 连接到本地盒子
     *
     * @param sdkfd            SDK分配的索引值
     * @param cgi              bsid=[myedenid]&timestamp=[datetime]&user=[username]
     * @param mainDeviceSerial SN码
     * @param szSignature      签名信息 sss=[signature]
     */
    public native int bsdk_connect(int sdkfd, String cgi, String mainDeviceSerial, String szSignature);

    /**
     * 断开连接
     *
     * @param sdkfd SDK分配的索引值
     */
    public native int bsdk_disconnect(int sdkfd);

    /**
     * 设置数据接收的回调
     *
     * @param nHandle        SDK分配的索引值
     * @param deviceSerialId 设备编号
     * @param userdata       用户数据
     */
    public native int bsdk_setDataCallback(int nHandle, String deviceSerialId, long userdata);

    /**
     * 透传接口
     *
     * @param cmd       命令字
     * @param inputBuf  数据buffer
     * @param len       数据长度
     * @param devSerial 子设备的imei
     */
    public native int bsdk_send(int nHandle, int cmd, byte[] inputBuf, int len, String devSerial);

    /**
     * 用户登录
     *
     * @param nHandle SDK分配的索引值
     * @param cgi     用户名
     * @param md5Pass 用MD5加密后的密码
     * @param mainId  mainId
     */
    public native int bsdk_login(int nHandle, String cgi, String md5Pass, String mainId);

    /**
     * 用户登出
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_logout(int nHandle);

    /**
     * 数据透传命令
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_commonSend(int nHandle, String appName, String mainDeviceSerial, String cmd, byte[] param, int len);

    /**
     * 打开广播扫描功能
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_scan_open(int nHandle);

    // 关闭广播扫描功能
    public native int bsdk_scan_close(int nHandle);

    /**
     * 开始扫描
     *
     * @param nHandle SDK分配的索引值
     * @param cgi     bsid=[myedenid]&timestamp=[datetime]&devType=[1]&user=[username]
     * @param mainId  签名信息 sss=[signature]
     */
    public native int bsdk_scan_start(int nHandle, String cgi, String mainId);

    /**
     * 停止扫描
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_scan_stop(int nHandle);

    /* Socket Linker 打开功能 */
    public native int bsdk_link_open(int nHandle);

    /* Socket Linker 关闭功能 */
    public native int bsdk_link_close(int nHandle);

    /* Socket Linker 开始执行配置 */
    public native int bsdk_link_start(int nHandle, String SSID, String key, String BSSId, int isNeedEncrypt);

    /* Socket Linker 开始执行配置，带随机key */
    public native int bsdk_link_startWithRandKey(int nHandle, String SSID, String key, String BSSId, int randKey, int isNeedEncrypt);

    /* Socket Linker 停止执行配置 */
    public native int bsdk_link_stop(int nHandle);


    //  smart link 设置wifi 连接参数
    public native int bsdk_setWifiLinkParams(int nHandle, String cgi_serial);

    /**
     * 获取设备列表
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_obtainDeviceList(int nHandle);

    /**
     * 绑定设备
     *
     * @param nHandle          SDK分配的索引值
     * @param cgi              bsid=[myedenid]&timestamp=[datetime]&devType=[1]&user=[username]
     * @param szUser           用户名
     * @param mainDeviceSerial 设备编号
     */
    public native int bsdk_bindDevice(int nHandle, String cgi, String szUser, String mainDeviceSerial);

    /**
     * 解绑设备
     *
     * @param nHandle          SDK分配的索引值
     * @param mainDeviceSerial 设备编号
     */
    public native int bsdk_unbindDevice(int nHandle, String mainDeviceSerial);

    /**
     * 获得异步绑定设备KEY
     *
     * @param nHandle          SDK分配的索引值
     * @param mainDeviceSerial 设备编号
     */
    public native int bsdk_obtainAsyncBindDeviceKey(int nHandle, String mainDeviceSerial);

    /**
     * 异步绑定设备
     *
     * @param nHandle SDK分配的索引值
     * @param bindKey 绑定key
     */
    public native int bsdk_asyncBindDeviceByKey(int nHandle, int bindKey);

    /**
     * 获取用户信息
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_obtainUserInfo(int nHandle);

    /**
     * 检测用户信息是否完整
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_checkUserInfoIntact(int nHandle);

    /**
     * 检测App新版本
     *
     * @param nHandle SDK分配的索引值
     * @param appName 分配的appName
     */
    public native int bsdk_checkAppVersion(int nHandle, String appName);

    /**
     * 检测设备新版本
     *
     * @param nHandle          SDK分配的索引值
     * @param mainDeviceSerial 设备编号
     * @param userName         用户名
     * @param szCurVersion     当前版本
     * @param versionInfo      版本信息
     */
    public native int bsdk_checkDeviceNewVersion(int nHandle, String mainDeviceSerial, String userName, String szCurVersion, byte[] versionInfo);

    /**
     * 修改用户信息
     *
     * @param nHandle   SDK分配的索引值
     * @param userAttri 用户属性
     * @param params    所需修改的内容（使用JSON格式）
     */
    public native int bsdk_modiUserInfo(int nHandle, String userAttri, String params);

    /**
     * 触发设备升级指令
     *
     * @param nHandle          SDK分配的索引值
     * @param mainDeviceSerial 设备编号
     */
    public native int bsdk_triggerDeviceUpgrade(int nHandle, String mainDeviceSerial);

    /**
     * 获取他人分享列表
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_obtainOthersShare(int nHandle);

    /**
     * 添加分享设备
     *
     * @param nHandle          SDK分配的索引值
     * @param gId              用户组id
     * @param ownerName        ownerName
     * @param shareName        shareName
     * @param shareType        shareType
     * @param mainDeviceSerial mainDeviceSerial
     * @param mainDeviceName   mainDeviceName
     * @param reserved         保留字段 传入一个""
     */
    public native int bsdk_addShare(int nHandle, String gId, String ownerName, String shareName, int shareType, String mainDeviceSerial, String mainDeviceName, String reserved);

    /**
     * 添加分享设备
     *
     * @param nHandle          SDK分配的索引值
     * @param gId              用户组id
     * @param ownerName        ownerName
     * @param shareName        shareName
     * @param shareType        shareType
     * @param mainDeviceSerial mainDeviceSerial
     * @param mainDeviceName   mainDeviceName
     * @param shareFlag        shareFlag
     * @param reserved         保留字段
     */
    public native int bsdk_addShareEx(int nHandle, String gId, String ownerName, String shareName, int shareType, String mainDeviceSerial, String mainDeviceName, int shareFlag, String reserved);

    /**
     * 获取自己分享设备列表
     *
     * @param nHandle          SDK分配的索引值
     * @param gId              用户组id
     * @param mainDeviceSerial mainDeviceSerial
     */
    public native int bsdk_obtainMineShare(int nHandle, String gId, String mainDeviceSerial);

    /**
     * 删除分享设备
     *
     * @param nHandle SDK分配的索引值
     * @param shareId 要删除的分享包对象id
     */
    public native int bsdk_delShare(int nHandle, String shareId);

    /**
     * 获取图片验证码
     *
     * @param nHandle  SDK分配的索引值
     * @param phone    手机号
     * @param codeType 验证码类型
     */
    public native int bsdk_obtainImageAuthCode(int nHandle, String phone, String codeType);

    /**
     * 获取短信验证码
     *
     * @param nHandle   SDK分配的索引值
     * @param codeType  验证码类型
     * @param phone     手机号
     * @param imageCode 图片验证码
     */
    public native int bsdk_obtainSMSAuthCode(int nHandle, int codeType, String phone, String imageCode);

    /**
     * 邮箱重新激活
     *
     * @param nHandle SDK分配的索引值
     * @param userId  用户名
     * @param email   邮箱地址
     */
    public native int bsdk_reActiveByEmail(int nHandle, String userId, String email);

    /**
     * 邮箱找回密码
     *
     * @param nHandle SDK分配的索引值
     * @param userId  用户名
     * @param email   邮箱地址
     */
    public native int bsdk_resetPasswordByEmail(int nHandle, String userId, String email);

    /**
     * 短信找回密码
     *
     * @param nHandle SDK分配的索引值
     * @param userId  用户名
     * @param phone   手机号
     * @param code    短信验证码
     * @param newPwd  新密码
     */
    public native int bsdk_resetPasswordByPhone(int nHandle, String userId, String phone, String code, String newPwd);

    /**
     * 修改用户密码
     *
     * @param nHandle   SDK分配的索引值
     * @param userId    用户名
     * @param md5pwdold MD5加密后的旧密码
     * @param md5pwdnew MD5加密后的新密码
     */
    public native int bsdk_modifyUserPwd(int nHandle, String userId, String md5pwdold, String md5pwdnew);

    /**
     * 设置设备名称
     *
     * @param nHandle          SDK分配的索引值
     * @param mainDeviceSerial 设备编号
     * @param szDeviceName     所需修改的设备名称
     */
    public native int bsdk_modifyDeviceName(int nHandle, String mainDeviceSerial, String szDeviceName);

    /**
     * 查询天气
     *
     * @param nHandle     SDK分配的索引值
     * @param city        城市
     * @param district    区县
     * @param weatherTime 查询时间
     */
    public native int bsdk_queryWeather(int nHandle, String city, String district, String weatherTime);

    /**
     * 更新成员头像
     *
     * @param nHandle  SDK分配的索引值
     * @param gId      用户组ID
     * @param userName 用户名
     * @param devName  设备名称
     * @param image    头像文件名
     * @param szImage  头像内容
     * @param len      头像大小
     */
    public native int bsdk_updateMemberAvatar(int nHandle, int gId, String userName, String devName, String image, byte[] szImage, int len);

    /**
     * 更新用户头像
     *
     * @param nHandle  SDK分配的索引值
     * @param userName 用户名
     * @param szImage  头像内容
     * @param len      头像大小
     */
    public native int bsdk_updateUserAvatar(int nHandle, String userName, byte[] szImage, int len);

    /**
     * 第三方平台登录
     *
     * @param nHandle   SDK分配的索引值
     * @param type      第三方平台类型
     * @param bodyId    第三方平台id
     * @param bodyToken 第三方平台token
     */
    public native int bsdk_loginWithThird(int nHandle, int type, String bodyId, String bodyToken);

    /**
     * 用户注册
     *
     * @param nHandle  SDK分配的索引值
     * @param userAttr 用户名
     * @param pass     密码（32位md5字符串）
     * @param phone    手机号（非强制）
     * @param email    邮箱（非强制）
     * @param nick     昵称
     * @param code     短信验证码或邮箱激活验证码
     */
    public native int bsdk_registerUser(int nHandle, String userAttr, String pass, String phone, String email, String nick, String code);

    /**
     * 更改手机号码
     *
     * @param nHandle  SDK分配的索引值
     * @param userId   用户ID
     * @param oldPhone 手机号
     * @param newPhone 新的手机号码
     * @param Code     短信验证码
     */
    public native int bsdk_modiPhoneNumber(int nHandle, String userId, String oldPhone, String newPhone, String Code);

    /**
     * 网络连接测试
     *
     * @param nHandle SDK分配的索引值
     */
    public native int bsdk_networkTest(int nHandle);

    /**
     * 发送不需登录的通信数据
     *
     * @param nHandle          SDK分配的索引值
     * @param appName          appName
     * @param mainDeviceSerial mainDeviceSerial
     * @param cmd              命令字
     * @param param            数据
     * @param len              数据长度
     */
    public native int bsdk_commonSendUnLogin(int nHandle, String appName, String mainDeviceSerial, String cmd, byte[] param, int len);

    /**
     * 校验短信验证码
     *
     * @param nHandle SDK分配的索引值
     * @param phone   手机号
     * @param code    短信验证码
     */
    public native int bsdk_verifySmsCode(int nHandle, String phone, String code);
}
