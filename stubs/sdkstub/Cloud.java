// Stands in for the device cloud behind the native library BasicSDK_share, reached through
// ShadowBasicSDK: accounts and logins, the codes it sends (its SMS and e-mail are records a run can
// read), profiles, bound devices, shares, weather, app and firmware versions and generic calls, all
// kept in memory. Replies are the XML documents that com.ixralin.xml.parser.SDKFunctions reads.
package sdkstub;

import static com.ixralin.BasicSDK.DataConstant.*;

import com.ixralin.Encrypt.MD5;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class Cloud {

    /** Where a reply goes: BasicSDK.receive_callback's error code, command and data. */
    interface Sink {
        void reply(int code, int cmd, byte[] data);
    }

    /** An account: id and fields (name, pass, mobile, email, the profile, images, sessionId). */
    static class User {
        final int id;
        final Map<String, String> f = new LinkedHashMap<>();
        final Map<String, String> memberAvatars = new HashMap<>();

        User(int id) {
            this.id = id;
        }
    }

    static class Share {
        String sid, devSN, subSN, start, end, function;
        int type;
        User owner, dest;
    }

    private static final List<String> EDITABLE = Arrays.asList("real_name", "nickName", "sex", "phone", "email",
            "address", "postcode", "identity_number");
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final Random random = new SecureRandom();

    private static boolean connected;
    private static int nextId = 1, nextShare = 1;
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<Integer, User> logins = new HashMap<>();
    private static final Map<String, User> thirds = new HashMap<>();
    private static final Map<String, String> imageCodes = new HashMap<>(), smsCodes = new HashMap<>();
    private static final Map<String, List<String>> sms = new HashMap<>(), mail = new HashMap<>();
    private static final Map<String, User> owners = new LinkedHashMap<>();
    private static final Map<String, String> deviceNames = new HashMap<>();
    private static final Map<Integer, String> bindKeys = new HashMap<>();
    private static final List<Share> shares = new ArrayList<>();
    private static final Map<String, String[]> weather = new HashMap<>(), apps = new HashMap<>();
    private static final Map<String, String> firmware = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> records = new HashMap<>();

    // ---- what a run sets and reads ----

    /** Forgets everything: users, logins, codes, bindings, shares, what was set, the connection. */
    public static synchronized void reset() {
        connected = false;
        for (Map<?, ?> m : Arrays.<Map<?, ?>>asList(users, logins, thirds, imageCodes, smsCodes, sms, mail, owners,
                deviceNames, bindKeys, weather, apps, firmware, records))
            m.clear();
        shares.clear();
    }

    /** The weather that queryWeather gives for city. */
    public static synchronized void setWeather(String city, String weatherText, int temperature, int humidity) {
        weather.put(city, new String[] { weatherText, String.valueOf(temperature), String.valueOf(humidity) });
    }

    /** The version of the app packageName that checkAppVersion gives. */
    public static synchronized void publishApp(String packageName, int verCode, String verName, String des,
            String downUrl) {
        apps.put(packageName, new String[] { String.valueOf(verCode), verName, des, downUrl,
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()) });
    }

    /** The newest firmware of a device model. */
    public static synchronized void publishFirmware(String model, String version) {
        firmware.put(model, version);
    }

    /** The SMS texts sent to phone, oldest first (each is the code sent). */
    public static synchronized List<String> sms(String phone) {
        return new ArrayList<>(sms.getOrDefault(phone, new ArrayList<String>()));
    }

    /** The e-mails sent to address, oldest first: a new password, or "activate NAME". */
    public static synchronized List<String> mail(String address) {
        return new ArrayList<>(mail.getOrDefault(address, new ArrayList<String>()));
    }

    // ---- connection and accounts ----

    static synchronized int connect(String url, String appId, String appKey) {
        if (empty(url) || empty(appId) || empty(appKey))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        connected = true;
        return 0;
    }

    static synchronized int disconnect() {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        connected = false;
        return 0;
    }

    static synchronized int networkTest() {
        return connected ? 0 : BSDK_ERROR_NOT_CONNECTED;
    }

    /** A phone number given needs the SMS code sent to it; an e-mail given gets an activation mail. */
    static synchronized int register(String name, String pass, String mobile, String code, String email,
            String inviteCode) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        if (empty(name) || empty(pass) || users.containsKey(name))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        if (!empty(mobile) && !useSmsCode(mobile, code))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        User u = newUser(name);
        u.f.put("pass", pass);
        u.f.put("mobile", mobile == null ? "" : mobile);
        u.f.put("email", email == null ? "" : email);
        if (!empty(email))
            send(mail, email, "activate " + name);
        return 0;
    }

    static synchronized int login(String name, String pass) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        User u = users.get(name);
        if (u == null)
            return BSDK_ERROR_USERNAME_NOT_EXIST;
        if (!passOk(u, pass))
            return BSDK_ERROR_USERID_OR_PASWD_ERROR;
        return logIn(u);
    }

    /** The first login of a third-party account makes its user; each login is vouched for by the token. */
    static synchronized int loginWithThird(int type, String bodyId, String token) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        if (empty(bodyId) || empty(token))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        String key = type + ":" + bodyId;
        if (!thirds.containsKey(key))
            thirds.put(key, newUser("third" + type + "_" + bodyId));
        return logIn(thirds.get(key));
    }

    static synchronized int logout(int handle) {
        int err = status(handle);
        if (err == 0)
            logins.remove(handle);
        return err;
    }

    /** The image of a code, handed back as the code's text; an SMS code then needs it. */
    static synchronized int imageCode(String phone, String codeType, Sink out) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        if (empty(phone))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        String code = digits(4);
        imageCodes.put(phone, code);
        // The code goes back as its plain UTF-8 digits rather than as a picture, so a run can read
        // it straight from the reply and pass it to smsCode.
        out.reply(0, BSDK_COMMAND_Unknown, code.getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    static synchronized int smsCode(int codeType, String phone, String imageCode) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        String shown = imageCodes.remove(phone);
        if (shown == null || !shown.equals(imageCode))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        String code = digits(6);
        smsCodes.put(phone, code);
        // No text message is delivered. The code is only appended to the in-memory list for this
        // phone, which a run reads back through sms().
        send(sms, phone, code);
        return 0;
    }

    static synchronized int verifySmsCode(String phone, String code) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        return code != null && code.equals(smsCodes.get(phone)) ? 0 : BSDK_ERROR_PARAMS_EXCEPTION;
    }

    /** Mails a new password to the user's address; its MD5 is the password from then on. */
    static synchronized int resetPasswordByEmail(String name, String email) {
        int err = emailCheck(name, email);
        if (err != 0)
            return err;
        String pass = digits(8);
        users.get(name).f.put("pass", MD5.getMD5String(pass));
        // No e-mail leaves the process. The new plain password is only appended to the in-memory
        // list for this address, which mail() returns.
        send(mail, email, pass);
        return 0;
    }

    static synchronized int reActiveByEmail(String name, String email) {
        int err = emailCheck(name, email);
        if (err == 0)
            send(mail, email, "activate " + name);
        return err;
    }

    static synchronized int resetPasswordByPhone(String name, String newPass, String phone, String code) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        User u = users.get(name);
        if (u == null)
            return BSDK_ERROR_USERNAME_NOT_EXIST;
        if (empty(newPass) || empty(phone) || !phone.equals(u.f.get("mobile")) || !useSmsCode(phone, code))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        u.f.put("pass", newPass);
        return 0;
    }

    static synchronized int modifyUserPwd(int handle, String name, String oldPass, String newPass) {
        int err = status(handle);
        if (err != 0)
            return err;
        User u = logins.get(handle);
        if (!u.f.get("name").equals(name) || empty(newPass))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        if (!passOk(u, oldPass))
            return BSDK_ERROR_USERID_OR_PASWD_ERROR;
        u.f.put("pass", newPass);
        return 0;
    }

    static synchronized int modiPhoneNumber(int handle, String name, String pass, String phone, String code) {
        int err = status(handle);
        if (err != 0)
            return err;
        User u = logins.get(handle);
        if (!u.f.get("name").equals(name))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        if (!passOk(u, pass))
            return BSDK_ERROR_USERID_OR_PASWD_ERROR;
        if (empty(phone) || !useSmsCode(phone, code))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        u.f.put("mobile", phone);
        return 0;
    }

    // ---- profile ----

    static synchronized int obtainUserInfo(int handle, Sink out) {
        int err = status(handle);
        if (err != 0)
            return err;
        StringBuilder item = new StringBuilder("<item id=\"" + handle + "\"");
        for (Map.Entry<String, String> e : logins.get(handle).f.entrySet()) {
            if (!e.getKey().equals("pass"))
                item.append(' ').append(e.getKey()).append('=').append(quote(e.getValue()));
        }
        reply(out, 0, BSDK_COMMAND_Unknown, "<response result=\"0\"><result><items>" + item + "/></items></result></response>");
        return 0;
    }

    /** Complete when nickname, real name and e-mail are all filled in. */
    static synchronized int checkUserInfoIntact(int handle) {
        int err = status(handle);
        if (err != 0)
            return err;
        for (String key : new String[] { "nickName", "real_name", "email" }) {
            if (empty(logins.get(handle).f.get(key)))
                return BSDK_ERROR_PARAMS_EXCEPTION;
        }
        return 0;
    }

    /** params: the request XML of function modUseInfo, whose attributes are the fields to change. */
    static synchronized int modiUserInfo(int handle, String pass, String params) {
        int err = status(handle);
        if (err != 0)
            return err;
        User u = logins.get(handle);
        if (!passOk(u, pass))
            return BSDK_ERROR_USERID_OR_PASWD_ERROR;
        Map<String, String> fields = attributes(params == null ? null : params.getBytes(StandardCharsets.UTF_8));
        if (fields == null || !"modUseInfo".equals(fields.remove("function")) || fields.isEmpty()
                || !EDITABLE.containsAll(fields.keySet()) || fields.containsKey("sex") && !fields.get("sex").matches("\\d+"))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        u.f.putAll(fields);
        return 0;
    }

    static synchronized int updateUserAvatar(int handle, String picType, byte[] image, int len) {
        int err = status(handle);
        if (err != 0)
            return err;
        if (empty(picType) || image == null || len <= 0 || len > image.length)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        User u = logins.get(handle);
        u.f.put("images", "avatar/" + u.f.get("name") + "_" + hex(digest(Arrays.copyOf(image, len))).substring(0, 8) + "." + picType);
        return 0;
    }

    static synchronized int updateMemberAvatar(int handle, int gId, String userName, String devName, String image,
            byte[] data, int len) {
        int err = status(handle);
        if (err != 0)
            return err;
        if (empty(image) || data == null || len <= 0 || len > data.length)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        logins.get(handle).memberAvatars.put(gId + "/" + userName + "/" + devName, image);
        return 0;
    }

    // ---- devices ----

    /** name comes URL-encoded (empty: the device's own name). A device bound to another user stays. */
    static synchronized int bindDevice(int handle, String name, String serial, String devicePass) {
        int err = status(handle);
        if (err != 0)
            return err;
        User u = logins.get(handle);
        Lan.Device device = Lan.device(serial);
        if (device == null || owners.get(serial) != null && owners.get(serial) != u)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        owners.put(serial, u);
        deviceNames.put(serial, empty(name) ? device.name : decode(name));
        return 0;
    }

    static synchronized int unbindDevice(int handle, String serial) {
        int err = status(handle);
        if (err != 0)
            return err;
        if (owners.get(serial) != logins.get(handle))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        owners.remove(serial);
        deviceNames.remove(serial);
        shares.removeIf(s -> s.devSN.equals(serial));
        return 0;
    }

    static synchronized int modifyDeviceName(int handle, String name, String serial) {
        int err = status(handle);
        if (err != 0)
            return err;
        if (owners.get(serial) != logins.get(handle) || empty(name))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        deviceNames.put(serial, decode(name));
        return 0;
    }

    static synchronized int obtainDeviceList(int handle, Sink out) {
        int err = status(handle);
        if (err != 0)
            return err;
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, User> e : owners.entrySet()) {
            Lan.Device d = Lan.device(e.getKey());
            if (e.getValue() == logins.get(handle) && d != null)
                list.append("<smartDevice sn=").append(quote(d.serial)).append(" name=").append(quote(encode(deviceNames.get(d.serial))))
                        .append(" ver=").append(quote(d.version)).append(" sv=").append(quote(d.version))
                        .append(" devType=\"1\" status=\"").append(d.network == null ? 0 : 1).append("\" belong=\"1\"/>");
        }
        reply(out, 0, BSDK_COMMAND_QueryBoxList, "<response result=\"0\"><result><smartDeviceList>" + list
                + "</smartDeviceList></result></response>");
        return 0;
    }

    static synchronized int issueBindKey(String serial) {
        int key;
        do {
            key = 100000 + random.nextInt(900000);
        } while (bindKeys.containsKey(key));
        bindKeys.put(key, serial);
        return key;
    }

    /** Binds the device that was given this key; the reply names it. A key is good once. */
    static synchronized int asyncBindDeviceByKey(int handle, int key, Sink out) {
        int err = status(handle);
        if (err != 0)
            return err;
        User u = logins.get(handle);
        String serial = bindKeys.remove(key);
        Lan.Device device = serial == null ? null : Lan.device(serial);
        if (device == null || owners.get(serial) != null && owners.get(serial) != u) {
            reply(out, BSDK_ERROR_PARAMS_EXCEPTION, BSDK_COMMAND_Unknown, "<response result=\"-3\"/>");
            return 0;
        }
        owners.put(serial, u);
        deviceNames.putIfAbsent(serial, device.name);
        reply(out, 0, BSDK_COMMAND_Unknown, "<response result=\"0\"><result sn=" + quote(serial) + " name="
                + quote(encode(deviceNames.get(serial))) + "/></response>");
        return 0;
    }

    /** Passes the command to the device (bound or shared to the user, and on its network), which answers. */
    static synchronized int send(int handle, int cmd, byte[] data, int len, String serial, Sink out) {
        int err = status(handle);
        if (err != 0)
            return err;
        if (data == null || len < 0 || len > data.length)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        Lan.Device device = reachable(logins.get(handle), serial);
        if (device == null)
            out.reply(BSDK_ERROR_PARAMS_EXCEPTION, cmd, new byte[0]);
        else if (device.network == null)
            out.reply(BSDK_ERROR_NOT_CONNECTED, cmd, new byte[0]);
        else
            out.reply(0, cmd, device.answer(cmd, Arrays.copyOf(data, len)));
        return 0;
    }

    /** Writes into out the newest firmware of model when it is newer than current, else current. */
    static synchronized int checkDeviceNewVersion(int handle, String serial, String model, String current, byte[] out) {
        int err = status(handle);
        if (err != 0)
            return err;
        if (reachable(logins.get(handle), serial) == null || out == null)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        String newest = firmware.get(model);
        byte[] version = (newest != null && newer(newest, current) ? newest : current == null ? "" : current)
                .getBytes(StandardCharsets.UTF_8);
        System.arraycopy(version, 0, out, 0, Math.min(version.length, out.length));
        return 0;
    }

    /** The owner's device, on its network, takes the newest firmware of its model. */
    static synchronized int triggerDeviceUpgrade(int handle, String serial) {
        int err = status(handle);
        if (err != 0)
            return err;
        Lan.Device device = Lan.device(serial);
        if (device == null || owners.get(serial) != logins.get(handle))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        if (device.network == null)
            return BSDK_ERROR_NOT_CONNECTED;
        String newest = firmware.get(device.model);
        if (newest == null || !newer(newest, device.version))
            return BSDK_ERROR_PARAMS_EXCEPTION;
        // The new version takes effect at once, inside this call, with no firmware transferred to
        // the device and no restart.
        device.version = newest;
        return 0;
    }

    // ---- sharing ----

    static synchronized int addShare(int handle, String toUser, String devSN, String subSN, int type, String start,
            String end, String function) {
        int err = status(handle);
        if (err != 0)
            return err;
        User u = logins.get(handle), dest = users.get(toUser);
        if (owners.get(devSN) != u)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        if (dest == null)
            return BSDK_ERROR_USERNAME_NOT_EXIST;
        if (dest == u)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        Share s = new Share();
        s.sid = String.valueOf(nextShare++);
        s.owner = u;
        s.dest = dest;
        s.devSN = devSN;
        s.subSN = subSN == null ? "" : subSN;
        s.type = type;
        s.start = start == null ? "" : start;
        s.end = end == null ? "" : end;
        s.function = function;
        shares.add(s);
        return 0;
    }

    /** The owner's shares, of one device when devSN is given (and of one appliance when subSN is). */
    static synchronized int obtainMineShare(int handle, String devSN, String subSN, Sink out) {
        int err = status(handle);
        if (err != 0)
            return err;
        StringBuilder items = new StringBuilder();
        for (Share s : shares) {
            if (s.owner == logins.get(handle) && (empty(devSN) || devSN.equals(s.devSN)) && (empty(subSN) || subSN.equals(s.subSN)))
                items.append("<shareApc sid=").append(quote(s.sid)).append(" destUser=").append(quote(s.dest.f.get("name")))
                        .append(" shareType=\"").append(s.type).append("\" startDate=").append(quote(s.start))
                        .append(" endDate=").append(quote(s.end)).append("/>");
        }
        reply(out, 0, BSDK_COMMAND_QueryDeviceShare, "<response result=\"0\"><result><items>" + items + "</items></result></response>");
        return 0;
    }

    static synchronized int obtainOthersShare(int handle, Sink out) {
        int err = status(handle);
        if (err != 0)
            return err;
        StringBuilder items = new StringBuilder();
        for (Share s : shares) {
            Lan.Device d = Lan.device(s.devSN);
            if (s.dest == logins.get(handle) && d != null)
                items.append("<shareApc sId=").append(quote(s.sid)).append(" adminUser=").append(quote(s.owner.f.get("name")))
                        .append(" devSN=").append(quote(s.devSN)).append(" subSN=").append(quote(s.subSN))
                        .append(" devName=").append(quote(deviceNames.get(s.devSN))).append(" model=").append(quote(d.model))
                        .append(" acp_ver=").append(quote(d.version)).append(" shareType=\"").append(s.type)
                        .append("\" startDate=").append(quote(s.start)).append(" endDate=").append(quote(s.end))
                        .append(" function=").append(quote(s.function)).append("/>");
        }
        reply(out, 0, BSDK_COMMAND_QueryDeviceShare, "<response result=\"0\"><result><items>" + items + "</items></result></response>");
        return 0;
    }

    /** Either side of a share may end it. */
    static synchronized int delShare(int handle, String sid) {
        int err = status(handle);
        if (err != 0)
            return err;
        for (Iterator<Share> it = shares.iterator(); it.hasNext();) {
            Share s = it.next();
            if (s.sid.equals(sid) && (s.owner == logins.get(handle) || s.dest == logins.get(handle))) {
                it.remove();
                return 0;
            }
        }
        return BSDK_ERROR_PARAMS_EXCEPTION;
    }

    // ---- weather, versions, generic calls ----

    static synchronized int queryWeather(String province, String city, String district, Sink out) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        String[] w = weather.get(city);
        if (w == null) {
            reply(out, BSDK_ERROR_PARAMS_EXCEPTION, BSDK_COMMAND_QueryWeather, "<response result=\"-3\"/>");
            return 0;
        }
        reply(out, 0, BSDK_COMMAND_QueryWeather, "<response result=\"0\"><result><item weather=" + quote(w[0]) + " t=\""
                + w[1] + "\" h=\"" + w[2] + "\" privce=" + quote(province) + " city=" + quote(city) + " district="
                + quote(district) + " ts=" + quote(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                + "/></result></response>");
        return 0;
    }

    static synchronized int checkAppVersion(String packageName, Sink out) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        String[] a = apps.get(packageName);
        if (a == null)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        reply(out, 0, BSDK_COMMAND_CheckAppVersion, "<response result=\"0\"><result><items><item packageName="
                + quote(packageName) + " verCode=\"" + a[0] + "\" verName=" + quote(a[1]) + " des=" + quote(a[2])
                + " downURL=" + quote(a[3]) + " publishDate=" + quote(a[4]) + "/></items></result></response>");
        return 0;
    }

    /**
     * A generic call to uri and function funcName: a request XML of that function is kept as a record of
     * the caller (handle, or -1 when not logged in), and the reply lists the caller's records of uri and
     * function that match every key=value of uriParams. Its code stands in the root's result, or, when
     * inBody (the call without login), in a body element; without inBody, handle must be logged in.
     * Other data is answered with its MD5 digest in hex.
     */
    static synchronized int commonSend(int handle, String uri, String funcName, String uriParams, byte[] data, int len,
            boolean inBody, Sink out) {
        int err = inBody ? (connected ? 0 : BSDK_ERROR_NOT_CONNECTED) : status(handle);
        if (err != 0)
            return err;
        if (data == null || len < 0 || len > data.length)
            return BSDK_ERROR_PARAMS_EXCEPTION;
        byte[] request = Arrays.copyOf(data, len);
        if (!new String(request, StandardCharsets.UTF_8).startsWith("<?xml")) {
            out.reply(0, BSDK_COMMAND_Unknown, hex(digest(request)).getBytes(StandardCharsets.UTF_8));
            return 0;
        }
        Map<String, String> record = attributes(request);
        int code = record == null || !funcName.equals(record.remove("function")) || record.isEmpty() ? BSDK_ERROR_PARAMS_EXCEPTION : 0;
        StringBuilder items = new StringBuilder();
        if (code == 0) {
            String key = (handle == -1 ? "" : logins.get(handle).f.get("name")) + " " + uri + " " + funcName;
            records.computeIfAbsent(key, k -> new ArrayList<>()).add(record);
            for (Map<String, String> r : records.get(key)) {
                if (matches(r, uriParams)) {
                    items.append("<item");
                    for (Map.Entry<String, String> e : r.entrySet())
                        items.append(' ').append(e.getKey()).append('=').append(quote(e.getValue()));
                    items.append("/>");
                }
            }
        }
        String result = code == 0 ? "<result><items>" + items + "</items></result>" : "";
        if (inBody)
            reply(out, 0, BSDK_COMMAND_Unknown, "<response>" + (code == 0 ? "<body type=\"OK\" result=\"0\"/>"
                    : "<body type=\"ERROR\"><code>" + code + "</code></body>") + result + "</response>");
        else
            reply(out, 0, BSDK_COMMAND_Unknown, "<response result=\"" + code + "\">" + result + "</response>");
        return 0;
    }

    // ---- helpers ----

    /** 0 for a logged-in handle of a connected cloud, else the error. */
    private static int status(int handle) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        return logins.containsKey(handle) ? 0 : BSDK_ERROR_NOT_LOGGED;
    }

    /** The device of serial when it is bound to u or shared with u, else null. */
    private static Lan.Device reachable(User u, String serial) {
        boolean allowed = owners.get(serial) == u;
        for (Share s : shares)
            allowed |= s.dest == u && s.devSN.equals(serial);
        return allowed ? Lan.device(serial) : null;
    }

    private static User newUser(String name) {
        User u = new User(nextId++);
        u.f.put("name", name);
        u.f.put("sex", "0");
        users.put(name, u);
        return u;
    }

    private static int logIn(User u) {
        u.f.put("sessionId", hex(digest((u.id + ":" + random.nextLong()).getBytes(StandardCharsets.UTF_8))));
        logins.put(u.id, u);
        return u.id;
    }

    private static boolean passOk(User u, String pass) {
        return pass != null && pass.equals(u.f.get("pass"));
    }

    private static int emailCheck(String name, String email) {
        if (!connected)
            return BSDK_ERROR_NOT_CONNECTED;
        User u = users.get(name);
        if (u == null)
            return BSDK_ERROR_USERNAME_NOT_EXIST;
        return empty(email) || !email.equals(u.f.get("email")) ? BSDK_ERROR_PARAMS_EXCEPTION : 0;
    }

    /** True once for the code last sent to phone. */
    private static boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone)))
            return false;
        smsCodes.remove(phone);
        return true;
    }

    private static void send(Map<String, List<String>> box, String to, String text) {
        box.computeIfAbsent(to, k -> new ArrayList<>()).add(text);
    }

    private static boolean matches(Map<String, String> record, String query) {
        if (!empty(query)) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && !kv[1].equals(record.get(kv[0])))
                    return false;
            }
        }
        return true;
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q)
                return p > q;
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The root element's attributes of an XML document, or null when it is none. */
    private static Map<String, String> attributes(byte[] xml) {
        if (xml == null)
            return null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
            Map<String, String> map = new LinkedHashMap<>();
            NamedNodeMap attrs = root.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
                map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static void reply(Sink out, int code, int cmd, String body) {
        out.reply(code, cmd, (HEAD + body).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++)
            s.append(random.nextInt(10));
        return s.toString();
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte b : data)
            s.append(String.format("%02x", b));
        return s.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** value as a quoted XML attribute value. */
    static String quote(String value) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : (value == null ? "" : value).toCharArray()) {
            switch (c) {
            case '&': s.append("&amp;"); break;
            case '<': s.append("&lt;"); break;
            case '>': s.append("&gt;"); break;
            case '"': s.append("&quot;"); break;
            default: s.append(c);
            }
        }
        return s.append('"').toString();
    }
}
